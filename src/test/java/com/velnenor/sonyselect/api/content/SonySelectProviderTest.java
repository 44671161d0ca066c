/*
 * Exercises a content provider's URI rules through the app's ContentResolver: channels, lists
 * attached to a channel, and items in lists are inserted, queried, paged, updated, deleted and
 * finally reset. Helpers build URIs under AUTH, insert a list with its sync fields, bulk-insert
 * titled items and read one column from a query. The single test runs its steps in order, and each
 * step relies on the rows and ids made by earlier ones.
 */
package com.velnenor.sonyselect.api.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The provider's URI rules, through the resolver as the store's sync and screen use them. */
@RunWith(RobolectricTestRunner.class)
public class SonySelectProviderTest {

    /**
     * Every URI built by uri() uses this authority.
     */
    private static final String AUTH = "com.velnenor.android.addoncamera.styleportrait.sonyselect";

    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private Uri uri(String path) {
        return Uri.parse("content://" + AUTH + "/" + path);
    }

    /**
     * Each list gets max_age 3600; the returned URI ends in the new list's id, so the first list
     * inserted comes back as list/1.
     */
    private Uri addList(String channel, String key, int order, long lastSync) {
        ContentValues v = new ContentValues();
        v.put("key", key);
        v.put("last_sync", lastSync);
        v.put("max_age", 3600);
        v.put("display_order", order);
        return resolver.insert(uri("list/channel/" + channel), v);
    }

    private void addItems(Uri list, String... titles) {
        ContentValues[] values = new ContentValues[titles.length];
        for (int i = 0; i < titles.length; i++) {
            values[i] = new ContentValues();
            values[i].put("title", titles[i]);
        }
        // The insert count must equal the number of titles sent.
        assertEquals(titles.length, resolver.bulkInsert(uri("item/list/" + list.getLastPathSegment()), values));
    }

    /**
     * Reads every row into a string list; getColumnIndexOrThrow fails the test if the column is
     * absent, and try-with-resources closes the cursor.
     */
    private List<String> column(Uri u, String name) {
        List<String> out = new ArrayList<>();
        try (Cursor c = resolver.query(u, null, null, null, null)) {
            while (c.moveToNext()) {
                out.add(c.getString(c.getColumnIndexOrThrow(name)));
            }
        }
        return out;
    }

    @Test
    public void channelsListsAndItems() {
        ContentValues ch = new ContentValues();
        ch.put("name", "portrait");
        // The first channel gets id 1.
        assertEquals(uri("channel/1"), resolver.insert(uri("channel"), ch));
        // Seconds rather than milliseconds, the unit the last_sync values use here.
        long now = System.currentTimeMillis() / 1000;
        // last_sync 0 plus max_age 3600 lies far in the past, so this list is expired and shows
        // do_sync 1 below, while the two lists synced now show 0.
        Uri second = addList("portrait", "second", 2, 0);
        Uri first = addList("portrait", "first", 1, now);
        Uri empty = addList("portrait", "empty", 0, now);
        assertEquals(uri("list/1"), second);
        addItems(second, "c", "d");
        addItems(first, "a", "b", "x");

        // lists of the channel by their place in it, with the expired one due for sync
        assertEquals(List.of("empty", "first", "second"), column(uri("list/channel/portrait"), "key"));
        assertEquals(List.of("0", "0", "1"), column(uri("list/channel/portrait"), "do_sync"));
        // The nonempty path drops the list with no items; without a channel it still finds only
        // two.
        assertEquals(List.of("first", "second"), column(uri("list/nonempty/channel/portrait"), "key"));
        assertEquals(2, column(uri("list/nonempty"), "key").size());

        // items in list order, a page of them, and those of the channel's n-th non-empty list
        assertEquals(List.of("a", "b", "x"), column(uri("item/list/" + first.getLastPathSegment()), "title"));
        // count/5/offset/1 skips "a", and five is more than the two that remain.
        assertEquals(List.of("b", "x"), column(uri("item/list/" + first.getLastPathSegment() + "/count/5/offset/1"), "title"));
        List<List<String>> nonEmpty = List.of(column(uri("item/channel/portrait/list/0"), "title"),
                column(uri("item/channel/portrait/list/1"), "title"));
        // Only membership is checked, since the order of the two non-empty lists is not asserted;
        // index 2 is past the end and yields no rows.
        assertTrue(nonEmpty.containsAll(List.of(List.of("a", "b", "x"), List.of("c", "d"))));
        assertEquals(List.of(), column(uri("item/channel/portrait/list/2"), "title"));

        // an item sent again under its stored id is listed as the stored one
        ContentValues again = new ContentValues();
        // Items got ids in insert order: c=1, d=2, a=3, b=4, x=5, so id 1 is the stored "c".
        again.put("_id", 1);
        again.put("title", "c");
        Uri emptyItems = uri("item/list/" + empty.getLastPathSegment());
        assertEquals(1, resolver.bulkInsert(emptyItems, new ContentValues[] {again}));
        assertEquals(List.of("c"), column(emptyItems, "title"));

        // moving a list inside its channel
        ContentValues order = new ContentValues();
        order.put("display_order", 9);
        // The list/empty/channel/portrait path addresses the list by key; one row changes, and
        // order 9 moves it after first and second.
        assertEquals(1, resolver.update(uri("listchannelmap/list/empty/channel/portrait"), order, null, null));
        assertEquals(List.of("first", "second", "empty"), column(uri("list/channel/portrait"), "key"));

        ContentValues title = new ContentValues();
        title.put("title", "y");
        // Item 3 is "a" by the numbering above; it becomes "y".
        assertEquals(1, resolver.update(uri("item/3"), title, null, null));
        assertEquals(List.of("y"), column(uri("item/3"), "title"));
        assertEquals(1, resolver.delete(uri("list/key/empty"), null, null));
        // Without a channel the remaining lists come back as second, first, which is their
        // insertion order rather than their display order.
        assertEquals(List.of("second", "first"), column(uri("list"), "key"));
        // Querying reset gives null; only delete acts on it.
        assertNull(resolver.query(uri("reset"), null, null, null, null));

        // Deleting reset reports 1 and empties items, channels and the channel's lists.
        assertEquals(1, resolver.delete(uri("reset"), null, null));
        assertEquals(0, column(uri("item"), "title").size());
        assertEquals(0, column(uri("channel"), "name").size());
        assertEquals(0, column(uri("list/channel/portrait"), "key").size());
    }
}
