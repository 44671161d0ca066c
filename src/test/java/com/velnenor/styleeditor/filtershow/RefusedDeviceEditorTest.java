/*
 * Starts the filter editor with an edit intent for a media image, with the SmallPhone shadow from
 * RefusedDeviceTest in place, and expects the not-compatible dialog. It then expects the activity
 * to finish once that dialog's positive button is pressed. The config instruments the
 * styleportrait utils package so the shadow's methods can stand in for code there.
 */
package com.velnenor.styleeditor.filtershow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.velnenor.android.addoncamera.styleportrait.RefusedDeviceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The style editor on a phone with 512 MB of memory, which the compatibility gate refuses. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.velnenor.android.addoncamera.styleportrait.utils"},
        shadows = RefusedDeviceTest.SmallPhone.class)
public class RefusedDeviceEditorTest {

    @Test
    public void theEditorShowsTheErrorAndLeaves() {
        Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse("content://media/external/images/media/1"))
                .setClassName(RuntimeEnvironment.getApplication(), FilterShowActivity.class.getName());
        FilterShowActivity activity = Robolectric.buildActivity(FilterShowActivity.class, intent)
                .setup().get();
        // Running the main looper's queue first lets any dialog queued during start-up appear
        // before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(com.velnenor.android.addoncamera.styleportrait.R.string
                .cam_strings_download_popup_not_compatible_txt), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles again so whatever the click queued has run before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
