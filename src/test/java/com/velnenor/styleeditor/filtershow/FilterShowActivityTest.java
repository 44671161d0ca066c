/*
 * Runs FilterShowActivity under Robolectric's native graphics against the EditorHost fixtures. It
 * drives the screen by clicks and reads results from the rendered ImageShow, the style list,
 * toasts, dialogs and the gallery. setUp starts a new process, installs three styles and clears
 * the terms flag. Each start replaces the activity field, so every helper acts on the screen
 * started last. start waits for the style list's expected child count, and choose, latest and save
 * wait for the picture or the activity to change, so tests can assert at once.
 */
package com.velnenor.styleeditor.filtershow;

import static com.velnenor.styleeditor.EditorHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Button;
import android.widget.EditText;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnenor.styleeditor.R;
import com.velnenor.styleeditor.filtershow.imageshow.ImagePreviewItem;
import com.velnenor.styleeditor.filtershow.imageshow.ImageShow;
import com.velnenor.styleeditor.util.PhotoInfo;
import com.velnenor.android.addoncamera.styleportrait.HostGallery;
import com.velnenor.styleportrait.neo.addonapi.addon.style.StyleRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The style editor as Android starts it, on a portrait in the gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterShowActivityTest {

    /**
     * Set by each start call and read by every helper.
     */
    private FilterShowActivity activity;

    @Before
    public void setUp() throws Exception {
        newProcess();
        // With these three installs the list holds five children: the collection button at 0, None
        // at 1, then sweet, mono and Harbour Dusk at 2 to 4.
        install("sweet", false, FACE, FILTER);
        install("mono", false, FILTER);
        install("Harbour Dusk", false, DECO);
        // The terms flag is cleared so the screen opens without the first-use dialog; the terms
        // tests set it again.
        app().getSharedPreferences("StylePortrait_sp", 0).edit()
                .putBoolean("need_show_terms_for_first_use", false).commit();
    }

    private FilterShowActivity start(Uri uri) throws Exception {
        // Five children is the list for the three styles installed in setUp.
        return start(new Intent(Intent.ACTION_EDIT, uri), 5);
    }

    private FilterShowActivity start(Intent intent, int items) throws Exception {
        intent.setClassName(app(), FilterShowActivity.class.getName());
        activity = Robolectric.buildActivity(FilterShowActivity.class, intent).setup().get();
        // A count of 0 skips the wait. It is used for starts that never show the list, such as a
        // picture that cannot be loaded or a request without a picture.
        if (items > 0) {
            idleUntil(() -> list().getChildCount() == items);
        }
        settle();
        return activity;
    }

    /** Chooses a style, edits it (no colour filter) and applies it: the "Latest" item, chosen. */
    private View latest() throws Exception {
        // Child 2 is sweet, which has a face and a filter. The first colour filter is none, so the
        // centre stops being grey before apply.
        choose(2);
        activity.findViewById(R.id.editStyleButton).performClick();
        activity.findViewById(R.id.colorfilterButton).performClick();
        ((LinearLayout) activity.findViewById(R.id.style_listColorFilters)).getChildAt(0).performClick();
        idleUntil(() -> !grey(centre()));
        bar(R.id.apply_button).performClick();
        settle();
        // After apply the new Latest item sits at index 2 and pushes the installed styles down one
        // place.
        return list().getChildAt(2);
    }

    private static Bitmap decode(Uri uri) throws Exception {
        try (java.io.InputStream in = app().getContentResolver().openInputStream(uri)) {
            return android.graphics.BitmapFactory.decodeStream(in);
        }
    }

    /** Saves the photo with the action bar's save and waits for the result. */
    private Uri save() throws Exception {
        bar(R.id.save_button).performClick();
        // Saving ends with the activity finishing, and its result must be RESULT_OK with the saved
        // picture's Uri as data.
        idleUntil(() -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getData();
    }

    private LinearLayout list() {
        return (LinearLayout) activity.findViewById(R.id.listStyles);
    }

    private int centre() {
        ImageShow show = (ImageShow) activity.findViewById(R.id.imageShow);
        Bitmap b = shot(show);
        // Centre pixel of a fresh shot of the ImageShow, as an ARGB int.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private View bar(int id) {
        // The save, apply and cancel buttons live in the action bar's custom view, not in the
        // activity layout.
        return activity.getActionBar().getCustomView().findViewById(id);
    }

    private void choose(int child) throws Exception {
        ImageShow show = (ImageShow) activity.findViewById(R.id.imageShow);
        int before = centre();
        list().getChildAt(child).performClick();
        // The wait ends only when the style has modified the picture and the centre pixel differs
        // from before, so a style that leaves the centre unchanged keeps it waiting.
        idleUntil(() -> show.hasModifications() && centre() != before);
        settle();
    }

    @Test
    public void loadsThePhotoListsTheStylesAndRendersTheChosenOne() throws Exception {
        start(portrait("p.jpg", null));
        assertTrue(activity.findViewById(R.id.faceButton).isEnabled());
        String[] titles = {"None", "sweet", "mono", "Harbour Dusk"};
        for (int i = 0; i < titles.length; i++) {
            ImagePreviewItem item = (ImagePreviewItem) list().getChildAt(i + 1);
            assertEquals(titles[i], ((TextView) item.findViewById(R.id.style_item_txt)).getText());
            assertNotNull(item.getImageView().getDrawable());
        }
        // A name too long for one line shows whole on two.
        TextView name = list().getChildAt(4).findViewById(R.id.style_item_txt);
        // Child 4 is Harbour Dusk. It wraps to two lines, and nothing on the second line is
        // elided.
        assertEquals(2, name.getLineCount());
        assertEquals(0, name.getLayout().getEllipsisCount(1));
        int before = centre();
        // mono, at child 3, turns the centre grey.
        choose(3);
        assertTrue(grey(centre()));

        ImageShow show = (ImageShow) activity.findViewById(R.id.imageShow);
        // None, at child 1, removes every modification, and the centre returns to its first value.
        list().getChildAt(1).performClick();
        idleUntil(() -> !show.hasModifications() && centre() == before);

        // A catch light is rendered on the face of the chosen style.
        choose(2);
        Bitmap noLight = shot(show);
        activity.findViewById(R.id.editEyeButton).performClick();
        View lights = activity.findViewById(R.id.listCatchLightStyles);
        assertEquals(View.VISIBLE, lights.getVisibility());
        // Catch-light buttons are found by tag, and choosing one hides the list again.
        lights.findViewWithTag("2").performClick();
        assertEquals(View.GONE, lights.getVisibility());
        // The picture must come to differ from the shot taken before the catch light was chosen.
        idleUntil(() -> !shot(show).sameAs(noLight));
    }

    @Test
    public void editingChangesThePartsAndLevelsAndApplyKeepsTheResultAsLatest() throws Exception {
        start(portrait("p.jpg", null));
        int original = centre();
        choose(2);
        assertTrue(grey(centre()));
        activity.findViewById(R.id.editStyleButton).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.style_editor_bar).getVisibility());
        assertEquals(View.VISIBLE, bar(R.id.apply_button).getVisibility());

        // Colour filter "none": the style keeps its face only.
        activity.findViewById(R.id.colorfilterButton).performClick();
        LinearLayout filters = (LinearLayout) activity.findViewById(R.id.style_listColorFilters);
        // Three colour filters are offered: child 0 is none, and child 2 turns the picture grey
        // again, which the cancel check below relies on.
        assertEquals(3, filters.getChildCount());
        filters.getChildAt(0).performClick();
        idleUntil(() -> !grey(centre()));
        int faceOnly = centre();
        assertNotEquals(original, faceOnly);

        // Face level 0: the face is brightened less.
        activity.findViewById(R.id.faceButton).performClick();
        android.widget.SeekBar level = (android.widget.SeekBar) activity.findViewById(R.id.styleSeekBar);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.styleSeekBar_container).getVisibility());
        level.setProgress(0);
        // centre() & 0xff is the blue channel of the ARGB pixel; the wait ends once it falls below
        // the face-only value.
        idleUntil(() -> (centre() & 0xff) < (faceOnly & 0xff));

        bar(R.id.apply_button).performClick();
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.effects_menu_bar).getVisibility());
        // Apply adds the Latest item, so the list grows from five to six and the new item is
        // selected.
        assertEquals(6, list().getChildCount());
        View latest = list().getChildAt(2);
        assertEquals("Latest", ((TextView) latest.findViewById(R.id.style_item_txt)).getText());
        assertTrue(latest.isSelected());

        // Cancel brings the kept style back.
        activity.findViewById(R.id.editStyleButton).performClick();
        activity.findViewById(R.id.colorfilterButton).performClick();
        filters.getChildAt(2).performClick();
        idleUntil(() -> grey(centre()));
        // Cancel drops the grey filter edit and goes back to the applied result without adding
        // another list item.
        bar(R.id.cancel_button).performClick();
        idleUntil(() -> !grey(centre()));
        assertEquals(6, list().getChildCount());
    }

    @Test
    public void savingTheCustomStyleChecksItsNameAndStoresItInTheCollection() throws Exception {
        // This style is installed before start, so the list has six children and the next free
        // default name is My style 2.
        install("My style 1", false, FILTER);
        start(new Intent(Intent.ACTION_EDIT, portrait("p.jpg", null)), 6);
        View latest = latest();
        // Clicking the already selected Latest item opens the save dialog.
        latest.performClick();
        settle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("style_save_dialog_tag");
        EditText name = (EditText) dialog.getView().findViewById(R.id.style_name);
        Button save = (Button) dialog.getView().findViewById(R.id.style_save);
        assertEquals("My style 2", name.getHint().toString());
        name.setText("sweet");
        save.performClick();
        // The title of an existing style is refused with an error on the field.
        assertEquals("A style with this name already exists.", name.getError().toString());
        name.setText("  ");
        save.performClick();
        // A name of only spaces is refused as empty.
        assertEquals("Enter a name.", name.getError().toString());
        name.setText("");
        // An empty field takes the hint, My style 2, as the name, and the style is saved.
        save.performClick();
        assertEquals("The style was saved to the collection.", ShadowToast.getTextOfLatestToast());
        try (Cursor c = StyleRecord.query(app(), null, StyleRecord.TITLE + "=?",
                new String[] {"My style 2"}, null)) {
            assertTrue(c.moveToFirst());
            StyleRecord saved = new StyleRecord(c);
            assertTrue(saved.editable);
            // The stored style keeps the face effect and has no colour filter, matching the none
            // filter picked in latest().
            assertFalse(saved.object.contains("ColorFilter"));
            assertTrue(saved.object.contains("FaceEffect"));
        }
        // The saved style joins the list, making seven children.
        idleUntil(() -> list().getChildCount() == 7);
        // The reloaded list works: its previews are done, so a style is rendered at once.
        settle();
        // Positions shift after the reload, so mono is found by its title among children 2 to 6
        // rather than by index.
        for (int i = 2; i < 7; i++) {
            if ("mono".contentEquals(((TextView) list().getChildAt(i).findViewById(R.id.style_item_txt)).getText())) {
                list().getChildAt(i).performClick();
            }
        }
        idleUntil(() -> grey(centre()));
    }

    @Test
    public void savesTheStyledPhotoWithItsDescriptionInPlaceOfAStyledInput() throws Exception {
        File original = new File(HostGallery.dir(), "orig.jpg");
        portrait("orig.jpg", null);
        // The description names mono as the style, -1 as the catch light and orig.jpg's path as
        // the original.
        Uri styled = portrait("styled.jpg", "{\"styleName\":\"mono\",\"catchLight\":-1,"
                + "\"originalName\":\"" + original.getPath() + "\"}");
        start(styled);
        idleUntil(() -> grey(centre()));
        // The style from the description is preselected: mono at child 3 is selected and the
        // picture renders grey.
        assertTrue(list().getChildAt(3).isSelected());
        activity.findViewById(R.id.editEyeButton).performClick();
        activity.findViewById(R.id.listCatchLightStyles).findViewWithTag("0").performClick();
        settle();

        Uri saved = save();
        PhotoInfo info = PhotoInfo.fromJson(HostGallery.description(saved));
        assertEquals("mono", info.getStyleName());
        assertEquals(0, info.getCatchLight());
        assertEquals(original.getPath(), info.getOriginalName());
        // The saved picture takes the place of styled.jpg, which is gone, while the original file
        // stays. The description now records catch light 0 from the eye edit.
        assertFalse(new File(HostGallery.dir(), "styled.jpg").exists());
        assertTrue(original.exists());
        Bitmap photo = decode(saved);
        // A width of 160 and a grey pixel at (80, 60) show that the styled result was written.
        assertEquals(160, photo.getWidth());
        assertTrue(grey(photo.getPixel(80, 60)));
    }

    @Test
    public void theInputIsDeletedOnSaveOnlyWhenTheCallerSaysItWasModified() throws Exception {
        Uri plain = portrait("plain.jpg", null);
        start(plain);
        choose(3);
        Uri saved = save();
        // A plain input without a description is kept after save, and the saved picture gets no
        // description.
        assertTrue(new File(HostGallery.dir(), "plain.jpg").exists());
        assertNull(HostGallery.description(saved));

        // From the picture editor, with a style shown before and no catch light.
        Uri temp = portrait("temp.jpg", "{\"styleName\":\"mono\",\"catchLight\":-1}");
        // Started with the picture editor's action and image_modified_flag 2, the screen shows a
        // Changes applied toast and applies mono from the description.
        start(new Intent("com.velnenor.photoeditor.LAUNCH_STYLE_EDITOR", temp)
                .putExtra("image_modified_flag", 2), 5);
        assertEquals("Changes applied", ShadowToast.getTextOfLatestToast());
        idleUntil(() -> grey(centre()));
        PhotoInfo info = PhotoInfo.fromJson(HostGallery.description(save()));
        assertEquals("mono", info.getStyleName());
        assertEquals(-1, info.getCatchLight());
        // With that flag the temporary input is deleted on save, and the new description keeps the
        // style and catch light -1.
        assertFalse(new File(HostGallery.dir(), "temp.jpg").exists());
    }

    @Test
    public void backAsksToSaveOnlyWhenThePhotoWasChanged() throws Exception {
        Uri plain = portrait("p.jpg", null);
        start(plain);
        // With no change, back finishes at once without asking.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        start(plain);
        choose(3);
        activity.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Save the changes to the picture?", shadowOf(ask).getMessage().toString());
        // Accepting the save question saves and finishes with RESULT_OK and a picture Uri.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(shadowOf(activity).getResultIntent().getData());
    }

    @Test
    public void collageSavesAndOpensTheCollageAndTheCollectionButtonOpensTheCollection() throws Exception {
        start(portrait("p.jpg", null));
        // Child 0 opens the collection manager in this same package.
        list().getChildAt(0).performClick();
        Intent collection = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.velnenor.styleportrait.collectionmanager.MainActivity",
                collection.getComponent().getClassName());
        assertEquals(app().getPackageName(), collection.getComponent().getPackageName());

        choose(3);
        activity.findViewById(R.id.collageButton).performClick();
        // The collage intent is sent only later, so the test waits until a started activity is
        // queued.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent collage = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, collage.getAction());
        assertEquals("com.velnenor.styleeditor.collage.CollageLaunchActivity",
                collage.getComponent().getClassName());
        // The passed picture is the styled one.
        assertTrue(grey(decode(collage.getData()).getPixel(80, 60)));
        // With true as the fallback, this passes only when the extra is present and false.
        assertFalse(collage.getBooleanExtra("delete_input_image", true));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPictureThatCannotBeDecodedIsReportedAndNoPictureAsksForOne() throws Exception {
        File broken = new File(HostGallery.dir(), "broken.jpg");
        broken.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // These bytes are not an image, so decoding fails.
            out.write("not a picture".getBytes());
        }
        start(new Intent(Intent.ACTION_EDIT, Uri.fromFile(broken).buildUpon().scheme("content")
                .authority("media").path("external/images/media/broken.jpg").build()), 0);
        idleUntil(() -> activity.isFinishing());
        // A picture that cannot be decoded ends the screen with this toast.
        assertEquals("The picture cannot be loaded.", ShadowToast.getTextOfLatestToast());

        start(new Intent(Intent.ACTION_EDIT), 0);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // Answering the chooser with a portrait loads it and fills the style list.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(portrait("p.jpg", null)));
        idleUntil(() -> list().getChildCount() == 5);
    }

    @Test
    public void firstUseAsksToAcceptTheTermsAndDecliningClosesTheScreen() throws Exception {
        android.content.SharedPreferences sp = app().getSharedPreferences("StylePortrait_sp", 0);
        sp.edit().putBoolean("need_show_terms_for_first_use", true).commit();
        Uri photo = portrait("p.jpg", null);
        start(photo);
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Terms of use", shadowOf(terms).getTitle().toString());
        Button accept = terms.getButton(DialogInterface.BUTTON_POSITIVE);
        // Accept stays disabled until the dialog's check box is ticked.
        assertFalse(accept.isEnabled());
        terms.findViewById(com.velnenor.android.addoncamera.styleportrait.R.id.check_box).performClick();
        assertTrue(accept.isEnabled());
        accept.performClick();
        settle();
        // Accepting clears the flag, and the default of true makes this check fail if nothing was
        // written.
        assertFalse(sp.getBoolean("need_show_terms_for_first_use", true));

        sp.edit().putBoolean("need_show_terms_for_first_use", true).commit();
        start(photo);
        // Declining finishes the screen and leaves the flag set, so the terms dialog comes up
        // again on the next start.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> activity.isFinishing());
        assertTrue(sp.getBoolean("need_show_terms_for_first_use", false));
    }

    @Test
    public void aPreinstalledAppPassesTheGateWithoutTheTerms() throws Exception {
        app().getSharedPreferences("StylePortrait_sp", 0).edit()
                .putBoolean("need_show_terms_for_first_use", true).commit();
        // Marks the app itself as a system app in the package manager shadow.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .applicationInfo.flags |= android.content.pm.ApplicationInfo.FLAG_SYSTEM;
        start(portrait("p.jpg", null));
        // Even with the flag set, no terms dialog appears and the screen stays open.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(activity.isFinishing());
    }
}
