package com.velnenor.android.addoncamera.styleportrait;

import static com.velnenor.android.addoncamera.styleportrait.CameraUi.field;
import static com.velnenor.android.addoncamera.styleportrait.CameraUi.tap;
import static com.velnenor.android.addoncamera.styleportrait.CameraUi.tapShortcut;
import static com.velnenor.android.addoncamera.styleportrait.CameraUi.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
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
    private static final int MENU = 4;
    private ActivityController<StylePortraitCameraActivity> mController;

    @Before
    public void setUp() {
        CameraHost.givePhone();
        PhoneCamera.sLastOpened = null;
    }

    @After
    public void tearDown() throws Exception {
        if (mController != null && !mController.get().isDestroyed()) {
            mController.pause().stop().destroy();
        }
    }

    private StylePortraitCameraActivity launch() throws Exception {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        mController = CameraUi.launch(StylePortraitCameraActivity.class, Intent.ACTION_MAIN);
        return mController.get();
    }

    private static OnScreenButtonGroup.ButtonType mainButton(StylePortraitCameraActivity a) {
        return ((ViewFinder) a.getViewFinder()).getBaseLayout().getOnScreenButtonGroup()
                .getMainType();
    }

    @Test
    public void shortcutSettingsChangeThePreviewAndAreKeptAcrossARestart() throws Exception {
        StylePortraitCameraActivity a = launch();
        tapShortcut(a, RATIO);
        assertEquals("[Aspect ratio, 16:9, 4:3, 1:1]", texts(a));
        tap(a, "4:3");
        assertEquals("[]", texts(a));
        assertTrue(PreviewControl.getInstance() instanceof PreviewControl43);

        tapShortcut(a, SELF_TIMER);
        tap(a, "2 seconds");
        assertEquals(OnScreenButtonGroup.ButtonType.SELFTIMER_SHORT, mainButton(a));

        tapShortcut(a, BEAM);
        tapBeam(a, Beam.HEART);
        // The beam restarts the style engine with its catch light.
        assertEquals(Beam.HEART, field(field(a, "mStateMachine"), "mCurrentBeam"));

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
        File card = giveSdCard();
        StylePortraitCameraActivity a = launch();
        tapShortcut(a, MENU);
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
        tap(a, "Shutter");
        tap(a, "Shutter sound");
        tap(a, "Off");
        tap(a, "Save to");
        tap(a, "SD card");

        a = launch();
        tapShortcut(a, MENU);
        assertEquals("[Photo settings, Common settings, Auto review: 3 seconds, Back cover tap]",
                texts(a));
        tap(a, "Common settings");
        assertEquals("[Photo settings, Common settings, Geotagging: On, Auto upload: Off,"
                + " Volume keys: Shutter, Shutter sound: Off, Save to: SD card]", texts(a));
        // Each value is in force again: no shutter sound, the volume keys shoot, pictures get
        // the location. (This camera keeps saving to the internal storage: no dual storage.)
        assertFalse(((CameraDevice) field(a, "mCameraDevice")).isShutterSoundEnabled());
        assertEquals(KeyEventTranslator.TranslatedKeyCode.FOCUS_AND_SHUTTER_UP_KEY,
                ((KeyEventTranslator) field(a, "mKeyEventTranslator"))
                        .translateKeyCodeOnDown(KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(DcfPathBuilder.getInstance().getDcimDirectory().startsWith(card.getPath()));
        assertNotNull(a.getGeoTagManager().getCurrentLocation());
    }

    /** A phone with a mounted SD card and a known location. */
    private static File giveSdCard() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File card = new File(context.getCacheDir(), "sdcard");
        card.mkdirs();
        shadowOf(context.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("sd", card, "SD card", UserHandle.getUserHandleForUid(0),
                        Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);
        LocationManager location = context.getSystemService(LocationManager.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.6);
        here.setLongitude(139.7);
        shadowOf(location).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        return card;
    }

    /** Taps a value in the row of the magic beam dialog. */
    private static void tapBeam(StylePortraitCameraActivity a, Beam beam) throws Exception {
        ViewGroup row = (ViewGroup) ((ViewGroup) CameraUi.find(a.findViewById(
                com.sonyericsson.cameracommon.R.id.setting_container), "Magic beam").getParent())
                .getChildAt(1);
        row.getChildAt(beam.ordinal()).performClick();
        CameraHost.run(a, 500);
    }

    private static int icon(StylePortraitCameraActivity a, int shortcut) {
        return shadowOf(((ImageView) CameraUi.tray(a).getChildAt(shortcut)).getDrawable())
                .getCreatedFromResId();
    }
}
