/*
 * Drives the portrait camera screens end to end under Robolectric. Each test calls launch, which
 * closes any earlier activity, accepts a showing terms dialog and runs device time until the state
 * machine stands by with a feeding preview. Input goes in as touches on the main button, key
 * events, tray shortcut taps and sensor events, and CameraHost.run advances device time between
 * steps. Results are read back from the picture folder, the gallery provider, media player and
 * activity shadows, and CameraUi.state. mController holds the live activity so that tearDown can
 * close it after a test or before the next launch.
 */
package com.velnenor.android.addoncamera.styleportrait;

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
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sonyericsson.cameracommon.R;
import com.sonyericsson.cameracommon.commonsetting.values.VolumeKey;
import com.velnenor.android.addoncamera.styleportrait.controller.StateMachine.CaptureState;
import com.velnenor.android.addoncamera.styleportrait.review.AutoReviewWindow;
import com.velnenor.android.addoncamera.styleportrait.view.ViewFinderVisuals;
import com.velnenor.android.addoncamera.styleportrait.view.WaveIndicator;
import com.velnenor.cameracommon.view.SelfTimerCountDownView;
import com.velnenor.styleeditor.filtershow.FilterShowActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Taking pictures with the camera screens, on a phone given by {@link CameraHost}. */
@RunWith(RobolectricTestRunner.class)
public class StylePortraitCaptureTest {
    /**
     * The style recipe given to giveFavouriteStyle in the first test: one ColorFilter instruction
     * holding a single filter. That test expects the styled picture to lose most of its red-blue
     * spread, and expects the gallery description's jsonStr to contain the ColorFilter category.
     */
    private static final String MONO = "{\"instructions\":[{\"category\":\"ColorFilter\","
            + "\"filters\":[{\"type\":\"1\",\"value\":100}]}]}";
    /**
     * The application context, used by the helpers for content queries, cache paths, the sensor
     * service and the package manager; it outlives every launched activity.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * The last launched activity, or null before the first launch. launch and tearDown both read
     * it, so only one activity runs at a time.
     */
    private ActivityController<? extends Activity> mController;

    /**
     * Runs before each test. The host phone, paused frames, a cleared last-opened camera, the
     * gallery provider and the collection service must all be in place before launch builds an
     * activity.
     */
    @Before
    public void setUp() {
        CameraHost.givePhone();
        // Screen frames come with the device's time, without moving it on (as animations run).
        ShadowChoreographer.setPaused(true);
        // Cleared so that a camera object left from an earlier test is not read as one this test
        // opened; the facing test captures it right after launch.
        PhoneCamera.sLastOpened = null;
        // Registers HostGallery under its authority, so gallery() queries and
        // HostGallery.description resolve against it.
        Robolectric.setupContentProvider(HostGallery.class, HostGallery.AUTHORITY);
        Start.offerCollectionService();
        // The phone's camera sounds, as long as they are named.
        String[] sounds = {"common/af_success.m4a", "common/selftimer_2sec.m4a",
                "common/selftimer_10sec.m4a"};
        // Lengths in milliseconds, paired with the sounds by index: 300 for the focus sound, and
        // 2000 and 10000 for the two self-timer sounds.
        int[] lengths = {300, 2000, 10000};
        for (int i = 0; i < sounds.length; i++) {
            // Registers each system sound path with its length and zero preparation delay, so a
            // MediaPlayer given that data source can prepare and start under the shadow.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/system/media/audio/camera/"
                    + sounds[i]), new ShadowMediaPlayer.MediaInfo(lengths[i], 0));
        }
    }

    /**
     * Pauses, stops and destroys the current activity. It skips this when nothing was launched or
     * the activity is already destroyed, so the lifecycle is never driven twice. launch also calls
     * it.
     */
    @After
    public void tearDown() throws Exception {
        if (mController != null && !mController.get().isDestroyed()) {
            mController.pause().stop().destroy();
        }
    }

    /**
     * Builds and fully sets up cls with the intent, then runs 1500 ms of device time and clicks
     * the positive button of a terms dialog if one is showing. It returns only when the state is
     * STATE_PHOTO_STANDBY and the camera is feeding frames; runUntil fails the test after a minute
     * otherwise. Callers therefore get an activity that is ready to shoot.
     */
    private <T extends Activity> T launch(Class<T> cls, Intent intent) throws Exception {
        tearDown();
        // Makes the intent explicit for cls while keeping its action (MAIN or IMAGE_CAPTURE),
        // which the activity reads.
        intent.setClassName(mContext, cls.getName());
        // A phone's screen is in touch mode: no view holds the key focus.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // setup drives create, start, post-create, resume and visible. mController is stored right
        // after, so tearDown can close the activity even if the waits below fail.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        mController = controller;
        final T activity = controller.get();
        CameraHost.run(activity, 1500);
        // Only the latest dialog is checked; when none is showing, launch goes straight to
        // waiting.
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        if (terms != null && terms.isShowing()) {
            terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        runUntil(activity, () -> CameraUi.state(activity) == CaptureState.STATE_PHOTO_STANDBY
                && PhoneCamera.isFeeding());
        return activity;
    }

    /** Runs the device until the condition holds (for at most a minute of device time). */
    private static void runUntil(Activity activity, Callable<Boolean> condition)
            throws Exception {
        // The condition is checked before each 100 ms step, so a condition that already holds
        // costs no device time. At most 600 steps run, and then one more check fails the test with
        // "waited in vain". The condition is called once extra at the end, so it must tolerate
        // repeated calls; pickStyle's condition clicks only while the style is not yet selected.
        for (int t = 0; t < 60000 && !condition.call(); t += 100) {
            CameraHost.run(activity, 100);
        }
        assertTrue("waited in vain", condition.call());
    }

    /** Picks the style in the style bar once it has loaded; the bar then folds away. */
    private static void pickStyle(Activity activity, String name) throws Exception {
        // The horizontal style bar; its items are found by a tag equal to the style name.
        final View bar = activity.findViewById(com.velnenor.android.addoncamera.styleportrait.R
                .id.facebeauty_h_scroll_view);
        // The condition itself clicks. Each poll clicks the item tagged with the name until the
        // preference shows it chosen, so a bar that is still loading is retried every 100 ms. The
        // wait ends only when the left container is shown again and the camera stands by with
        // frames flowing.
        runUntil(activity, () -> {
            View item = bar.findViewWithTag(name);
            if (item != null && !name.equals(selectedStyle(activity))) {
                item.performClick();
            }
            return name.equals(selectedStyle(activity))
                    && activity.findViewById(R.id.left_container).isShown()
                    && CameraUi.state(activity) == CaptureState.STATE_PHOTO_STANDBY
                    && PhoneCamera.isFeeding();
        });
    }

    /**
     * Reads the chosen style from the activity's shared preferences under
     * FACEBEAUTY_STYLE_SELECTED. It is null until a style has been stored.
     */
    private static String selectedStyle(Activity activity) {
        return activity.getSharedPreferences(StylePortraitCameraActivity.SHARED_PREFERENCE_NAME,
                Context.MODE_PRIVATE).getString("FACEBEAUTY_STYLE_SELECTED", null);
    }

    private StylePortraitCameraActivity launch() throws Exception {
        return launch(StylePortraitCameraActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    /**
     * Sends one touch of the given action at the centre of the main button, with down time and
     * event time both set to now. DOWN and UP are separate calls, so the device time run between
     * them is the length of the press. The event is recycled after dispatch.
     */
    private static void touch(Activity activity, int action) {
        View button = activity.findViewById(R.id.main_button);
        long t = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(t, t, action, button.getWidth() / 2f,
                button.getHeight() / 2f, 0);
        button.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The folder under external storage where shots are expected; pictures() lists it.
     */
    private static File beautyShot() {
        return new File(Environment.getExternalStorageDirectory(), "DCIM/XPERIA/BEAUTYSHOT");
    }

    /**
     * Returns the file names in that folder, sorted by name. A missing folder gives an empty list,
     * because File.list returns null then. Since '.' sorts before '_', an original
     * DSC_<digits>.JPG comes before its styled DSC_<digits>_portrait_style_... copy, which lets
     * the first test take index 0 as the original.
     */
    private static List<String> pictures() {
        String[] names = beautyShot().list();
        List<String> list = new ArrayList<String>(names == null ? Arrays.<String>asList()
                : Arrays.asList(names));
        java.util.Collections.sort(list);
        return list;
    }

    /** The pictures of the gallery, newest first. */
    private List<Uri> gallery() {
        // Builds content URIs by appending column 0 of each row to the external images URI, so
        // column 0 must hold the row id. The order is the provider's row order; the review and
        // capture tests take index 0 as the newest shot.
        List<Uri> uris = new ArrayList<Uri>();
        try (Cursor c = mContext.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) {
                uris.add(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        c.getString(0)));
            }
        }
        return uris;
    }

    /** How far red and blue lie apart a quarter into the picture. */
    private static int colour(File jpeg) {
        // Samples one pixel at a quarter of the width and half the height and returns |red -
        // blue|. For example, red 200 and blue 50 give 150, and any grey pixel gives 0, so a style
        // that removes colour pushes the value toward zero.
        Bitmap bitmap = BitmapFactory.decodeFile(jpeg.getPath());
        int pixel = bitmap.getPixel(bitmap.getWidth() / 4, bitmap.getHeight() / 2);
        return Math.abs(Color.red(pixel) - Color.blue(pixel));
    }

    @Test
    public void shutterTakesTheStyledPhotoAndItsOriginal() throws Exception {
        // Installs the MONO style as a favourite before launch, so the style bar lists it for
        // pickStyle to tap.
        CameraHost.giveFavouriteStyle(mContext, "test.mono", "test.mono", MONO);
        StylePortraitCameraActivity activity = launch();
        pickStyle(activity, "test.mono");

        // Holding the button past FOCUS_MS lets autofocus finish while the finger is still down,
        // which is the AF_DONE_IN_TOUCH state; the release then shoots.
        touch(activity, MotionEvent.ACTION_DOWN);
        CameraHost.run(activity, PhoneCamera.FOCUS_MS + 100);
        assertEquals(CaptureState.STATE_PHOTO_AF_DONE_IN_TOUCH, CameraUi.state(activity));
        touch(activity, MotionEvent.ACTION_UP);
        // A styled shot writes two files, the original and the styled copy. The wait covers both
        // files and the return to standby.
        runUntil(activity, () -> pictures().size() == 2
                && CameraUi.state(activity) == CaptureState.STATE_PHOTO_STANDBY);

        List<String> files = pictures();
        String original = files.get(0);
        assertTrue(original, original.matches("DSC_\\d{17}\\.JPG"));
        // The styled name is the original name with _portrait_style_ and the style name inserted
        // before .JPG.
        assertEquals(original.replace(".JPG", "_portrait_style_test.mono.JPG"), files.get(1));
        // The style engine took the colours out of the picture; the original keeps them.
        assertTrue(colour(new File(beautyShot(), files.get(1)))
                < colour(new File(beautyShot(), original)) / 2);

        List<Uri> gallery = gallery();
        assertEquals(2, gallery.size());
        JsonObject description = null;
        // Of the two gallery rows, only the styled one is expected to carry a description. The
        // loop keeps the last non-null one, and if neither has one, description stays null and the
        // asserts below throw.
        for (Uri uri : gallery) {
            if (HostGallery.description(uri) != null) {
                description = JsonParser.parseString(HostGallery.description(uri))
                        .getAsJsonObject();
            }
        }
        assertEquals("test.mono", description.get("styleName").getAsString());
        assertEquals(new File(beautyShot(), original).getPath(),
                description.get("originalName").getAsString());
        assertEquals(-1, description.get("catchLight").getAsInt());
        assertTrue(description.get("hasDeco").getAsBoolean());
        assertTrue(description.get("jsonStr").getAsString().contains("\"ColorFilter\""));

        // The thumbnail is the first child of the contents container; after the capture it must be
        // shown and hold a drawable.
        ImageView thumbnail = (ImageView) ((android.view.ViewGroup) activity.findViewById(
                R.id.contents_container)).getChildAt(0);
        assertTrue(thumbnail.isShown());
        assertNotNull(thumbnail.getDrawable());
        assertEquals(CaptureState.STATE_PHOTO_STANDBY, CameraUi.state(activity));
    }

    /**
     * Releasing before focus ends makes the capture wait: halfway through FOCUS_MS the state is
     * waiting for AF and nothing is saved. The default style here, SoftSkin, saves only one file,
     * with no original and no gallery description.
     */
    @Test
    public void releaseBeforeFocusCapturesWhenFocusedAndSoftSkinSavesOnePicture()
            throws Exception {
        StylePortraitCameraActivity activity = launch();
        touch(activity, MotionEvent.ACTION_DOWN);
        touch(activity, MotionEvent.ACTION_UP);
        CameraHost.run(activity, PhoneCamera.FOCUS_MS / 2);
        assertEquals(CaptureState.STATE_PHOTO_CAPTURE_WAIT_FOR_AF_DONE, CameraUi.state(activity));
        assertTrue(pictures().isEmpty());

        runUntil(activity, () -> CameraUi.state(activity) == CaptureState.STATE_PHOTO_STANDBY);
        List<String> files = pictures();
        assertEquals(files.toString(), 1, files.size());
        assertTrue(files.get(0), files.get(0).matches("DSC_\\d{17}_portrait_style_SoftSkin\\.JPG"));
        assertEquals(1, gallery().size());
        assertEquals(null, HostGallery.description(gallery().get(0)));
        assertEquals(CaptureState.STATE_PHOTO_STANDBY, CameraUi.state(activity));
    }

    /** Runs the device until it has taken the count of pictures and stands by again. */
    private static void waitForPictures(Activity activity, int count) throws Exception {
        // Counts files in the folder, not gallery rows, so a styled shot together with its
        // original counts as two.
        runUntil(activity, () -> pictures().size() == count
                && CameraUi.state(activity) == CaptureState.STATE_PHOTO_STANDBY);
    }

    /**
     * Builds a bare KeyEvent with no times or repeat count and passes it to the activity's
     * dispatchKeyEvent, the path that hardware keys take.
     */
    private static void key(Activity activity, int action, int code) {
        activity.dispatchKeyEvent(new KeyEvent(action, code));
    }

    @Test
    public void keysFocusAndShootAsTranslated() throws Exception {
        StylePortraitCameraActivity activity = launch();
        // The shutter key alone is not taken in standby.
        key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA);
        key(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA);
        // A full second of device time gives an unwanted shot the chance to appear before the
        // count is checked.
        CameraHost.run(activity, 1000);
        assertEquals(0, pictures().size());

        // Focus, then the shutter key: one picture; focus up leaves it standing by.
        key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FOCUS);
        CameraHost.run(activity, PhoneCamera.FOCUS_MS + 100);
        assertEquals(CaptureState.STATE_PHOTO_AF_DONE, CameraUi.state(activity));
        key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA);
        waitForPictures(activity, 1);
        key(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA);
        key(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_FOCUS);
        assertEquals(CaptureState.STATE_PHOTO_STANDBY, CameraUi.state(activity));

        // Enter focuses and shoots.
        key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
        key(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER);
        waitForPictures(activity, 2);

        // With the volume keys set to the shutter, they focus and shoot.
        activity.getCommonSettings().set(VolumeKey.SHUTTER);
        key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        waitForPictures(activity, 3);
        key(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(CaptureState.STATE_PHOTO_STANDBY, CameraUi.state(activity));
    }

    /** Taps the shortcut of the tray at the index (front camera: beam, self-timer, ratio, facing, menu). */
    /** Taps the shown view whose text or description starts with the string. */
    private static void tap(Activity activity, int textId) {
        // Resolves the string id to its text and searches the whole decor view, failing with that
        // text when nothing matches. A prefix match lets a label with extra text after it still be
        // found, and the first match in depth-first order wins.
        String text = activity.getString(textId);
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        view.performClick();
    }

    /**
     * A depth-first search that stops at the first hidden view, so children of a hidden group are
     * never visited. TextViews match by their text and other views by their content description. A
     * match must also be clickable; a label that matches but is not clickable falls through to its
     * children.
     */
    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        CharSequence label = view instanceof android.widget.TextView
                ? ((android.widget.TextView) view).getText() : view.getContentDescription();
        if (label != null && label.toString().startsWith(text) && view.isClickable()) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A depth-first search for the first view of the class, visiting hidden views too; callers
     * check isShown themselves. It returns null when no such view exists, which the self-timer
     * test accepts after Back.
     */
    private static <V extends View> V findView(View view, Class<V> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                V found = findView(group.getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Each round picks a timer through tray shortcut 1, shoots, and stops 300 ms short of the
     * timer. With 300 ms left the countdown shows the rounded-up second, (300 + 999) / 1000 = 1.
     * The 0.5 s timer has no sound to check, while the 2 s and 10 s timers must have their sound
     * playing. Round i starts with i pictures and ends with i + 1.
     */
    @Test
    public void selfTimerCountsDownSoundsAndShootsAndBackCancelsIt() throws Exception {
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Records every MediaPlayer created from here on, including those the activity creates, so
        // isPlaying can inspect their shadows.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        StylePortraitCameraActivity activity = launch();
        pickStyle(activity, "SoftSkin");
        int[] texts = {com.velnenor.android.addoncamera.styleportrait.R.string
                .cam_strings_self_timer_05_txt, com.velnenor.android.addoncamera.styleportrait
                .R.string.cam_strings_self_timer_2_txt, com.velnenor.android.addoncamera
                .styleportrait.R.string.cam_strings_self_timer_10_txt};
        int[] durations = {500, 2000, 10000};
        String[] sounds = {null, "common/selftimer_2sec.m4a", "common/selftimer_10sec.m4a"};
        for (int i = 0; i < texts.length; i++) {
            CameraUi.tapShortcut(activity, 1);
            tap(activity, texts[i]);
            CameraHost.run(activity, 300);
            touch(activity, MotionEvent.ACTION_DOWN);
            touch(activity, MotionEvent.ACTION_UP);
            // Device time since the release totals durations[i] - 300 ms, for example 9700 of a
            // 10000 ms timer.
            CameraHost.run(activity, durations[i] - 300);
            SelfTimerCountDownView countdown = findView(activity.getWindow().getDecorView(),
                    SelfTimerCountDownView.class);
            assertTrue(countdown.isShown());
            assertEquals(String.valueOf((300 + 999) / 1000), ((TextView) countdown.getChildAt(0))
                    .getText().toString());
            if (sounds[i] != null) {
                assertTrue(sounds[i], isPlaying(players, sounds[i]));
            }
            assertEquals(i, pictures().size());
            waitForPictures(activity, i + 1);
        }

        // Back stops the countdown: no picture, and the camera stays.
        touch(activity, MotionEvent.ACTION_DOWN);
        touch(activity, MotionEvent.ACTION_UP);
        CameraHost.run(activity, 1000);
        key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        key(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        CameraHost.run(activity, 10000);
        assertEquals(3, pictures().size());
        assertFalse(activity.isFinishing());
        assertFalse(isPlaying(players, sounds[2]));
        assertEquals(CaptureState.STATE_PHOTO_STANDBY, CameraUi.state(activity));
        // The screen is back to standby: no countdown, the tray shows again.
        SelfTimerCountDownView countdown = findView(activity.getWindow().getDecorView(),
                SelfTimerCountDownView.class);
        assertTrue(countdown == null || !countdown.isShown());
        assertTrue(CameraUi.tray(activity).isShown());
    }

    /**
     * Builds the full system sound path the same way setUp does, and counts a player only when it
     * is in the STARTED state. A prepared, paused or stopped player with that source does not
     * count.
     */
    private static boolean isPlaying(List<MediaPlayer> players, String sound) {
        DataSource source = DataSource.toDataSource("/system/media/audio/camera/" + sound);
        for (MediaPlayer player : players) {
            ShadowMediaPlayer shadow = shadowOf(player);
            if (source.equals(shadow.getDataSource())
                    && shadow.getState() == ShadowMediaPlayer.State.STARTED) {
                return true;
            }
        }
        return false;
    }

    /** Sets the photo menu's auto review to the value. */
    private static void setAutoReview(Activity activity, int valueId) throws Exception {
        // Opens tray shortcut 4, chooses the preview duration entry and then the given value, and
        // Back closes the menu. Each step gets 300 ms of device time.
        CameraUi.tapShortcut(activity, 4);
        tap(activity, com.velnenor.android.addoncamera.styleportrait.R.string
                .cam_strings_preview_duration_txt);
        CameraHost.run(activity, 300);
        tap(activity, valueId);
        CameraHost.run(activity, 300);
        key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        key(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        CameraHost.run(activity, 300);
    }

    /** Shoots with the on-screen shutter and runs the device until the picture is dealt with. */
    private static void shoot(Activity activity) throws Exception {
        touch(activity, MotionEvent.ACTION_DOWN);
        touch(activity, MotionEvent.ACTION_UP);
        // The wait ends on any of the outcomes a setup can lead to: the activity finishing
        // (capture intent), a started activity (editor), plain standby, or auto review showing.
        // peekNextStartedActivity leaves the intent queued for the test to take.
        runUntil(activity, () -> activity.isFinishing()
                || shadowOf(activity).peekNextStartedActivity() != null
                || CameraUi.state(activity) == CaptureState.STATE_PHOTO_STANDBY
                || CameraUi.state(activity) == CaptureState.STATE_PHOTO_UI_COMPONENT_DISPLAYING);
    }

    /**
     * Each shot uses SoftSkin, so each one adds exactly one file and one gallery row.
     */
    @Test
    public void reviewShowsThePictureForItsTimeDeletesItOrOpensTheEditor() throws Exception {
        StylePortraitCameraActivity activity = launch();
        pickStyle(activity, "SoftSkin");
        shoot(activity);
        setAutoReview(activity, com.velnenor.android.addoncamera.styleportrait.R.string
                .cam_strings_preview_duration_3sec_txt);
        assertFalse(activity.isFinishing());

        shoot(activity);
        AutoReviewWindow review = findView(activity.getWindow().getDecorView(),
                AutoReviewWindow.class);
        assertTrue(review.isShown());
        assertNotNull(((ImageView) review.findViewById(R.id.auto_review_picture_image))
                .getDrawable());
        assertEquals(CaptureState.STATE_PHOTO_UI_COMPONENT_DISPLAYING, CameraUi.state(activity));
        // Running the chosen 3000 ms lets the review close itself and the state return to standby.
        CameraHost.run(activity, 3000);
        assertFalse(review.isShown());
        assertEquals(CaptureState.STATE_PHOTO_STANDBY, CameraUi.state(activity));

        // Deleting the reviewed picture reloads the stack, which shows the one before.
        setAutoReview(activity, com.velnenor.android.addoncamera.styleportrait.R.string
                .cam_strings_preview_duration_unlimited_txt);
        shoot(activity);
        assertTrue(review.isShown());
        // Back closes the review.
        key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        key(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        CameraHost.run(activity, 300);
        assertFalse(review.isShown());
        assertEquals(CaptureState.STATE_PHOTO_STANDBY, CameraUi.state(activity));
        shoot(activity);
        assertTrue(review.isShown());
        List<Uri> gallery = gallery();
        // Four rows by now, one for each shoot call in this test.
        assertEquals(4, gallery.size());
        review.findViewById(R.id.auto_review_delete).performClick();
        CameraHost.run(activity, 300);
        assertFalse(review.isShown());
        // Deleting removes the newest row, index 0, and leaves the other three in their order; the
        // folder loses one file as well.
        assertEquals(gallery.subList(1, 4), gallery());
        assertEquals(3, pictures().size());
        assertEquals(gallery.get(1), ((ViewFinderVisuals) activity.getViewFinder()).getBaseLayout()
                .getContentsViewController().getLatestUri());

        // Edit opens the new picture in the editor.
        setAutoReview(activity, com.velnenor.android.addoncamera.styleportrait.R.string
                .cam_strings_preview_edit_txt);
        shoot(activity);
        // Takes the intent that shoot's wait only peeked at.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(gallery().get(0), edit.getData());
        // Resolving through the package manager shows that the ACTION_EDIT intent with this data
        // reaches the style editor activity.
        assertEquals(FilterShowActivity.class.getName(), mContext.getPackageManager()
                .resolveActivity(edit, 0).activityInfo.name);
    }

    /**
     * Runs the capture-only activity for IMAGE_CAPTURE twice, first without and then with an
     * output URI.
     */
    @Test
    public void captureIntentReturnsThePictureToItsCaller() throws Exception {
        StylePortraitCameraActivity activity = launch(
                StylePortraitCameraActivityForCaptureOnlyPhoto.class,
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        shoot(activity);
        // Without EXTRA_OUTPUT, the activity finishes with the gallery URI of the shot and a
        // bitmap under the "data" extra.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(gallery().get(0), result.getData());
        assertTrue(((Bitmap) result.getParcelableExtra("data")).getWidth() > 0);

        // Given an output, the picture is written there and not added to the gallery.
        File output = new File(mContext.getCacheDir(), "caller.jpg");
        // launch first tears down the activity that has already finished.
        activity = launch(StylePortraitCameraActivityForCaptureOnlyPhoto.class,
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(output)));
        shoot(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Uri.fromFile(output), shadowOf(activity).getResultIntent().getData());
        assertEquals(1920, BitmapFactory.decodeFile(output.getPath()).getWidth());
        // The only gallery row is still the one from the first launch.
        assertEquals(1, gallery().size());
    }

    /**
     * Launch opens camera id 1. Shortcut 3 switches to id 0, and the front camera object must be
     * released once the main one is streaming; a second tap returns to id 1.
     */
    @Test
    public void facingShortcutSwitchesBetweenFrontAndMainCamera() throws Exception {
        StylePortraitCameraActivity activity = launch();
        pickStyle(activity, "SoftSkin");
        assertEquals(1, PhoneCamera.getLastOpenedCameraId());
        // Kept so the test can check after the switch that this object was released.
        android.hardware.Camera front = PhoneCamera.sLastOpened;

        CameraUi.tapShortcut(activity, 3);
        runUntil(activity, () -> PhoneCamera.getLastOpenedCameraId() == 0
                && CameraUi.state(activity) == CaptureState.STATE_PHOTO_STANDBY && PhoneCamera.isFeeding());
        assertTrue(shadowOf(front).isReleased());
        shoot(activity);
        assertEquals(1, pictures().size());

        CameraUi.tapShortcut(activity, 3);
        runUntil(activity, () -> PhoneCamera.getLastOpenedCameraId() == 1
                && CameraUi.state(activity) == CaptureState.STATE_PHOTO_STANDBY && PhoneCamera.isFeeding());
    }

    /**
     * sPreviewSizes is static, so the entry for camera 1 is saved, replaced with two sizes only,
     * and restored in finally for later tests. With these sizes the launch ends on camera 0.
     */
    @Test
    public void frontCameraWithoutWidePreviewGivesWayToTheMainOne() throws Exception {
        String sizes = PhoneCamera.sPreviewSizes[1];
        PhoneCamera.sPreviewSizes[1] = "1280x960,640x480";
        try {
            StylePortraitCameraActivity activity = launch();
            pickStyle(activity, "SoftSkin");
            assertEquals(0, PhoneCamera.getLastOpenedCameraId());
            assertEquals(CaptureState.STATE_PHOTO_STANDBY, CameraUi.state(activity));
            // No way back to the front camera: the facing shortcut is an empty slot.
            android.view.ViewGroup tray = (android.view.ViewGroup) ((android.view.ViewGroup)
                    activity.findViewById(R.id.left_container)).getChildAt(0);
            // The tray is the first child of left_container. Slot 3 has no drawable, and 1500 ms
            // after a click on it the camera and state are unchanged.
            assertEquals(null, ((ImageView) tray.getChildAt(3)).getDrawable());
            tray.getChildAt(3).performClick();
            CameraHost.run(activity, 1500);
            assertEquals(0, PhoneCamera.getLastOpenedCameraId());
            assertEquals(CaptureState.STATE_PHOTO_STANDBY, CameraUi.state(activity));
        } finally {
            PhoneCamera.sPreviewSizes[1] = sizes;
        }
    }

    /**
     * On the front camera, volume up only shows the zoom-not-supported toast. After the switch to
     * camera 0, holding volume up for about 200 ms zooms partway: the state is ZOOMING while the
     * key is held, the zoom ends strictly between 0 and max, and the zoom bar shows the same
     * value. Holding volume down for a second brings the zoom back to 0.
     */
    @Test
    public void volumeKeysZoomTheMainCameraAndTellZoomIsMissingOnTheFrontOne() throws Exception {
        StylePortraitCameraActivity activity = launch();
        pickStyle(activity, "SoftSkin");
        key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        key(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(activity.getString(com.velnenor.android.addoncamera.styleportrait.R.string
                .cam_strings_zoom_not_supported_txt), ShadowToast.getTextOfLatestToast());

        CameraUi.tapShortcut(activity, 3);
        runUntil(activity, () -> PhoneCamera.getLastOpenedCameraId() == 0
                && CameraUi.state(activity) == CaptureState.STATE_PHOTO_STANDBY && PhoneCamera.isFeeding());
        android.hardware.Camera main = PhoneCamera.sLastOpened;
        key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        CameraHost.run(activity, 100);
        assertEquals(CaptureState.STATE_ZOOMING, CameraUi.state(activity));
        CameraHost.run(activity, 100);
        key(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP);
        CameraHost.run(activity, 100);
        // Read from the camera object opened after the switch, once the key is up and 100 ms have
        // run.
        int zoom = main.getParameters().getZoom();
        assertTrue(zoom > 0 && zoom < main.getParameters().getMaxZoom());
        android.widget.ProgressBar bar = activity.findViewById(R.id.zoombar);
        assertTrue(bar.isShown());
        assertEquals(zoom, bar.getProgress());
        // It leaves the folded style bar's title uncovered.
        Rect zoomRect = new Rect();
        Rect title = new Rect();
        bar.getGlobalVisibleRect(zoomRect);
        // getGlobalVisibleRect returns false when no part of the title is visible, so this assert
        // also requires the title to be on screen.
        assertTrue(activity.findViewById(com.velnenor.android.addoncamera.styleportrait.R.id
                .rotatable_text_view_text).getGlobalVisibleRect(title));
        assertFalse(Rect.intersects(zoomRect, title));
        assertEquals(CaptureState.STATE_PHOTO_STANDBY, CameraUi.state(activity));

        key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        CameraHost.run(activity, 1000);
        key(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(0, main.getParameters().getZoom());
    }

    /**
     * Turns on back-cover tap in the menu, then feeds 110 linear-acceleration samples. The z value
     * is 0.1 except for samples 20 to 27, which carry two identical 5, -1, -2, 1 bursts.
     */
    @Test
    public void backCoverDoubleTapPlaysTheWaveAndShoots() throws Exception {
        StylePortraitCameraActivity activity = launch();
        pickStyle(activity, "SoftSkin");
        CameraUi.tapShortcut(activity, 4);
        tap(activity, com.velnenor.android.addoncamera.styleportrait.R.string
                .cam_strings_back_cover_tap_txt);
        CameraHost.run(activity, 300);
        key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        key(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        CameraHost.run(activity, 300);
        assertEquals(CaptureState.STATE_PHOTO_STANDBY, CameraUi.state(activity));

        // Two knocks on the back cover, as the linear accelerometer feels them, 10 ms apart.
        SensorManager sensors = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        Sensor linear = sensors.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        float[] knocks = {5, -1, -2, 1, 5, -1, -2, 1};
        for (int i = 0; i < 110; i++) {
            // For i from 20 to 27, z comes from knocks[i - 20]; for example, i = 24 gives 5, the
            // peak of the second knock.
            float z = i >= 20 && i < 20 + knocks.length ? knocks[i - 20] : 0.1f;
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(linear).setValues(new float[] {0, 0, z})
                    .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
            Thread.sleep(10);
        }
        // The detector reports on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        WaveIndicator wave = findView(activity.getWindow().getDecorView(), WaveIndicator.class);
        assertTrue(wave.isShown());
        assertNotNull(wave.getChildAt(0).getAnimation());
        // The wave is shown before any shot is saved; waitForPictures then lets the capture
        // finish.
        assertEquals(0, pictures().size());
        waitForPictures(activity, 1);
    }

    /**
     * Checks three cases: the shutter is ignored without storage, a second tap is ignored while a
     * capture is under way, and a tap during the self-timer countdown shoots early.
     */
    @Test
    public void captureIsTakenOnlyWhereTheStateAcceptsIt() throws Exception {
        StylePortraitCameraActivity activity = launch();
        pickStyle(activity, "SoftSkin");
        // Without storage the shutter does nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // The storage state and the broadcast are set together, so the activity hears of the
        // change through its receiver and Environment reports the same state when the activity
        // checks.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED,
                Uri.fromFile(Environment.getExternalStorageDirectory())));
        CameraHost.run(activity, 200);
        assertEquals(CaptureState.STATE_PHOTO_STORAGE_ERROR, CameraUi.state(activity));
        touch(activity, MotionEvent.ACTION_DOWN);
        touch(activity, MotionEvent.ACTION_UP);
        CameraHost.run(activity, 1000);
        assertEquals(CaptureState.STATE_PHOTO_STORAGE_ERROR, CameraUi.state(activity));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                Uri.fromFile(Environment.getExternalStorageDirectory())));
        CameraHost.run(activity, 200);
        assertEquals(CaptureState.STATE_PHOTO_STANDBY, CameraUi.state(activity));
        assertEquals(0, pictures().size());

        // Taps while a picture is being taken are not taken.
        touch(activity, MotionEvent.ACTION_DOWN);
        touch(activity, MotionEvent.ACTION_UP);
        // The second tap comes FOCUS_MS + 20 ms after the first, while the first capture is under
        // way. Only one picture results, and the extra second of device time shows that no late
        // second shot follows.
        CameraHost.run(activity, PhoneCamera.FOCUS_MS + 20);
        touch(activity, MotionEvent.ACTION_DOWN);
        touch(activity, MotionEvent.ACTION_UP);
        waitForPictures(activity, 1);
        CameraHost.run(activity, 1000);
        assertEquals(1, pictures().size());

        // A tap during the countdown shoots at once.
        CameraUi.tapShortcut(activity, 1);
        tap(activity, com.velnenor.android.addoncamera.styleportrait.R.string
                .cam_strings_self_timer_10_txt);
        CameraHost.run(activity, 300);
        touch(activity, MotionEvent.ACTION_DOWN);
        touch(activity, MotionEvent.ACTION_UP);
        CameraHost.run(activity, 1000);
        touch(activity, MotionEvent.ACTION_DOWN);
        touch(activity, MotionEvent.ACTION_UP);
        CameraHost.run(activity, PhoneCamera.FOCUS_MS + 20);
        // After one second of countdown, a tap and focus time, the shot may be saved already or
        // still in capture or store, so any of these three is accepted before the wait.
        CaptureState now = CameraUi.state(activity);
        assertTrue(now.toString(), pictures().size() == 2 || now == CaptureState.STATE_PHOTO_CAPTURE
                || now == CaptureState.STATE_PHOTO_STORE);
        waitForPictures(activity, 2);
    }
}
