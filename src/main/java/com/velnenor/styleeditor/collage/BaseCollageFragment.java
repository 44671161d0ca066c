package com.velnenor.styleeditor.collage;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.velnenor.styleeditor.R;
import com.velnenor.styleeditor.collage.utils.ImageUtils;
import com.velnenor.styleeditor.collage.utils.SaveUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract class containing basic features for the different collage functions.
 */
public abstract class BaseCollageFragment extends Fragment implements
        SaveUtils.CollageSaveCallback, PictureAddCallback {

    /**
     * Interface for getting information about the selected pictures.
     */
    public interface CollageInfoInterface {
        /**
         * Get all bitmap pictures included in the template.
         *
         * @return The bitmap pictures included in the template.
         */
        public ArrayList<Bitmap> getPicBitmaps();

        /**
         * Get the bitmap of background pictures.
         *
         * @return The bitmap of background pictures.
         */
        public Bitmap[] getBgPicBitmaps();

        /**
         * Add a picture to this template.
         *
         * @param pictureUris The pictures' URIs.
         */
        public void addPicture(final Uri[] pictureUris, final PictureAddCallback callback);

        /**
         * Remove a picture to this template.
         *
         * @param picture The bitmap of the picture.
         * @return true if the picture has been removed from this template, otherwise false.
         */
        public boolean removePicture(final Bitmap picture);
    }

    /**
     * Interface that is used to communicate with the hosting activity.
     */
    protected CollageInfoInterface mInfoInterface;


    /**
     * Default constructor.
     */
    public BaseCollageFragment() {
        super();
    }

    /**
     * Override function to set custom view on action bar.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.collage_actionbar);

        Button applyBtn = (Button) actionBar.getCustomView().findViewById(R.id.apply_button);
        Button cancelBtn = (Button) actionBar.getCustomView().findViewById(R.id.cancel_button);
    
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (R.id.apply_button == v.getId()) {
                    saveAndClose();
                } else if (R.id.cancel_button == v.getId()) {
                    discard();
                }
            }
        };

        applyBtn.setOnClickListener(clickListener);
        cancelBtn.setOnClickListener(clickListener);
    }

    /**
     * Override function to set custom CollageInfoInterface implementation on fragment.
     *
     * @see android.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() instanceof CollageInfoInterface) {
            mInfoInterface = (CollageInfoInterface) getActivity();
        }
    }

   /**
     * Function to save a screenshot of the template and close the activity.
     */
    protected void saveAndClose() {
        Activity activity = getActivity();

        if (null != activity) {
            Bitmap bitmap = getScreenshotBitmap();
            SaveUtils.startSaveShareScreenshot(activity.getApplicationContext(), bitmap, this);
        }
    }

    /** @see Fragment#onOptionsItemSelected(MenuItem) */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Function to transfer the template to a bitmap and return it.
     *
     * @return The bitmap of this template.
     */
    protected abstract Bitmap getScreenshotBitmap();

    /**
     * Function to update template of this fragment.
     *
     * @param oldTemplateId origin used template id.
     * @param oldTemplateName origin used template name.
     */
    protected abstract void updateTemplate(int oldTemplateId, String oldTemplateName);

    /**
     * Function to add a picture to this template.
     *
     * @param pictureUris The picture Uris.
     */
    protected void addPicture(final Uri[] pictureUris) {
        mInfoInterface.addPicture(pictureUris, this);
    }

    /**
     * Function to remove a picture to this template.
     *
     * @param picture The bitmap of the picture.
     * @return true if the picture has been removed from this template, otherwise false.
     */
    protected boolean removePicture(final Bitmap picture) {
        return mInfoInterface.removePicture(picture);
    }

    @Override
    public void onPictureAdded(List<Bitmap> pictures) {
    }

    @Override
    public void onSaveStarted() {
    }

    @Override
    public void onSaveComplete(Uri file) {
        Activity activity = getActivity();
        if (null != activity) {

            Context context = activity.getApplicationContext();
            if (null != context && !Uri.EMPTY.equals(file)) {
                ImageUtils.notifyMediaScanner(context, file);
            }

            tryDeleteTempImage();
            activity.finish();
        }
    }

    /**
     * Function to discard this template and go back to previous activity.
     */
    protected void discard() {
        Activity activity = getActivity();

        if (null != activity) {
            activity.setResult(Activity.RESULT_CANCELED);
            tryDeleteTempImage();
            activity.finish();
        }
    }

    /**
     * Returns the preferred save size of the result picture. This method may be overridden
     * to change it.
     */
    protected int getPerferSaveSize() {
        return getResources().getDimensionPixelSize(R.dimen.collage_side_length);
    }

    /**
     * Try to delete the temporary image.
     */
    private void tryDeleteTempImage() {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = activity.getIntent();
            boolean fromPictureEditor =
                    intent.getBooleanExtra("delete_input_image", false);
            if (fromPictureEditor) {
                try {
                    ContentResolver contentResolver = activity.getContentResolver();
                    contentResolver.delete(intent.getData(), null, null);
                } catch (Throwable e) {
                    // Nothing to do
                }
            }
        }
    }


}
