/*
 * Opens the style collection screen by class with ACTION_MAIN and checks it against rows written
 * straight into the style provider, each with a 16x16 PNG preview under files/. Each test builds
 * the screen through open, which keeps the controller so close can tear it down afterwards. Lists
 * and thumbnails are waited on with await. The tests check the viewfinder counter text, toasts,
 * started intents and drawn pixels. They cover browsing, how tiles are drawn, the 13-style
 * viewfinder limit, delete mode across recreation, creating a style from a picture and opening the
 * store.
 */
package com.velnenor.styleportrait.collectionmanager;

import static com.velnenor.styleportrait.collectionmanager.StoreStylesActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.android.addoncamera.styleportrait.Start;
import com.velnenor.styleportrait.neo.addonapi.addon.style.StyleRecord;
import com.velnenor.styleportrait.neo.addonapi.addon.style.StyleRecordWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The style collection as the camera and the editor open it: ACTION_MAIN to MainActivity by class. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MainActivityTest {

    private static final String ADDON = "com.velnenor.styleportrait.addon.cats";

    private final Context ctx = RuntimeEnvironment.getApplication();

    /** A style row as an installer writes it, with its preview under files/ in the given colour. */
    private long style(String pkg, String name, int color) throws Exception {
        // The preview path is relative to files/ and is the same string stored in the row, so the
        // screen and the delete test resolve the same file.
        File preview = new File(ctx.getFilesDir(), pkg + "/" + name + ".png");
        preview.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(preview)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Id -1 makes a new record; insert returns a URI whose last segment is the new row id.
        StyleRecord sr = new StyleRecord(ctx, -1);
        sr.version = "2.1";
        sr.pkg = pkg;
        sr.name = name;
        sr.title = name;
        sr.preview = pkg + "/" + name + ".png";
        sr.object = "{\"instructions\":[]}";
        sr.deleteable = true;
        return Long.parseLong(sr.insert(ctx).getLastPathSegment());
    }

    /**
     * Set by open and torn down by close after every test, so every test must call open.
     */
    private ActivityController<MainActivity> controller;

    private Activity open() {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)
                .setClassName(ctx, MainActivity.class.getName())).setup();
        return controller.get();
    }

    /** The bus is static: a screen left open would still answer the next test's events. */
    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    /**
     * Finds a laid-out row by its title, or returns null when none matches, which await conditions
     * use to wait for a row to appear or go.
     */
    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.title);
            if (t != null && title.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String counter(Activity a) {
        return ((TextView) a.findViewById(R.id.fav_panel_title_counter)).getText().toString();
    }

    /**
     * Sends a full back key press, down then up, and idles the main looper so its effects are
     * visible to the next assertion.
     */
    private static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void browsesEveryStyleWithTheViewfinderOnesAndTheirThumbnails() throws Exception {
        style(ADDON, "red", 0xFFFF0000);
        // Clears favorite on green only, so red stays in the viewfinder and the counter reads one
        // of thirteen.
        StyleRecordWrapper.update(ctx, style(ADDON, "green", 0xFF00FF00)).put("favorite", false).commit();
        Activity a = open();
        RecyclerView all = a.findViewById(R.id.style_list_all);
        RecyclerView fav = a.findViewById(R.id.style_list_fav);
        await(() -> "(1/13)".equals(counter(a)) && row(all, "green") != null);
        assertEquals(2 + 4, all.getAdapter().getItemCount());   // rows and the footer
        assertNotNull(row(fav, "red"));
        assertEquals(1, fav.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(all, "red").findViewById(R.id.star_fav).getVisibility());
        assertEquals(View.GONE, row(all, "green").findViewById(R.id.star_fav).getVisibility());
        ImageView thumb = row(all, "green").findViewById(R.id.preview);
        // Thumbnails arrive after the rows, so the test waits for a bitmap before sampling its
        // middle pixel, (8, 8) of the 16x16 preview.
        await(() -> thumb.getDrawable() instanceof BitmapDrawable);
        assertEquals(0xFF00FF00, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(8, 8));
        assertEquals("Style collection", a.getActionBar().getTitle().toString());
    }

    /** The tile as it shows, and the colour at (x, y) of it. */
    private static int pixel(View tile, int x, int y) {
        // Drawing the whole tile, not just its image view, captures the band and title laid over
        // the thumbnail.
        Bitmap shot = Bitmap.createBitmap(tile.getWidth(), tile.getHeight(), Bitmap.Config.ARGB_8888);
        tile.draw(new Canvas(shot));
        return shot.getPixel(x, y);
    }

    /** The action bar's title shows whole. */
    private static void titleWhole(Activity a, String title) {
        // Finds the framework's action_bar view by its id name and checks each TextView child; an
        // ellipsis count of 0 on the first layout line means the title is not cut short.
        ViewGroup bar = a.getWindow().getDecorView().findViewById(a.getResources()
                .getIdentifier("action_bar", "id", "android"));
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof TextView) {
                TextView text = (TextView) bar.getChildAt(i);
                assertEquals(title, text.getText().toString());
                assertEquals(0, text.getLayout().getEllipsisCount(0));
            }
        }
    }

    @Test
    public void tilesShowWholeWithABandAndReadableTitles() throws Exception {
        String greenTitle = "Midnight Harbour Lights", lightTitle = "Copper Kettle Morning";
        style(ADDON, lightTitle, 0xFFFFFFFF);
        StyleRecordWrapper.update(ctx, style(ADDON, greenTitle, 0xFF00FF00)).put("favorite", false).commit();
        Activity a = open();
        RecyclerView all = a.findViewById(R.id.style_list_all);
        await(() -> row(all, greenTitle) != null && row(all, lightTitle) != null);
        View green = row(all, greenTitle), light = row(all, lightTitle);
        ImageView thumb = green.findViewById(R.id.preview);
        ImageView lightThumb = light.findViewById(R.id.preview);
        await(() -> thumb.getDrawable() instanceof BitmapDrawable && lightThumb.getDrawable() instanceof BitmapDrawable);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));   // their fade-in
        int size = a.getResources().getDimensionPixelSize(R.dimen.all_list_item_size);
        // A tile is at least the item size tall and wider than nine tenths of it: with a size of
        // 200 px the width must exceed 180.
        assertTrue(green.getHeight() >= size && green.getWidth() * 10 > size * 9);
        // a dark band across the bottom of a tile that is no favourite, its thumbnail above it
        assertEquals(0xFF00FF00, pixel(green, green.getWidth() / 2, green.getHeight() / 3));
        assertTrue(Color.green(pixel(green, green.getWidth() - 4, green.getHeight() - 6)) < 0xC0);
        // white on a dark backing over the light thumbnail of a favourite
        TextView title = light.findViewById(R.id.title);
        // One pixel inside the title's top-left corner, on a white thumbnail, a red channel under
        // 0x80 shows a dark backing.
        assertTrue(Color.red(pixel(light, title.getLeft() + 1, title.getTop() + 1)) < 0x80);
        titleWhole(a, "Style collection");
        // the viewfinder list's tiles keep the thumbnail's width, their titles inside it
        RecyclerView fav = a.findViewById(R.id.style_list_fav);
        await(() -> row(fav, lightTitle) != null);
        View favTile = row(fav, lightTitle);
        View favThumb = favTile.findViewById(R.id.preview);
        // The thumbnail's right edge plus the tile's right padding equals the tile's width, so
        // nothing extends past the thumbnail.
        assertEquals(favThumb.getRight() + favTile.getPaddingRight(), favTile.getWidth());
        assertTrue(favTile.findViewById(R.id.title).getRight() <= favThumb.getRight());

        // A long click enters delete mode: the delete mark shows, the now wrapping title must not
        // overlap it, and the action bar title changes.
        green.performLongClick();
        await(() -> green.findViewById(R.id.delete).getVisibility() == View.VISIBLE);
        Rect mark = new Rect(), text = new Rect();
        green.findViewById(R.id.delete).getHitRect(mark);
        green.findViewById(R.id.title).getHitRect(text);
        assertTrue(((TextView) green.findViewById(R.id.title)).getLineCount() > 1);
        assertFalse(Rect.intersects(mark, text));
        titleWhole(a, "Delete styles");
    }

    @Test
    public void addsAndRemovesViewfinderStylesUpToThirteen() throws Exception {
        for (int i = 0; i < 14; i++) {
            style(ADDON, "s" + i, 0xFF000000 + i);   // the provider makes the first 13 favourites
        }
        Activity a = open();
        RecyclerView all = a.findViewById(R.id.style_list_all);
        RecyclerView fav = a.findViewById(R.id.style_list_fav);
        // With 14 rows the counter reaches 13/13 and s13 is the one row left out.
        await(() -> "(13/13)".equals(counter(a)) && row(all, "s13") != null);

        // Adding s13 to a full viewfinder is refused with a toast.
        row(all, "s13").performClick();
        assertEquals("The list is full: the viewfinder holds up to 13 styles", ShadowToast.getTextOfLatestToast());
        await(() -> row(fav, "s0") != null);
        // Removing s0 through its delete mark frees a place, so the counter drops to 12/13 and s13
        // can then be added.
        row(fav, "s0").findViewById(R.id.delete).performClick();
        assertEquals("Removed from the viewfinder", ShadowToast.getTextOfLatestToast());
        await(() -> "(12/13)".equals(counter(a)));

        row(all, "s13").performClick();
        assertEquals("Added to the viewfinder", ShadowToast.getTextOfLatestToast());
        await(() -> "(13/13)".equals(counter(a)) && row(fav, "s13") != null
                && row(all, "s13").findViewById(R.id.star_fav).getVisibility() == View.VISIBLE);
        // Row 1, the first one inserted, is s0, and it must stay out of the viewfinder once s13
        // has taken its place.
        assertFalse(new StyleRecord(ctx, 1).favorite);
    }

    @Test
    public void deleteModeDeletesUserStylesAndUninstallsAddOnStyles() throws Exception {
        // An add-on row and a row under custompkg_1 give delete mode one of each kind to act on.
        style(ADDON, "cats", 0xFFFF0000);
        style("custompkg_1", "mine", 0xFF0000FF);
        File preview = new File(ctx.getFilesDir(), "custompkg_1/mine.png");
        RecyclerView first = open().findViewById(R.id.style_list_all);
        await(() -> row(first, "mine") != null);
        row(first, "cats").performLongClick();
        // Long-clicking cats entered delete mode before recreating; the rebuilt screen shows the
        // delete title and hides the viewfinder panel.
        Activity a = controller.recreate().get();   // the mode outlives recreation
        RecyclerView all = a.findViewById(R.id.style_list_all);
        View panel = a.findViewById(R.id.style_in_viewfinder);
        await(() -> row(all, "mine") != null);
        assertEquals("Delete styles", a.getActionBar().getTitle().toString());
        assertEquals(View.GONE, panel.getVisibility());

        // In delete mode, back only leaves the mode, bringing the panel and title back without
        // finishing; the home item does the same below.
        back(a);
        assertEquals("Style collection", a.getActionBar().getTitle().toString());
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertFalse(a.isFinishing());
        row(all, "cats").performLongClick();
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertFalse(a.isFinishing());

        row(all, "cats").performLongClick();
        await(() -> row(all, "cats").findViewById(R.id.delete).getVisibility() == View.VISIBLE);
        row(all, "cats").performClick();
        // Clicking the add-on's row in delete mode starts an uninstall intent for its package
        // instead of deleting the row.
        Intent uninstall = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(Uri.parse("package:" + ADDON), uninstall.getData());

        // Clicking the user style asks for confirmation; the dialog still shows after recreation
        // and its positive button deletes the row.
        row(all, "mine").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity b = controller.recreate().get();   // the question outlives recreation
        RecyclerView list = b.findViewById(R.id.style_list_all);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals("Delete this style?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One row and the four footer items remain, and the deleted row's preview file is gone.
        await(() -> row(list, "mine") == null && list.getAdapter().getItemCount() == 1 + 4);
        assertFalse(preview.exists());

        // The first back leaves delete mode and the second finishes the screen.
        back(b);
        back(b);
        assertTrue(b.isFinishing());
    }

    @Test
    public void createsAStyleFromAPictureOfTheCameraOrTheAlbum() throws Exception {
        Start.givePictureApps();
        Activity a = open();
        // The create item opens a chooser offering camera and album; selecting camera before
        // confirming starts an image capture aimed at a set package.
        shadowOf(a).clickMenuItem(R.id.mitem_create_style);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Camera", ((TextView) chooser.findViewById(R.id.tv_camera)).getText().toString());
        assertEquals("Album", ((TextView) chooser.findViewById(R.id.tv_album)).getText().toString());
        chooser.findViewById(R.id.camera).performClick();
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertEquals("com.sonyericsson.android.camera", capture.getPackage());
        Uri picture = Start.picture("taken", true);
        // Returning a picture from the capture goes on to the photo preview with that picture and
        // -1 as style_id, for a new style.
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(picture));
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(picture, preview.getData());
        assertEquals(-1, preview.getLongExtra("style_id", 0));

        // Confirming the chooser without selecting camera picks from the album instead, asking for
        // any image type.
        shadowOf(a).clickMenuItem(R.id.mitem_create_style);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        assertEquals("com.sonyericsson.album", pick.getPackage());
    }

    @Test
    public void opensTheStoreForDownloads() {
        Activity a = open();
        // The download item starts the store activity.
        shadowOf(a).clickMenuItem(R.id.mitem_download_style);
        assertEquals(StoreStylesActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
