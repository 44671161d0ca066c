package com.velnenor.styleportrait.collectionmanager.sonyselectsdkhelper;

import android.database.Cursor;

/**
 * A downloadable style as the store lists it: one item row of the Sony Select provider.
 */
public class StoreStyleItem {

    public String title;

    public String iconUrl;

    public String packageName;

    public String downloadUrl;

    public StoreStyleItem(Cursor c) {
        title = c.getString(c.getColumnIndexOrThrow("title"));
        iconUrl = c.getString(c.getColumnIndexOrThrow("icon_url"));
        packageName = c.getString(c.getColumnIndexOrThrow("package_name"));
        downloadUrl = c.getString(c.getColumnIndexOrThrow("download_url"));
    }
}
