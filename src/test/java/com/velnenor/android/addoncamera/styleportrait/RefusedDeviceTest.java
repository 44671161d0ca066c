/*
 * Checks what a device reporting 512 MB of total memory gets on launch: the not-compatible dialog,
 * no opened camera, an unhandled camera key, and a finished activity once the dialog's positive
 * button is pressed. The SmallPhone shadow is registered through the Config annotation and
 * replaces TCUtils.getmemTotal, so every memory check made during the launch sees that figure. The
 * utils package is listed in instrumentedPackages so that Robolectric routes its calls to the
 * shadow.
 */
package com.velnenor.android.addoncamera.styleportrait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.velnenor.android.addoncamera.styleportrait.utils.TCUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

/** A phone with 512 MB of memory, which the compatibility gate refuses. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.velnenor.android.addoncamera.styleportrait.utils",
        "com.velnenor.somccpuaffinity"}, shadows = RefusedDeviceTest.SmallPhone.class)
public class RefusedDeviceTest {

    /** The device's /proc/meminfo: MemTotal of 512 MB (in kB). */
    @Implements(TCUtils.class)
    public static class SmallPhone {
        /**
         * Robolectric runs this body in place of the real method only because the class's package
         * is instrumented in the Config above.
         */
        @Implementation
        protected static long getmemTotal() {
            // 512 * 1024 = 524288 kB, which is 512 MB.
            return 512 * 1024;
        }
    }

    @Test
    public void refusedDeviceShowsTheErrorAndLeaves() {
        CameraHost.givePhone();
        // Cleared first, so the null check further down shows that this launch opened no camera,
        // not that an earlier test left one behind.
        PhoneCamera.sLastOpened = null;
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(
                RuntimeEnvironment.getApplication(), StylePortraitCameraActivity.class.getName());
        StylePortraitCameraActivity activity = Robolectric.buildActivity(
                StylePortraitCameraActivity.class, intent).setup().get();
        // Runs the work queued on the main looper during setup, so the compatibility dialog is
        // showing before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.cam_strings_download_popup_not_compatible_txt),
                shadowOf(dialog).getMessage().toString());
        assertNull(PhoneCamera.sLastOpened);
        // With no camera behind the error, the camera key is left to the system.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_CAMERA,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA)));
        // The dialog delivers a button click through the main looper, so the idle that follows is
        // what lets the activity finish before isFinishing is checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
