/*
 * Drives the style creator end to end with native graphics, so the image view's pixels can be read
 * back and compared. Each test begins from the state setUp builds, with two add-ons installed.
 * start then opens the activity on a portrait with a style id: -1 for a new style, or a stored
 * row's id to edit it. Changes show up in the centre pixel or a whole screenshot of the image
 * view, and outcomes are checked through the saved row read back through StyleRecord.
 */
package com.velnenor.styleeditor.style;

import static com.velnenor.styleeditor.EditorHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velnenor.styleeditor.R;
import com.velnenor.styleeditor.filtershow.imageshow.ImageShow;
import com.velnenor.styleportrait.neo.addonapi.addon.FaceEffect;
import com.velnenor.styleportrait.neo.addonapi.addon.Instruction;
import com.velnenor.styleportrait.neo.addonapi.addon.Style;
import com.velnenor.styleportrait.neo.addonapi.addon.style.StyleRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The style creator as the collection manager's preview starts it: with a photo and a style id. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StyleCreateActivityTest {

    private StyleCreateActivity activity;

    @Before
    public void setUp() throws Exception {
        newProcess();
        install("sweet", false, FACE, FILTER);
        install("mono", false, FILTER);
        // commit writes synchronously, so the preference is already stored when start builds the
        // activity.
        app().getSharedPreferences("StylePortrait_sp", 0).edit()
                .putBoolean("need_show_terms_for_first_use", false).commit();
    }

    private void start(long styleId) throws Exception {
        Intent intent = new Intent(Intent.ACTION_EDIT, portrait("p.jpg", null))
                .setClassName(app().getPackageName(), StyleCreateActivity.class.getName())
                .putExtra("style_id", styleId);
        activity = Robolectric.buildActivity(StyleCreateActivity.class, intent).setup().get();
        // Waits for the make-up button to turn visible before anything is clicked.
        idleUntil(() -> view(R.id.style_makeupStyleButton).getVisibility() == View.VISIBLE);
        settle();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private View bar(int id) {
        // Save and apply live in the action bar's custom view, not the content view, so they are
        // looked up there.
        return activity.getActionBar().getCustomView().findViewById(id);
    }

    private ViewGroup list(int id) {
        return (ViewGroup) activity.findViewById(id);
    }

    /**
     * Reads the middle pixel of a screenshot of the image view; tests compare it before and after
     * a change, or test it with grey, to tell that an effect reached the picture.
     */
    private int centre() {
        Bitmap b = shot(view(R.id.imageShow));
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** Opens the make-up picker and picks face, eye or lip. */
    private void makeup(int part) throws Exception {
        view(R.id.style_makeupStyleButton).performClick();
        // The part buttons sit in the picker dialog, so they are found through the latest dialog
        // rather than the activity.
        ShadowDialog.getLatestDialog().findViewById(part).performClick();
        settle();
    }

    /**
     * Returns the first instruction whose category is FaceEffect, or null when the style has none,
     * as after the last test's edit.
     */
    private static FaceEffect face(Style style) {
        for (Instruction i : style.instructions) {
            if ("FaceEffect".equals(i.category)) {
                return (FaceEffect) i;
            }
        }
        return null;
    }

    @Test
    public void composesANewStyleWithMakeUpAndStoresItWithItsThumbnail() throws Exception {
        start(-1);
        assertEquals(2, list(R.id.style_listface).getChildCount());
        assertEquals(3, list(R.id.style_listColorFilters).getChildCount());
        assertFalse(bar(R.id.save_button).isEnabled());

        list(R.id.style_listColorFilters).getChildAt(1).performClick();
        // Choosing the second colour filter turns the centre grey, and only then is save expected
        // to be enabled.
        idleUntil(() -> grey(centre()));
        assertTrue(bar(R.id.save_button).isEnabled());

        makeup(R.id.style_makeup_face);
        assertEquals(View.VISIBLE, view(R.id.style_face_bar).getVisibility());
        // Its words are whole, none broken over two lines.
        assertEquals(1, ((TextView) view(R.id.style_brightnessButton)).getLineCount());
        ((SeekBar) view(R.id.style_smooth_seekbar)).setProgress(600);
        view(R.id.style_blushButton).performClick();
        assertEquals(2, list(R.id.style_list_blush).getChildCount());
        list(R.id.style_list_blush).getChildAt(1).performClick();
        SeekBar level = (SeekBar) view(R.id.style_levelSeekBar);
        assertEquals(View.VISIBLE, view(R.id.style_levelseekbar_container).getVisibility());
        // The level bar's 300 is read back as blush level 50, and the smoothness bar's 600 as 99,
        // in the saved style below.
        level.setProgress(300);
        bar(R.id.apply_button).performClick();
        settle();
        assertEquals(View.VISIBLE, view(R.id.style_editor_bar).getVisibility());
        // Applying the face make-up adds an entry to the face list, taking it from 2 children to
        // 3.
        assertEquals(3, list(R.id.style_listface).getChildCount());

        makeup(R.id.style_makeup_eye);
        list(R.id.list_eye_makeup).getChildAt(1).performClick();
        View colour = view(R.id.eye_makeup_color);
        assertEquals(View.VISIBLE, colour.getVisibility());
        colour.performClick();
        Dialog palette = ShadowDialog.getLatestDialog();
        // The palette's swatches are the first child of its content root; there are two, and
        // picking one closes the palette.
        LinearLayout swatches = (LinearLayout) ((ViewGroup) palette.findViewById(android.R.id.content))
                .getChildAt(0);
        assertEquals(2, swatches.getChildCount());
        swatches.getChildAt(1).performClick();
        assertFalse(palette.isShowing());
        bar(R.id.apply_button).performClick();
        settle();

        // A lip colour shows at once.
        makeup(R.id.style_makeup_lip);
        Bitmap before = shot(view(R.id.imageShow));
        list(R.id.style_list_lip).getChildAt(1).performClick();
        // The screenshot must change with no apply pressed, which is what showing at once means
        // here.
        idleUntil(() -> !shot(view(R.id.imageShow)).sameAs(before));
        bar(R.id.apply_button).performClick();
        settle();

        bar(R.id.save_button).performClick();
        settle();
        // The save dialog is a fragment reached by its tag; its save button stores the style and
        // finishes the activity.
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("style_save_dialog_tag");
        ((EditText) dialog.getView().findViewById(R.id.style_name)).setText("Mine");
        dialog.getView().findViewById(R.id.style_save).performClick();
        assertTrue(activity.isFinishing());
        // The row is found by the title typed into the dialog; try-with-resources closes the
        // cursor.
        try (Cursor c = StyleRecord.query(app(), null, StyleRecord.TITLE + "=?",
                new String[] {"Mine"}, null)) {
            assertTrue(c.moveToFirst());
            StyleRecord saved = new StyleRecord(c);
            Style style = Style.fromJson(saved.object);
            // Two instructions are saved, and the face effect among them carries each make-up
            // choice made above; the preview file named by the row must be non-empty.
            assertEquals(2, style.instructions.length);
            FaceEffect face = face(style);
            assertEquals(99, face.face.smoothnessLevel);
            assertEquals(50, face.face.blush.level);
            assertEquals(1, face.eye.eyeMakeup.index);
            assertEquals(255, face.lip.color);
            assertTrue(new File(app().getFilesDir(), saved.preview).length() > 0);
        }
    }

    @Test
    public void eyeMakeUpWithFiveShadowColoursOffersItsColours() throws Exception {
        // Widens the eye shadow colour array in FACE from four entries to five before installing;
        // each eye make-up entry from the second child on must still offer its colour button.
        install("five", false, FACE.replace("[255,65280,16711680,8421504]",
                "[255,65280,16711680,8421504,4210752]"), FILTER);
        start(-1);
        makeup(R.id.style_makeup_eye);
        ViewGroup eyes = list(R.id.list_eye_makeup);
        for (int i = 1; i < eyes.getChildCount(); i++) {
            eyes.getChildAt(i).performClick();
            settle();
            assertEquals(View.VISIBLE, view(R.id.eye_makeup_color).getVisibility());
        }
    }

    @Test
    public void editsTheStyleOfTheGivenRowAndBackWithChangesAsksToSaveIt() throws Exception {
        // The id install returns is passed by start as style_id, so the creator edits that row.
        long id = install("mine", true, FACE, FILTER);
        start(id);
        idleUntil(() -> grey(centre()));
        ViewGroup faces = list(R.id.style_listface);
        // The edited style is the last face entry and starts selected, with save disabled since
        // nothing has changed yet.
        View chosen = faces.getChildAt(faces.getChildCount() - 1);
        assertEquals("mine", ((android.widget.TextView) chosen.findViewById(R.id.style_item_txt)).getText());
        assertTrue(chosen.isSelected());
        assertFalse(bar(R.id.save_button).isEnabled());

        int styled = centre();
        // Picking the first face entry changes the centre pixel, which counts as a change and
        // enables save.
        faces.getChildAt(0).performClick();
        idleUntil(() -> centre() != styled);
        assertTrue(bar(R.id.save_button).isEnabled());
        // Back with unsaved changes asks first; confirming stores the edit into the same row,
        // keeping its title and colour filter but no face effect.
        activity.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Save the changes to the style?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> activity.isFinishing());
        StyleRecord edited = new StyleRecord(app(), id);
        assertEquals("mine", edited.title);
        assertTrue(edited.object.contains("ColorFilter"));
        assertEquals(null, face(Style.fromJson(edited.object)));
    }
}
