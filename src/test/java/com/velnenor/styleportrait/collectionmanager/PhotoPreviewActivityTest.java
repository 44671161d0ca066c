/*
 * Opens the photo preview on a test picture with style_id 7 and checks what follows. A picture
 * with a face is shown scaled down, and the next button forwards it to the style creator. A
 * picture without a face gets a dialog, and a missing or unreadable one gets a toast; each ends
 * with the activity finishing.
 */
package com.velnenor.styleportrait.collectionmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velnenor.android.addoncamera.styleportrait.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The preview of the picture a new style starts from, as the style list opens it. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPreviewActivityTest {

    /**
     * The style_id of 7 is what the first test expects to find forwarded to the editor.
     */
    private Activity open(Uri picture) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setClass(RuntimeEnvironment.getApplication(),
                PhotoPreviewActivity.class).setData(picture).putExtra("style_id", 7L);
        return Robolectric.buildActivity(PhotoPreviewActivity.class, intent).setup().get();
    }

    @Test
    public void showsAPictureWithAFaceAndGoesOnToTheEditor() {
        Uri picture = Start.picture("face", true);
        Activity a = open(picture);
        // The picture is shown in the first child of the content root.
        ImageView shown = (ImageView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        Bitmap bitmap = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        // Fitting keeps the aspect ratio: 720/1000 = 0.72 is smaller than 1280/1500, so both sides
        // scale by 0.72, giving 720 by 1080.
        assertEquals(720, bitmap.getWidth());   // 1000x1500 fitted into 720x1280
        assertEquals(1080, bitmap.getHeight());

        // The next button in the action bar's custom view starts the style creator in this same
        // package with the picture and the id, and finishes the preview.
        a.getActionBar().getCustomView().findViewById(R.id.actionbar_next).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals("com.velnenor.styleeditor.style.StyleCreateActivity", edit.getComponent().getClassName());
        assertEquals(a.getPackageName(), edit.getComponent().getPackageName());
        assertEquals(picture, edit.getData());
        assertEquals(7L, edit.getLongExtra("style_id", -1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void refusesAPictureWithoutAFaceOrOneThatCantBeOpened() {
        Activity a = open(Start.picture("plain", false));
        AlertDialog noFace = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.style_collection_no_face_detect_txt), shadowOf(noFace).getMessage().toString());
        // The no-face dialog keeps the activity open until its button is pressed.
        assertFalse(a.isFinishing());
        noFace.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());

        // a camera that was given no place for the picture answers without one
        for (Uri unreadable : new Uri[] { null, Uri.parse("file:///nowhere.jpg") }) {
            // Each unreadable picture ends with the open-failure toast and the activity already
            // finishing right after setup.
            Activity b = open(unreadable);
            assertEquals(b.getString(R.string.style_collection_toast_open_image_fail_txt),
                    ShadowToast.getTextOfLatestToast());
            assertTrue(b.isFinishing());
        }
    }
}
