/*
 * Drives the store screen through Robolectric and checks what it shows in three cases: styles to
 * list, a fresh but empty list, and no network. open() builds the activity and runs it through
 * setup. await then polls a condition while the main looper's clock and other threads move on, and
 * the views are only read once that condition holds. Each test puts its state in place before
 * calling open(): the first registers an installed add-on package, and the second writes channel
 * and list rows under the activity's content authority.
 */
package com.velnenor.styleportrait.collectionmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The store screen as the collection manager opens it, over the store sync stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoreStylesActivityTest {

    /** Lets the main looper and the clock run while the work of other threads (loaders, Picasso) ends. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Each round advances the main looper's clock by 20 ms and sleeps 10 ms of real time. With
        // at most 500 rounds, the wait is bounded at about 10 s of looper time and 5 s of wall
        // time.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so a condition that became true in
        // the last round still passes; otherwise the test fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist and its
     * loading has begun by the time the activity is returned.
     */
    private Activity open() {
        return Robolectric.buildActivity(StoreStylesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StoreStylesActivity.class)).setup().get();
    }

    @Test
    public void listsDownloadableStylesAndOpensTheDownloadPage() throws Exception {
        // Registering a package with the filters add-on's name makes that entry count as already
        // installed once the list is built.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.velnenor.styleportrait.addon.filters";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        Activity activity = open();
        RecyclerView list = activity.findViewById(R.id.style_list_online);
        // Three rows must be bound before the rows are read; getChildAt below relies on the cats
        // entry being first and the filters entry second.
        await(() -> list.getChildCount() == 3);
        // Once loading is done, both the progress bar and the empty prompt are hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.txt_no_styles_prompt).getVisibility());

        View cats = list.getChildAt(0);
        View filters = list.getChildAt(1);
        assertEquals("Lovely cats", ((TextView) cats.findViewById(R.id.title)).getText().toString());
        // Only the entry whose package is not on the device shows the downloadable marker.
        assertEquals(View.VISIBLE, cats.findViewById(R.id.downloadable).getVisibility());
        assertEquals(View.GONE, filters.findViewById(R.id.downloadable).getVisibility());

        // Clicking the installed entry must start nothing.
        filters.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        cats.performClick();
        // Clicking the missing add-on opens an ACTION_VIEW intent to its store details page, with
        // its package as the id parameter.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.velnenor.styleportrait.addon.lovelycats"),
                intent.getData());
    }

    @Test
    public void promptsWhenTheStoreHasNoStylesOrCantBeReached() throws Exception {
        // a fresh sync that brought an empty list
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Rows are written straight into the provider the activity reads from, under its own
        // AUTHORITY.
        Uri base = Uri.parse("content://" + StoreStylesActivity.AUTHORITY);
        ContentValues channel = new ContentValues();
        channel.put("name", StoreStylesActivity.CHANNEL);
        // The channel row is inserted first, and the list row is then posted under that channel's
        // path.
        resolver.insert(Uri.withAppendedPath(base, "channel"), channel);
        ContentValues list = new ContentValues();
        list.put("key", "portrait_styles");
        // last_sync is taken in whole seconds (milliseconds divided by 1000), and max_age is 3600,
        // so the sync counts as recent for the whole run.
        list.put("last_sync", System.currentTimeMillis() / 1000);
        list.put("max_age", 3600);
        resolver.insert(Uri.withAppendedPath(base, "list/channel/" + StoreStylesActivity.CHANNEL), list);

        Activity activity = open();
        TextView prompt = activity.findViewById(R.id.txt_no_styles_prompt);
        // The empty-list prompt only appears after the asynchronous load, hence the wait.
        await(() -> prompt.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.style_collection_no_style_available_txt), prompt.getText().toString());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the next activity sees the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The second activity shows the server-error text immediately, without any await, so this
        // path needs no load to finish.
        TextView offline = open().findViewById(R.id.txt_no_styles_prompt);
        assertEquals(View.VISIBLE, offline.getVisibility());
        assertEquals(activity.getString(R.string.style_collection_server_error_txt), offline.getText().toString());
    }
}
