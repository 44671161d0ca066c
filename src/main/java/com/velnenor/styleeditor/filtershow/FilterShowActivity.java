/*
 * Shows a loaded photo and lets the user apply a preset or custom style, a catch-light eye effect,
 * and per-part edits (color filter, face effect, deco frame), then saves the rendered image and
 * hands it to a collage screen or an external picture editor, or finishes. onCreate reads the
 * launch intent: whether it came from the picture editor, whether the input image is a temporary
 * copy, and whether collage is the target. When the bitmap is loaded, onLoadImageComplete runs
 * face detection, and once style data is also loaded, initList builds the style list and restores
 * any earlier choice. Saving is asynchronous. The flags mSaveForCollage and mTrigerPictureEditor
 * are set before saveImage and read in onSaveImageComplete to pick the next screen. Whenever mMap
 * is non-empty, mini previews are still rendering, so clicks are stored as pending work instead of
 * running at once.
 */
package com.velnenor.styleeditor.filtershow;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnenor.android.addoncamera.styleportrait.utils.TCUtils;
import com.velnenor.styleeditor.R;
import com.velnenor.styleeditor.collage.CollageLaunchActivity;
import com.velnenor.styleeditor.collage.utils.ImageUtils;
import com.velnenor.styleeditor.filtershow.cachepreviews.ImageWorker;
import com.velnenor.styleeditor.filtershow.imageshow.ImagePreviewItem;
import com.velnenor.styleeditor.filtershow.imageshow.ImageShow;
import com.velnenor.styleeditor.util.Debug;
import com.velnenor.styleeditor.util.PhotoInfo;
import com.velnenor.styleeditor.util.StyleUtil;
import com.velnenor.styleeditor.util.Utils;
import com.velnenor.styleportrait.neo.addonapi.addon.ColorFilter;
import com.velnenor.styleportrait.neo.addonapi.addon.DecoFrame;
import com.velnenor.styleportrait.neo.addonapi.addon.FaceEffect;
import com.velnenor.styleportrait.neo.addonapi.addon.Instruction;
import com.velnenor.styleportrait.neo.addonapi.addon.Style;
import com.velnenor.styleportrait.neo.addonapi.addon.style.StyleRecord;
import com.velnenor.styleportrait.neo.analytics.AnalyticsHelper;
import com.velnenor.styleportrait.neo.engineapi.RendererManagerProxy;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Uses many fields from BaseActivity (mImageShow, mImageLoader, mMap, style lists and detail
 * indexes). When mCanRun is false, the lifecycle methods call the callOnXxx variants instead of
 * the super implementations, and the normal UI is never initialised.
 */
public class FilterShowActivity extends BaseActivity {
    private static final String TAG = FilterShowActivity.class.getSimpleName();
    private static final Boolean DEBUG = false;

    /**
     * An incoming intent with this action means the image came from the picture editor. onCreate
     * stores that in mReceivedImageFromPicture, which decides whether the input URI may be deleted
     * later.
     */
    private static final String ACTION_LAUNCH_STYLE_EDITOR =
            "com.velnenor.photoeditor.LAUNCH_STYLE_EDITOR";
    /**
     * Action used by trigerPictureEditor to start the picture editor. If no activity handles it,
     * the ActivityNotFoundException is caught and ignored.
     */
    private static final String ACTION_LAUNCH_PICTURE_EDITOR =
            "com.velnenor.photoeditor.LAUNCH_PICTURE_EDITOR";
    /**
     * Int extra holding one of the FLAG_IMAGE_* values. It is read in onCreate and written again
     * when the picture editor is relaunched.
     */
    private static final String EXTRA_IMAGE_MODIFIED_FLAG = "image_modified_flag";

    /**
     * The three flags form a scale. 0 means the input is the user's own image. Any non-zero value
     * means the input is a temporary copy that may be deleted on save or discard. Value 2 also
     * shows a toast at start and asks the collage screen to delete the input.
     */
    private static final int FLAG_IMAGE_NOT_MODIFIED = 0;
    private static final int FLAG_IMAGE_NEED_DELETE = 1;
    private static final int FLAG_IMAGE_NEED_DELETE_AND_SHOW_TOAST = 2;

    /**
     * Boolean extra put on the collage intent. It is true only when the collage was requested by
     * the picture editor and the input carries FLAG_IMAGE_NEED_DELETE_AND_SHOW_TOAST.
     */
    public static final String EXTRA_DELETE_INPUT_IMAGE = "delete_input_image";

    /**
     * Boolean extra; when true, onCreate adds FLAG_FULLSCREEN to the window.
     */
    public static final String LAUNCH_FULLSCREEN = "launch-fullscreen";

    /**
     * Int extra holding one of the panel constants below. onCreate reads it with a FACE_STYLES
     * default, so a missing extra never means collage. trigerPictureEditor writes
     * mPictureEditorTargetPanel into it.
     */
    private static final String EXTRA_TARGET_PANEL = "target_panel";

    /**
     * Panel indices. LOOKS to FILTERS are set as tags on the four picture editor buttons and
     * passed on as the target panel. COLLAGE in the incoming extra makes onCreate save at once and
     * open the collage screen.
     */
    public static final int LOOKS = 0;
    public static final int BORDERS = 1;
    public static final int GEOMETRY = 2;
    public static final int FILTERS = 3;
    public static final int VERSIONS = 4;
    public static final int FACE_STYLES = 5;
    public static final int COLLAGE = 6;

    /**
     * Row of catch-light choices. The tag string of each child parses to its catch-light index.
     * Set in initCatchLightButton and read by initCatchLightList, updateCatchLightControl and the
     * restore paths.
     */
    private LinearLayout mListCatchLightList;

    /* for creating picture editor intent */
    private boolean mTrigerPictureEditor = false;
    /**
     * Panel index to send to the picture editor. Set by tryLaunchPictureEditor before saving, read
     * in trigerPictureEditor after the save finishes.
     */
    private int mPictureEditorTargetPanel;

    /* for collage */
    private boolean mReceivedImageFromPicture = false;
    /**
     * True when the incoming target panel was COLLAGE. In that case callCollage finishes this
     * activity after starting the collage screen.
     */
    private boolean mStartCollageFromPictureEditor = false;

    /* for notify picture editor */
    private int mImageModifiedStatus = FLAG_IMAGE_NOT_MODIFIED;
    /**
     * Held weakly so a dialog that is gone is not kept alive. showSavingProgress reuses it only
     * while get() still returns an instance.
     */
    private WeakReference<ProgressDialog> mSavingProgressDialog;
    /**
     * Becomes true once initStyleList receives a custom style object. doSave reports it to
     * analytics. Reset to false at the end of onCreate.
     */
    private boolean mIsUserCustomized = false;

    private ImageButton mPELooksButton = null;
    private ImageButton mPEBorderButton = null;
    private ImageButton mPEEditButton = null;
    private ImageButton mPEFilterButton = null;

    private View mEyeEditButton = null;
    private View mStyleButton = null;

    /**
     * Style name and catch-light index recorded in the loaded photo's info. initList uses them to
     * reselect that style, and prepareForPreSelStyle clears them after the one-time render.
     */
    private String mPreSelStyleName = "";
    private int mPreCatchLightIndex = NONE_CATCH_LIGHT;

    /**
     * Whether the loaded photo's info says a deco frame was applied. initList uses it to decide
     * whether the preset can be reused as it is.
     */
    private boolean mHasDeco = false;

    /**
     * Set before a save meant for the collage screen. Cleared once callCollage has been started,
     * either after the save completes or directly when nothing was modified.
     */
    private boolean mSaveForCollage = false;

    /**
     * True only after face detection finds at least one face. It gates style rendering, the face
     * button and the catch-light container.
     */
    private boolean mNeedStyle = false;

    private TCMessagePopup mMessagePopup;
    /**
     * Decides whether the editor runs at all. Every lifecycle method branches on it.
     */
    private boolean mCanRun = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Preinstalled apps always run. Other installs run unless TCUtils.shouldDenyToUse() is
        // true. In the denied case super.onCreate is not called; instead an error dialog finishes
        // the activity.
        mCanRun = TCUtils.isPreinstalledApp(this) || !TCUtils.shouldDenyToUse();

        if (mCanRun) {
            super.onCreate(savedInstanceState);

            AnalyticsHelper.launchStyleEditor(this);

            if (DEBUG) {
                Log.i(TAG, "onCreate");
            }

            Intent intent = getIntent();
            // Must be known before the toast check below and before any later save or exit decides
            // whether to delete the input URI.
            mReceivedImageFromPicture = ACTION_LAUNCH_STYLE_EDITOR.equals(intent.getAction());
            mImageModifiedStatus = intent.getIntExtra(EXTRA_IMAGE_MODIFIED_FLAG,
                    FLAG_IMAGE_NOT_MODIFIED);
            mStartCollageFromPictureEditor = COLLAGE == intent.getIntExtra(EXTRA_TARGET_PANEL, FACE_STYLES);

            // The toast appears only when the picture editor reports that it already saved
            // changes, which is flag 2 sent by trigerPictureEditor after a save.
            if ((mReceivedImageFromPicture)
                    && (mImageModifiedStatus == FLAG_IMAGE_NEED_DELETE_AND_SHOW_TOAST)) {
                Toast.makeText(FilterShowActivity.this, R.string.changes_applied_toast_txt,
                        Toast.LENGTH_SHORT).show();
            }

            // Wires the edit-style button, the catch-light row and the picture editor buttons.
            // initCatchLightButton also caches mListCatchLightList, which initList and
            // updateCatchLightControl use later.
            initEditStyleButton();
            initCatchLightButton();
            initForLundEditor();

            if (intent.getBooleanExtra(LAUNCH_FULLSCREEN, false)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            // The layout may have no collage button. When it exists, it joins mBottomPanelButtons
            // so it is handled with the other bottom buttons.
            ImageButton collageBtn = (ImageButton) findViewById(R.id.collageButton);
            if (collageBtn != null) {
                mBottomPanelButtons.add(collageBtn);
                collageBtn.setOnClickListener(mCollageBtnClickListener);
            }

            if ((mStartCollageFromPictureEditor) && (!mWillReCreated)) {
                /* Started from picture editor for collage:
                 * save the current image and then start collage.
                 * Nothing is done here when the activity is re-created.
                 */
                mSaveForCollage = true;
                // If the image has no modifications, saveImage skips saving and calls callCollage
                // with the intent's URI at once. Otherwise callCollage runs from
                // onSaveImageComplete.
                saveImage(false, getDescription());
            }

            // mObserver only records style data changes while mHasPause is true, so changes seen
            // before the first pause are ignored.
            mHasPause = false;

            // Watches the style record provider so onResume can reload the list after styles
            // change. onDestroy unregisters it.
            registerObserver();

            SeekBar seekBar = (SeekBar) findViewById(R.id.styleSeekBar);
            if (seekBar != null) {
                // Gives the style seek bar its fixed range before any face level is shown.
                seekBar.setMax(MAX_SEEKBAR);
            }

            mIsUserCustomized = false;

        } else {
            mMessagePopup = new TCMessagePopup(this);
            // Both the OK button and dismissal finish the activity, so the user cannot reach the
            // editor in this state.
            mMessagePopup.showErrorDialog(android.R.string.dialog_alert_title,
                    true,
                    com.velnenor.android.addoncamera.styleportrait.R.string.cam_strings_download_popup_not_compatible_txt,
                    android.R.string.ok,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            finish();
                        }
                    },
                    -1,
                    null,
                    new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    }, new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog,
                                int keyCode,
                                KeyEvent event) {
                            // Returning true consumes the menu, focus and camera keys while the
                            // error dialog is shown. Other keys, such as back, pass through, and
                            // back leads to dismiss and finish.
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_MENU:
                                case KeyEvent.KEYCODE_FOCUS:
                                case KeyEvent.KEYCODE_CAMERA:
                                    return true;
                                default:
                                    return false;
                            }
                        }
                    });

            // The denied path goes through callOnCreate instead of super.onCreate. The other
            // lifecycle methods mirror this with callOnResume, callOnPause and callOnDestroy.
            callOnCreate(savedInstanceState);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        if (DEBUG) {
            Log.i(TAG, "onResume, time:" + System.currentTimeMillis() + ", mHasPause:" + mHasPause
                    + ", mDataHasChange:" + mDataHasChange);
        }
        if (!mCanRun) {
            callOnResume();
        } else {
            super.onResume();
            // Reloads the list only when mObserver saw a style data change while the activity was
            // paused.
            if (mHasPause && mDataHasChange) {

                View view = findViewById(R.id.listStyles);
                if (view == null) {
                    return;
                }

                LinearLayout listStyle = (LinearLayout) view;
                // Child 0 is the collection button and child 1 is "None", so child 2 is the
                // "Latest" custom item if it exists. Its highlights are reset to -1 so
                // updateHighlightsBySelectedStyleView rebuilds them from the style's instructions
                // against the reloaded lists.
                if (listStyle.getChildCount() > 2) {
                    View previewView = listStyle.getChildAt(2);
                    if (previewView != null) {
                        Object tagObj = previewView.getTag();
                        if (tagObj instanceof CustomStyleObject) {
                            if (DEBUG) {
                                Log.i(TAG, "clear highlights for custom style.");
                            }
                            ((CustomStyleObject) tagObj).setHighLights(new int[] {
                                    -1, -1, -1
                            });
                        }
                    }
                }

                loadStyleList();
            }

            // The first-use disclaimer is shown once for installs that are not preinstalled.
            // Accepting stores false under "need_show_terms_for_first_use". Declining runs
            // onBackPressed. mMessagePopup being non-null stops it from being shown twice.
            SharedPreferences sp = getSharedPreferences("StylePortrait_sp", MODE_MULTI_PROCESS);
            if ((mMessagePopup == null) && (!TCUtils.isPreinstalledApp(this))
                    && (sp.getBoolean("need_show_terms_for_first_use", true))) {
                mMessagePopup = new TCMessagePopup(this);
                mMessagePopup.showDisclaimer(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int which) {
                        SharedPreferences sp = getSharedPreferences(
                                "StylePortrait_sp",
                                MODE_MULTI_PROCESS);

                        sp.edit().putBoolean("need_show_terms_for_first_use", false)
                                .apply();
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int which) {
                        onBackPressed();
                    }
                });
            }

            mHasPause = false;

        }
    }

    @Override
    protected void onPause() {
        // Pause and destroy follow the same split as onCreate: the blocked path only calls the
        // callOnXxx variants.
        if (!mCanRun) {
            callOnPause();
        } else {
            super.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        if (DEBUG) {
            Log.i(TAG, "onDestroy");
        }
        // The popup is released in both modes, because either mode may have created it.
        if (mMessagePopup != null) {
            mMessagePopup.destoryAll();
        }
        if (!mCanRun) {
            callOnDestroy();
        } else {
            // Dismisses any saving dialog and removes the content observer before the base class
            // tears down the activity.
            hideSavingProgress();
            unregisterObserver();
            super.onDestroy();
        }
    }
    @Override
    protected void setMyContentView() {
        setContentView(R.layout.filtershow_activity);
    }


    @Override
    public void saveForCollage() {
        if (DEBUG) {
            Log.i(TAG, "saveForCollage");
        }
        mSaveForCollage = true;
        saveImage(false, getDescription());
    }

    /**
     *Call collage, and finish current activity if started from picture editor.
     *@param uri Target image for collage.
     */
    private void callCollage(Uri uri) {
        if (DEBUG) {
            Log.i(TAG, "callCollage " + (uri == null ? "null" : uri.toString()));
        }

        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setData(uri);
        intent.putExtra(EXTRA_DELETE_INPUT_IMAGE,
                (mStartCollageFromPictureEditor)
                        && (mImageModifiedStatus == FLAG_IMAGE_NEED_DELETE_AND_SHOW_TOAST));
        intent.setClass(FilterShowActivity.this, CollageLaunchActivity.class);
        startActivity(intent);

        if (mStartCollageFromPictureEditor) {
            if (DEBUG) {
                Log.i(TAG, "callCollage finish");
            }
            finish();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initPanels() {
        // Registers the style button and its list container as panel 1 and makes it the current
        // panel, so the style list is what shows first.
        super.initPanels();
        mStyleButton = findViewById(R.id.styleButton);
        View container = findViewById(R.id.style_List);
        addPanel(mStyleButton, container, 1);
        mBottomPanelButtons.add(mStyleButton);
        setCurrentPanel(mStyleButton);
    }

    /**
     * If an earlier dialog is still alive, it is shown again instead of creating a second one. The
     * message says "applying changes" when the save leads to the picture editor. The dialog is
     * indeterminate and cannot be cancelled.
     */
    private void showSavingProgress() {
        if (mSavingProgressDialog != null) {
            ProgressDialog dialog = mSavingProgressDialog.get();
            if (dialog != null) {
                dialog.show();
                return;
            }
        }

        String saveMessage = getString(R.string.filtershow_saving_image,
                getString(R.string.edited_photo_bucket_name));
        if (mTrigerPictureEditor) {
            saveMessage = getString(R.string.changes_applying_txt);
        }
        ProgressDialog dialog = ProgressDialog.show(this, "",
                saveMessage, true, false);
        mSavingProgressDialog = new WeakReference<ProgressDialog>(dialog);
    }

    private void hideSavingProgress() {
        if (mSavingProgressDialog != null) {
            ProgressDialog dialog = mSavingProgressDialog.get();
            if (dialog != null)
                dialog.dismiss();
            // The reference is cleared even when the dialog was already collected, so the next
            // showSavingProgress creates a new one.
            mSavingProgressDialog = null;
        }
    }

    @Override
    public void onSaveImageComplete(Uri saveUri) {
        Debug.Listeners.onCompleteSave();
        setResult(RESULT_OK, new Intent().setData(saveUri));

        boolean needDeleteFromPicEditor = false;
        if ((mReceivedImageFromPicture)
                && (mImageModifiedStatus != FLAG_IMAGE_NOT_MODIFIED)
                && (!mSaveForCollage)) {
            needDeleteFromPicEditor = true;
        }
        boolean needDelFromStyledOne = false;
        PhotoInfo info = mImageLoader.getPhotoInfo();
        if (info != null) {
            needDelFromStyledOne = (!TextUtils.isEmpty(info.getOriginalName())
                    && (!TextUtils.isEmpty(info.getStyleName()))) ? true : false;
        }

        if (DEBUG) {
            Log.i(TAG, "onSaveImageComplete needDelFromStyledOne:" + needDelFromStyledOne
                    + ", needDeleteFromPicEditor:" + needDeleteFromPicEditor);
        }

        try {
            if ((needDeleteFromPicEditor
                    || needDelFromStyledOne)
                    && getIntent() != null
                    && getIntent().getData() != null) {

                ContentResolver resolver = getContentResolver();
                if (resolver != null) {
                    if (DEBUG) {
                        Log.i(TAG, "onSaveImageComplete delete:" + getIntent().getData().toString());
                    }

                    resolver.delete(getIntent().getData(), null, null);
                }

                if (needDelFromStyledOne) {
                    getIntent().setData(saveUri);
                }
            }
        } catch (Throwable t) {
            // nothing need to be done
        }

        hideSavingProgress();

        // Collage takes priority over the picture editor flag. In the collage case the activity
        // finishes only when callCollage itself finishes it.
        if (mSaveForCollage) {
            callCollage(saveUri);
            mSaveForCollage = false;
        } else if (mTrigerPictureEditor) {
            trigerPictureEditor(saveUri, true);
            if (DEBUG) {
                Log.i(TAG, "onSaveImageComplete finish1");
            }
            finish();
        } else {
            if (DEBUG) {
                Log.i(TAG, "onSaveImageComplete finish2");
            }
            finish();
        }
    }


    /**
     * Set button selected false.
     *
     * @param tmpPanelButtons The buttons.
     */
    public void unselectPanelButtons(Vector<ImageButton> tmpPanelButtons) {
        for (ImageButton button : tmpPanelButtons) {
            button.setSelected(false);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        if (DEBUG) {
            Log.i(TAG, "onBackPressed");
        }

        if (!mCanRun) {
            super.onBackPressed();
        } else {
            boolean needExit = true;

            View listStyleDetailEditBar = findViewById(R.id.style_editor_bar);
            if (listStyleDetailEditBar != null
                    && listStyleDetailEditBar.getVisibility() == View.VISIBLE) {
                backToPhotoEditor(false);
                needExit = false;
            }

            if (needExit) {
                if (!mImageShow.hasModifications()) {
                    if (!removeTempImageBeforeExit()) {
                        if (DEBUG) {
                            Log.i(TAG, "onBackPressed finish1");
                        }
                        finish();
                    }
                } else {
                    saveImage(true, getDescription());
                }
            }
        }

    }

    /**
     * With modifications, showDialog gives a three-way prompt. Yes saves with a progress dialog.
     * No deletes a temporary input from the picture editor and finishes. The third choice finishes
     * only while the first-use disclaimer is still unaccepted. Without modifications nothing is
     * saved: the intent's own URI goes to collage or the picture editor (with isSaved false), or
     * the activity simply finishes.
     */
    public void saveImage(boolean showDialog, final String description) {
        if (mImageShow.hasModifications()) {
            if (showDialog) {
                new YesNoCancelDialogBuilder(FilterShowActivity.this,
                        new Runnable() {
                            @Override
                            public void run() {
                                showSavingProgress();
                                mImageShow.saveImage(description, FilterShowActivity.this);
                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {

                                if ((mReceivedImageFromPicture)
                                        && (mImageModifiedStatus != FLAG_IMAGE_NOT_MODIFIED)) {
                                    /* delete the modified image from PictureEditor */
                                    try {
                                        if (getIntent() != null && getIntent().getData() != null) {
                                            ContentResolver resolver = getContentResolver();
                                            if (resolver != null) {
                                                resolver.delete(getIntent().getData(), null, null);
                                            }
                                        }
                                    } catch (Throwable t) {
                                        // nothing need to be done
                                    }

                                }

                                if (DEBUG) {
                                    Log.i(TAG, "saveImage finish");
                                }
                                finish();
                            }
                        },  new Runnable() {

                            @Override
                            public void run() {
                                SharedPreferences sp = getSharedPreferences(
                                        "StylePortrait_sp",
                                        MODE_MULTI_PROCESS);
                                if ((!TCUtils.isPreinstalledApp(FilterShowActivity.this))
                                        && (sp.getBoolean("need_show_terms_for_first_use",
                                                true))) {
                                    finish();
                                }
                            }
                        },
                        R.string.save_photo).show();
            } else {
                showSavingProgress();
                mImageShow.saveImage(description, FilterShowActivity.this);
            }
        } else {
            if (mSaveForCollage) {
                callCollage(getIntent().getData());
                mSaveForCollage = false;
            } else if (mTrigerPictureEditor) {
                trigerPictureEditor(getIntent().getData(), false);
                mTrigerPictureEditor = false;
                if (DEBUG) {
                    Log.i(TAG, "saveImage finish3");
                }
                finish();
            } else {
                if (DEBUG) {
                    Log.i(TAG, "saveImage finish4");
                }
                finish();
            }
        }
    }

    /**
     * Detects faces on the large original bitmap and passes the previous mBaseFaceRects to
     * StyleUtil.detectFaces. It copies any result into mBaseFaceRects. mNeedStyle becomes true
     * when one or more faces are found and is cleared only when there is no bitmap. An empty list
     * is returned in that no-bitmap case.
     */
    private ArrayList<RendererManagerProxy.FaceRect> detect() {
        ArrayList<RendererManagerProxy.FaceRect> faceList;
        Bitmap bmp = mImageLoader.getOriginalBitmapLarge();
        if (bmp == null) {
            mNeedStyle = false;
            faceList = new ArrayList<RendererManagerProxy.FaceRect>();
        } else {
            setOriginalBitmapSize(bmp.getWidth(), bmp.getHeight());
            faceList = StyleUtil.detectFaces(this, bmp, 1.0f, mBaseFaceRects);
            if ((faceList != null) && (faceList.size() > 0)) {
                final int size = faceList.size();
                mBaseFaceRects = new RendererManagerProxy.FaceRect[size];
                for (int i = 0; i < size; i++) {
                    mBaseFaceRects[i] = faceList.get(i);
                }
                mNeedStyle = true;
            }
            if (DEBUG) {
                Log.i(TAG, "detect mNeedStyle:" + mNeedStyle);
            }
        }

        return faceList;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onLoadImageComplete() {
        if (DEBUG) {
            Log.i(TAG, "onLoadImageComplete, time:" + System.currentTimeMillis()
                    + ", mLoadStyleComplete:" + mLoadStyleComplete);
        }

        ArrayList<RendererManagerProxy.FaceRect> faceList = detect();

        if (mNeedStyle) {
            if (mImageShow == null) {
                mImageShow = (ImageShow) findViewById(R.id.imageShow);
            }
            mImageShow.enableStyle(true);
            mImageShow.setAllFaceRectItem(faceList);
            mImageShow.detect();
        } else {
            // Without a detected face, the face button is disabled and cannot be clicked, so face
            // effects cannot be chosen.
            mFaceButton.setEnabled(false);
            mFaceButton.setClickable(false);
        }

        controlCatchLightContainer(true);

        mPreCatchLightIndex = NONE_CATCH_LIGHT;
        mPreSelStyleName = "";
        mHasDeco = false;

        PhotoInfo info = mImageLoader.getPhotoInfo();
        if ((info != null)
                && (mRestoredSelPanelBtnId == -1)) {
            mPreSelStyleName = info.getStyleName();
            mPreCatchLightIndex = info.getCatchLight();
            mHasDeco = info.hasDeco();
        }

        mLoadBitmapComplete = true;

        if (mLoadStyleComplete) {
            initList();
        }
    }

    /**
     * Builds the "Latest" preview from overview bitmaps. With a preset position, it uses that
     * preset's cached color filter overview and face effect overview (or the base face), loading
     * any cache miss from the thumbnail paths. With -1, it uses the cached overviews of the
     * selected color filter, face and deco items. The composite is saved as a public image, and a
     * second copy gets the save icon on top. The result is (uri, [plain, withSaveIcon]), or
     * (Uri.EMPTY, null) when no composite is made.
     */
    private Pair<Uri, Bitmap[]> initCustomStylePreview(int prePos) {
        ArrayList<Bitmap> tempList = new ArrayList<Bitmap>();
        Bitmap[] previewBmps = new Bitmap[2];// 0:original style,1:style with highLight
        if (prePos != -1) {
            /* Get loop style's detail bitmaps */
            /* load ColorFilter */
            if (mStyleDetailIndexs.get(prePos)[INDEX_COLOR_FILTER_PREVIEW] != -1) {
                // The cache key is the style name plus a category suffix. The same key format is
                // used when the overviews are first loaded, so a hit avoids decoding again.
                String keyColorFilter = mPreSelStyleName + "_key_colorFilterOverview";
                Bitmap colorOverview = mImageFetcher.getBitmap(keyColorFilter);
                if ((colorOverview == null)
                        && (mCollectionManagerService != null)) {
                    ArrayList<String> keysList = new ArrayList<String>();
                    keysList.add(keyColorFilter);

                    ArrayList<String[]> pathsList = new ArrayList<String[]>();
                    String overviewPath =
                            mStyleDetailThumbnailPaths.get(prePos)[INDEX_COLOR_FILTER_PREVIEW];
                    String[] pathCF = new String[] {
                            overviewPath
                    };
                    pathsList.add(pathCF);

                    ImageWorker.ImageParas imageParas = new ImageWorker.ImageParas(keysList, pathsList, -1);
                    colorOverview = mImageFetcher.processBitmap(imageParas);
                }

                tempList.add(colorOverview);
            }

            /* load FaceEffect */
            if (mStyleDetailIndexs.get(prePos)[INDEX_FACE_PREVIEW] == -1) {
                tempList.add(mBaseFace);
            } else {
                String keyFaceEffect = mPreSelStyleName + "_key_faceEffect";
                Bitmap faceOverview = mImageFetcher.getBitmap(keyFaceEffect);
                if ((faceOverview == null)
                        && (mCollectionManagerService != null)) {
                    ArrayList<String> keysList = new ArrayList<String>();
                    keysList.add(keyFaceEffect);

                    ArrayList<String[]> pathsList = new ArrayList<String[]>();
                    String faceThumbs = mStyleDetailThumbnailPaths.get(prePos)[INDEX_FACE_PREVIEW];
                    // A face effect thumbnail entry can hold several comma-separated paths. All of
                    // them go under one key, so the fetcher produces a single face overview
                    // bitmap.
                    String[] paths = faceThumbs.split(",");
                    pathsList.add(paths);

                    ImageWorker.ImageParas imageParas = new ImageWorker.ImageParas(keysList, pathsList, 0);
                    faceOverview = mImageFetcher.processBitmap(imageParas);
                }
                tempList.add(faceOverview);

            }
        } else {
            if ((mSelColorFilterView != null)
                    && (mSelColorFilterView.getTag() != null)) {
                TagObject tagCF = (TagObject) mSelColorFilterView.getTag();
                String cfName = tagCF.getStyleName();
                String key = cfName + "_key_colorFilterOverview";
                Bitmap overviewBmp = mImageFetcher.getBitmap(key);
                if (DEBUG) {
                    Log.i(TAG, "initCustomStylePreview get " + key
                            + ((overviewBmp == null) ? " fail" : " success"));
                }

                tempList.add(overviewBmp);
            }

            if ((mSelFaceView != null)
                    && (mSelFaceView.getTag() != null)) {
                TagObject tagFE = (TagObject) mSelFaceView.getTag();
                String faceName = tagFE.getStyleName();
                String key = faceName + "_key_faceEffect";
                Bitmap overviewBmp = mImageFetcher.getBitmap(key);
                tempList.add(overviewBmp);
                if (DEBUG) {
                    Log.i(TAG, "initCustomStylePreview get " + key
                            + ((overviewBmp == null) ? " fail" : " success"));
                }
            } else {
                tempList.add(mBaseFace);
            }

            if ((mSelDecoView != null)
                    && (mSelDecoView.getTag() != null)) {
                TagObject tagDeco = (TagObject) mSelDecoView.getTag();
                String decoName = tagDeco.getStyleName();
                String key = decoName + "_key_decoOverview";
                Bitmap overviewBmp = mImageFetcher.getBitmap(key);
                tempList.add(overviewBmp);
                if (DEBUG) {
                    Log.i(TAG, "initCustomStylePreview get " + key
                            + ((overviewBmp == null) ? " fail" : " success"));
                }
            }
        }

        Bitmap originalBmp = StyleUtil.createThumbnailBitmap(mPreviewWidth, mPreviewHeight,
                tempList, true);

        Pair<Uri, Bitmap[]> result = null;

        if (originalBmp != null) {
            previewBmps[0] = originalBmp;

            /* Save the custom style */
            Uri savePath = ImageUtils.savePublicImage(
                    getApplicationContext(),
                    originalBmp,
                    System.currentTimeMillis());

            // tempList is reused for the second composite: the saved preview plus the save icon
            // scaled to the preview width.
            tempList.clear();
            tempList.add(originalBmp);
            Bitmap saveBmp = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.ic_styleeditor_save);
            tempList.add(StyleUtil.getScaledSquareBitmap(saveBmp, mPreviewWidth));
            Bitmap savedBmp = StyleUtil.createThumbnailBitmap(mPreviewWidth, mPreviewHeight,
                    tempList, false);
            previewBmps[1] = savedBmp;

            result = new Pair<Uri, Bitmap[]>(savePath, previewBmps);
        } else {
            result = new Pair<Uri, Bitmap[]>(Uri.EMPTY, null);
        }
        return result;
    }

    /**
     * Looks up the style by name when a name is given, otherwise by comparing the style's
     * toString() with each preset's. The matching preset's view is then highlighted. Child 0 is
     * the collection button and child 1 is "None", so presets start at child 2, or at 3 when child
     * 2 holds a CustomStyleObject. For example, preset index 4 with a custom item present is child
     * 7. Returns true only when a match was highlighted.
     */
    private boolean findAndHighlightSameStyleInList(String styleName, Style style) {
        boolean result = false;
        if (DEBUG) {
            Log.i(TAG, "findAndHighlightSameStyleInList style:" + ((style == null) ? "" : "not null")
                    + ", styleName:" + styleName);
        }
        int index = -1;
        if (!TextUtils.isEmpty(styleName)) {
            index = mStyleNames.indexOf(styleName);
        } else if (style != null) {
            String findStyle = style.toString();
            int size = mStyleList.size();
            for (int i = 0; i < size; i++) {
                if (findStyle.equals(mStyleList.get(i).toString())) {
                    if (DEBUG) {
                        Log.i(TAG, "refreshList, the index of select style is " + i);
                    }
                    index = i;
                    break;
                }
            }
        }

        if (index > -1) {
            int startPos = 2;
            View view = findViewById(R.id.listStyles);
            if (view == null) {
                return result;
            }
            LinearLayout listStyle = (LinearLayout) view;
            View startView = listStyle.getChildAt(startPos);
            Object tagObj = startView.getTag();
            if (tagObj instanceof CustomStyleObject) {
                startPos = 3;
            }
            View selStyleView = listStyle.getChildAt(index + startPos);

            updateHighlightComponent(selStyleView);
            updateHighlightsBySelectedStyleView();

            result = true;
        }

        return result;
    }

    /**
     * Initialize style preview list(Style + ColorFilter + FaceEffect +
     * DecoFrame).
     */
    @Override
    protected void initList() {
        long start = System.currentTimeMillis();
        if (DEBUG) {
            Log.i(TAG, "initList start time:" + start);
        }
        if (isFinishing() || isDestroyed() || mFaceButton == null) {
            return;
        }

        CustomStyleObject customObject = null;
        String tempPreSelStyleName = mPreSelStyleName;
        if (mDataHasChange) {
            mPreCatchLightIndex = mCurCatchLightIndex;

            LinearLayout listStyle = (LinearLayout) findViewById(R.id.listStyles);
            if (listStyle.getChildCount() > 2) {
                View temp = listStyle.getChildAt(2);
                if (temp != null) {
                    Object tagObj = temp.getTag();
                    if (tagObj instanceof CustomStyleObject) {
                        customObject = (CustomStyleObject) temp.getTag();
                    }

                    if (mSelStyleView != null) {
                        tagObj = mSelStyleView.getTag();
                        if (tagObj instanceof TagObject) {
                            String selStyleName = ((TagObject) tagObj).getStyleName();
                            int preSelIndex = mStyleNames.indexOf(selStyleName);
                            if (preSelIndex != -1) {
                                tempPreSelStyleName = selStyleName;
                                Style preSelStyle = mStyleList.get(preSelIndex);
                                if (mCurrentStyle == null
                                        || !preSelStyle.toString().equalsIgnoreCase(
                                                mCurrentStyle.toString())) {
                                    /* update current style after style changed. */
                                    mPreSelStyleName = selStyleName;
                                    updateCurStyle(preSelStyle);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            if (mRestoredSelPanelBtnId != -1) {
                if (!TextUtils.isEmpty(mRestoredCusStyle)
                        && !TextUtils.isEmpty(mRestoredCusPreviewPath)) {
                    customObject = new CustomStyleObject(mRestoredCusPreviewPath,
                            Style.fromJson(mRestoredCusStyle),
                            mRestoredCusFaceLevel, mRestoredCusHighLights);
                }

                if (!TextUtils.isEmpty(mRestoredOldStyle)) {
                    mOldStyle = Style.fromJson(mRestoredOldStyle);
                }
            } else if (!TextUtils.isEmpty(mPreSelStyleName)) {
                int preSelIndex = mStyleNames.indexOf(mPreSelStyleName);
                if (preSelIndex != -1) {
                    boolean hasException = false;
                    // The preset is reused as it is when the photo had a deco, or when the preset
                    // has no deco. A mismatch exists when the photo was saved without a deco but
                    // the preset now carries one, found either by its deco index or by hasDeco.
                    if (mHasDeco) {
                        updateCurStyle(mStyleList.get(preSelIndex));
                    } else {
                        if (mStyleDetailIndexs.get(preSelIndex)[INDEX_DECO_PREVIEW] == -1) {
                            if (!hasDeco(mStyleList.get(preSelIndex))) {
                                hasException = false;
                            } else {
                                hasException = true;
                            }
                        } else {
                            hasException = true;
                        }

                        if (hasException) {
                            // The preset is passed through updateStyleDetailList for the DecoFrame
                            // category, and any preset whose text equals the result is adopted
                            // instead. If none matches, the result becomes a custom "Latest" item
                            // with MAX_VALUE face level and unset highlights, and no preset name
                            // is kept.
                            Style tempStyle = updateStyleDetailList(null,
                                    true,
                                    DecoFrame.class.getSimpleName(),
                                    mStyleList.get(preSelIndex));

                            updateCurStyle(tempStyle);

                            if (tempStyle == null) {
                                hasException = false;
                            } else {
                                String findStyle = tempStyle.toString();
                                if (!TextUtils.isEmpty(findStyle)) {
                                    int size = mStyleList.size();
                                    for (int i = 0; i < size; i++) {
                                        if (findStyle
                                                .equalsIgnoreCase(mStyleList.get(i).toString())) {
                                            tempPreSelStyleName = mStyleNames.get(i);
                                            mPreSelStyleName = tempPreSelStyleName;
                                            hasException = false;
                                            break;
                                        }
                                    }
                                }
                            }

                            if (hasException) {
                                customObject = new CustomStyleObject("", tempStyle,
                                        MAX_VALUE, new int[] {
                                                -1, -1, -1
                                        });

                                /* Treat as custom style. */
                                tempPreSelStyleName = "";
                            }
                        } else {
                            updateCurStyle(mStyleList.get(preSelIndex));
                        }
                    }
                } else {
                    tempPreSelStyleName = "";
                    mPreSelStyleName = tempPreSelStyleName;
                }
            }
        }

        // The style list is built first so the reselection below can find its child views. After
        // it come the three instruction lists (indexes 0 to 2) and the catch-light row.
        initStyleList(customObject);

        initInstructionList(0);
        initInstructionList(1);
        initInstructionList(2);
        initCatchLightList();

        boolean needForce = false;

        // A fresh load reselects and renders the photo's earlier style, while a restore replays
        // the saved panel and highlights. needForce is true when either already rendered, so the
        // mini preview render runs only when nothing was rendered.
        if (mRestoredSelPanelBtnId == -1) {
            findAndHighlightSameStyleInList(tempPreSelStyleName, mCurrentStyle);
            needForce = prepareForPreSelStyle();
        } else {
            needForce = prepareForRestoredSelStyle();
        }

        if (!needForce) {
            renderMiniRealTimePreviews();
        }

        // Clearing this lets the "Latest" button respond again after a reload started by
        // doSaveStyle.
        mStartToLoadData = false;

        if (DEBUG) {
            Log.i(TAG, "initList cost:" + (System.currentTimeMillis() - start));
        }

        updateLoadingDialog(View.GONE);
        if (mOrientationManager != null) {
            mOrientationManager.unlockOrientation();
        }
    }

    /**
     * True only when some DecoFrame instruction has both a preview and an overview. A null style,
     * or a deco with either field empty, gives false. The cast relies on the category string
     * matching the class's simple name.
     */
    private boolean hasDeco(Style style) {
        boolean result = false;
        if (style != null) {
            Instruction[] array = style.instructions;
            for (Instruction per : array) {
                if (DecoFrame.class.getSimpleName().equals(per.category)) {
                    DecoFrame deco = (DecoFrame) per;
                    if (DEBUG) {
                        Log.i(TAG, "hasDeco find DecoFrame ");
                    }
                    if (!TextUtils.isEmpty(deco.preview) && !TextUtils.isEmpty(deco.overview)) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Runs only when no preset name is pending. It replays saved state in order: catch light, open
     * panel (entering the style editor for any panel other than the style button), face levels,
     * then part and style highlights. It renders the restored style, or only the catch light, and
     * clears the restore data. Returns true when a render was started.
     */
    private boolean prepareForRestoredSelStyle() {
        boolean result = false;

        if (TextUtils.isEmpty(mPreSelStyleName)) {
            if (DEBUG) {
                Log.i(TAG, "prepareForRestoredSelStyle mRestoredSelPanelBtnId:"
                        + mRestoredSelPanelBtnId + ", mRestoredCatchlightIndex:"
                        + mRestoredCatchlightIndex);
            }

            if (mRestoredCatchlightIndex != NONE_CATCH_LIGHT && mListCatchLightList.getChildCount() > 0) {
                if (DEBUG) {
                    Log.i(TAG, "mRestoredCatchlightIndex mListCatchLightList.getChildAt(catchLight + 1):"
                            + (mListCatchLightList.getChildAt(mRestoredCatchlightIndex + 1) == null));
                }
                updateCatchLightControl(mRestoredCatchlightIndex);
            }

            if (mRestoredSelPanelBtnId != -1) {
                View tmpBtn = findViewById(mRestoredSelPanelBtnId);
                if (tmpBtn != null) {
                    showPanel(tmpBtn);
                    tmpBtn.setSelected(true);
                    if (mRestoredSelPanelBtnId != R.id.styleButton) {
                        enterIntoStyleEditor();
                        setShowSeekbarControl(mRestoredSelPanelBtnId);
                    }
                }
            }

            if (mRestoredFaceLevels != null) {
                int length = mRestoredFaceLevels.length;
                for (int i = 0; i < length; i++) {
                    this.mFaceLevels[i] = mRestoredFaceLevels[i];
                }
            }

            int color = -1;
            // A four-slot array is required: three part highlights plus the style list position in
            // the INDEX_STYLE_PREVIEW slot.
            if ((mRestoredHighlights != null) && (mRestoredHighlights.length == 4)) {
                color = mRestoredHighlights[INDEX_COLOR_FILTER_PREVIEW];

                int[] indexs = new int[3];
                indexs[INDEX_FACE_PREVIEW] = mRestoredHighlights[INDEX_FACE_PREVIEW];
                indexs[INDEX_DECO_PREVIEW] = mRestoredHighlights[INDEX_DECO_PREVIEW];
                indexs[INDEX_COLOR_FILTER_PREVIEW] = mRestoredHighlights[INDEX_COLOR_FILTER_PREVIEW];

                updateHighlightComponents(indexs);

                if (mRestoredSelPanelBtnId == R.id.style_face) {
                    setShowSeekbarControl(mRestoredSelPanelBtnId);
                }

                int restoredIndex = mRestoredHighlights[INDEX_STYLE_PREVIEW];
                View selStyleView = null;
                LinearLayout listView = (LinearLayout) findViewById(R.id.listStyles);
                if (listView != null) {
                    // The saved style position uses -1 for "None" (child 1) and -2 for "Latest"
                    // (child 2). Other values are preset indexes shifted by 2, or by 3 when a
                    // custom style was restored, because "Latest" then occupies child 2.
                    if (restoredIndex == -1) {
                        selStyleView = listView.getChildAt(1);// Unset
                        updateHighlightComponent(selStyleView);
                    } else if (restoredIndex == -2) {
                        selStyleView = listView.getChildAt(2);// Latest
                        updateHighlightComponent(selStyleView);
                    } else {
                        int startPos = 2;
                        if (!TextUtils.isEmpty(mRestoredCusStyle)) {
                            startPos = 3;
                        }
                        selStyleView = listView.getChildAt(restoredIndex + startPos);
                        updateHighlightComponent(selStyleView);
                    }
                }
            }

            if (!TextUtils.isEmpty(mRestoredCurStyle)) {
                updateStyleAndRender(Style.fromJson(mRestoredCurStyle), false);
                result = true;
            } else if (mRestoredCatchlightIndex != NONE_CATCH_LIGHT) {
                updateStyleAndRender(null, false);
                result = true;
            }

            clearRestoreData();

            // After clearRestoreData, a new array keeps only the color filter highlight. Its other
            // slots are zero.
            if (color != -1) {
                mRestoredHighlights = new int[4];
                mRestoredHighlights[INDEX_COLOR_FILTER_PREVIEW] = color;
            }
        }

        return result;
    }

    /**
     * Initialize style list with preview style image(Reading from SD or
     * generate from Style + ColorFilter + FaceEffect + DecoFrame).
     *
     * @param cusObj Custom style.
     */
    private void initStyleList(CustomStyleObject cusObj) {
        if (mStyleList.size() != mStyleNames.size()) {
            Log.w(TAG, "Style load error" + " styleSize:" + mStyleList.size() + ", name size:"
                    + mStyleNames.size());
            return;
        }

        View listViewRef = findViewById(R.id.listStyles);
        if (listViewRef == null) {
            return;
        }

        LinearLayout listStyle = (LinearLayout) listViewRef;
        listStyle.removeAllViews();

        ImagePreviewItem colBtn = (ImagePreviewItem) getLayoutInflater()
                .inflate(R.layout.style_preview_item, listStyle, false);
        colBtn.setOnClickListener(mJumpToColListener);
        colBtn.setImageResource(R.drawable.ic_styleeditor_stylecollection);
        listStyle.addView(colBtn);

        // add 'none' entrance
        ImagePreviewItem nullButton = (ImagePreviewItem) getLayoutInflater().inflate(
                R.layout.style_preview_item, listStyle, false);
        nullButton.setId(R.id.style);
        nullButton.setText(getResources().getString(R.string.style_menu_none));
        nullButton.setImageResource(R.drawable.ic_styleeditor_none_style);
        listStyle.addView(nullButton);

        if (cusObj != null) {
            if (!mIsUserCustomized) {
                mIsUserCustomized = true;
            }

            String preview = cusObj.getPreview();
            /* Style which user customized on Style list */
            if (TextUtils.isEmpty(preview)) {
                // A new custom item with all highlights at -1 and a known preset name takes its
                // face and color filter indexes from that preset. The deco slot stays -1, and the
                // preview is then built from that preset's thumbnails.
                int defaultHighLights[] = cusObj.getHighLights();

                int preSelIndex = -1;
                if (defaultHighLights.length == 3
                        && defaultHighLights[INDEX_COLOR_FILTER_PREVIEW] == -1
                        && defaultHighLights[INDEX_DECO_PREVIEW] == -1
                        && defaultHighLights[INDEX_FACE_PREVIEW] == -1
                        && (!TextUtils.isEmpty(mPreSelStyleName))) {
                    preSelIndex = mStyleNames.indexOf(mPreSelStyleName);

                    int[] highLightIndexs = new int[3];
                    highLightIndexs[INDEX_DECO_PREVIEW] = -1;
                    highLightIndexs[INDEX_FACE_PREVIEW] =
                            mStyleDetailIndexs.get(preSelIndex)[INDEX_FACE_PREVIEW];
                    highLightIndexs[INDEX_COLOR_FILTER_PREVIEW] =
                            mStyleDetailIndexs.get(preSelIndex)[INDEX_COLOR_FILTER_PREVIEW];

                    cusObj.setHighLights(highLightIndexs);
                }

                Pair<Uri, Bitmap[]> previewResult = initCustomStylePreview(preSelIndex);

                if (previewResult.second != null &&
                        previewResult.first != null &&
                        !Uri.EMPTY.equals(previewResult.first)) {
                    cusObj.setPreviewPath(previewResult.first.getPath());
                    Bitmap[] resultPair = previewResult.second;
                    cusObj.setNormalBitmap(resultPair[0]);
                    cusObj.setSavedBitmap(resultPair[1]);
                } else {
                    if (DEBUG) {
                        Log.i(TAG, "initStyleList can't produce preview for new added style");
                    }
                    updateCurStyle(null);
                    updateHighlightComponent(nullButton);
                    cusObj = null;
                }

            } else {
                // A custom item with a stored preview decodes that file directly instead of
                // rebuilding it, then adds the save icon the same way initCustomStylePreview does.
                checkTheStyle(cusObj.getStyle(), cusObj.getHighLights());

                ArrayList<Bitmap> tempList = new ArrayList<Bitmap>();

                Bitmap originalPreview = StyleUtil.decodeFile(cusObj.getPreview(), null);

                tempList.add(originalPreview);
                cusObj.setNormalBitmap(originalPreview);

                Bitmap saveBmp = BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.ic_styleeditor_save);

                tempList.add(StyleUtil.getScaledSquareBitmap(saveBmp, mPreviewWidth));

                Bitmap savedPreview = StyleUtil.createThumbnailBitmap(mPreviewWidth,
                        mPreviewHeight, tempList, false);

                cusObj.setSavedBitmap(savedPreview);
            }

            if (cusObj != null && cusObj.getSavedBitmap() != null) {
                /* Add a button for latest custom style */
                ImagePreviewItem fView = (ImagePreviewItem) getLayoutInflater().inflate(
                        R.layout.style_preview_item,
                        listStyle, false);
                fView.setId(R.id.style);
                fView.setImageBitmap(cusObj.getSavedBitmap());
                fView.setText(getResources().getString(R.string.style_menu_latest));
                fView.setTag(cusObj);
                fView.setOnClickListener(mCustomStyleBtnListener);
                listStyle.addView(fView);

                updateHighlightComponent(fView);
            }
        } else {
            updateHighlightComponent(nullButton);// mark 'none'
        }

        addComponent(mStyleButton, nullButton);

        if (DEBUG) {
            Log.i(TAG, "initStyleList style size:" + mStyleList.size());
        }

        int size = mStyleList.size();
        for (int i = 0; i < size; i++) {
            String styleName = mStyleNames.get(i);

            ImagePreviewItem fView = (ImagePreviewItem) getLayoutInflater().inflate(
                    R.layout.style_preview_item,
                    listStyle, false);
            fView.setId(R.id.style);

            // Preset thumbnails load asynchronously into each item's image view, and only when
            // mCollectionManagerService is available. Otherwise the item shows only its title.
            if (mCollectionManagerService != null) {
                ArrayList<String> keysList = new ArrayList<String>();
                ArrayList<String[]> pathsList = new ArrayList<String[]>();

                String stylePreview = mStyleDetailThumbnailPaths.get(i)[INDEX_STYLE_PREVIEW];

                String key = styleName + "_key_styleEffect";
                keysList.add(key);
                String[] paths1 = new String[] {
                        stylePreview
                };
                pathsList.add(paths1);

                ImageWorker.ImageParas imageParas = new ImageWorker.ImageParas(keysList, pathsList, 0);
                mImageFetcher.loadImage(imageParas, fView.getImageView());
            }

            // The TagObject pairs the style with its name. showComponent, getDescription and the
            // highlight code read this tag to tell presets apart from "None" (null tag) and the
            // custom item.
            fView.setTag(new TagObject(mStyleList.get(i), styleName));

            fView.setText(mStyleTitles.get(i));
            listStyle.addView(fView);
            addComponent(mStyleButton, fView);
        }
    }

    /**
     * Highlights the child whose tag index equals either the photo's earlier catch light or the
     * restored one. Each click stores the new index through setCatchLight and then collapses the
     * row through updateCatchLightControl.
     */
    private void initCatchLightList() {
        int size = mListCatchLightList.getChildCount();

        if (DEBUG) {
            Log.i(TAG, "initCatchLightList" + size);
        }

        for (int i = 0; i < size; i++) {
            final View view = mListCatchLightList.getChildAt(i);

            final int index = Integer.parseInt(view.getTag().toString());

            if (index == mPreCatchLightIndex
                    || index == mRestoredCatchlightIndex) {
                view.setBackgroundResource(R.drawable.ic_magic_highlight);
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCatchLight(index);
                    updateCatchLightControl(index);
                }
            });
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void showComponent(View view) {
        if (view.getId() == R.id.style) {
            updateCatchLightControl(mCurCatchLightIndex);
            updateHighlightComponent(view);
            updateHighlightsBySelectedStyleView();
            Object object = view.getTag();
            if (object == null) {
                if (DEBUG) {
                    Log.i(TAG, "remove style");
                }
                updateStyleAndRender(null, false);
            } else if (object instanceof TagObject) {
                Style style = (Style) ((TagObject) object).getObject();
                if (DEBUG) {
                    Log.i(TAG, "choose style ");
                }
                if (mMap.size() > 0) {
                    if (!isProcessDialogShowing()) {
                        showProgressBar();
                    }
                    mPendingStyle = Style.fromJson(style.toString());
                } else {
                    updateStyleAndRender(style, true);
                }
            }
        } else {
            super.showComponent(view);
        }
    }

    /**
     * Accepts indexes from -1 to 4 and shows drawable index+1 on the eye button, so index 2 shows
     * the fourth drawable. Only in that range is mCurCatchLightIndex updated and the matching
     * child highlighted. In every case the eye button becomes visible and the choice row
     * collapses.
     */
    public void updateCatchLightControl(int index) {
        if (DEBUG) {
            Log.i(TAG, "updateCatchLightControl index: " + index);
        }

        if (mEyeEditButton == null || mListCatchLightList == null) {
            return;
        }

        int[] eyeBeamDrawableIds = new int[] {
                R.drawable.ic_magic_none,
                R.drawable.ic_magic_normal,
                R.drawable.ic_magic_manga,
                R.drawable.ic_magic_linering,
                R.drawable.ic_magic_heart,
        };

        final int size = eyeBeamDrawableIds.length;
        if (index >= -1 && index < size) {
            mCurCatchLightIndex = index;
            ((ImageButton) mEyeEditButton).setImageResource(eyeBeamDrawableIds[index + 1]);
            mEyeEditButton.setVisibility(View.VISIBLE);
            for (int i = 0; i < size; i++) {
                View view = mListCatchLightList.getChildAt(i);

                int pos = Integer.parseInt(view.getTag().toString());

                if (pos == index) {
                    view.setBackgroundResource(R.drawable.ic_magic_highlight);
                } else {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
            }
            mListCatchLightList.setVisibility(View.GONE);
        } else {
            mEyeEditButton.setVisibility(View.VISIBLE);
            mListCatchLightList.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the style current. If it matches no preset, the row is rebuilt with a "Latest" custom
     * item whose preview is generated from the highlights and face level passed in.
     */
    public void applyNewStyle(Style style, int faceLevel, int[] highLights) {
        updateCurStyle(style);
        boolean exist = findAndHighlightSameStyleInList("", style);
        if (DEBUG) {
            Log.i(TAG, "applyNewStyle the style is exist :" + exist + ", faceLevel:" + faceLevel);
        }
        /* If not in style list, add according preview */
        if (!exist) {
            CustomStyleObject object = new CustomStyleObject("",
                    style, faceLevel, highLights);
            initStyleList(object);
        }
    }

    private void showSaveDialog(CustomStyleObject object) {
        if (DEBUG) {
            Log.i(TAG, "click save edited style, preview:" + object.getPreview() +
                    ", style:" + object.getStyle().toString());
        }
        showSaveStyleDialog(object.getPreview(), object.getStyle().toString());
    }

    /**
     * mStartToLoadData blocks clicks on "Latest" until initList clears it after the reload started
     * here.
     */
    @Override
    protected void doSaveStyle(int listIndex, String title, String style, String previewPath) {
        if (DEBUG) {
            Log.i(TAG, "doSaveStyle title:" + title + ", previewPath:" + previewPath);
        }
        mStartToLoadData = true;
        super.doSaveStyle(listIndex, title, style, previewPath);
        loadStyleList();
    }

    @Override
    public void updateColorFilterPreviews(ArrayList<Bitmap> resultList) {
        if (DEBUG) {
            Log.i(TAG, "updateColorFilterPreviews previews.size:" + resultList.size());
        }

        super.updateColorFilterPreviews(resultList);

        // The highlights are recomputed only when new previews arrived, because they map
        // instructions to positions in the refreshed list.
        if (resultList.size() > 0) {
            updateHighlightsBySelectedStyleView();
        }
    }

    /**
     * Mark Instructions(ColorFilter + FaceEffect + DecoFrame) already exist in style.
     */
    private void updateHighlightsBySelectedStyleView() {
        if (mSelStyleView != null) {
            if (DEBUG) {
                Log.i(TAG, "updateHighlightsByStyle");
            }

            Object object = mSelStyleView.getTag();
            /* Not chose any Style. Keep before selection */
            if (object == null) {// Set "None" colored.
                if (DEBUG) {
                    Log.i(TAG, "has not chose any style, highlight the 'None' ones.");
                }
                updateHighlightComponents(null);
            } else {
                int[] highLightIndexs = new int[] {
                        -1, -1, -1
                };
                if (object instanceof CustomStyleObject) {
                    int level = ((CustomStyleObject) object).getFaceLevel();
                    int faceIndex = ((CustomStyleObject) object).getHighLights()[INDEX_FACE_PREVIEW];
                    if (DEBUG) {
                        Log.i(TAG,
                                "updateHighlightsByStyle the unsavedOne is in select status level:"
                                        + level + ", index:" + faceIndex);
                    }
                    if (faceIndex != -1) {
                        mFaceLevels[faceIndex] = level;
                    }

                    highLightIndexs = ((CustomStyleObject) object).getHighLights();
                    if (highLightIndexs == null
                            || (highLightIndexs[INDEX_COLOR_FILTER_PREVIEW] == -1
                            && highLightIndexs[INDEX_DECO_PREVIEW] == -1
                            && highLightIndexs[INDEX_FACE_PREVIEW] == -1)) {
                        Style style = ((CustomStyleObject) object).getStyle();
                        final Instruction[] instructions = style.instructions;
                        int pos;
                        for (Instruction instruction : instructions) {
                            if (ColorFilter.class.getSimpleName().equals(instruction.category)) {
                                pos = findTheSameInstruction(instruction);
                                highLightIndexs[INDEX_COLOR_FILTER_PREVIEW] = pos;
                            } else if (DecoFrame.class.getSimpleName().equals(instruction.category)) {
                                pos = findTheSameInstruction(instruction);
                                highLightIndexs[INDEX_DECO_PREVIEW] = pos;
                            } else if (FaceEffect.class.getSimpleName().equals(instruction.category)) {
                                pos = findTheSameInstruction(instruction);
                                highLightIndexs[INDEX_FACE_PREVIEW] = pos;
                            }

                        }
                        if (DEBUG) {
                            Log.i(TAG, "updateHighlightsByStyle highLightIndexs:"
                                    + highLightIndexs[0] + ", " + highLightIndexs[1]
                                            + ", " + highLightIndexs[2]);
                        }

                        ((CustomStyleObject) object).setHighLights(highLightIndexs);
                    }
                } else if (object instanceof TagObject) {
                    String styleName = ((TagObject) object).getStyleName();
                    int index = mStyleNames.indexOf(styleName);
                    if (index < 0) {
                        return;
                    }
                    if (DEBUG) {
                        Log.i(TAG, "updateHighlightsByStyle style index:" + index);
                    }
                    highLightIndexs = mStyleDetailIndexs.get(index);
                    if (highLightIndexs[INDEX_COLOR_FILTER_PREVIEW] == -1 &&
                            highLightIndexs[INDEX_DECO_PREVIEW] == -1) {
                        Style style = (Style) ((TagObject) object).getObject();
                        final Instruction[] instructions = style.instructions;
                        int pos;
                        for (Instruction instruction : instructions) {
                            if (ColorFilter.class.getSimpleName().equals(instruction.category)) {
                                pos = findTheSameInstruction(instruction);
                                highLightIndexs[INDEX_COLOR_FILTER_PREVIEW] = pos;
                            } else if (DecoFrame.class.getSimpleName().equals(instruction.category)) {
                                pos = findTheSameInstruction(instruction);
                                highLightIndexs[INDEX_DECO_PREVIEW] = pos;
                            }
                        }

                        mStyleDetailIndexs.remove(index);
                        mStyleDetailIndexs.add(index, highLightIndexs);
                    }
                } else {
                    return;
                }
                updateHighlightComponents(highLightIndexs);
            }
        }
    }


    /**
     * Runs once per loaded photo. If the photo recorded a preset and mCurrentStyle was resolved,
     * it restores the catch light and renders that style, then clears the pending name and index.
     * Returns true only when it rendered, so initList does not also render mini previews.
     */
    private boolean prepareForPreSelStyle() {
        boolean needForce = true;
        if (!TextUtils.isEmpty(mPreSelStyleName) && mCurrentStyle != null) {
            if (DEBUG) {
                Log.i(TAG, "prepareForPreSelStyle  mPreSelStyleName:" + mPreSelStyleName
                        + ", catchLight:" + mPreCatchLightIndex + ", count:" +
                        mListCatchLightList.getChildCount());
            }
            if (mPreCatchLightIndex != NONE_CATCH_LIGHT && mListCatchLightList.getChildCount() > 0) {
                if (DEBUG) {
                    Log.i(TAG, "prepareForPreSelStyle mListCatchLightList.getChildAt(catchLight + 1):"
                            + (mListCatchLightList.getChildAt(mPreCatchLightIndex + 1) == null));
                }
                updateCatchLightControl(mPreCatchLightIndex);
            }

            render(mCurrentStyle, false);

            mPreSelStyleName = "";
            mPreCatchLightIndex = NONE_CATCH_LIGHT;
        } else {
            needForce = false;
        }

        return needForce;
    }
    /**
     * The eye container is visible only when enabled and a face was found. Visibility is set only
     * when it actually changes.
     */
    public void controlCatchLightContainer(boolean enableSetting) {
        boolean showContainer = (enableSetting && mNeedStyle);

        int visibility = (showContainer ? View.VISIBLE : View.GONE);
        View view = findViewById(R.id.editEyeContainer);

        if (view != null && (view.getVisibility() != visibility)) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Show/hide seekbar.
     *
     * @param show Whether show or hide.
     */
    private void setShowSeekbarControl(boolean show) {
        if (DEBUG) {
            Log.i(TAG, "setShowSeekbarControl show:" + show);
        }
        View view = findViewById(R.id.styleSeekBar_container);
        if (view != null) {
            boolean selectFace = false;
            if (mSelFaceView != null
                    && mSelFaceView.getTag() != null) {
                selectFace = true;
            }

            if (show && selectFace) {
                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }
                updateSeekBar();
            } else if (view.getVisibility() != View.GONE) {
                view.setVisibility(View.GONE);
            }

            updateSeekbarEnableStatus();
        }
    }

    private View.OnClickListener mCollageBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            /* Save current style first. After saved image, start collage. */
            if (mMap.size() > 0) {
                if (!isProcessDialogShowing()) {
                    showProgressBar();
                }
                if (DEBUG) {
                    Log.i(TAG, "click collage button. but mini preview not finish. set mPendingCollage to be true.");
                }
                mPendingCollage = true;
            } else {
                saveForCollage();
            }
        }
    };

    /**
     * Try to start PictureEditor app.
     *
     * @param panel The target panel index.
     */
    public void tryLaunchPictureEditor(int panel) {
        mTrigerPictureEditor = true;
        mPictureEditorTargetPanel = panel;
        saveImage(false, getDescription());
    }

    /**
     * The flag sent on depends on the save. After a save it is 2, so the picture editor shows a
     * toast and treats the new image as temporary. Without a save, an original input (0) stays 0
     * and any temporary input becomes 1. For example, input flag 2 with no save is sent as 1.
     * mTrigerPictureEditor is cleared even when the launch fails.
     */
    private void trigerPictureEditor(Uri imageUri, boolean isSaved) {
        Intent intent = new Intent();

        intent.setAction(ACTION_LAUNCH_PICTURE_EDITOR);
        intent.setData(imageUri);
        intent.putExtra(EXTRA_TARGET_PANEL, mPictureEditorTargetPanel);
        int modifyStatus = (mImageModifiedStatus == FLAG_IMAGE_NOT_MODIFIED)
                ? FLAG_IMAGE_NOT_MODIFIED
                : FLAG_IMAGE_NEED_DELETE;
        modifyStatus = (isSaved) ? FLAG_IMAGE_NEED_DELETE_AND_SHOW_TOAST : modifyStatus;
        intent.putExtra(EXTRA_IMAGE_MODIFIED_FLAG,
                modifyStatus);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (DEBUG) {
                Log.e(TAG, "Picture editor not found, Exception : " + e);
            }
        }

        mTrigerPictureEditor = false;
    }

    /**
     * Only a temporary input (non-zero flag) gets the dialog. Yes only finishes, since nothing is
     * modified. No deletes the temporary input from the picture editor and then finishes. The
     * third choice finishes only while the disclaimer is pending. Returns true when the dialog was
     * shown, so the caller does not finish immediately.
     */
    private boolean removeTempImageBeforeExit() {
        boolean result = false;
        /* Show save dialog if image modified, but not saved. */
        if (mImageModifiedStatus != FLAG_IMAGE_NOT_MODIFIED) {
            new YesNoCancelDialogBuilder(FilterShowActivity.this,
                    new Runnable() {
                        @Override
                        public void run() {
                            if (DEBUG) {
                                Log.i(TAG, "removeTempImageBeforeExit finish1");
                            }
                            finish();
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {

                            if ((mReceivedImageFromPicture)
                                    && (mImageModifiedStatus != FLAG_IMAGE_NOT_MODIFIED)) {
                                /* delete the modified image from PictureEditor */
                                try {
                                    if (getIntent() != null && getIntent().getData() != null) {
                                        ContentResolver resolver = getContentResolver();
                                        if (resolver != null) {
                                            resolver.delete(getIntent().getData(), null,
                                                    null);
                                        }
                                    }
                                } catch (Throwable t) {
                                    // nothing need to be done
                                }
                            }

                            if (DEBUG) {
                                Log.i(TAG, "removeTempImageBeforeExit finish2");
                            }
                            finish();
                        }
                    },  new Runnable() {

                        @Override
                        public void run() {
                            SharedPreferences sp = getSharedPreferences(
                                    "StylePortrait_sp",
                                    MODE_MULTI_PROCESS);
                            if ((!TCUtils.isPreinstalledApp(FilterShowActivity.this))
                                    && (sp.getBoolean("need_show_terms_for_first_use",
                                            true))) {
                                finish();
                            }
                        }
                    },
                    R.string.save_photo).show();
            result = true;
        }

        return result;
    }

    /**
     * Returns an empty string when the photo info is missing, or when it records neither a style
     * name nor a catch light. Otherwise it serialises the selected preset's name (left unset for
     * "None" or custom), the current catch light if set, and the original name. Gson leaves null
     * fields out, so an unset style name does not appear in the JSON.
     */
    private String getDescription() {
        String result = "";

        PhotoInfo info = mImageLoader.getPhotoInfo();

        if (info == null
                || ((TextUtils.isEmpty(info.getStyleName()))
                        && info.getCatchLight() == NONE_CATCH_LIGHT)) {
            return result;
        }

        SaveStyleJson object = new SaveStyleJson();
        if (mSelStyleView != null) {
            Object tagObj = mSelStyleView.getTag();
            if (tagObj instanceof TagObject) {
                object.styleName = ((TagObject) tagObj).getStyleName();
            }
        }

        if (mCurCatchLightIndex != NONE_CATCH_LIGHT) {
            object.catchLight = mCurCatchLightIndex;
        }

        object.originalName = info.getOriginalName();

        Gson gson = new Gson();
        result = gson.toJson(object, SaveStyleJson.class);

        if (DEBUG) {
            Log.i(TAG, "getDescription " + result);
        }

        return result;
    }

    /**
     * Also watches descendant URIs of the style record provider. Registration errors are
     * swallowed, and in that case onResume never sees a change.
     */
    private void registerObserver() {
        if (DEBUG) {
            Log.i(TAG, "registerObserver");
        }
        try {
            getContentResolver().registerContentObserver(
                    StyleRecord.CONTENT_URI,
                    true,
                    mObserver);
        } catch (Exception e) {
            if (DEBUG) {
                Log.w(TAG, "registerObserver e:" + e.toString());
            }
        }
    }

    private void unregisterObserver() {
        if (DEBUG) {
            Log.i(TAG, "unregisterObserver");
        }
        try {
            getContentResolver().unregisterContentObserver(mObserver);
        } catch (Exception e) {
            if (DEBUG) {
                Log.w(TAG, "unregisterObserver e:" + e.toString());
            }
        }
    }

    /**
     * Ignored while a style reload is running. Pending mini previews only set mPendingSave and
     * show progress; the click is still handled. If "Latest" is already selected, the save dialog
     * opens. Otherwise it becomes selected, its highlights are rebuilt and its style is rendered.
     */
    private View.OnClickListener mCustomStyleBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (DEBUG) {
                Log.i(TAG, "mCustomStyleBtnListener mStartToLoadData:" + mStartToLoadData
                        + ", mMap.size():" + mMap.size());
            }
            if (!mStartToLoadData) {
                if (mMap.size() > 0) {
                    if (!isProcessDialogShowing()) {
                        showProgressBar();
                    }
                    mPendingSave = true;
                }
                if (mSelStyleView != null) {
                    Object object = mSelStyleView.getTag();
                    if (object instanceof CustomStyleObject) {
                        showSaveDialog(((CustomStyleObject)object));
                    } else {
                        updateHighlightComponent(v);
                        updateHighlightsBySelectedStyleView();
                        updateStyleAndRender(((CustomStyleObject) v.getTag()).getStyle(), true);
                    }
                }
            }
        }
    };

    private View.OnClickListener mJumpToColListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (DEBUG) {
                Log.i(TAG, "click to jump to collection manager");
            }

            // Opens the collection manager by explicit package and class name, so it works only
            // when that component is installed.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.velnenor.android.addoncamera.styleportrait",
                    "com.velnenor.styleportrait.collectionmanager.MainActivity");
            startActivity(intent);
        }
    };

    @Override
    protected void doApply() {
        // Apply and cancel both leave the detail editor; only the apply flag differs.
        backToPhotoEditor(true);
    }

    @Override
    protected void doCancel() {
        backToPhotoEditor(false);
    }

    @Override
    protected void doSave() {
        // Reports whether a custom style was used before saving, then saves without a dialog.
        AnalyticsHelper.applyStyleWithCustomize(this, mIsUserCustomized);
        saveImage(false, getDescription());
    }

    private void initEditStyleButton() {
        View editButton = findViewById(R.id.editStyleButton);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*
                 * Save current style which will be etdited for comparing before
                 * clicking Apply button
                 */
                if (mCurrentStyle != null) {
                    mOldStyle = Style.fromJson(mCurrentStyle.toString());
                } else {
                    mOldStyle = null;
                }

                enterIntoStyleEditor();

                // Opens the face panel when a face was found, otherwise the color filter panel. A
                // selected custom item also restores its face level for its face effect.
                setCurrentPanel(mNeedStyle ? mFaceButton : mColorfilterButton);

                if (mSelStyleView != null) {
                    Object object = mSelStyleView.getTag();
                    if (object instanceof CustomStyleObject) {
                        int level = ((CustomStyleObject) object).getFaceLevel();
                        int faceIndex =
                                ((CustomStyleObject) object).getHighLights()[INDEX_FACE_PREVIEW];
                        if (DEBUG) {
                            Log.i(TAG,
                                    "enter the style, the unsavedOne is in select status level:"
                                            + level);
                        }
                        if (level != -1 && faceIndex != -1) {
                            mFaceLevels[faceIndex] = level;
                        }
                    }
                }
            }
        });
    }

    /**
     * Tapping the eye button expands the choice row and hides the button. updateCatchLightControl
     * does the reverse after a choice.
     */
    private void initCatchLightButton() {
        mListCatchLightList = (LinearLayout) findViewById(R.id.listCatchLightStyles);
        mEyeEditButton = (ImageButton) findViewById(R.id.editEyeButton);
        mEyeEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListCatchLightList.setVisibility(View.VISIBLE);
                mEyeEditButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setShowSeekbarControl(int id) {
        // Only the face effect panel and the face button show the level seek bar.
        setShowSeekbarControl(id == R.id.style_face || id == R.id.faceButton);
    }

    /**
     * Records a change only while paused. onResume then reloads the style list once and resets the
     * pause flag.
     */
    private ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (DEBUG) {
                Log.i(TAG, "onChange selfChange:" + selfChange);
            }
            if (mHasPause) {
                mDataHasChange = true;
            }
        }
    };

    /**
     * Without the picture editor package, its button group and the divider are hidden. Otherwise
     * each button is tagged with its panel index, and the shared listener passes it to
     * tryLaunchPictureEditor.
     */
    private void initForLundEditor() {
        View pEBtnsContainer = findViewById(R.id.picture_editor_btn_container);
        View divider = findViewById(R.id.bottom_button_divider);

        if (!Utils.checkPictureEditorPackage(this)) {
            if (pEBtnsContainer != null) {
                pEBtnsContainer.setVisibility(View.GONE);
            }

            if (divider != null) {
                divider.setVisibility(View.GONE);
            }
        } else {
            mPELooksButton = (ImageButton) findViewById(R.id.peLooksButton);
            mPEBorderButton = (ImageButton) findViewById(R.id.peBorderButton);
            mPEEditButton = (ImageButton) findViewById(R.id.peEditButton);
            mPEFilterButton = (ImageButton) findViewById(R.id.peFilterButton);

            mPELooksButton.setTag(Integer.valueOf(LOOKS));
            mPEBorderButton.setTag(Integer.valueOf(BORDERS));
            mPEEditButton.setTag(Integer.valueOf(GEOMETRY));
            mPEFilterButton.setTag(Integer.valueOf(FILTERS));

            mPELooksButton.setOnClickListener(mPEOnClickListener);
            mPEBorderButton.setOnClickListener(mPEOnClickListener);
            mPEEditButton.setOnClickListener(mPEOnClickListener);
            mPEFilterButton.setOnClickListener(mPEOnClickListener);
        }
    }

    /**
     * Two nulls count as equal, and one null counts as different. Otherwise the styles' toString()
     * texts are compared ignoring case.
     */
    private boolean compareStyles(Style style1, Style style2) {
        boolean result = false;

        if (style1 == null && style2 == null) {
            result = true;
        } else if (style1 != null && style2 != null) {
            result = style1.toString().equalsIgnoreCase(style2.toString());
        }

        return result;
    }

    View.OnClickListener mPEOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tryLaunchPictureEditor((Integer) v.getTag());
        }
    };

    /**
     * Leaves the detail editor and compares mOldStyle with mCurrentStyle. On apply with a change,
     * a cleared style highlights "None". A non-empty style gets the chosen face level (last
     * element of getCurrentSelections, skipped when MAX_VALUE) and goes through applyNewStyle with
     * the first three selections. On cancel with a change, the old style is highlighted and
     * rendered again. mOldStyle is always cleared and the style panel reselected.
     */
    private void backToPhotoEditor(boolean apply) {
        /*
         * Back the the menu with style, face, colorfilter.
         */
        if (mStyleButton != null) {
            enterIntoPhotoEditor();

            boolean changed = !compareStyles(mOldStyle, mCurrentStyle);

            if (apply) {
                if (DEBUG) {
                    Log.i(TAG, "click apply, changed: " + changed);
                }
                if (changed) {
                    if (mCurrentStyle == null) {
                        LinearLayout listStyle = (LinearLayout) findViewById(R.id.listStyles);
                        if (listStyle != null) {
                            View selStyleView = listStyle.getChildAt(1);// 'None' entrance
                            updateHighlightComponent(selStyleView);
                        }

                        updateStyleAndRender(null, false);
                    } else {
                        final int[] selections = getCurrentSelections(); // the last one is face level
                        final int faceLevel = selections[selections.length - 1];
                        if (faceLevel != MAX_VALUE) {
                            for (Instruction per : mCurrentStyle.instructions) {
                                if (FaceEffect.class.getSimpleName().equals(per.category)) {
                                    updateFaceLevelParas((FaceEffect) per, faceLevel, false);

                                    break;
                                }
                            }
                        }

                        /* Generate previews and update listview. */
                        applyNewStyle(mCurrentStyle, faceLevel,
                                new int[] {
                                        selections[0], selections[1], selections[2]
                                });
                    }
                }
            } else {
                if (DEBUG) {
                    Log.i(TAG, "click cancel/back, changed: " + changed);
                }
                if (changed) {
                    updateHighlightsBySelectedStyleView();
                    updateStyleAndRender(mOldStyle, true);
                }
            }

            mOldStyle = null;

            mStyleButton.setSelected(true);
            showPanel(mStyleButton);

            resetFaceLevels();
        }
    }

    /**
     * Shows the detail edit bar in place of the effects menu and hides the edit button and
     * catch-light container. It then resets face levels and highlights the parts of the selected
     * style.
     */
    private void enterIntoStyleEditor() {
        if (DEBUG) {
            Log.i(TAG, "enterIntoStyleEditor");
        }
        View listStyleDetailEditBar = findViewById(R.id.style_editor_bar);
        View listEffectsMenuBar = findViewById(R.id.effects_menu_bar);
        if (listStyleDetailEditBar != null && listEffectsMenuBar != null) {
            listStyleDetailEditBar.setVisibility(View.VISIBLE);
            listEffectsMenuBar.setVisibility(View.GONE);
            View editStyle = findViewById(R.id.editStyleButton);
            if (editStyle != null) {
                editStyle.setVisibility(View.GONE);
            }
            switchActionBar(false);

            resetFaceLevels();
            controlCatchLightContainer(false);

            updateHighlightsBySelectedStyleView();
        }
    }

    /**
     * Reverses enterIntoStyleEditor and also hides the face level seek bar.
     */
    private void enterIntoPhotoEditor() {
        if (DEBUG) {
            Log.i(TAG, "enterIntoPhotoEditor");
        }
        View listStyleDetailEditBar = findViewById(R.id.style_editor_bar);
        View listEffectsMenuBar = findViewById(R.id.effects_menu_bar);
        if (listStyleDetailEditBar != null && listEffectsMenuBar != null) {
            View editStyle = findViewById(R.id.editStyleButton);
            if (editStyle != null) {
                editStyle.setVisibility(View.VISIBLE);
            }
            listStyleDetailEditBar.setVisibility(View.GONE);
            listEffectsMenuBar.setVisibility(View.VISIBLE);
            switchActionBar(true);

            setShowSeekbarControl(false);
            controlCatchLightContainer(true);
        }
    }

    /**
     * Choosing the same index does nothing. While mini previews render, the index is stored at
     * once and a JSON copy of the current style goes into mPendingStyle; with no current style, an
     * empty Style is queued only for a real catch light. Otherwise the current style is rendered
     * again with the new index.
     */
    private void setCatchLight(int index) {
        if (mCurCatchLightIndex == index) {
            return;
        }
        if (mMap.size() > 0) {
            if (!isProcessDialogShowing()) {
                showProgressBar();
            }
            mCurCatchLightIndex = index;
            if (mCurrentStyle == null) {
                if (mCurCatchLightIndex != NONE_CATCH_LIGHT) {
                    mPendingStyle = new Style();
                }
            } else {
                mPendingStyle = Style.fromJson(mCurrentStyle.toString());
            }
        } else {
            mCurCatchLightIndex = index;
            if (DEBUG) {
                Log.i(TAG, "setCatchLight prepareEngine mCurCatchLightIndex:" + mCurCatchLightIndex);
            }
            render(mCurrentStyle, false);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean addCustomFace(ImagePreviewItem imagePreviewItem) {
        // Always returns false and ignores the item passed in.
        return false;
    }

    /**
     * Class of style info for saving to photo's description
     */
    public static final class SaveStyleJson {
        /* Record the StyleName when applied. */
        String styleName;
        /* Record the catchLight index, -1 for none. */
        int catchLight = NONE_CATCH_LIGHT;
        String originalName;
    }
}
