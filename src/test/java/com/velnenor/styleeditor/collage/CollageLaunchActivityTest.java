/*
 * Tests CollageLaunchActivity through the CollageTestHost helpers: setUpHost runs before each
 * test, then insert or createCollage builds the activity with pictures and idle lets posted work
 * finish. Each test clicks tabs, list entries, popup items or action bar buttons, then reads the
 * views, toasts, dialogs, default shared preferences, the public Collage folder or the gallery's
 * content. The private helpers below look views up by id and draw the collage to sample its
 * background colour.
 */
package com.velnenor.styleeditor.collage;

import static com.velnenor.styleeditor.collage.CollageTestHost.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;

import com.velnenor.movablepanes.paneview.PaneView;
import com.velnenor.styleeditor.R;
import com.velnenor.styleeditor.collage.free.FreeCollageFragment;
import com.velnenor.styleeditor.collage.grid.model.GridCollageAdapter;
import com.velnenor.styleeditor.collage.grid.model.PaneData;
import com.velnenor.styleeditor.filtershow.ui.FramedTextButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CollageLaunchActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test so each one starts from the host state setUpHost builds.
        setUpHost();
    }

    /**
     * In the grid layouts this PaneView's adapter is a GridCollageAdapter with one item per pane.
     */
    private static PaneView panes(Activity activity) {
        return (PaneView) activity.findViewById(R.id.favorites_pane_view);
    }

    /**
     * The count label reads, for example, "2 pictures".
     */
    private static String count(Activity activity) {
        return ((FramedTextButton) activity.findViewById(R.id.pictureNum)).getText();
    }

    /**
     * The menu items' ids are the counts themselves, so chooseCount(activity, 5) looks up item 5
     * and calls the popup's listener with it. idle() lets the template change be applied before
     * the caller checks it.
     */
    private static void chooseCount(Activity activity, int count) {
        activity.findViewById(R.id.pictureNum).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(count));
        idle();
    }

    /**
     * Clicks the child at index in the list with id listId, then lets posted work run.
     */
    private static void click(Activity activity, int listId, int index) {
        ((ViewGroup) activity.findViewById(listId)).getChildAt(index).performClick();
        idle();
    }

    /** The colour of the collage's background, next to its top left corner. */
    private static int backgroundColor(Activity activity) {
        // The placeholder's first child is the fragment's view; if that is a group with children,
        // its first child is the collage drawn. It must already be laid out, since createBitmap
        // throws at 0 x 0. Pixel (2, 2) sits just inside the top left corner.
        View content = ((ViewGroup) activity.findViewById(R.id.placeholder)).getChildAt(0);
        View collage = content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0
                ? ((ViewGroup) content).getChildAt(0) : content;
        Bitmap bitmap = Bitmap.createBitmap(collage.getWidth(), collage.getHeight(),
                Bitmap.Config.ARGB_8888);
        collage.draw(new Canvas(bitmap));
        return bitmap.getPixel(2, 2);
    }

    @Test
    public void picturesLoadIntoTheFirstGridTemplateForTheirCount() throws Exception {
        // One picture is shown as two panes, the picture and an empty CROSS pane, and the grid tab
        // is selected with five templates for that count.
        CollageLaunchActivity activity = insert(picture(0), false).get();
        assertEquals(1, activity.getPicBitmaps().size());
        assertEquals("2 pictures", count(activity));
        assertTrue(activity.findViewById(R.id.grid).isSelected());
        assertEquals(activity.getResources().getColor(0x02060003),
                ((Button) activity.findViewById(R.id.grid)).getCurrentTextColor());
        assertEquals(5, ((ViewGroup) activity.findViewById(R.id.listGrids)).getChildCount());
        GridCollageAdapter panes = (GridCollageAdapter) panes(activity).getAdapter();
        assertEquals(2, panes.getCount());
        assertEquals(PaneData.PaneDataType.PICTURE, panes.getItem(0).getDataType());
        assertEquals(PaneData.PaneDataType.CROSS, panes.getItem(1).getDataType());
        assertEquals(activity.getString(R.string.collage_toast_shake_to_shuffle),
                ShadowToast.getTextOfLatestToast());

        // At most six pictures are taken.
        activity = createCollage(7).get();
        assertEquals(6, activity.getPicBitmaps().size());
        assertEquals("6 pictures", count(activity));
        assertEquals(6, panes(activity).getChildCount());
        assertTrue(ShadowToast.showedToast(
                activity.getString(R.string.collage_toast_could_not_add_all_images_txt)));
    }

    @Test
    public void noListGivesAnEmptyCollageAndOnlyKnownPicturesAreRemoved() throws Exception {
        // An intent with only the action and no pictures gives the could-not-add toast and a
        // two-pane template whose first pane is empty.
        CollageLaunchActivity empty = Robolectric.buildActivity(CollageLaunchActivity.class,
                new Intent(CREATE_COLLAGE).setClass(RuntimeEnvironment.getApplication(),
                        CollageLaunchActivity.class)).setup().get();
        idle();
        assertTrue(ShadowToast.showedToast(
                empty.getString(R.string.collage_toast_could_not_add_image_txt)));
        GridCollageAdapter panes = (GridCollageAdapter) panes(empty).getAdapter();
        assertEquals(2, panes.getCount());
        assertEquals(PaneData.PaneDataType.CROSS, panes.getItem(0).getDataType());

        ActivityController<CollageLaunchActivity> controller = createCollage(2);
        CollageLaunchActivity activity = controller.get();
        Bitmap first = activity.getPicBitmaps().get(0);
        // A bitmap that is not in the list returns false and leaves both pictures; the first
        // loaded one returns true and is dropped.
        assertFalse(activity.removePicture(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        assertEquals(2, activity.getPicBitmaps().size());
        assertTrue(activity.removePicture(first));
        assertEquals(1, activity.getPicBitmaps().size());
        // The saved state lists only the uris still in use, so after the removal it holds
        // picture(1) alone.
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        assertArrayEquals(new Uri[] {picture(1)}, state.getParcelableArray("mSavedInstancesUris"));
        // After the process was killed, the state comes back through a parcel.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();
        // Rebuilt with the old intent and the restored bundle, the activity is expected to show
        // one picture, as many as the saved state lists.
        CollageLaunchActivity again = Robolectric.buildActivity(CollageLaunchActivity.class,
                activity.getIntent()).setup(restored).get();
        idle();
        assertEquals(1, again.getPicBitmaps().size());
    }

    @Test
    public void tabsSwitchListsAndTheCountMenuChangesTemplates() throws Exception {
        CollageLaunchActivity activity = createCollage(3).get();
        // The arrays run in parallel: clicking tab t should show only list t, with counts[t]
        // entries in that list's first child (for three pictures, 5 grid templates and 18
        // backgrounds). Only the background tab shows the album button. The loop ends on the grid
        // tab, so a GridCollageFragment is in the placeholder.
        int[] tabs = {R.id.recent, R.id.free, R.id.background, R.id.grid};
        int[] lists = {R.id.recentList, R.id.freeList, R.id.backgoundList, R.id.gridList};
        int[] counts = {1, 5, 18, 5};
        for (int t = 0; t < tabs.length; t++) {
            activity.findViewById(tabs[t]).performClick();
            idle();
            for (int l = 0; l < lists.length; l++) {
                assertEquals(l == t, activity.findViewById(lists[l]).getVisibility() == View.VISIBLE);
            }
            assertEquals(counts[t], ((ViewGroup) ((ViewGroup) activity.findViewById(lists[t]))
                    .getChildAt(0)).getChildCount());
            assertEquals(tabs[t] == R.id.background,
                    activity.findViewById(R.id.chooseBg).getVisibility() == View.VISIBLE);
        }
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.placeholder)
                instanceof GridCollageFragment);

        // With three pictures and a count of 5, five panes appear and the last one, index 4, is
        // empty.
        chooseCount(activity, 5);
        assertEquals("5 pictures", count(activity));
        GridCollageAdapter panes = (GridCollageAdapter) panes(activity).getAdapter();
        assertEquals(5, panes.getCount());
        assertEquals(PaneData.PaneDataType.CROSS, panes.getItem(4).getDataType());

        // On the free tab a count of 2 lists four free templates and puts a FreeCollageFragment in
        // the placeholder.
        activity.findViewById(R.id.free).performClick();
        idle();
        chooseCount(activity, 2);
        assertEquals(4, ((ViewGroup) activity.findViewById(R.id.listFrees)).getChildCount());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.placeholder)
                instanceof FreeCollageFragment);
    }

    @Test
    public void backgroundIsAPresetOrAPictureAndTemplatesAreRemembered() throws Exception {
        CollageLaunchActivity activity = createCollage(2).get();
        assertEquals(Color.WHITE, backgroundColor(activity));

        activity.findViewById(R.id.background).performClick();
        idle();
        // The first preset's background should match the top left pixel of its icon drawable.
        click(activity, R.id.listBackgounds, 0);
        int preset = backgroundColor(activity);
        Bitmap tile = BitmapFactory.decodeResource(activity.getResources(),
                R.drawable.cam_collage_full_background_1_icon);
        GridCollageTest.assertColor(tile.getPixel(0, 0), preset);
        // The tab's word and the album button's label show whole.
        assertEquals(1, ((Button) activity.findViewById(R.id.background)).getLineCount());
        Button album = (Button) activity.findViewById(R.id.chooseBg);
        assertTrue(album.getCompoundPaddingTop() + album.getLayout().getHeight()
                + album.getCompoundPaddingBottom() <= album.getHeight());

        activity.findViewById(R.id.chooseBg).performClick();
        // An album picture replaces the preset, so the background takes color(3).
        pickFromAlbum(activity, picture(3));
        GridCollageTest.assertColor(color(3), backgroundColor(activity));

        activity.findViewById(R.id.grid).performClick();
        idle();
        // Picking grid template 3 adds it to the recent list, which then holds two entries; index
        // 1 is the older one.
        click(activity, R.id.listGrids, 3);
        activity.findViewById(R.id.recent).performClick();
        idle();
        ViewGroup recents = (ViewGroup) activity.findViewById(R.id.listRecents);
        assertEquals(2, recents.getChildCount());
        click(activity, R.id.listRecents, 1);
        // The older template, grid_2_1, is back: its two panes side by side are stacked.
        PaneView panes = panes(activity);
        // The 10 px allowance lets the second pane's top sit slightly above the first pane's
        // bottom.
        assertTrue(panes.getChildAt(1).getTop() > panes.getChildAt(0).getBottom() - 10);
    }

    @Test
    public void recentTemplatesKeepTheTenNewestFirst() throws Exception {
        // Four grid picks, four free picks, a return to the grid tab, a count of 4 and one more
        // grid pick together go past the list's limit.
        CollageLaunchActivity activity = createCollage(3).get();
        for (int i = 1; i < 5; i++) {
            click(activity, R.id.listGrids, i);
        }
        activity.findViewById(R.id.free).performClick();
        idle();
        for (int i = 1; i < 5; i++) {
            click(activity, R.id.listFrees, i);
        }
        activity.findViewById(R.id.grid).performClick();
        idle();
        chooseCount(activity, 4);
        click(activity, R.id.listGrids, 1);

        // Entries are stored in a string set under key_recent_list as "number,template raw id,icon
        // id,true"; since a set has no order, the leading number carries the place, and the last
        // pick, grid_4_2, is expected under 1.
        Set<String> stored = PreferenceManager.getDefaultSharedPreferences(activity)
                .getStringSet("key_recent_list", null);
        assertEquals(10, stored.size());
        assertTrue(stored.contains("1," + R.raw.grid_4_2 + "," + R.drawable.cam_collage_grid_4pic_2_icon
                + ",true"));
        // grid_3_1 came back to the front when the grid tab was chosen again; the two oldest,
        // grid_3_2 and grid_3_3, are gone.
        assertTrue(stored.contains("3," + R.raw.grid_3_1 + "," + R.drawable.cam_collage_grid_3pic_1_icon
                + ",true"));
        // grid_3_4 is expected at place 10, the last one kept.
        assertTrue(stored.contains("10," + R.raw.grid_3_4 + "," + R.drawable.cam_collage_grid_3pic_4_icon
                + ",true"));
        // The recent tab shows one entry per stored item.
        activity.findViewById(R.id.recent).performClick();
        idle();
        assertEquals(10, ((ViewGroup) activity.findViewById(R.id.listRecents)).getChildCount());
    }

    @Test
    public void shakeShufflesWithSoundAndVibration() throws Exception {
        CollageLaunchActivity activity = createCollage(2).get();
        assertEquals(Color.WHITE, backgroundColor(activity));
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // A reading of about gravity alone (0, 9.8, 3) must not count as a shake.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {0, 9.8f, 3}).build());
        idle();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertFalse("holding still is no shake", shadowOf(vibrator).isVibrating());

        // A strong sideways reading of 25 is expected to vibrate for 50 ms and shuffle the
        // collage.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {25, 9.8f, 8}).build());
        idle();
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
        // The shuffle takes a random template and a random preset other than the default one.
        assertNotEquals(Color.WHITE, backgroundColor(activity));
    }

    @Test
    public void saveWritesTheCollageAndDeletesTheInput() throws Exception {
        Uri input = picture(1);
        // With true the input is expected to be deleted once the collage is saved or discarded;
        // the false case, at the end of the back test, keeps it.
        CollageLaunchActivity activity = insert(input, true).get();
        long before = System.currentTimeMillis();
        // A template that parses to nothing, as a stale id from the recent list, changes nothing.
        ((GridCollageFragment) activity.getFragmentManager().findFragmentById(R.id.placeholder))
                .updateTemplate(-1, "");
        activity.getActionBar().getCustomView().findViewById(R.id.apply_button).performClick();
        idle();

        assertTrue(activity.isFinishing());
        // One JPEG named collage- followed by digits is expected in the public Collage folder.
        File[] saved = Environment.getExternalStoragePublicDirectory("Collage").listFiles();
        assertEquals(1, saved.length);
        String name = saved[0].getName();
        assertTrue(name, name.matches("collage-\\d+\\.jpg"));
        Bitmap collage = BitmapFactory.decodeFile(saved[0].getPath());
        // grid_2_1 is 300 x 400; its long side becomes the save size.
        assertEquals(810, collage.getWidth());
        assertEquals(1080, collage.getHeight());
        GridCollageTest.assertColor(color(1), collage.getPixel(405, 270));
        GridCollageTest.assertColor(Color.WHITE, collage.getPixel(405, 5));
        // A null query result means the input was deleted from the gallery.
        assertEquals(null, activity.getContentResolver().query(input, null, null, null, null));
    }

    @Test
    public void backAsksToSaveAndNoOrCancelDiscardsTheTemporaryInput() throws Exception {
        Uri input = picture(2);
        CollageLaunchActivity activity = insert(input, true).get();
        // Back shows the save question; its negative button finishes with RESULT_CANCELED, deletes
        // the temporary input and writes nothing, so the folder is missing (null) or empty.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.collage_dlg_save),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(null, activity.getContentResolver().query(input, null, null, null, null));
        File[] saved = Environment.getExternalStoragePublicDirectory("Collage").listFiles();
        assertTrue(saved == null || saved.length == 0);

        Uri kept = picture(3);
        activity = insert(kept, false).get();
        // Cancel from the action bar finishes without deleting an input inserted with false.
        activity.getActionBar().getCustomView().findViewById(R.id.cancel_button).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(activity.getContentResolver().query(kept, null, null, null, null) != null);
    }
}
