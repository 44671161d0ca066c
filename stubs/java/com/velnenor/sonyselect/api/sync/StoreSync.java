/*
 * Stand-in for the Sony Select store's server and the SDK's sync with it, which can't be had. It fills
 * the Sony Select provider through its own URIs with a few downloadable portrait styles (each with an
 * icon file it draws and a store page link), as a sync would, and leaves the cache alone while it is
 * fresh. It never marks a style as bought or installed.
 */
package com.velnenor.sonyselect.api.sync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class StoreSync {

    /** package, title and icon colour of each style the stand-in store offers. */
    private static final Object[][] CATALOGUE = {
            { "com.velnenor.styleportrait.addon.lovelycats", "Lovely cats", 0xFFE57373 },
            { "com.velnenor.styleportrait.addon.filters", "Filters", 0xFF64B5F6 },
            { "com.velnenor.styleportrait.addon.vintage", "Vintage", 0xFF81C784 },
    };

    private static final long MAX_AGE_SECONDS = 24 * 60 * 60;

    private StoreSync() {
    }

    /**
     * Brings the store's lists of the channel into the provider at authority unless they are still
     * fresh. Returns false when the store can't be reached.
     */
    public static boolean sync(Context context, String authority, String channel) {
        ContentResolver resolver = context.getContentResolver();
        Uri base = Uri.parse("content://" + authority);
        Cursor c = resolver.query(Uri.withAppendedPath(base, "list/channel/" + Uri.encode(channel)),
                null, null, null, null);
        if (c == null) {
            return false;
        }
        try {
            int syncIndex = c.getColumnIndexOrThrow("do_sync");
            int idIndex = c.getColumnIndexOrThrow("_id");
            if (c.moveToFirst() && !c.isNull(idIndex) && c.getInt(syncIndex) == 0) {
                return true;
            }
        } finally {
            c.close();
        }

        resolver.delete(Uri.withAppendedPath(base, "reset"), null, null);
        ContentValues ch = new ContentValues();
        ch.put("name", channel);
        resolver.insert(Uri.withAppendedPath(base, "channel"), ch);

        ContentValues list = new ContentValues();
        list.put("key", channel + "_styles");
        list.put("title", channel);
        list.put("last_sync", System.currentTimeMillis() / 1000);
        list.put("max_age", MAX_AGE_SECONDS);
        list.put("display_order", 0);
        Uri listUri = resolver.insert(Uri.withAppendedPath(base, "list/channel/" + Uri.encode(channel)), list);

        File icons = new File(context.getCacheDir(), "store_icons");
        icons.mkdirs();
        ContentValues[] items = new ContentValues[CATALOGUE.length];
        for (int i = 0; i < CATALOGUE.length; i++) {
            String pkg = (String) CATALOGUE[i][0];
            ContentValues item = new ContentValues();
            item.put("type", "application");
            item.put("title", (String) CATALOGUE[i][1]);
            item.put("package_name", pkg);
            item.put("icon_url", writeIcon(new File(icons, pkg + ".png"), (Integer) CATALOGUE[i][2]));
            item.put("download_url", "https://play.google.com/store/apps/details?id=" + pkg);
            items[i] = item;
        }
        resolver.bulkInsert(Uri.withAppendedPath(base, "item/list/" + listUri.getLastPathSegment()), items);
        return true;
    }

    private static String writeIcon(File file, int color) {
        Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return null;
        }
        return Uri.fromFile(file).toString();
    }
}
