/*
 * Robolectric tests that work the camera screen as a user would, through CameraUi: launch the
 * activity, tap a tray shortcut by its index, tap dialog entries by their text, and read the
 * visible texts of the setting container as a bracketed list. Each test changes settings, then
 * relaunches through launch(), which destroys the running activity first, so the new one starts
 * from what the last one left behind. The checks read the effect on the preview, the main button,
 * the state machine, the camera device, key translation, storage and geotagging. The tray indices
 * hold for the front camera; the back camera's tray differs at index 1.
 */
package com.velnenor.android.addoncamera.styleportrait;

import static com.velnenor.android.addoncamera.styleportrait.CameraUi.field;
import static com.velnenor.android.addoncamera.styleportrait.CameraUi.tap;
import static com.velnenor.android.addoncamera.styleportrait.CameraUi.tapShortcut;
import static com.velnenor.android.addoncamera.styleportrait.CameraUi.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.hardware.Camera;
import android.view.View;
import android.widget.Switch;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sonyericsson.cameracommon.keytranslator.KeyEventTranslator;
import com.sonyericsson.cameracommon.mediasaving.DcfPathBuilder;
import com.sonyericsson.cameracommon.viewfinder.ViewFinder;
import com.velnenor.android.addoncamera.styleportrait.device.CameraDevice;
import com.sonyericsson.cameracommon.viewfinder.onscreenbutton.OnScreenButtonGroup;
import com.velnenor.android.addoncamera.styleportrait.device.PreviewControl;
import com.velnenor.android.addoncamera.styleportrait.device.PreviewControl43;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.Beam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

/** The shortcut tray and the menu dialog of the camera screen. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {
    /** The front camera's tray: Beam, SelfTimer, Ratio, Facing, Menu. */
    private static final int BEAM = 0;
    private static final int SELF_TIMER = 1;
    private static final int RATIO = 2;
    private static final int FACING = 3;
    /**
     * MENU opens the dialog with the Photo settings and Common settings tabs.
     */
    private static final int MENU = 4;
    /**
     * launch() replaces this controller and tearDown() destroys it, so only one launched activity
     * stays alive at a time.
     */
    private ActivityController<StylePortraitCameraActivity> mController;

    @Before
    public void setUp() {
        CameraHost.givePhone();
        // Clears any camera left over from an earlier test, so sLastOpened only ever points at a
        // camera this test opened.
        PhoneCamera.sLastOpened = null;
    }

    @After
    public void tearDown() throws Exception {
        // Skips a controller that a test has already set to null after destroying it, and an
        // activity already destroyed, so destroy is not called twice.
        if (mController != null && !mController.get().isDestroyed()) {
            mController.pause().stop().destroy();
        }
    }

    private StylePortraitCameraActivity launch() throws Exception {
        if (mController != null) {
            // The old activity goes through pause, stop and destroy before the new one starts, as
            // in a restart, so the relaunch shows which settings were kept.
            mController.pause().stop().destroy();
        }
        mController = CameraUi.launch(StylePortraitCameraActivity.class, Intent.ACTION_MAIN);
        return mController.get();
    }

    private static OnScreenButtonGroup.ButtonType mainButton(StylePortraitCameraActivity a) {
        // The main on-screen button shows which self-timer is in force: CAPTURE with none, and
        // SELFTIMER_SHORT or SELFTIMER_INSTANT otherwise.
        return ((ViewFinder) a.getViewFinder()).getBaseLayout().getOnScreenButtonGroup()
                .getMainType();
    }

    @Test
    public void shortcutSettingsChangeThePreviewAndAreKeptAcrossARestart() throws Exception {
        StylePortraitCameraActivity a = launch();
        View mask = a.findViewById(R.id.mask_view);
        // The mask's drawable is kept before the ratio change, so assertNotSame can show that a
        // new one was set.
        Object wideMask = mask.getBackground();
        tapShortcut(a, RATIO);
        assertEquals("[Aspect ratio, 16:9, 4:3, 1:1]", texts(a));
        tap(a, "4:3");
        // The empty list shows that choosing a ratio closes its dialog.
        assertEquals("[]", texts(a));
        // The preview is cut to 4:3, under a new mask, with the deco of its width.
        assertTrue(PreviewControl.getInstance() instanceof PreviewControl43);
        assertNotSame(wideMask, mask.getBackground());
        // The deco view is laid out to the width of the 4:3 cutting rectangle.
        assertEquals(PreviewControl.getInstance().getCuttingPreviewRect().width(),
                a.findViewById(R.id.deco_view).getLayoutParams().width);

        tapShortcut(a, SELF_TIMER);
        tap(a, "2 seconds");
        // The 2-second timer makes the main button SELFTIMER_SHORT.
        assertEquals(OnScreenButtonGroup.ButtonType.SELFTIMER_SHORT, mainButton(a));

        tapShortcut(a, BEAM);
        tapBeam(a, Beam.HEART);
        // The beam restarts the style engine with its catch light.
        assertEquals(Beam.HEART, field(field(a, "mStateMachine"), "mCurrentBeam"));

        // After the relaunch, all three values are read back, and the tray icons for the beam, the
        // timer and the ratio show the kept choices.
        a = launch();
        assertTrue(PreviewControl.getInstance() instanceof PreviewControl43);
        assertEquals(OnScreenButtonGroup.ButtonType.SELFTIMER_SHORT, mainButton(a));
        assertEquals(Beam.HEART, field(field(a, "mStateMachine"), "mCurrentBeam"));
        assertEquals(R.drawable.ic_cam_beam_icn_landscape, icon(a, BEAM));
        assertEquals(R.drawable.cam_selftimer_setting_2sec_icn, icon(a, SELF_TIMER));
        assertEquals(R.drawable.ic_cam_ratio_43_landscape, icon(a, RATIO));
    }

    @Test
    public void menuSettingsOfBothTabsAreKeptAcrossARestart() throws Exception {
        // The SD card and the GPS fix are set up before launch, so they are there when the
        // activity starts.
        File card = giveSdCard();
        StylePortraitCameraActivity a = launch();
        tapShortcut(a, MENU);
        // The menu opens on the photo tab, whose rows read "name: value".
        assertEquals("[Photo settings, Common settings, Auto review: Off, Back cover tap]",
                texts(a));
        tap(a, "Auto review");
        tap(a, "3 seconds");
        tap(a, "Common settings");
        assertEquals("[Photo settings, Common settings, Geotagging: Off, Auto upload: Off,"
                + " Volume keys: Zoom, Shutter sound: On, Save to: Internal storage]", texts(a));
        tap(a, "Geotagging");
        tap(a, "On");
        tap(a, "Volume keys");
        // find matches "Shutter" only as the whole text or before ": ", so the "Shutter sound: On"
        // row is not tapped here.
        tap(a, "Shutter");
        tap(a, "Shutter sound");
        tap(a, "Off");
        tap(a, "Save to");
        tap(a, "SD card");

        a = launch();
        tapShortcut(a, MENU);
        // The photo tab's Auto review choice survived the restart.
        assertEquals("[Photo settings, Common settings, Auto review: 3 seconds, Back cover tap]",
                texts(a));
        tap(a, "Common settings");
        assertEquals("[Photo settings, Common settings, Geotagging: On, Auto upload: Off,"
                + " Volume keys: Shutter, Shutter sound: Off, Save to: SD card]", texts(a));
        // Each value is in force again: no shutter sound, the volume keys shoot, pictures get
        // the location. (This camera keeps saving to the internal storage: no dual storage.)
        assertFalse(((CameraDevice) field(a, "mCameraDevice")).isShutterSoundEnabled());
        // With Volume keys set to Shutter, a volume-up press is translated into a
        // focus-and-shutter key.
        assertEquals(KeyEventTranslator.TranslatedKeyCode.FOCUS_AND_SHUTTER_UP_KEY,
                ((KeyEventTranslator) field(a, "mKeyEventTranslator"))
                        .translateKeyCodeOnDown(KeyEvent.KEYCODE_VOLUME_UP));
        // Although the menu says SD card, the DCIM directory does not lie under the card's path.
        assertFalse(DcfPathBuilder.getInstance().getDcimDirectory().startsWith(card.getPath()));
        // The location comes from the last known GPS fix that giveSdCard set.
        assertNotNull(a.getGeoTagManager().getCurrentLocation());
    }

    @Test
    public void shortcutsAndMenuItemsFollowTheCameraAndTheMode() throws Exception {
        StylePortraitCameraActivity a = launch();
        // With no camera chosen yet, the front camera opens, and the facing shortcut shows the
        // front toggle icon.
        assertEquals(R.drawable.cam_main_front_toggle_icn, icon(a, FACING));
        tapShortcut(a, BEAM);
        // The front camera's beam dialog has no Light intensity entry.
        assertEquals("[Magic beam, Magic beam]", texts(a));
        tapShortcut(a, FACING);
        // The facing tap chooses the back camera, and the relaunch shows that the choice was kept.
        a = launch();
        // The back camera (kept for the next launch): the voice guide takes the self-timer's
        // place, its menu has the self-timer and the ratio but no back cover tap, and its torch
        // can be set.
        assertEquals(0, PhoneCamera.getLastOpenedCameraId());
        // The literal 1 is used because on the back camera this slot holds the voice icon, not the
        // self-timer.
        assertEquals(R.drawable.ic_cam_voice_icn_landscape, icon(a, 1));
        tapShortcut(a, MENU);
        assertEquals("[Photo settings, Common settings, Self-timer: Off, Aspect ratio: 16:9,"
                + " Auto review: Off]", texts(a));
        tapShortcut(a, BEAM);
        // Only the back camera has flash parameters in PhoneCamera, and its beam dialog adds Light
        // intensity.
        assertEquals("[Magic beam, Light intensity, Magic beam]", texts(a));

        // A capturing app's camera offers the common settings alone.
        mController.pause().stop().destroy();
        // tearDown then leaves it alone; the capture activity below is not kept in mController, so
        // the test destroys it itself.
        mController = null;
        ActivityController<StylePortraitCameraActivityForCaptureOnlyPhoto> photo = CameraUi
                .launch(StylePortraitCameraActivityForCaptureOnlyPhoto.class,
                        MediaStore.ACTION_IMAGE_CAPTURE);
        tapShortcut(photo.get(), MENU);
        // A capturing app gets no Photo settings tab and no Save to row.
        assertEquals("[Common settings, Geotagging: Off, Auto upload: Off, Volume keys: Zoom,"
                + " Shutter sound: On]", texts(photo.get()));
        photo.pause().stop().destroy();
    }

    @Test
    public void selfTimerAndBackCoverTapTurnEachOtherOff() throws Exception {
        StylePortraitCameraActivity a = launch();
        tapShortcut(a, SELF_TIMER);
        tap(a, "10 seconds");
        tapShortcut(a, MENU);
        Switch tapSwitch = (Switch) CameraUi.find(a.findViewById(
                com.sonyericsson.cameracommon.R.id.setting_container), "Back cover tap");
        // The switch is clicked directly because its checked state is read back later.
        tapSwitch.performClick();
        CameraHost.run(a, 300);
        // Turning on back cover tap turns the self-timer off: the main button goes back to
        // CAPTURE, the timer icon shows off, and the capture-method indicator appears.
        assertEquals(OnScreenButtonGroup.ButtonType.CAPTURE, mainButton(a));
        assertEquals(R.drawable.cam_selftimer_setting_off_icn, icon(a, SELF_TIMER));
        assertEquals(View.VISIBLE, ((ViewGroup) a.findViewById(com.sonyericsson.cameracommon.R.id
                .capture_method_indicator_container)).getChildAt(0).getVisibility());

        tapShortcut(a, SELF_TIMER);
        // Choosing a timer again makes the main button SELFTIMER_INSTANT, and the switch below is
        // found unchecked.
        tap(a, "0.5 seconds");
        assertEquals(OnScreenButtonGroup.ButtonType.SELFTIMER_INSTANT, mainButton(a));
        tapShortcut(a, MENU);
        assertFalse(((Switch) CameraUi.find(a.findViewById(
                com.sonyericsson.cameracommon.R.id.setting_container), "Back cover tap"))
                .isChecked());
    }

    @Test
    public void torchIntensityLightsTheTorchForThisRunOnly() throws Exception {
        StylePortraitCameraActivity a = launch();
        tapShortcut(a, FACING);
        // The back camera is needed because only it gets flash-mode-values, including torch, from
        // PhoneCamera.
        a = launch();
        tapShortcut(a, BEAM);
        ((Switch) CameraUi.find(a.findViewById(com.sonyericsson.cameracommon.R.id
                .setting_container), "Light intensity")).performClick();
        CameraHost.run(a, 500);
        // The parameters are read from the camera the activity opened last.
        Camera.Parameters p = PhoneCamera.sLastOpened.getParameters();
        assertEquals("torch", p.getFlashMode());
        // Switched on, it takes the bar's level: the lowest, duty 9.
        assertEquals("9", p.get("flash-duty"));

        // After a restart the same back camera opens, but its flash mode is off, so the torch was
        // not kept.
        a = launch();
        assertEquals(0, PhoneCamera.getLastOpenedCameraId());
        assertEquals("off", PhoneCamera.sLastOpened.getParameters().getFlashMode());
    }

    /** A phone with a mounted SD card and a known location. */
    private static File giveSdCard() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File card = new File(context.getCacheDir(), "sdcard");
        card.mkdirs();
        // Registers a removable, mounted volume labelled "SD card", so the Save to row can offer
        // it.
        shadowOf(context.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("sd", card, "SD card", UserHandle.getUserHandleForUid(0),
                        Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);
        LocationManager location = context.getSystemService(LocationManager.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.6);
        here.setLongitude(139.7);
        // A last known GPS fix gives geotagging a location to read.
        shadowOf(location).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        return card;
    }

    /** Taps a value in the row of the magic beam dialog. */
    private static void tapBeam(StylePortraitCameraActivity a, Beam beam) throws Exception {
        // find returns the last "Magic beam" text it meets, since it walks children from last to
        // first; the second child of that text's parent is taken as the row of values.
        ViewGroup row = (ViewGroup) ((ViewGroup) CameraUi.find(a.findViewById(
                com.sonyericsson.cameracommon.R.id.setting_container), "Magic beam").getParent())
                .getChildAt(1);
        // The click goes by ordinal, so this relies on the row's order matching the order in which
        // Beam's constants are declared.
        row.getChildAt(beam.ordinal()).performClick();
        CameraHost.run(a, 500);
    }

    private static int icon(StylePortraitCameraActivity a, int shortcut) {
        // Robolectric's shadow gives the resource id the drawable was made from, which is compared
        // with the R.drawable constants.
        return shadowOf(((ImageView) CameraUi.tray(a).getChildAt(shortcut)).getDrawable())
                .getCreatedFromResId();
    }
}
