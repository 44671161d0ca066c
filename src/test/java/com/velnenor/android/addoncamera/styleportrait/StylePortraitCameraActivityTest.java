/*
 * Drives the camera screen through Robolectric launches on the phone that CameraHost gives. It
 * covers the terms dialog, the styled preview pipeline, the style bar and soft-skin level, pause
 * and resume, and the refusals for a voice call, overheating and missing storage. Each test starts
 * the activity through launch or launchAccepted and lets CameraHost.run settle it before asserting
 * on views, shared preferences and the CaptureState read through CameraUi. Preferences written
 * during a test survive into a second launch within that same test, and the relaunch checks rely
 * on this.
 */
package com.velnenor.android.addoncamera.styleportrait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sonyericsson.cameracommon.R;
import com.velnenor.android.addoncamera.styleportrait.controller.StateMachine.CaptureState;
import com.velnenor.android.addoncamera.styleportrait.device.PreviewControl;
import com.velnenor.cameracommon.gltextureview.GLTextureView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

/** The camera screen as Android starts it, on a phone given by {@link CameraHost}. */
@RunWith(RobolectricTestRunner.class)
public class StylePortraitCameraActivityTest {
    /**
     * The activity's own preference file name, so pref reads exactly what the activity stored.
     */
    private static final String PREFS = StylePortraitCameraActivity.SHARED_PREFERENCE_NAME;
    /**
     * A minimal style with a single ColorFilter instruction; the two favourite styles share it, so
     * they differ only by id and title.
     */
    private static final String COLOR_FILTER =
            "{\"instructions\":[{\"category\":\"ColorFilter\",\"overview\":\"x.png\"}]}";
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Kept so that tearDown can dispose of whatever activity a test left running.
     */
    private ActivityController<StylePortraitCameraActivity> mController;

    @Before
    public void setUp() {
        CameraHost.givePhone();
        // Reset before each test, so every null or non-null check reflects only that test's
        // launches.
        PhoneCamera.sLastOpened = null;
    }

    @After
    public void tearDown() throws Exception {
        // A controller that a test already took through destroy is left alone.
        if (mController != null && !mController.get().isDestroyed()) {
            mController.pause().stop().destroy();
            // Gives the work the activity posts while being torn down a short run before the next
            // test begins.
            CameraHost.run(mController.get(), 100);
        }
    }

    /**
     * Launches as the home screen would, with MAIN and LAUNCHER, then runs the host. Any terms
     * dialog is left unanswered for the caller.
     */
    private StylePortraitCameraActivity launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(mContext, StylePortraitCameraActivity.class.getName());
        mController = Robolectric.buildActivity(StylePortraitCameraActivity.class, intent).setup();
        CameraHost.run(mController.get(), 1500);
        return mController.get();
    }

    /**
     * launch followed by a yes to the terms. The second run lets the work started by that answer
     * complete before the test goes on.
     */
    private StylePortraitCameraActivity launchAccepted() throws Exception {
        StylePortraitCameraActivity activity = launch();
        answerTerms(DialogInterface.BUTTON_POSITIVE);
        CameraHost.run(activity, 1500);
        return activity;
    }

    /**
     * Fails unless the latest alert is the terms dialog, so a different dialog is never answered
     * by mistake.
     */
    private static void answerTerms(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Terms of use", shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
    }

    /**
     * Looks up a bar entry by its view tag: a style id such as test.warm, or the fixed SoftSkin or
     * More entries. It returns null when the entry is absent.
     */
    private static View styleItem(StylePortraitCameraActivity activity, String tag) {
        ViewGroup bar = activity.findViewById(
                com.velnenor.android.addoncamera.styleportrait.R.id.facebeauty_h_scroll_view);
        return bar.findViewWithTag(tag);
    }

    private String pref(String key) {
        // Turns any stored type into text by concatenation: an int 3 becomes "3", and a missing
        // key becomes "null".
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getAll().get(key) + "";
    }

    @Test
    public void launchShowsTheStyledPreviewOfTheFrontCamera() throws Exception {
        StylePortraitCameraActivity activity = launchAccepted();

        assertEquals(CaptureState.STATE_PHOTO_STANDBY, CameraUi.state(activity));
        // Id 1 is expected to be the front camera of the phone CameraHost gives.
        assertEquals(1, PhoneCamera.getLastOpenedCameraId());
        // Frames went camera -> scheduler -> style engine -> GL surface.
        Object surface = CameraUi.field(activity.getViewFinder(), "mGLFxSurface");
        // Reflection reaches the surface's private render logic; isValid must be true once frames
        // have reached it.
        Object large = CameraUi.field(surface, "mLargeFrameRenderLogic");
        assertTrue((Boolean) large.getClass().getMethod("isValid").invoke(large));
        // The ratio mask and the deco view sit over the preview.
        View mask = activity.findViewById(
                com.velnenor.android.addoncamera.styleportrait.R.id.mask_view);
        // The mask must carry a bitmap background after the launch.
        assertTrue(mask.getBackground() instanceof BitmapDrawable);
        View deco = activity.findViewById(
                com.velnenor.android.addoncamera.styleportrait.R.id.deco_view);
        // The deco view is as wide as PreviewControl's cut preview rectangle, so it lines up with
        // the visible preview.
        assertEquals(PreviewControl.getInstance().getCuttingPreviewRect().width(),
                deco.getLayoutParams().width);
        // The on-screen shutter and the shortcut tray.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_button).getVisibility());
        // Five entries are expected inside the first child of left_container.
        assertEquals(5, ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.left_container))
                .getChildAt(0)).getChildCount());

        // Leaving tears the surface's GL down on its render thread.
        mController.pause().stop().destroy();
        CameraHost.run(activity, 100);
        // After destroy and a short run, the GL texture view no longer reports itself ready.
        assertFalse(((GLTextureView) surface).isReady());
    }

    @Test
    public void acceptedTermsAreNotAskedAgain() throws Exception {
        launchAccepted();
        // Boolean.FALSE, not null: accepting must have written the flag, and a missing key fails
        // here too.
        assertEquals(Boolean.FALSE, mContext.getSharedPreferences("StylePortrait_sp",
                Context.MODE_PRIVATE).getAll().get("need_show_terms_for_first_use"));
        mController.pause().stop().destroy();
        // Dialogs shown so far; the relaunch must add none, which means it shows no terms dialog.
        int shown = ShadowDialog.getShownDialogs().size();

        StylePortraitCameraActivity again = launch();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // The relaunch reaches standby without anything being answered.
        assertEquals(CaptureState.STATE_PHOTO_STANDBY, CameraUi.state(again));
    }

    @Test
    public void declinedTermsCloseTheApp() throws Exception {
        StylePortraitCameraActivity activity = launch();
        // Answering no must finish the activity after a short run.
        answerTerms(DialogInterface.BUTTON_NEGATIVE);
        CameraHost.run(activity, 100);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void styleBarSelectsAFavouriteStyleAndKeepsItForTheNextLaunch() throws Exception {
        // Both favourite styles are given before the launch, so the bar lists them alongside its
        // fixed entries.
        CameraHost.giveFavouriteStyle(mContext, "test.warm", "Warm", COLOR_FILTER);
        CameraHost.giveFavouriteStyle(mContext, "test.cool", "Cool", COLOR_FILTER);
        StylePortraitCameraActivity activity = launchAccepted();
        assertNotNull(styleItem(activity, "SoftSkin"));
        assertNotNull(styleItem(activity, "test.warm"));
        assertNotNull(styleItem(activity, "More"));

        styleItem(activity, "test.cool").performClick();
        CameraHost.run(activity, 1500);
        // The choice is checked in two places: the stored preference and the state machine's
        // mCurrentStyleName.
        assertEquals("test.cool", pref("FACEBEAUTY_STYLE_SELECTED"));
        assertEquals("test.cool",
                CameraUi.field(CameraUi.field(activity, "mStateMachine"), "mCurrentStyleName"));
        assertEquals(CaptureState.STATE_PHOTO_STANDBY, CameraUi.state(activity));
        // The tap collapsed the bar to the chosen style's title; a tap on the title expands it.
        View collapsed = activity.findViewById(com.velnenor.android.addoncamera.styleportrait.R
                .id.facebeauty_h_collapsed_container);
        assertEquals(View.VISIBLE, collapsed.getVisibility());
        // The title text inside the collapsed container is the tap target that expands the bar.
        collapsed.findViewById(R.id.rotatable_text_view_text).performClick();
        CameraHost.run(activity, 1500);
        // The More entry's grandparent being visible shows that the expanded bar is back.
        assertEquals(View.VISIBLE, ((View) styleItem(activity, "More").getParent().getParent())
                .getVisibility());
        mController.pause().stop().destroy();

        StylePortraitCameraActivity again = launch();
        TextView title = again.findViewById(
                com.velnenor.android.addoncamera.styleportrait.R.id.facebeauty_h_container)
                .findViewById(R.id.rotatable_text_view_text);
        // The fresh launch reads the saved choice from preferences, so the bar's title shows
        // "Cool".
        assertEquals("Cool", title.getText().toString());
    }

    @Test
    public void softSkinBarSetsTheLevelAndMoreOpensTheCollection() throws Exception {
        StylePortraitCameraActivity activity = launchAccepted();
        SeekBar bar = activity.findViewById(
                com.velnenor.android.addoncamera.styleportrait.R.id.facebeauty_h_seekbar);
        bar.setProgress(3);
        // setProgress alone reports fromUser as false, so the listener is called directly with
        // true, as a drag by the user would call it.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 3, true);
        CameraHost.run(activity, 200);
        mController.pause();
        // The level is read after pause; the resume and run that follow bring the camera back
        // before the More tap.
        assertEquals("3", pref("FACEBEAUTY_STYLE_SOFTSKIN_LEVEL"));
        mController.resume();
        CameraHost.run(activity, 1500);

        styleItem(activity, "More").performClick();
        // The intent that the More tap started, which must name the collection manager's main
        // activity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.velnenor.styleportrait.collectionmanager.MainActivity",
                next.getComponent().getClassName());
    }

    @Test
    public void pauseReleasesTheCameraResumeReopensItAndBackLeaves() throws Exception {
        StylePortraitCameraActivity activity = launchAccepted();
        // The camera is kept so that its release can be checked once the activity pauses.
        android.hardware.Camera camera = PhoneCamera.sLastOpened;
        mController.pause();
        assertEquals(CaptureState.STATE_PAUSE, CameraUi.state(activity));
        assertTrue(shadowOf(camera).isReleased());

        mController.resume();
        CameraHost.run(activity, 1500);
        assertEquals(CaptureState.STATE_PHOTO_STANDBY, CameraUi.state(activity));
        // Resuming opens a camera again.
        assertNotNull(PhoneCamera.sLastOpened);

        // Both the down and the up of the back key are sent, and the activity must be finishing
        // after them.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_BACK));
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP,
                KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void voiceCallKeepsTheCameraClosedBehindItsDialog() throws Exception {
        AudioManager audio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // In-call mode is set before the launch and restored at the end of the test.
        audio.setMode(AudioManager.MODE_IN_CALL);
        StylePortraitCameraActivity activity = launch();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mContext.getString(com.velnenor.android.addoncamera.styleportrait.R.string
                .cam_strings_error_message_during_voice_call_txt),
                shadowOf(dialog).getMessage().toString());
        // Not cancelable, so the back key cannot dismiss the dialog and let the camera open.
        assertFalse(shadowOf(dialog).isCancelable());
        assertNull(PhoneCamera.sLastOpened);
        audio.setMode(AudioManager.MODE_NORMAL);
    }

    @Test
    public void tooHotDeviceBlanksTheScreenAndReleasesTheCamera() throws Exception {
        StylePortraitCameraActivity activity = launchAccepted();
        android.hardware.Camera camera = PhoneCamera.sLastOpened;
        PowerManager power = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // SEVERE thermal status is reported after the camera is running; NONE is restored at the
        // end.
        shadowOf(power).setCurrentThermalStatus(PowerManager.THERMAL_STATUS_SEVERE);
        CameraHost.run(activity, 100);

        // The camera window cover hides the preview while the state drops to pause and the camera
        // is released.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_window_cover).getVisibility());
        assertEquals(CaptureState.STATE_PAUSE, CameraUi.state(activity));
        assertTrue(shadowOf(camera).isReleased());
        shadowOf(power).setCurrentThermalStatus(PowerManager.THERMAL_STATUS_NONE);
    }

    @Test
    public void missingStorageHoldsTheStorageErrorStateUntilMounted() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        StylePortraitCameraActivity activity = launchAccepted();
        // Even with the terms accepted, removed storage holds the storage-error state rather than
        // standby.
        assertEquals(CaptureState.STATE_PHOTO_STORAGE_ERROR, CameraUi.state(activity));
        // On a first launch the storage error shows once the terms are accepted.
        assertEquals("Memory", shadowOf(ShadowDialog.getLatestDialog()).getTitle());

        // The state is switched to mounted before the broadcast, so anything that reads it on
        // receipt sees the storage back.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                Uri.fromFile(Environment.getExternalStorageDirectory())));
        CameraHost.run(activity, 200);
        assertEquals(CaptureState.STATE_PHOTO_STANDBY, CameraUi.state(activity));
    }

    @Test
    public void leftOnTheStorageDialogTheCameraTurnsItselfOffWithoutACrash() throws Exception {
        // commit() writes synchronously, so this launch already finds the terms accepted and shows
        // the storage dialog first.
        mContext.getSharedPreferences("StylePortrait_sp", Context.MODE_PRIVATE).edit()
                .putBoolean("need_show_terms_for_first_use", false).commit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        StylePortraitCameraActivity activity = launch();
        assertEquals("Memory", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        // Advances the main looper's clock four minutes, running everything scheduled in that
        // span; with the dialog left alone, the activity must finish by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertTrue(activity.isFinishing());
        mController.pause().stop().destroy();
        // Flushes the work posted by the teardown, so a crash there would surface inside this
        // test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void flingSelectsTheAddonStyleWhoseDecoShowsAndTogglesOffAndOn() throws Exception {
        CameraHost.giveSampleAddon(mContext);
        // The sample add-on and the bound collection service together make the add-on's style
        // selectable.
        Start.offerCollectionService();
        StylePortraitCameraActivity activity = launchAccepted();
        View collapsed = activity.findViewById(com.velnenor.android.addoncamera.styleportrait.R
                .id.facebeauty_h_collapsed_container);
        // On first use the bar starts expanded, so the collapsed container is GONE.
        assertEquals(View.GONE, collapsed.getVisibility());

        // A leftward fling over the expanded bar steps from soft skin to the add-on's style.
        flingToTheAddonStyle(activity);
        // The engine restarted with it shows its deco: the 16:9 landscape snapshot the installer
        // drew (the 40x30 frame at 0.3).
        View deco = activity.findViewById(
                com.velnenor.android.addoncamera.styleportrait.R.id.deco_view);
        // A 40x30 frame scaled by 0.3 is 12x9, so the deco bitmap must be 12 pixels wide.
        assertEquals(12, ((BitmapDrawable) deco.getBackground()).getBitmap().getWidth());
        assertEquals(View.VISIBLE, deco.getVisibility());

        // On first use the bar collapses by itself, showing the deco toggle of the chosen style.
        assertEquals(View.VISIBLE, collapsed.getVisibility());
        // Its guide tells how to change styles.
        assertEquals(activity.getString(com.velnenor.android.addoncamera.styleportrait.R.string
                .cam_strings_balloon_tips_effect_title_txt), ((TextView) ((ViewGroup) activity
                .findViewById(com.velnenor.android.addoncamera.styleportrait.R.id.guide_view))
                .getChildAt(0)).getText().toString());
        View toggle = collapsed.findViewById(com.velnenor.android.addoncamera.styleportrait.R
                .id.style_deco_toggle_btn);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        toggle.performClick();
        CameraHost.run(activity, 1500);
        // The first toggle tap hides the deco as INVISIBLE; the second shows it again and leaves
        // the toggle selected.
        assertEquals(View.INVISIBLE, deco.getVisibility());
        toggle.performClick();
        CameraHost.run(activity, 1500);
        assertEquals(View.VISIBLE, deco.getVisibility());
        assertTrue(toggle.isSelected());

        // A tap on a dot expands the bar again.
        ((ViewGroup) collapsed.findViewById(com.velnenor.android.addoncamera.styleportrait.R
                .id.facebeauty_h_collapsed_dot_container)).getChildAt(0).performClick();
        CameraHost.run(activity, 1500);
        assertEquals(View.GONE, collapsed.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(com.velnenor.android.addoncamera
                .styleportrait.R.id.facebeauty_h_scroll_view).getVisibility());
    }

    /** A leftward fling over the preview, which steps from soft skin to the add-on's style. */
    private void flingToTheAddonStyle(StylePortraitCameraActivity activity) throws Exception {
        // Each event's time is 20 later than the one before, starting from the current uptime.
        long t = SystemClock.uptimeMillis();
        // The x coordinate runs 240, 130, 20 and then lifts at 20, a 220-pixel leftward swipe at y
        // 100 spread over about 60 ms of event time.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 240}, {MotionEvent.ACTION_MOVE, 130},
                {MotionEvent.ACTION_MOVE, 20}, {MotionEvent.ACTION_UP, 20}};
        for (int[] m : moves) {
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, m[0], m[1], 100, 0));
        }
        CameraHost.run(activity, 2500);
        // The fling must move the selection to sample_blue, the add-on's style id.
        assertEquals("sample_blue", pref("FACEBEAUTY_STYLE_SELECTED"));
    }

    @Test
    public void shortcutTrayIsAsWideAsItsEntriesAndAFlingBesideItChangesTheStyle() throws Exception {
        CameraHost.giveSampleAddon(mContext);
        Start.offerCollectionService();
        // CameraUi.launch builds this controller, so tearDown still disposes of it.
        mController = CameraUi.launch(StylePortraitCameraActivity.class, Intent.ACTION_MAIN);
        StylePortraitCameraActivity activity = mController.get();
        ViewGroup tray = CameraUi.tray(activity);
        assertTrue(tray.isShown());
        int widest = 0;
        for (int i = 0; i < tray.getChildCount(); i++) {
            widest = Math.max(widest, tray.getChildAt(i).getWidth());
        }
        // The tray must be exactly as wide as its widest entry, neither wider nor clipped.
        assertEquals(widest, tray.getWidth());
        flingToTheAddonStyle(activity);
    }

    @Test
    public void startShowsTheCameraOnAPhonesLandscapeScreenWithTheWholeTray() throws Exception {
        // The manifest locks this activity to landscape, so giveScreen sets w640dp-h360dp at xhdpi
        // (twice the base density), which is a 1280x720 window.
        Start.giveScreen(new Intent().setClassName(mContext, StylePortraitCameraActivity.class.getName()));
        mController = CameraUi.launch(StylePortraitCameraActivity.class, Intent.ACTION_MAIN);
        View root = mController.get().getWindow().getDecorView();
        assertEquals(1280, root.getWidth());
        assertEquals(720, root.getHeight());
        android.widget.ListView tray = (android.widget.ListView) CameraUi.tray(mController.get());
        // A ListView creates child views only for entries on screen, so equal counts mean every
        // tray entry fits.
        assertEquals(tray.getCount(), tray.getChildCount());
        View menu = tray.getChildAt(tray.getChildCount() - 1);
        int[] at = new int[2];
        menu.getLocationInWindow(at);
        // The last entry, the menu, must be shown with its bottom edge inside the 720-pixel window
        // height.
        assertTrue(menu.isShown() && at[1] + menu.getHeight() <= root.getHeight());
    }
}
