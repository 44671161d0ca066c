/*
 * Exercises the collection provider through the ContentResolver alone: inserts made with
 * StyleRecord, queries, updates through StyleRecordWrapper, and deletes. style() builds an unsaved
 * record whose title is a resource reference for the app's own package, so the provider has to
 * resolve it. file() writes each file's relative path as its contents, so a read confirms which
 * file was served. The tests cover title resolution for each cursor, change notification on
 * update, file clean-up on delete that spares files another style still uses, version checks, the
 * favourite limit, and how display order is assigned.
 */
package com.velnenor.styleportrait.collectionmanager.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.velnenor.styleportrait.collectionmanager.utils.Utils;
import com.velnenor.styleportrait.neo.addonapi.addon.style.StyleRecord;
import com.velnenor.styleportrait.neo.addonapi.addon.style.StyleRecordWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** The collection provider as the manifest declares it, reached through the ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class CollectionProviderTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private StyleRecord style(String pkg, String version, String object) {
        // Id -1 marks a record that has not been stored yet.
        StyleRecord sr = new StyleRecord(ctx, -1);
        sr.pkg = pkg;
        sr.name = pkg + ".s";
        sr.title = pkg.equals(ctx.getPackageName()) ? "@string/app_name" : pkg;
        sr.version = version;
        sr.preview = pkg + "/p.png";
        sr.object = object;
        sr.favorite = true;
        return sr;
    }

    private File file(String path) throws Exception {
        // Parent directories are created first, so nested paths such as pkg/p.png can be written.
        File f = new File(ctx.getFilesDir(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), path.getBytes());
        return f;
    }

    private static String colorFilter(String overview) {
        // Builds a single colour-filter instruction whose overview is the given path, e.g.
        // colorFilter("a/o.png") refers to files/a/o.png.
        return "{\"instructions\":[{\"category\":\"ColorFilter\",\"overview\":\"" + overview + "\"}]}";
    }

    @Test
    public void queryUpdateFavoriteDeleteAndReadFiles() throws Exception {
        String own = ctx.getPackageName();
        File preview = file(own + "/p.png");
        File mine = file(own + "/o.png");
        File shared = file("shared/o.png");
        // The own style refers to its own o.png and to shared/o.png, while the style inserted next
        // refers to shared/o.png only.
        Uri uri = style(own, "2.1", "{\"instructions\":[{\"category\":\"ColorFilter\","
                + "\"overview\":\"" + own + "/o.png\"},{\"category\":\"DecoFrame\","
                + "\"overview\":\"shared/o.png\"}]}").insert(ctx);
        style("other", "2.1", colorFilter("shared/o.png")).insert(ctx);

        // The new row's id is the last path segment of the URI returned by insert.
        StyleRecord sr = new StyleRecord(ctx, Long.parseLong(uri.getLastPathSegment()));
        assertEquals("Style Portrait", sr.title);   // "@string/app_name" of its package
        assertTrue(sr.favorite);
        try (InputStream in = ctx.getContentResolver().openInputStream(
                Uri.parse(CollectionContent.CONTENT_URI + "/files/" + own + "=p.png"))) {
            assertArrayEquals((own + "/p.png").getBytes(), in.readAllBytes());
        }

        boolean[] changed = {false};
        // A Java lambda or inner class can't reassign a local, so the flag is a one-element array;
        // with a null handler, onChange runs on the thread that notifies.
        ctx.getContentResolver().registerContentObserver(StyleRecord.CONTENT_URI, true,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        changed[0] = true;
                    }
                });
        // commit returns the number of rows updated, and it must notify observers of the style
        // URI.
        assertEquals(1, StyleRecordWrapper.update(ctx, sr._id)
                .put(StyleRecord.FAVORITE, false).commit());
        assertTrue(changed[0]);
        assertFalse(new StyleRecord(ctx, sr._id).favorite);

        // Deleting by package removes its one row together with its preview and its own o.png.
        assertEquals(1, ctx.getContentResolver().delete(StyleRecord.CONTENT_URI, "pkg=?",
                new String[] {own}));
        assertFalse(preview.exists());
        assertFalse(mine.exists());
        assertTrue(shared.exists());                    // still used by the other style
        assertEquals(1, Utils.getStylesCount(ctx, null));
    }

    @Test
    public void eachCursorResolvesTheTitleInItsOwnColumn() {
        // Only the app's own package has a resource title, so the inserted row reads back as the
        // app name.
        String own = ctx.getPackageName();
        style(own, "2.1", colorFilter(own + "/o.png")).insert(ctx);
        try (Cursor a = ctx.getContentResolver().query(StyleRecord.CONTENT_URI,
                new String[] {"title", "pkg"}, null, null, null);
             Cursor b = ctx.getContentResolver().query(StyleRecord.CONTENT_URI,
                new String[] {"pkg", "_id", "title"}, null, null, null)) {
            assertTrue(a.moveToFirst());
            assertTrue(b.moveToFirst());
            // title sits at column 0 in one cursor and at column 2 in the other, and both hold the
            // resolved name.
            assertEquals("Style Portrait", a.getString(0));
            assertEquals("Style Portrait", b.getString(2));
        }
    }

    @Test
    public void insertAcceptsOnlyParsableVersionsUpToMajorTwo() {
        // A major version above two is refused: insert returns null and shows the invalid-version
        // toast.
        assertNull(style("a", "3.0", colorFilter("a/o.png")).insert(ctx));
        assertEquals(ctx.getString(com.velnenor.styleportrait.collectionmanager.R.string
                .style_collection_toast_invalid_style_verion_txt), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // A version that does not parse is refused as well, but without a toast.
        assertNull(style("b", "two", colorFilter("b/o.png")).insert(ctx));
        assertNull(ShadowToast.getLatestToast());
        // 2.9 is accepted, so only the major number is limited; the count confirms that the two
        // refused rows were never stored.
        assertNotNull(style("c", "2.9", colorFilter("c/o.png")).insert(ctx));
        assertEquals(1, Utils.getStylesCount(ctx, null));
    }

    @Test
    public void insertMakesFavoritesOnlyUpToThirteen() {
        // Fourteen records are inserted, all asking not to be favourites, and the first thirteen
        // become favourites anyway.
        for (int i = 0; i < 14; i++) {
            StyleRecord sr = style("p" + i, "2.1", colorFilter("p/o.png"));
            sr.favorite = false;
            sr.insert(ctx);
        }
        assertEquals(13, Utils.getStylesCount(ctx, "favorite<>0"));
        Cursor c = StyleRecord.query(ctx, null, "favorite=0", null, null);
        assertTrue(c.moveToFirst());
        // The only row left as a non-favourite is the fourteenth, p13.
        assertEquals("p13", new StyleRecord(c).pkg);
        c.close();
    }

    @Test
    public void displayOrderGoesBelowTheGroupMinimum() {
        StyleRecord a = style("a", "2.1", colorFilter("a/o.png"));
        a.displayOrder = 5;
        long idA = Long.parseLong(a.insert(ctx).getLastPathSegment());
        // b gets 4, one below the lowest existing order of 5; insert is called with false here,
        // while a used the one-argument form.
        long idB = Long.parseLong(style("b", "2.1", colorFilter("b/o.png")).insert(ctx, false)
                .getLastPathSegment());
        assertEquals(5, new StyleRecord(ctx, idA).displayOrder);
        assertEquals(4, new StyleRecord(ctx, idB).displayOrder);

        // an update, whatever order it names, moves the row in front of its group
        StyleRecordWrapper.update(ctx, idA).put(StyleRecord.FAVORITE, true)
                .put(StyleRecord.DISPLAY_ORDER, 9).commit();
        Cursor c = StyleRecord.query(ctx);
        assertTrue(c.moveToFirst());
        StyleRecord first = new StyleRecord(c);
        c.close();
        assertEquals(idA, first._id);
        // The row takes 3, one below the group's lowest order of 4, and the default query returns
        // it first.
        assertEquals(3, first.displayOrder);
    }
}
