/*
 * Runs the screen that creates or edits a saved style made of a face effect, a colour filter and a
 * decoration frame, rendered live and saved with a composited thumbnail. Choosing face, eye or lip
 * in the makeup menu copies the style's face effect into mTempFaceEffect and opens a detail bar.
 * In that bar, list taps and sliders change the copy and push single values straight to
 * mRendererManager. Apply merges the copy into mCurrentStyle and adds a latest entry to the face
 * list, while cancel renders the unchanged style again. Saving compares against the record loaded
 * by id to decide whether to overwrite it or ask for a new name.
 */
package com.velnenor.styleeditor.style;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.velnenor.styleeditor.R;
import com.velnenor.styleeditor.collage.utils.ImageUtils;
import com.velnenor.styleeditor.filtershow.BaseActivity;
import com.velnenor.styleeditor.filtershow.YesNoCancelDialogBuilder;
import com.velnenor.styleeditor.filtershow.imageshow.ImagePreviewItem;
import com.velnenor.styleeditor.filtershow.text.EasyClickDialog;
import com.velnenor.styleeditor.util.StyleUtil;
import com.velnenor.styleportrait.neo.addonapi.addon.ColorFilter;
import com.velnenor.styleportrait.neo.addonapi.addon.DecoFrame;
import com.velnenor.styleportrait.neo.addonapi.addon.FaceEffect;
import com.velnenor.styleportrait.neo.addonapi.addon.FaceEffect.ColorGroup;
import com.velnenor.styleportrait.neo.addonapi.addon.FaceEffect.Eye;
import com.velnenor.styleportrait.neo.addonapi.addon.FaceEffect.Eye.EyeMakeup;
import com.velnenor.styleportrait.neo.addonapi.addon.FaceEffect.Eye.Iris;
import com.velnenor.styleportrait.neo.addonapi.addon.FaceEffect.Face;
import com.velnenor.styleportrait.neo.addonapi.addon.FaceEffect.Face.Blush;
import com.velnenor.styleportrait.neo.addonapi.addon.FaceEffect.Lip;
import com.velnenor.styleportrait.neo.addonapi.addon.Instruction;
import com.velnenor.styleportrait.neo.addonapi.addon.Style;
import com.velnenor.styleportrait.neo.addonapi.addon.style.StyleRecord;
import com.velnenor.styleportrait.neo.engineapi.RendererManagerProxy;
import com.velnenor.styleportrait.neo.engineapi.RendererManagerProxy.FACE_PART;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * The activity is its own OnSeekBarChangeListener, so every slider wired in initSeekbars reports
 * to onProgressChanged and onStopTrackingTouch. Those methods tell the sliders apart by view id
 * and, for the shared level slider, by its tag.
 */
public class StyleCreateActivity extends BaseActivity implements
        OnSeekBarChangeListener {

    private static final String TAG = StyleCreateActivity.class.getSimpleName();

    /**
     * Every log call in this class sits behind this flag, so with it false none of them runs.
     */
    private static final Boolean DEBUG = false;

    /**
     * True while the face, eye or lip detail bar is open. createMakeupDialog snapshots the face
     * effect only while this is false, so reopening the makeup menu mid-edit keeps unapplied
     * changes. backToMain sets it back to false.
     */
    private boolean mIsDetailEdit = false;

    /**
     * These values are stored as the shared level slider's tag. onProgressChanged reads the tag to
     * decide whether the slider drives eye makeup, lip, blush or iris strength, so each value must
     * stay distinct.
     */
    private static final int EYE_MAKEUP_COLOR_INDEX = 0;
    private static final int LIP_COLOR_INDEX = 1;
    private static final int BLUSH_COLOR_INDEX = 2;
    private static final int IRIS_COLOR_INDEX = 3;
    /**
     * Intent extra key; onCreate reads its value as a long and narrows it to int.
     */
    public static final String STYLE_ID = "style_id";
    private int mStyleId = -1; // -1 means new style.
    /**
     * Parsed from the stored record in loadStyleInstruction when its id matches mStyleId.
     * hasModifications compares its JSON string with the current style's.
     */
    private Style mOrigStyle = null;
    /**
     * Title of the record being edited. When it is present and the id is positive, saveStyle
     * overwrites that record instead of asking for a name.
     */
    private String mOrigStyleTitle;
    private boolean mIsEdit;

    /* ******************Add for style bar ******************/
    private View mStyleEditorBar = null;
    private View mFaceBar = null;
    private View mEyeBar = null;
    private View mLipBar = null;

    private View mListFace = null;
    private View mListFilter = null;
    private View mListDeco = null;

    /* ******************Add for Eye bar ******************/
    private View mEyeMakeUpBar = null;
    private View mLargeEyeBar = null;
    private View mEyeIrisBar = null;

    /* ******************Add for Face bar ******************/
    private View mFaceSmoothBar = null;
    private View mFaceSlimBar = null;
    private View mFaceBrightnessBar = null;
    private View mFaceBlushBar = null;
    private View mFaceLipBar = null;

    private View mFaceLipButton = null;
    private View mFaceSmoothButton = null;
    private View mFaceSlimButton = null;
    private View mFaceBrightnessButton = null;
    private View mFaceBlushButton = null;
    private View mEyeMakeUpButton = null;
    private View mEyeEnlargeButton = null;
    private View mEyeIrisButton = null;

    private ImageButton mEyeMakeupColorButton = null;

    /**
     * Working copy of the face effect edited in the detail bars. List taps and sliders write here
     * and to the renderer. Only backToMain(true) folds it into mCurrentStyle, after which it is
     * replaced by an empty effect.
     */
    private FaceEffect mTempFaceEffect = new FaceEffect();

    /**
     * Maps from list key to list button, refilled in initList. Eye makeup and blush buttons are
     * keyed by res, iris and lip buttons by overview, matching the keys the updateSeekBarFor
     * methods use to reselect a button. A duplicate key keeps the last button added.
     */
    private final HashMap<String, View> mStyleEyeMakeupButtons = new HashMap<String, View>();
    private final HashMap<String, View> mStyleBlushButtons = new HashMap<String, View>();
    private final HashMap<String, View> mStyleIrisButtons = new HashMap<String, View>();
    private final HashMap<String, View> mStyleLipButtons = new HashMap<String, View>();

    /**
     * Holds the four bars in the order initPanels adds them. showBar makes the bar with a matching
     * id visible and hides the rest.
     */
    private final Vector<View> mListBar = new Vector<View>();

    /**
     * Popup currently shown, if any. It is cleared on dismiss and after a choice.
     */
    private Dialog mDialog;

    /**
     * Holds the makeup button and the eye makeup colour button, and is passed whole to each
     * EasyClickDialog.
     */
    private View[] mGroupEasyClick = new View[2];

    private SeekBar mSmoothSeekBar;
    private SeekBar mBrightneesSeekBar;
    private SeekBar mSlimFaceSeekBar;
    private SeekBar mLargeEyesSeekBar;
    /**
     * One slider shared by the eye makeup, lip, blush and iris panels. updateLevelSeekBar sets its
     * tag, which decides the property it edits.
     */
    private SeekBar mLevelSeekBar;
    private View mLevelSeekBarContainer;

    /**
     * Button currently highlighted in each list, starting as the none button. The click handlers
     * deselect it before selecting a new one, so each list keeps one selection.
     */
    private View mSelEyeMakeupView = null;
    private View mSelLipView = null;
    private View mSelBlushView = null;
    private View mSelIrisView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, which starts the style loader that checks them.
        mIsEditor = false;
        // If the extras lack the key, getLong returns 0, so mStyleId becomes 0, which
        // hasModifications also treats as a new style. With no extras at all it stays -1.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mStyleId = (int)bundle.getLong(STYLE_ID);
        }
        super.onCreate(savedInstanceState);
        if (DEBUG) {
            Log.i(TAG, "onCreate mStyleId:" + mStyleId);
        }
        // initSeekbars dereferences every slider it finds, so the layout holding them must already
        // be set when it runs.
        initSeekbars();
    }

    @Override
    protected void initCustomActionBar(boolean isOpen) {
        super.initCustomActionBar(isOpen);
        // A closed action bar starts with save disabled; updateCurStyle enables save again once
        // hasModifications holds.
        if (!isOpen) {
            setActionBarSaveButtonEnabled(false);
        }
    }

    @Override
    protected void updateCurStyle(Style curStyle) {
        super.updateCurStyle(curStyle);
        // The save button can still be null when a style update arrives, so its state is set only
        // once the button exists.
        if (mActionBarSaveButton != null) {
            setActionBarSaveButtonEnabled(hasModifications());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the base class pause flag once the screen is back in front.
        mHasPause = false;
    }

    @Override
    protected void initPanels() {
        super.initPanels();
        // init style bar
        mStyleEditorBar = findViewById(R.id.style_editor_bar);
        mEyeBar = findViewById(R.id.style_eye_bar);
        mFaceBar = findViewById(R.id.style_face_bar);
        mLipBar = findViewById(R.id.style_lip_bar);
        // showBar walks the bars in this order and calls getId on each, so all four lookups must
        // find a view.
        mListBar.add(mStyleEditorBar);
        mListBar.add(mEyeBar);
        mListBar.add(mFaceBar);
        mListBar.add(mLipBar);

        // init Eye bar
        mEyeMakeUpBar = findViewById(R.id.style_eye_makeup_bar);
        mLargeEyeBar = findViewById(R.id.style_large_eye_bar);
        mEyeIrisBar = findViewById(R.id.style_iris_list);

        mEyeMakeUpButton = findViewById(R.id.style_eye_makeup_Button);
        mEyeEnlargeButton = findViewById(R.id.style_enlarge_eye_Button);
        mEyeIrisButton = findViewById(R.id.style_iris_Button);

        // The third argument is the panel's position within its bar, counted from one.
        addPanel(mEyeMakeUpButton, mEyeMakeUpBar, 1);
        addPanel(mEyeEnlargeButton, mLargeEyeBar, 2);
        addPanel(mEyeIrisButton, mEyeIrisBar, 3);

        // init face bar
        mFaceSmoothBar = findViewById(R.id.style_smooth_bar);
        mFaceBrightnessBar = findViewById(R.id.style_brightness_bar);
        mFaceSlimBar = findViewById(R.id.style_slim_face_bar);
        mFaceBlushBar = findViewById(R.id.style_blush_list);

        mFaceSmoothButton = findViewById(R.id.style_smoothButton);
        mFaceBrightnessButton = findViewById(R.id.style_brightnessButton);
        mFaceSlimButton = findViewById(R.id.style_slimfaceButton);
        mFaceBlushButton = findViewById(R.id.style_blushButton);

        addPanel(mFaceSmoothButton, mFaceSmoothBar, 1);
        addPanel(mFaceBrightnessButton, mFaceBrightnessBar, 2);
        addPanel(mFaceSlimButton, mFaceSlimBar, 3);
        addPanel(mFaceBlushButton, mFaceBlushBar, 4);

        // init lip bar
        mFaceLipBar = findViewById(R.id.style_lip_list);
        mFaceLipButton = findViewById(R.id.style_lip_color_Button);
        addPanel(mFaceLipButton, mFaceLipBar, 1);

        // The screen opens on the top-level face panel, not on a detail panel.
        setCurrentPanel(mFaceButton);

        // init easyclickbar
        ImageButton makeupStyleButton = (ImageButton)findViewById(R.id.style_makeupStyleButton);
        // Slot 0 of the group shared with EasyClickDialog.
        mGroupEasyClick[0] = makeupStyleButton;
        makeupStyleButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                createMakeupDialog(v);
            }
        });
        if (DEBUG) {
            Log.i(TAG, "initPanels");
        }
        mEyeMakeupColorButton = (ImageButton)findViewById(R.id.eye_makeup_color);
        // The colour button starts as a one-stripe swatch in the disabled colour and cannot be
        // clicked. updateEyeMakeupColorButton enables it once an eye makeup is chosen, and
        // choosing none puts it back in this state.
        int disableColor = getResources().getColor(R.color.eye_makeup_disable_color);
        int[] color = {disableColor};
        Bitmap tempBitmap = createImage(color, false);
        mEyeMakeupColorButton.setImageBitmap(tempBitmap);
        mEyeMakeupColorButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                createEyeMakeupColorDialog(v);
            }
        });
        mEyeMakeupColorButton.setClickable(false);
        mGroupEasyClick[1] = mEyeMakeupColorButton;

    }

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.stylecreate_activity);
    }

    /**
     * True when the current style has content and either it is new (mStyleId of 0 or -1) or its
     * JSON differs from the original's. For example, when editing record 5 and setting every value
     * back, both strings match, so save stays disabled and back just finishes. For a positive id,
     * mOrigStyle must already be set.
     */
    public boolean hasModifications() {
        return !isEmptyStyle(mCurrentStyle)
                && (mStyleId <= 0 || !mCurrentStyle.toString().equals(mOrigStyle.toString()));
    }

    private void createSaveStyleDailog(boolean isCancel) {
        // Only the cancel path shows a prompt. Yes runs saveStyle, no finishes without saving, and
        // the third action is null.
        if (isCancel) {
            new YesNoCancelDialogBuilder(this, new Runnable() {
                @Override
                public void run() {
                    saveStyle();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, null, R.string.save_style_dailog_msg).show();
        }
    }

    private void saveStyle() {
        // An empty style is never saved, so the method then does nothing.
        if (!isEmptyStyle(mCurrentStyle)) {
            boolean needAddWhiteBg = false;
            Bitmap colorBitmap = null;
            Bitmap faceBitmap = null;
            Bitmap decoBitmap = null;
            ArrayList<Bitmap> combineThumbnail = new ArrayList<Bitmap>();
            Instruction[] array = mCurrentStyle.instructions;
            // Each instruction is matched by its category name. If a category appears twice, the
            // later bitmap replaces the earlier one.
            for (Instruction per : array) {
                if (per.category.equals(ColorFilter.class.getSimpleName())) {
                    ColorFilter colorFilter = (ColorFilter)per;
                    String colorFilterString = colorFilter.overview;
                    colorBitmap = getBitmapFromLabel(colorFilterString, false);
                }
                if (per.category.equals(FaceEffect.class.getSimpleName())) {
                    FaceEffect faceEffect = (FaceEffect)per;
                    faceBitmap = generateFacePreview(faceEffect);
                }
                if (per.category.equals(DecoFrame.class.getSimpleName())) {
                    DecoFrame decoFrame = (DecoFrame)per;
                    String decoFrameString = decoFrame.overview;
                    decoBitmap = getBitmapFromLabel(decoFrameString, false);
                }
            }

            // Layers are added as colour filter, then face, then decoration. With no colour filter
            // the white background flag is set instead. With no face effect the plain base face is
            // used, so the thumbnail still shows a face.
            if (colorBitmap != null) {
                combineThumbnail.add(colorBitmap);
            } else {
                needAddWhiteBg = true;
            }
            if (faceBitmap != null) {
                combineThumbnail.add(faceBitmap);
            } else {
                combineThumbnail.add(mBaseFace);
            }
            if (decoBitmap != null) {
                combineThumbnail.add(decoBitmap);
            }
            Bitmap temp = StyleUtil.createThumbnailBitmap(mPreviewWidth, mPreviewHeight,
                    combineThumbnail, needAddWhiteBg);
            // The thumbnail is stored as a public image together with the current time, and its
            // path is saved with the style.
            Uri uri = ImageUtils.savePublicImage(getApplicationContext(), temp,
                    System.currentTimeMillis());
            // An existing record with a known title is overwritten under that title; otherwise the
            // user is asked to name a new style.
            if (mStyleId > 0 && !TextUtils.isEmpty(mOrigStyleTitle)) {
                doSaveStyle(mStyleId, mOrigStyleTitle, mCurrentStyle.toString(), uri.getPath());
            } else {
                showSaveStyleDialog(uri.getPath(), mCurrentStyle.toString());
            }
        }
    }

    /**
     * Builds a face preview by appending layer bitmaps in a fixed order: the effect's own overview
     * image, lip, the base face, blush, eye makeup, then iris, on a white background. Parts that
     * are null are skipped. Each label is turned into a bitmap through getBitmapFromLabel.
     */
    private Bitmap generateFacePreview(FaceEffect faceEffect) {
        String face = faceEffect.overview;
        if (DEBUG) {
            Log.i(TAG, "generateFacePreview face:" + face);
        }
        Bitmap faceBitmap = getBitmapFromLabel(face, false);
        ArrayList<Bitmap> faceEffectBitmap = new ArrayList<Bitmap>();
        faceEffectBitmap.add(faceBitmap);

        if (faceEffect.lip != null) {
            String lip = faceEffect.lip.overview;
            if (DEBUG) {
                Log.i(TAG, "generateFacePreview lip:" + lip);
            }
            Bitmap lipBitmap = getBitmapFromLabel(lip, false);
            faceEffectBitmap.add(lipBitmap);
        }

        // basic face
        faceEffectBitmap.add(mBaseFace);

        if (faceEffect.face != null && faceEffect.face.blush != null) {
            String blush = faceEffect.face.blush.overview;
            if (DEBUG) {
                Log.i(TAG, "generateFacePreview blush:" + blush);
            }
            Bitmap blushBitmap = getBitmapFromLabel(blush, false);
            faceEffectBitmap.add(blushBitmap);
        }

        if (faceEffect.eye != null) {
            if (faceEffect.eye.eyeMakeup != null) {
                String eyeMakeup = faceEffect.eye.eyeMakeup.overview;
                if (DEBUG) {
                    Log.i(TAG, "generateFacePreview eyeMakeup:" + eyeMakeup);
                }
                Bitmap eyeMakeupBitmap = getBitmapFromLabel(eyeMakeup, false);
                faceEffectBitmap.add(eyeMakeupBitmap);
            }
            if (faceEffect.eye.iris != null) {
                String iris = faceEffect.eye.iris.overview;
                if (DEBUG) {
                    Log.i(TAG, "generateFacePreview iris:" + iris);
                }
                Bitmap irisBitmap = getBitmapFromLabel(iris, false);
                faceEffectBitmap.add(irisBitmap);
            }
        }
        return StyleUtil.createThumbnailBitmap(mPreviewWidth, mPreviewHeight,
                faceEffectBitmap, true);

    }

    @Override
    protected void doSaveStyle(int StyleId, String title, String style, String previewPath) {
        super.doSaveStyle(StyleId, title, style, previewPath);
        // mLastStyleSaved is set by the base save. The screen closes only when that save left it
        // true; otherwise the editor stays open.
        if (mLastStyleSaved) {
            finish();
        }
    }

    /**
     * Shows or hides the shared level slider. Unless type is -1, it also retags the slider so
     * later progress changes go to that part. Passing -1 keeps the previous tag, so a hidden
     * slider still holds its last target.
     */
    private void updateLevelSeekBar(int visibility, int type) {
        if (mLevelSeekBar != null) {
            if (DEBUG) {
                Log.i(TAG, "updateLevelSeekBar visible:" + visibility + ", tag:" + type);
            }
            if (mLevelSeekBar.getVisibility() != visibility) {
                mLevelSeekBar.setVisibility(visibility);
            }
            if (type != -1) {
                mLevelSeekBar.setTag(type);
            }
        }
    }

    /**
     * Runs when an eye panel opens. It reads mTempFaceEffect.eye and brings that panel's list
     * highlight and slider in line with it. When mTempFaceEffect is non-null it returns true for
     * each of the three eye panel ids, even if the effect has no eye part, and false for every
     * other id, so setShowSeekbarControl can try the next group.
     */
    private boolean updateSeekBarForEye(int id) {
        boolean result = false;
        if (id == R.id.style_eye_makeup_Button
                || id == R.id.style_enlarge_eye_Button || id == R.id.style_iris_Button) {
            if (mTempFaceEffect != null) {
                FaceEffect.Eye eye = mTempFaceEffect.eye;
                switch (id) {
                    case R.id.style_eye_makeup_Button:
                        if (DEBUG) {
                            Log.i(TAG, "updateSeekBarForEye style_eye_makeup_Button");
                        }
                        // Eye makeup shows its colour button to the slider's right by anchoring
                        // the slider LEFT_OF it. setShowSeekbarControl removes that rule when
                        // another panel opens.
                        if (eye != null && !isNullEyeMakeup(eye.eyeMakeup)) {
                            if (DEBUG) {
                                Log.i(TAG, "updateSeekBarForEye eye != null, mLevelSeekBarContainer != null:"
                                                + (mLevelSeekBarContainer != null));
                            }
                            if (mLevelSeekBarContainer != null) {
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                                        mLevelSeekBar.getLayoutParams();
                                params.addRule(RelativeLayout.LEFT_OF, R.id.eye_makeup_color);
                                mLevelSeekBar.setLayoutParams(params);
                                mEyeMakeupColorButton.setVisibility(View.VISIBLE);
                                mLevelSeekBarContainer.setVisibility(View.VISIBLE);
                            }
                            updateEyeMakeupColorButton(eye.eyeMakeup);
                            int eyeMakeupLevelCoefficient = eye.eyeMakeup
                                    .eyeMakeupLevelCoefficient;
                            String res = eye.eyeMakeup.res;
                            // The button is looked up by res, the key initEyeMakeupList used.
                            View newView = mStyleEyeMakeupButtons.get(res);
                            if (mSelEyeMakeupView != null) {
                               mSelEyeMakeupView.setSelected(false);
                            }
                            newView.setSelected(true);
                            mSelEyeMakeupView = newView;
                            // The tag is set before the value so the progress callback from
                            // updateSeekbar writes to eye makeup and not to the slider's previous
                            // target.
                            updateLevelSeekBar(View.VISIBLE, EYE_MAKEUP_COLOR_INDEX);
                            updateSeekbar(mLevelSeekBar, eyeMakeupLevelCoefficient);

                        } else {
                            if (DEBUG) {
                                Log.i(TAG, "updateSeekBarForEye eye == null, mLevelSeekBarContainer != null:"
                                                + (mLevelSeekBarContainer != null));
                            }
                            if (mLevelSeekBarContainer != null) {
                                mEyeMakeupColorButton.setVisibility(View.GONE);
                                mLevelSeekBarContainer.setVisibility(View.GONE);
                            } else {
                                updateLevelSeekBar(View.GONE, -1);
                            }
                        }
                        result = true;
                        break;
                    case R.id.style_enlarge_eye_Button:
                        if (DEBUG) {
                            Log.i(TAG, "updateSeekBarForEye style_enlarge_eye_Button");
                        }
                        // With no eye part, the large eye slider keeps the value it last had.
                        if (eye != null) {
                            int largeEye = eye.largeEye;
                            updateSeekbar(mLargeEyesSeekBar, largeEye);
                        }
                        result = true;
                        break;
                    case R.id.style_iris_Button:
                        if (DEBUG) {
                            Log.i(TAG, "updateSeekBarForEye style_iris_Button");
                        }
                        if (eye != null && eye.iris != null && eye.iris.overview != null) {
                            if (mLevelSeekBarContainer != null) {
                                mLevelSeekBarContainer.setVisibility(View.VISIBLE);
                            }
                            if (mSelIrisView != null) {
                               mSelIrisView.setSelected(false);
                            }
                            int tmpLevel = eye.iris.level;
                            String name = eye.iris.overview;
                            // Iris buttons are keyed by overview, the key initIrisList used.
                            View newView = mStyleIrisButtons.get(name);
                            newView.setSelected(true);
                            mSelIrisView = newView;
                            updateLevelSeekBar(View.VISIBLE, IRIS_COLOR_INDEX);
                            updateSeekbar(mLevelSeekBar, tmpLevel);
                        } else {
                            if (mLevelSeekBarContainer != null) {
                                mLevelSeekBarContainer.setVisibility(View.GONE);
                            }
                            updateLevelSeekBar(View.GONE, -1);
                        }
                        result = true;
                        break;
                    default:
                        break;
                }
            }
        }
        return result;
    }

    /**
     * Face-panel counterpart of updateSeekBarForEye. The smooth, brightness and slim sliders take
     * the stored level, or 0 when the effect has no face part. Blush reselects its button and
     * shows the level slider. When mTempFaceEffect is non-null it returns true for the four face
     * panel ids only.
     */
    private boolean updateSeekBarForFace(int id) {
        boolean result = false;
        if (id == R.id.style_smoothButton || id == R.id.style_brightnessButton
                || id == R.id.style_slimfaceButton || id == R.id.style_blushButton) {
            if (mTempFaceEffect != null) {
                FaceEffect.Face tmp = mTempFaceEffect.face;
                switch (id) {
                    case R.id.style_smoothButton:
                        if (DEBUG) {
                            Log.i(TAG, "updateSeekBarForFace style_smoothButton");
                        }
                        if (tmp != null) {
                            int smoothnessLevel = tmp.smoothnessLevel;
                            updateSeekbar(mSmoothSeekBar, smoothnessLevel);
                        } else {
                            updateSeekbar(mSmoothSeekBar, 0);
                        }
                        result = true;
                        break;
                    case R.id.style_brightnessButton:
                        if (DEBUG) {
                            Log.i(TAG, "updateSeekBarForFace style_brightnessButton");
                        }
                        if (tmp != null) {
                            int brightLevel = tmp.brightLevel;
                            updateSeekbar(mBrightneesSeekBar, brightLevel);
                        } else {
                            updateSeekbar(mBrightneesSeekBar, 0);
                        }
                        result = true;
                        break;
                    case R.id.style_slimfaceButton:
                        if (DEBUG) {
                            Log.i(TAG, "updateSeekBarForFace style_slimfaceButton");
                        }
                        if (tmp != null) {
                            int size = tmp.size;
                            updateSeekbar(mSlimFaceSeekBar, size);
                        } else {
                            updateSeekbar(mSlimFaceSeekBar, 0);
                        }
                        result = true;
                        break;
                    case R.id.style_blushButton:
                        if (DEBUG) {
                            Log.i(TAG, "updateSeekBarForFace style_blushButton");
                        }
                        // Blush counts as set only with a res and a non-zero level. A blush at
                        // level 0 is shown as none, with the level slider hidden. Its button is
                        // found by res.
                        if (tmp != null && tmp.blush != null && tmp.blush.res != null
                                && tmp.blush.level != 0) {
                            if (mLevelSeekBarContainer != null) {
                                mLevelSeekBarContainer.setVisibility(View.VISIBLE);
                            }
                            if (mSelBlushView != null) {
                               mSelBlushView.setSelected(false);
                            }
                            int tmpLevel = tmp.blush.level;
                            String res = tmp.blush.res;
                            View newView = mStyleBlushButtons.get(res);
                            newView.setSelected(true);
                            mSelBlushView = newView;
                            updateLevelSeekBar(View.VISIBLE, BLUSH_COLOR_INDEX);
                            updateSeekbar(mLevelSeekBar, tmpLevel);
                        } else {
                            if (mLevelSeekBarContainer != null) {
                                mLevelSeekBarContainer.setVisibility(View.GONE);
                            }
                            updateLevelSeekBar(View.GONE, -1);
                        }
                        result = true;
                        break;
                    default:
                        break;
                }
            }
        }
        return result;
    }

    /**
     * Lip-panel counterpart. A lip with an overview reselects its button by that key and shows the
     * level slider tagged for lip; otherwise the slider and its container are hidden. Returns
     * false when the id is not the lip button or mTempFaceEffect is null.
     */
    private boolean updateSeekBarForLip(int id) {
        boolean result = false;
        if (id == R.id.style_lip_color_Button) {
            if (mTempFaceEffect != null) {
                FaceEffect.Lip lip = mTempFaceEffect.lip;
                if (DEBUG) {
                    Log.i(TAG, "updateSeekBarForLip style_lip_color_Button");
                }
                if (lip != null && lip.overview != null) {
                    if (mLevelSeekBarContainer != null) {
                        mLevelSeekBarContainer.setVisibility(View.VISIBLE);
                    }
                    if (mSelLipView != null) {
                        mSelLipView.setSelected(false);
                    }
                    int tmpLevel = lip.level;
                    String name = lip.overview;
                    View newView = mStyleLipButtons.get(name);
                    newView.setSelected(true);
                    mSelLipView = newView;
                    updateLevelSeekBar(View.VISIBLE, LIP_COLOR_INDEX);
                    updateSeekbar(mLevelSeekBar, tmpLevel);
                } else {
                    if (mLevelSeekBarContainer != null) {
                        mLevelSeekBarContainer.setVisibility(View.GONE);
                    }
                    updateLevelSeekBar(View.GONE, -1);
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Runs when a panel opens. The first group of ids, the top-level categories, hides the level
     * slider and returns. The second group, panels with their own sliders, hides the level slider
     * and then falls through to the sync below.
     */
    @Override
    protected void setShowSeekbarControl(int id) {
        switch (id) {
            case R.id.style_face:
            case R.id.style_colorFilter:
            case R.id.style_deco:
            case R.id.style:
            case R.id.faceButton:
            case R.id.colorfilterButton:
            case R.id.decoButton:
                {
                    updateLevelSeekBar(View.GONE, -1);
                    if (mLevelSeekBarContainer != null) {
                        mLevelSeekBarContainer.setVisibility(View.GONE);
                    }
                    return;
                }
            case R.id.style_smoothButton:
            case R.id.style_brightnessButton:
            case R.id.style_slimfaceButton:
            case R.id.style_enlarge_eye_Button:
                {
                    updateLevelSeekBar(View.GONE, -1);
                    if (mLevelSeekBarContainer != null) {
                        mLevelSeekBarContainer.setVisibility(View.GONE);
                    }
                    break;
                }
        }

        // Leaving the eye makeup panel hides its colour button and drops the LEFT_OF rule, so the
        // level slider is laid out without it.
        if (mLevelSeekBarContainer != null && mEyeMakeupColorButton != null) {
            if (id != R.id.style_eye_makeup_Button
                    && mEyeMakeupColorButton.getVisibility() != View.GONE) {
                mEyeMakeupColorButton.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                        mLevelSeekBar.getLayoutParams();
                params.removeRule(RelativeLayout.LEFT_OF);
                mLevelSeekBar.setLayoutParams(params);
            }
        }
        // The || chain stops at the first group that recognises the id, so at most one sync runs.
        // An id none of them knows falls through to the debug log.
        boolean result = updateSeekBarForFace(id);
        result = result || updateSeekBarForEye(id);
        result = result || updateSeekBarForLip(id);
        if (!result) {
            if (DEBUG) {
                Log.i(TAG, "setShowSeekbarControl wrong not face/eye/lip ");
            }
        }
    }

    /**
     * Converts the stored parameter with parameterToUI before setting progress.
     * SeekBar.setProgress notifies onProgressChanged when the value changes, and that handler does
     * not check fromUser. So this sync also writes uiToParameter of the new progress back into
     * mTempFaceEffect and the renderer.
     */
    private void updateSeekbar(SeekBar seekBar, int value) {
        int uiPara = parameterToUI(value);
        if (DEBUG) {
            Log.i(TAG, "updateSeekbar level:" + value + ", progress:" + uiPara);
        }
        seekBar.setProgress(uiPara);
    }

    /**
     * Recolours each non-zero pixel of bmp to rgb's red, green and blue while keeping the pixel's
     * own alpha. A fully zero pixel stays zero. For example, pixel 0x80FFFFFF with rgb 0x00FF0000
     * becomes 0x80FF0000. The source is only read, and a new ARGB_8888 bitmap is returned.
     */
    public static final Bitmap createRGBImage(Bitmap bmp, int rgb) {
        int bitmap_w = bmp.getWidth();
        int bitmap_h = bmp.getHeight();
        int[] arrayColor = new int[bitmap_w * bitmap_h];
        int count = 0;
        // The loop runs rows outer and columns inner, so count follows the row-major order that
        // Bitmap.createBitmap expects for a pixel array.
        for (int i = 0; i < bitmap_h; i++) {
            for (int j = 0; j < bitmap_w; j++) {
                int temp = bmp.getPixel(j, i);
                int alpha = temp & 0xFF000000;
                if (temp != 0) {
                    temp = rgb & 0x00FFFFFF;
                }
                temp |= alpha;
                arrayColor[count] = temp;
                count++;
            }
        }
        bmp = Bitmap.createBitmap(arrayColor, bitmap_w, bitmap_h, Config.ARGB_8888);
        return bmp;
    }

    /**
     * Paints the palette icon in horizontal stripes, one per colour in srcTable, keeping each
     * pixel's alpha as createRGBImage does. Each entry goes through bgrToRgb first. Rows are split
     * evenly: with a 60-row icon and three colours each stripe is 20 rows, so row 45 uses colour
     * 2.
     */
    private Bitmap createImage(int[] srcTable, boolean isSelect) {
        Drawable d = getResources().getDrawable(R.drawable.ic_editor_makeup_platte);

        // bg, bitmap
        BitmapDrawable bd = (BitmapDrawable)d;
        Bitmap bmp = bd.getBitmap();
        int bitmap_w = bmp.getWidth();
        int bitmap_h = bmp.getHeight();

        // length
        int length = srcTable.length;
        // When the last entry, after bgrToRgb and masking to 24 bits, equals 0xFFFF, it is left
        // out of the stripe count, though it stays in the array.
        int endColor = bgrToRgb(srcTable[srcTable.length - 1]) & 0x00FFFFFF;
        if (endColor == 0xFFFF) {
            length = length - 1;
        }
        final int setW = bitmap_h / length;
        int[] arrayColor = new int[bitmap_w * bitmap_h];

        int count = 0;
        for (int i = 0; i < bitmap_h; i++) {
            // The stripe index is row divided by stripe height. For a 61-row icon with three
            // colours, stripes are 20 rows, and row 60 gives 3, which is clamped to 2.
            int index = i / setW;
            if (index >= length) {
                index = length - 1;
            }
            for (int j = 0; j < bitmap_w; j++) {
                int temp = bmp.getPixel(j, i);
                int alpha = temp & 0xFF000000;
                if (temp != 0) {
                    temp = bgrToRgb(srcTable[index]) & 0x00FFFFFF;
                }
                temp |= alpha;
                arrayColor[count] = temp;
                count++;
            }
        }
        bmp = Bitmap.createBitmap(arrayColor, bitmap_w, bitmap_h, Config.ARGB_8888);
        // For the selected colour row, the stripes and then the highlight drawable are drawn onto
        // a new square bitmap as wide as the icon.
        if (isSelect) {
            Bitmap baseBmp = Bitmap
                    .createBitmap(bitmap_w, bitmap_w, Bitmap.Config.ARGB_8888);
            Drawable d1 = getResources().getDrawable(R.drawable.ic_editor_makeup_platte_highlight);
            Canvas cv = new Canvas(baseBmp);
            cv.drawBitmap(bmp, 0, 0, null);
            cv.save(Canvas.ALL_SAVE_FLAG);
            // Restore the layer
            cv.restore();
            d1.setBounds(0, 0, bitmap_w, bitmap_h);
            d1.draw(cv);
            bmp = baseBmp;
        }
        return bmp;
    }

    @Override
    protected void loadStyleInstruction(StyleRecord style) {
        if (mStyleId == style._id) {
            mIsEdit = true;
            mOrigStyleTitle = style.title;
            mOrigStyle = Style.fromJson(style.object);
        }
        super.loadStyleInstruction(style);
    }

    /**
     * Swaps the lowest and third bytes and drops the top byte, so 0x00112233 and 0xFF112233 both
     * become 0x00332211. Applying it twice gives back the low 24 bits.
     */
    public static int bgrToRgb(int in) {
        int red = (in >> 16) & 0xFF;
        int green = (in >> 8) & 0xFF;
        int blue = (in >> 0) & 0xFF;
        return (blue << 16) | (green << 8) | (red << 0);
    }

    /**
     * Draws each non-null bitmap at the origin, in list order, onto a new bitmap of the preview
     * size, so later entries cover earlier ones where they overlap. With isNeedBg the canvas is
     * filled white first. Bitmaps are not scaled, so larger ones are cut off at the right and
     * bottom.
     */
    private Bitmap createThumbnailBitmap(int previewWidth, int previewHeight,
            ArrayList<Bitmap> bitmaps, boolean isNeedBg) {
        Bitmap baseBmp = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(baseBmp);
        if (isNeedBg) {
            cv.drawColor(Color.WHITE);
        }
        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap bmp = bitmaps.get(i);
            if (bmp != null) {
                cv.drawBitmap(bmp, 0, 0, null);
            }
        }
        cv.save(Canvas.ALL_SAVE_FLAG);
        // Restore the layer
        cv.restore();
        return baseBmp;
    }

    @Override
    protected void initList() {
        long time = System.currentTimeMillis();
        if (DEBUG) {
            Log.i(TAG, "initList start time:" + time);
        }
        // Loading can finish after the activity has started closing; then nothing is built.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // mFaceButton is needed below to select the panel, so building stops while it is missing.
        if (mFaceButton == null) {
            return;
        }
        initInstructionList(0);
        initInstructionList(1);
        initInstructionList(2);

        // The lists are rebuilt from scratch, so old keys would point at detached buttons. The
        // maps are therefore cleared before the init methods fill them again.
        mStyleEyeMakeupButtons.clear();
        mStyleBlushButtons.clear();
        mStyleIrisButtons.clear();
        mStyleLipButtons.clear();

        initEyeMakeupList();
        initIrisList();
        initBlushList();
        initLipList();

        // show face panel by default, need update style here
        boolean needRender = false;
        // -1 means no panel was saved in instance state, so the face panel is shown and the style
        // being edited is pre-selected. Otherwise the saved panel, highlights and styles are
        // restored.
        if (mRestoredSelPanelBtnId == -1) {
            mFaceButton.setSelected(true);
            showPanel(mFaceButton);
            needRender = prepareForPreSelStyle(true);
        } else {
            needRender = prepareForRestoredSelStyle();
        }

        mStartToLoadData = false;
        if (DEBUG) {
            Log.i(TAG, "initList cost:" + (System.currentTimeMillis() - time));
        }
        // Both paths report whether they already rendered a style. Only when neither did are the
        // small real-time previews rendered here.
        if (!needRender) {
            renderMiniRealTimePreviews();
        }
        updateLoadingDialog(View.GONE);
        // Releases the orientation lock once the lists are in place.
        if (mOrientationManager != null) {
            mOrientationManager.unlockOrientation();
        }
    }

    /**
     * When editing an existing style whose title is in mStyleTitles, highlights that style's parts
     * using its index array from mStyleDetailIndexs, and renders it if needRender is set. Returns
     * true only when needRender was true and the title was found. With needRender false it always
     * returns false.
     */
    private boolean prepareForPreSelStyle(boolean needRender) {
        boolean result = needRender;
        if (mStyleId >= 0 && mOrigStyle != null && !TextUtils.isEmpty(mOrigStyleTitle)) {
            if (DEBUG) {
                Log.i(TAG, "prepareForPreSelStyle needUpdateStyle:" + needRender);
            }
            int index = mStyleTitles.indexOf(mOrigStyleTitle);
            if (index == -1) {
                result = false;
            } else {
                int[] indexs = mStyleDetailIndexs.get(index);
                updateHighlightComponents(indexs);
                if (needRender) {
                    updateStyleAndRender(mOrigStyle, true);
                }
             }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void updateColorFilterPreviews(ArrayList<Bitmap> previews) {
        super.updateColorFilterPreviews(previews);
        if (previews.size() > 0) {
            if (mRestoredHighlights == null || mRestoredHighlights[INDEX_COLOR_FILTER_PREVIEW] == -1) {
                prepareForPreSelStyle(false);
            } else {
                //refresh thumbnail's highlight
                LinearLayout listColorFilters = (LinearLayout) findViewById(R.id.style_listColorFilters);
                int id = mRestoredHighlights[INDEX_COLOR_FILTER_PREVIEW] + 1;
                if (listColorFilters != null && id < listColorFilters.getChildCount()) {
                    View colorfilterBtn = listColorFilters.getChildAt(id);
                    updateHighlightComponent(colorfilterBtn);
                }
            }
        }
    }

    /**
     * Restores state saved before the activity was recreated. It reopens the saved panel,
     * reapplies the three preview highlights, renders the saved current style, and rebuilds the
     * latest custom face entry. Returns true only when a current style was restored and rendered.
     */
    private boolean prepareForRestoredSelStyle() {
        boolean needRender = false;
        if (DEBUG) {
            Log.i(TAG, "prepareForRestoredSelStyle mRestoredSelPanelBtnId:" + mRestoredSelPanelBtnId);
        }
        if (mRestoredSelPanelBtnId != -1) {
            View selBtn = findViewById(mRestoredSelPanelBtnId);
            if (selBtn != null) {
                showPanel(selBtn);
                selBtn.setSelected(true);
            }
        }
        int restoredColorFilterPos = -1;
        int restoredFaceEffectPos = -1;
        // Only a four-slot array is used. Its three highlight slots are copied into a three-slot
        // array, so each INDEX_ constant used here must be below 3.
        if (mRestoredHighlights != null && mRestoredHighlights.length == 4) {
            restoredColorFilterPos = mRestoredHighlights[INDEX_COLOR_FILTER_PREVIEW];
            restoredFaceEffectPos = mRestoredHighlights[INDEX_FACE_PREVIEW];

            int restoredHighlights[] = new int[3];
            restoredHighlights[INDEX_FACE_PREVIEW] = mRestoredHighlights[INDEX_FACE_PREVIEW];
            restoredHighlights[INDEX_DECO_PREVIEW] = mRestoredHighlights[INDEX_DECO_PREVIEW];
            restoredHighlights[INDEX_COLOR_FILTER_PREVIEW] =
                    mRestoredHighlights[INDEX_COLOR_FILTER_PREVIEW];
            if (DEBUG) {
                Log.i(TAG, "prepareForRestoredSelStyle mRestoredHighlights face:" + restoredHighlights[0] + ", deco:" + restoredHighlights[2] + ", color:" + restoredHighlights[1]);
            }
            updateHighlightComponents(restoredHighlights);
        }

        if (!TextUtils.isEmpty(mRestoredCurStyle)) {
            Style style = Style.fromJson(mRestoredCurStyle);
            updateStyleAndRender(style, false);
            needRender = true;
        }

        if (!TextUtils.isEmpty(mRestoredTempEffect)) {
            FaceEffect effect = FaceEffect.fromJson(mRestoredTempEffect);
            // The custom face entry is highlighted only when the saved face position equals
            // MAX_VALUE.
            boolean needHighlight = restoredFaceEffectPos == MAX_VALUE ? true : false;
            updateNewFace(effect, needHighlight);
        }

        // The colour filter position is kept past clearRestoreData in a new four-slot array,
        // because updateColorFilterPreviews can run later and reads it to highlight the colour
        // filter list again.
        clearRestoreData();
        if (restoredColorFilterPos != -1) {
            mRestoredHighlights = new int[4];
            mRestoredHighlights[INDEX_COLOR_FILTER_PREVIEW] = restoredColorFilterPos;
        }
        return needRender;
    }

    /**
     * Two tags match when both are null, or when both are set and their toString values are equal
     * ignoring case. One null and one set never match.
     */
    private boolean hasTheSameTag(Object tag1, Object tag2) {
        boolean result = false;
        if (tag1 == null && tag2 == null) {
            result = true;
        } else if (tag1 == null) {
            result = false;
        } else if (tag2 == null) {
            result = false;
        } else {
            String str1 = tag1.toString();
            String str2 = tag2.toString();
            result = str1.equalsIgnoreCase(str2);
        }
        if (DEBUG) {
            Log.i(TAG, "hasTheSameTag " + result);
        }
        return result;
    }

    @Override
    protected void showComponent(View view) {
        super.showComponent(view);
        int id = view.getId();
        switch (id) {
            case R.id.style_face:
            case R.id.style_colorFilter:
            case R.id.style_deco:
            case R.id.style:
                break;
            default:
                boolean needUpdate = false;
                switch (view.getId()) {
                    case R.id.style_blush:
                        if (DEBUG) {
                            Log.i(TAG, "showComponent click blush");
                        }
                        if (mSelBlushView != null) {
                            boolean equals = hasTheSameTag(mSelBlushView.getTag(),
                                    view.getTag());
                            if (equals) {
                                // This break leaves only the inner switch. needUpdate stays false,
                                // so a repeated blush click renders nothing.
                                break;
                            } else {
                               mSelBlushView.setSelected(false);
                            }
                        }
                        mSelBlushView = view;
                        mSelBlushView.setSelected(true);
                        updateBlushStyle(view);
                        needUpdate = true;
                        break;
                    case R.id.style_lip:
                        if (DEBUG) {
                            Log.i(TAG, "showComponent click lip");
                        }
                        if (mSelLipView != null) {
                            boolean equals = hasTheSameTag(mSelLipView.getTag(),
                                    view.getTag());
                            if (equals) {
                                return;
                            } else {
                                mSelLipView.setSelected(false);
                            }
                        }
                        mSelLipView = view;
                        mSelLipView.setSelected(true);
                        // Lip and iris send their values to mRendererManager inside their update
                        // methods and then post mUpdateStyle, instead of the full style render
                        // used for blush and eye makeup.
                        updateLipStyle(view);
                        mHandler.post(mUpdateStyle);
                        break;
                    case R.id.style_iris:
                        if (DEBUG) {
                            Log.i(TAG, "showComponent click iris");
                        }
                        if (mSelIrisView != null) {
                            boolean equals = hasTheSameTag(mSelIrisView.getTag(),
                                    view.getTag());
                            if (equals) {
                                return;
                            } else {
                               mSelIrisView.setSelected(false);
                            }
                        }
                        mSelIrisView = view;
                        mSelIrisView.setSelected(true);
                        updateIrisStyle(view);
                        mHandler.post(mUpdateStyle);
                        break;
                    case R.id.style_eye_makeup:
                        if (DEBUG) {
                            Log.i(TAG, "showComponent click eye_makeup");
                        }
                        if (mSelEyeMakeupView != null) {
                            boolean equals = hasTheSameTag(mSelEyeMakeupView.getTag(),
                                    view.getTag());
                            if (equals) {
                                break;
                            } else {
                               mSelEyeMakeupView.setSelected(false);
                            }
                        }
                        mSelEyeMakeupView = view;
                        mSelEyeMakeupView.setSelected(true);
                        updateEyeMakeupStyle(view);
                        needUpdate = true;
                        break;
                    default:
                        break;
                }
                // Blush and eye makeup render a new style built from a JSON copy of
                // mTempFaceEffect, so the rendered style shares no objects with the working copy
                // that sliders keep changing.
                if (needUpdate) {
                    Style updateNewStyle = updateStyleDetailList(
                            FaceEffect.fromJson(mTempFaceEffect.toString()), true, "",
                            mCurrentStyle);
                    render(updateNewStyle, true);
                }
                break;
        }

    }

    /**
     * Clears or sets the blush of mTempFaceEffect from the clicked view's tag. A JSON copy of the
     * tag's Blush is stored, so later level changes from the slider leave the list button's tag as
     * it was.
     */
    private void updateBlushStyle(View view) {
        FaceEffect.Face.Blush blush = (FaceEffect.Face.Blush) view.getTag();
        if (blush == null || TextUtils.isEmpty(blush.overview)) {
            if (DEBUG) {
                Log.i(TAG, "updateBlushStyle none");
            }
            if (mLevelSeekBarContainer != null) {
                mLevelSeekBarContainer.setVisibility(View.GONE);
            }
            updateLevelSeekBar(View.GONE, -1);
            // Clearing drops only the blush; the face part and its other levels stay.
            if (mTempFaceEffect.face != null) {
                if (mTempFaceEffect.face.blush != null) {
                    mTempFaceEffect.face.blush = null;
                }
            }
        } else {
            if (DEBUG) {
                Log.i(TAG, "updateBlushStyle " + blush.overview);
            }
            if (mLevelSeekBarContainer != null) {
                mLevelSeekBarContainer.setVisibility(View.VISIBLE);
            }
            if (mTempFaceEffect.face == null) {
                mTempFaceEffect.face = new FaceEffect.Face();
            }
            mTempFaceEffect.face.blush = Blush.fromJson(blush.toString());
            // The tag is set before the value, so the progress callback from updateSeekbar lands
            // on the new blush copy.
            updateLevelSeekBar(View.VISIBLE, BLUSH_COLOR_INDEX);
            updateSeekbar(mLevelSeekBar, blush.level);
        }
    }

    /**
     * Applies the clicked lip item. Choosing none hides the level slider, sends a new Lip's
     * default colour and level to the renderer, and removes the lip from mTempFaceEffect. Choosing
     * a colour sends it to the renderer, then copies overview, colour and level field by field
     * into the effect's lip.
     */
    private void updateLipStyle(View view) {
        FaceEffect.Lip lip = (FaceEffect.Lip) view.getTag();
        if (lip == null || TextUtils.isEmpty(lip.overview)) {
            if (DEBUG) {
                Log.i(TAG, "updateLipStyle none");
            }
            if (mLevelSeekBarContainer != null) {
                mLevelSeekBarContainer.setVisibility(View.GONE);
            }
            updateLevelSeekBar(View.GONE, -1);
            Lip emptyLip = new Lip();
            mRendererManager.setFaceParameter(FACE_PART.LIP_STICK_COLOR.toInt(), emptyLip.color);
            mRendererManager.setFaceParameter(FACE_PART.LIP_STICK_LEVEL.toInt(), emptyLip.level);
            if (mTempFaceEffect.lip != null) {
                mTempFaceEffect.lip = null;
            }

        } else {
            if (DEBUG) {
                Log.i(TAG, "updateLipStyle " + lip.toString());
            }
            if (mLevelSeekBarContainer != null) {
                mLevelSeekBarContainer.setVisibility(View.VISIBLE);
            }
            updateLevelSeekBar(View.VISIBLE, LIP_COLOR_INDEX);
            // updateSeekbar runs before the effect's lip is filled. Its callback may create a Lip
            // and set its level, and the three assignments below then overwrite it with the
            // clicked item's values.
            updateSeekbar(mLevelSeekBar, lip.level);
            mRendererManager.setFaceParameter(FACE_PART.LIP_STICK_COLOR.toInt(), lip.color);
            mRendererManager.setFaceParameter(FACE_PART.LIP_STICK_LEVEL.toInt(), lip.level);

            if (mTempFaceEffect.lip == null) {
                mTempFaceEffect.lip = new FaceEffect.Lip();
            }
            mTempFaceEffect.lip.overview = lip.overview;
            mTempFaceEffect.lip.color = lip.color;
            mTempFaceEffect.lip.level = lip.level;
            if (DEBUG) {
                Log.i(TAG, "updateLipStyle end mTempFaceEffect.lip" + mTempFaceEffect.lip.toString());
            }
        }
    }

    /**
     * Iris counterpart of updateLipStyle. Choosing none resets the renderer's eye colour to a new
     * Iris's defaults and removes the iris. Choosing an iris builds any missing eye and iris,
     * syncs the slider, stores a JSON copy of the tag, then sends colour and level.
     */
    private void updateIrisStyle(View view) {
        Iris iris = (Iris) view.getTag();
        if (iris == null || TextUtils.isEmpty(iris.overview)) {
            if (DEBUG) {
                Log.i(TAG, "updateIrisStyle none");
            }
            if (mLevelSeekBarContainer != null) {
                mLevelSeekBarContainer.setVisibility(View.GONE);
            }
            updateLevelSeekBar(View.GONE, -1);
            Iris emptyIris = new Iris();
            mRendererManager.setFaceParameter(FACE_PART.EYE_COLOR_COLOR.toInt(), emptyIris.color);
            mRendererManager.setFaceParameter(FACE_PART.EYE_COLOR_LEVEL.toInt(), emptyIris.level);
            if (mTempFaceEffect.eye != null && mTempFaceEffect.eye.iris != null) {
                mTempFaceEffect.eye.iris = null;
            }

        } else {
            if (DEBUG) {
                Log.i(TAG, "updateIrisStyle " + iris.toString());
            }
            if (mTempFaceEffect == null) {
                mTempFaceEffect = new FaceEffect();
            }
            if (mTempFaceEffect.eye == null) {
                mTempFaceEffect.eye = new Eye();
            }
            if (mTempFaceEffect.eye.iris == null) {
                mTempFaceEffect.eye.iris = new Iris();
            }
            if (mLevelSeekBarContainer != null) {
                mLevelSeekBarContainer.setVisibility(View.VISIBLE);
            }
            updateLevelSeekBar(View.VISIBLE, IRIS_COLOR_INDEX);
            updateSeekbar(mLevelSeekBar, iris.level);
            // The copy is taken after updateSeekbar, so the stored level is the item's own level
            // and replaces whatever the progress callback wrote.
            mTempFaceEffect.eye.iris = Iris.fromJson(iris.toString());
            if (DEBUG) {
                Log.i(TAG, "updateIrisStyle end mTempFaceEffect.eye.iris" + mTempFaceEffect.eye.iris.toString());
            }
            mRendererManager.setFaceParameter(FACE_PART.EYE_COLOR_COLOR.toInt(), iris.color);
            mRendererManager.setFaceParameter(FACE_PART.EYE_COLOR_LEVEL.toInt(), iris.level);
        }
    }

    /**
     * Applies the clicked eye makeup item. Choosing none hides the slider and colour button,
     * repaints the button in the disabled colour, makes it unclickable, and removes the eye
     * makeup. Choosing an item stores a JSON copy, puts the colour button beside the slider, shows
     * its current colours and syncs the level.
     */
    private void updateEyeMakeupStyle(View view) {
        EyeMakeup eyeMakeup = (EyeMakeup) view.getTag();
        if (eyeMakeup == null || TextUtils.isEmpty(eyeMakeup.overview)) {
            if (mLevelSeekBarContainer != null) {
                mEyeMakeupColorButton.setVisibility(View.GONE);
                mLevelSeekBarContainer.setVisibility(View.GONE);
            }
            updateLevelSeekBar(View.GONE, -1);
            int disableColor = getResources().getColor(R.color.eye_makeup_disable_color);
            int[] color = {disableColor};
            Bitmap tempBitmap = createImage(color, false);
            mEyeMakeupColorButton.setImageBitmap(tempBitmap);
            mEyeMakeupColorButton.setClickable(false);
            if (DEBUG) {
                Log.i(TAG, "updateEyeMakeupStyle select 'none'");
            }
            if (mTempFaceEffect.eye != null && mTempFaceEffect.eye.eyeMakeup != null) {
                mTempFaceEffect.eye.eyeMakeup = null;
            }

        } else {
            if (DEBUG) {
                Log.i(TAG, "updateEyeMakeupStyle eyeMakeup" + eyeMakeup.toString());
            }
            if (mTempFaceEffect.eye == null) {
                mTempFaceEffect.eye = new FaceEffect.Eye();
            }
            mTempFaceEffect.eye.eyeMakeup = EyeMakeup.fromJson(eyeMakeup.toString());
            if (mLevelSeekBarContainer != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                        mLevelSeekBar.getLayoutParams();
                params.addRule(RelativeLayout.LEFT_OF, R.id.eye_makeup_color);
                mLevelSeekBar.setLayoutParams(params);
                mEyeMakeupColorButton.setVisibility(View.VISIBLE);
                mLevelSeekBarContainer.setVisibility(View.VISIBLE);
            }
            if (DEBUG) {
                Log.i(TAG, "updateEyeMakeupStyle eyeMakeup.shadowColorGroup length:" + eyeMakeup.shadowColorGroup.colors.length);
            }
            updateEyeMakeupColorButton(eyeMakeup);
            updateLevelSeekBar(View.VISIBLE, EYE_MAKEUP_COLOR_INDEX);
            updateSeekbar(mLevelSeekBar, eyeMakeup.eyeMakeupLevelCoefficient);
            if (DEBUG) {
                Log.i(TAG, "updateEyeMakeupStyle end mTempFaceEffect.eye.eyeMakeup" + mTempFaceEffect.eye.eyeMakeup.toString());
                Log.i(TAG, "updateEyeMakeupStyle make seekbar visible");
            }
        }
    }

    /**
     * Shows the colour row picked by eyeMakeup.index from the shadow colour group, so index must
     * be a valid row of colors. The whole group is stored as the button's tag, which
     * createEyeMakeupColorDialog reads to list every row.
     */
    private void updateEyeMakeupColorButton(EyeMakeup eyeMakeup) {
        if (DEBUG) {
            Log.i(TAG, "updateEyeMakeupColorButton");
        }
        mEyeMakeupColorButton.setClickable(true);
        int[] color = eyeMakeup.shadowColorGroup.colors[eyeMakeup.index];
        Bitmap tempBitmap = createImage(color, false);
        mEyeMakeupColorButton.setImageBitmap(tempBitmap);
        mEyeMakeupColorButton.setTag(eyeMakeup.shadowColorGroup);
    }

    /**
     * Opens a popup by the colour button with one swatch per row of the group in its tag, the
     * current index highlighted. Tapping a swatch sets the eye makeup index, refreshes the button,
     * renders, and closes the popup. If the eye makeup has been removed, the tap does nothing.
     */
    private void createEyeMakeupColorDialog(View anchor) {
        if (DEBUG) {
            Log.i(TAG, "createEyeMakeupColorDialog");
        }
        ColorGroup colorGroup = (ColorGroup) anchor.getTag();
        LinearLayout contentView = (LinearLayout) View
                .inflate(this, R.layout.style_eyemakeup_color_list, null);
        OnClickListener clickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A swatch's tag is its row index, set in the loop below.
                int index = (Integer) v.getTag();
                if (mTempFaceEffect != null && mTempFaceEffect.eye != null
                        && mTempFaceEffect.eye.eyeMakeup != null) {
                    if (DEBUG) {
                        Log.i(TAG, "click eye makeup index:" + index);
                    }
                    mTempFaceEffect.eye.eyeMakeup.index = index;
                    updateEyeMakeupColorButton(mTempFaceEffect.eye.eyeMakeup);
                    Style updateNewStyle = updateStyleDetailList(FaceEffect.fromJson(mTempFaceEffect.toString()), true, "", mCurrentStyle);
                    render(updateNewStyle, true);
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                } else {
                    if (DEBUG) {
                        Log.i(TAG, "click eye makeup mTempFaceEffect.eye.eyeMakeup is null");
                    }
                }
            }
        };
        final int width = getResources().getDimensionPixelSize(R.dimen.thumbnail_size);
        final int height = getResources().getDimensionPixelSize(R.dimen.thumbnail_size);
        LayoutParams lpImage = new LayoutParams(width, height);
        lpImage.setMargins(0, 0, 0, 0);
        final int length = colorGroup.colors.length;
        if (DEBUG) {
            Log.i(TAG, "createEyeMakeupColorDialog length:" + length);
        }
        for (int i = 0; i < length; i++) {
            ImageButton fView = new ImageButton(this);
            Bitmap bitmap = null;
            fView.setBackgroundResource(R.drawable.ic_editor_makeup_platte_bg);
            int[] color = colorGroup.colors[i];
            boolean isSelect = false;
            // This reads mTempFaceEffect.eye.eyeMakeup directly, so an eye makeup must be set
            // before the popup opens.
            if (i == mTempFaceEffect.eye.eyeMakeup.index) {
                isSelect = true;
            }
            bitmap = createImage(color, isSelect);
            fView.setImageBitmap(bitmap);
            fView.setLayoutParams(lpImage);
            fView.setTag(i);
            fView.setOnClickListener(clickListener);
            contentView.addView(fView);
        }
        final Dialog pw = new EasyClickDialog(this, anchor, mGroupEasyClick, anchor);
        pw.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mDialog = null;
            }
        });
        mDialog = pw;
        pw.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pw.setContentView(contentView);
        int offset = getResources().getDimensionPixelSize(R.dimen.style_eye_makeup_color_list_offset);
        // The vertical offset grows with the list: offset 10, swatch height 48, three rows and a
        // 48-pixel anchor give 10 + 144 - 48 = 106.
        int offsetY = offset + height * length - anchor.getHeight();
        Point pt = calDialogPos(this, contentView, anchor, anchor, offsetY, false);
        WindowManager.LayoutParams lp = pw.getWindow().getAttributes();
        lp.x = pt.x;
        lp.y = pt.y;
        lp.dimAmount = 0;
        // The popup is placed from the top-left with no dimming and a transparent window, so only
        // the swatches show next to the anchor.
        lp.gravity = (Gravity.TOP | Gravity.LEFT);
        pw.getWindow().setAttributes(lp);
        pw.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        pw.show();
    }

    private void updateStyleDetailList(Instruction addInstruction, String category) {
    }

    /**
     * Rebuilds the blush list: a none button first, selected by default, then one button per
     * mBlushList entry with the image at the same index in mBlushPreview. Each button's tag is its
     * Blush, and each is registered with the blush panel. The two lists must match in order and
     * length.
     */
    private void initBlushList() {
        LinearLayout listBlush = (LinearLayout) findViewById(R.id.style_list_blush);
        if (listBlush != null) {
            listBlush.removeAllViews();
            // add none option
            // initial selection option is always "-" (style item is null)
            ImagePreviewItem nullButton = (ImagePreviewItem) getLayoutInflater().inflate(
                    R.layout.style_preview_item, listBlush, false);
            new Blush();
            nullButton.setImageResource(R.drawable.ic_styleeditor_none);
            nullButton.setId(R.id.style_blush);
            // In this method only the none button gets the activity as its click listener.
            nullButton.setOnClickListener(this);
            nullButton.setSelected(true);
            mSelBlushView = nullButton;
            listBlush.addView(nullButton);
            addComponent(mFaceBlushButton, nullButton);
            for (int i = 0; i < mBlushList.size(); i++) {
                ImagePreviewItem fView = (ImagePreviewItem) getLayoutInflater().inflate(
                        R.layout.style_preview_item, listBlush, false);
                fView.setId(R.id.style_blush);
                fView.setImageBitmap(mBlushPreview.get(i));
                fView.setTag(mBlushList.get(i));
                listBlush.addView(fView);
                mStyleBlushButtons.put(mBlushList.get(i).res, fView);

                addComponent(mFaceBlushButton, fView);
            }
        }
    }

    /**
     * Rebuilds the lip list. Each swatch is the lip preview drawable recoloured with the entry's
     * colour after bgrToRgb and flattened onto a white background. The tag is the Lip, and the
     * button is keyed by overview.
     */
    private void initLipList() {
        LinearLayout listLip = (LinearLayout) findViewById(R.id.style_list_lip);
        if (listLip != null) {
            listLip.removeAllViews();
            // add none option
            // initial selection option is always "-" (style item is null)
            ImagePreviewItem nullButton = (ImagePreviewItem) getLayoutInflater().inflate(
                    R.layout.style_preview_item, listLip, false);
            Bitmap baseBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_styleeditor_lip_preview);
            nullButton.setImageResource(R.drawable.ic_styleeditor_none);
            nullButton.setId(R.id.style_lip);
            nullButton.setSelected(true);
            mSelLipView = nullButton;
            listLip.addView(nullButton);
            addComponent(mFaceLipButton, nullButton);
            for (int i = 0; i < mLipList.size(); i++) {
                ImagePreviewItem fView = (ImagePreviewItem) getLayoutInflater().inflate(
                        R.layout.style_preview_item, listLip, false);
                fView.setId(R.id.style_lip);
                // create base bitmap
                Bitmap bitmap = createRGBImage(baseBitmap, bgrToRgb(mLipList.get(i).color));
                ArrayList<Bitmap> thumbnail = new ArrayList<Bitmap>();
                thumbnail.add(bitmap);
                Bitmap summaryBitmap = StyleUtil.createThumbnailBitmap(bitmap.getWidth(),
                        bitmap.getHeight(), thumbnail, true);
                fView.setImageBitmap(summaryBitmap);
                fView.setTag(mLipList.get(i));
                listLip.addView(fView);
                mStyleLipButtons.put(mLipList.get(i).overview, fView);

                addComponent(mFaceLipButton, fView);
            }
        }
    }

    /**
     * Rebuilds the iris list the same way as the lip list: none button first, then a swatch from
     * the iris preview drawable recoloured with each entry's colour, tagged with the Iris and
     * keyed by overview.
     */
    private void initIrisList() {
        LinearLayout listIris = (LinearLayout) findViewById(R.id.style_list_iris);
        if (listIris != null) {
            listIris.removeAllViews();
            // add none option
            // initial selection option is always "-" (style item is null)
            ImagePreviewItem nullButton = (ImagePreviewItem) getLayoutInflater().inflate(
                    R.layout.style_preview_item, listIris, false);
            nullButton.setImageResource(R.drawable.ic_styleeditor_none);
            Bitmap baseBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_styleeditor_iris_preview);
            nullButton.setId(R.id.style_iris);
            nullButton.setSelected(true);
            mSelIrisView = nullButton;
            listIris.addView(nullButton);
            addComponent(mEyeIrisButton, nullButton);

            for (int i = 0; i < mIrisList.size(); i++) {
                ImagePreviewItem fView = (ImagePreviewItem) getLayoutInflater().inflate(
                        R.layout.style_preview_item, listIris, false);
                fView.setId(R.id.style_iris);
                Bitmap bitmap = createRGBImage(baseBitmap, bgrToRgb(mIrisList.get(i).color));
                ArrayList<Bitmap> thumbnail = new ArrayList<Bitmap>();
                thumbnail.add(bitmap);
                Bitmap summaryBitmap = StyleUtil.createThumbnailBitmap(bitmap.getWidth(),
                        bitmap.getHeight(), thumbnail, true);
                fView.setImageBitmap(summaryBitmap);
                fView.setTag(mIrisList.get(i));
                listIris.addView(fView);
                mStyleIrisButtons.put(mIrisList.get(i).overview, fView);

                addComponent(mEyeIrisButton, fView);
            }
        }
    }

    /**
     * Rebuilds the eye makeup list: none button first, then one button per entry with the image at
     * the same index in mEyeMakeUpPreview, tagged with the EyeMakeup and keyed by res.
     */
    private void initEyeMakeupList() {
        LinearLayout listEyeMakeup = (LinearLayout) findViewById(R.id.list_eye_makeup);
        if (listEyeMakeup != null) {
            listEyeMakeup.removeAllViews();
            // add none option
            // initial selection option is always "-" (style item is null)
            ImagePreviewItem nullButton = (ImagePreviewItem) getLayoutInflater().inflate(
                    R.layout.style_preview_item, listEyeMakeup, false);
            nullButton.setImageResource(R.drawable.ic_styleeditor_none);
            nullButton.setId(R.id.style_eye_makeup);
            nullButton.setSelected(true);
            mSelEyeMakeupView = nullButton;
            listEyeMakeup.addView(nullButton);
            addComponent(mEyeMakeUpButton, nullButton);

            for (int i = 0; i < mEyeMakeupList.size(); i++) {
                ImagePreviewItem fView = (ImagePreviewItem) getLayoutInflater().inflate(
                        R.layout.style_preview_item, listEyeMakeup, false);
                fView.setId(R.id.style_eye_makeup);
                fView.setImageBitmap(mEyeMakeUpPreview.get(i));
                fView.setTag(mEyeMakeupList.get(i));

                listEyeMakeup.addView(fView);
                mStyleEyeMakeupButtons.put(mEyeMakeupList.get(i).res, fView);
                addComponent(mEyeMakeUpButton, fView);
            }
        }
    }

    private void updateFaceList() {

    }

    /**
     * Joins the overview labels of the set parts into a list with a trailing comma, in this order:
     * face, lip, the fixed base_face, eye makeup, iris, blush. An effect with only lip "l" and
     * iris "i" gives "l,base_face,i,". It also appends the face part, if any, to mFaceList.
     */
    private String getPathFromFaceEffect(FaceEffect facel) {
        StringBuffer value = new StringBuffer();
        if (!TextUtils.isEmpty(facel.overview)) {
            value.append(facel.overview).append(",");
        }
        if (facel.lip != null && facel.lip.overview != null) {
            Lip lip = facel.lip;
            value.append(lip.overview).append(",");
        }

        value.append("base_face").append(",");

        if (facel.eye != null) {
            Eye eye = facel.eye;
            EyeMakeup eyeMakeup = eye.eyeMakeup;
            if (!isNullEyeMakeup(eyeMakeup)) {
                value.append(eyeMakeup.overview).append(",");
            }

            Iris iris = eye.iris;
            if (iris != null && iris.overview != null) {
                value.append(iris.overview).append(",");
            }
        }

        if (facel.face != null) {
            Face face = facel.face;
            mFaceList.add(face);

            Blush blush = face.blush;
            // Blush is listed only with a res and a non-zero level, the same test
            // updateSeekBarForFace uses.
            if (blush != null && blush.res != null && blush.level != 0) {
                value.append(blush.overview).append(",");
            }
        }
        return value.toString();
    }

    /**
     * Builds the same label list as getPathFromFaceEffect, in the same order, and also appends the
     * face part, if any, to mFaceList.
     */
    private String getPreviewFromFaceEffect(FaceEffect facel) {
        StringBuffer value = new StringBuffer();
        if (!TextUtils.isEmpty(facel.overview)) {
            value.append(facel.overview).append(",");
        }
        if (facel.lip != null && facel.lip.overview != null) {
            Lip lip = facel.lip;
            value.append(lip.overview).append(",");
        }

        value.append("base_face").append(",");

        if (facel.eye != null) {
            Eye eye = facel.eye;
            EyeMakeup eyeMakeup = eye.eyeMakeup;
            if (!isNullEyeMakeup(eyeMakeup)) {
                value.append(eyeMakeup.overview).append(",");
            }

            Iris iris = eye.iris;
            if (iris != null && iris.overview != null) {
                value.append(iris.overview).append(",");
            }
        }

        if (facel.face != null) {
            Face face = facel.face;
            mFaceList.add(face);

            Blush blush = face.blush;
            if (blush != null && blush.res != null && blush.level != 0) {
                value.append(blush.overview).append(",");
            }
        }
        return value.toString();
    }

    /**
     * Returns the first instruction whose category is FaceEffect's simple name, or null for a null
     * style or one without a face effect. The object returned belongs to the style, and
     * createMakeupDialog copies it through JSON before editing.
     */
    private FaceEffect getFaceEffectInStyle(Style style) {
        FaceEffect faceEffect = null;
        if (style != null) {
            Instruction[] array = style.instructions;
            for (Instruction per : array) {
                if (FaceEffect.class.getSimpleName().equals(per.category)) {
                    faceEffect = (FaceEffect) per;
                    break;
                }
            }
        }
        return faceEffect;
    }

    /**
     * Opens the face, eye and lip menu under the makeup button. On the first choice it snapshots
     * the style's face effect into mTempFaceEffect, or starts an empty one and prepares the
     * renderer at the original image size, and it locks orientation. It then opens the chosen bar,
     * switches the action bar and closes the menu.
     */
    private void createMakeupDialog(View anchor) {
        ViewGroup contentView = (ViewGroup) View.inflate(this,
                R.layout.style_makeup_list, null);
        final TextView face = (TextView) contentView.findViewById(R.id.style_makeup_face);
        final TextView eye = (TextView) contentView.findViewById(R.id.style_makeup_eye);
        final TextView lip = (TextView) contentView.findViewById(R.id.style_makeup_lip);
        face.setBackground(null);
        eye.setBackground(null);
        lip.setBackground(null);
        OnClickListener clickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (DEBUG) {
                    Log.i(TAG, "createMakeupDialog onClick mIsDetailEdit:" + mIsDetailEdit);
                }
                // Skipped while already editing, so switching between face, eye and lip keeps the
                // unapplied changes in mTempFaceEffect.
                if (!mIsDetailEdit) {
                    FaceEffect faceEffect = getFaceEffectInStyle(mCurrentStyle);
                    if (faceEffect == null) {
                        mTempFaceEffect = new FaceEffect();
                        if (DEBUG) {
                            Log.i(TAG, "createMakeupDialog onClick mTempFaceEffect is empty");
                        }
                        mRendererManager.prepareForFacePara(StyleCreateActivity.this, mOriginalWidth, mOriginalHeight);
                    } else {
                        // The JSON round trip makes a separate copy, so edits leave
                        // mCurrentStyle's instruction unchanged until apply.
                        mTempFaceEffect = FaceEffect.fromJson(faceEffect.toString());
                        if (DEBUG) {
                            Log.i(TAG, "createMakeupDialog onClick mTempFaceEffect:" + mTempFaceEffect.toString());
                        }
                    }
                    if (mOrientationManager != null) {
                        if (DEBUG) {
                            Log.i(TAG, "createMakeupDialog lockOrientation");
                        }
                        mOrientationManager.lockOrientation();
                    }
                }

                switch (v.getId()) {
                    case R.id.style_makeup_face:
                        if (DEBUG) {
                            Log.i(TAG, "createMakeupDialog click style_makeup_face");
                        }
                        setCurrentPanel(mFaceSmoothButton);
                        showBar(mFaceBar);
                        break;
                    case R.id.style_makeup_eye:
                        if (DEBUG) {
                            Log.i(TAG, "createMakeupDialog click style_makeup_eye");
                        }
                        setCurrentPanel(mEyeMakeUpButton);
                        showBar(mEyeBar);
                        break;
                    case R.id.style_makeup_lip:
                        if (DEBUG) {
                            Log.i(TAG, "createMakeupDialog click style_makeup_lip");
                        }
                        setCurrentPanel(mFaceLipButton);
                        showBar(mLipBar);
                        break;
                    default:
                        break;
                }
                mIsDetailEdit = true;
                switchActionBar(false);
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            }
        };
        face.setOnClickListener(clickListener);
        eye.setOnClickListener(clickListener);
        lip.setOnClickListener(clickListener);
        final Dialog pw = new EasyClickDialog(this, anchor, mGroupEasyClick, anchor);
        pw.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                mDialog = null;
            }
        });
        mDialog = pw;
        pw.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pw.setContentView(contentView);
        int offset = getResources().getDimensionPixelSize(R.dimen.style_makeup_list_offset);
        Point pt = calDialogPos(this, contentView, anchor, anchor, offset, false);
        WindowManager.LayoutParams lp = pw.getWindow().getAttributes();
        lp.x = pt.x;
        lp.y = pt.y;
        lp.dimAmount = 0;
        lp.gravity = (Gravity.TOP | Gravity.LEFT);
        pw.getWindow().setAttributes(lp);
        pw.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        pw.show();
    }

    @Override
    protected void onLoadImageComplete() {
        if (DEBUG) {
            Log.i(TAG, "onLoadImageComplete mLoadStyleComplete:" + mLoadStyleComplete);
        }
        mLoadBitmapComplete = true;
        if (mLoadStyleComplete) {
            mLoadBitmapComplete = false;
            initList();
        }
        mImageShow.enableStyle(true);
    }

    @Override
    public void onSaveImageComplete(Uri uri) {
        /* do nothing */
    }

    /**
     * Bars are matched by id, so each bar in mListBar needs its own id. A view whose id matches
     * none of them hides all four.
     */
    public void showBar(View view) {
        for (View views : mListBar) {
            if (view.getId() == views.getId()) {
                views.setVisibility(View.VISIBLE);
            } else {
                views.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar != null) {
            int paraValue = uiToParameter(progress);
            int id = seekBar.getId();
            switch (id) {
                case R.id.style_smooth_seekbar:
                    if (DEBUG) {
                        Log.i(TAG, "onProgressChanged style_smooth_seekbar parameter:" + paraValue);
                    }
                    if (mTempFaceEffect.face == null) {
                        mTempFaceEffect.face = new Face();
                    }
                    mTempFaceEffect.face.smoothnessLevel = paraValue;
                    mRendererManager.setFaceParameter(FACE_PART.SKIN_SOFT_LEVEL.toInt(), paraValue);
                    break;
                case R.id.style_brightness_seekbar:
                    if (DEBUG) {
                        Log.i(TAG, "onProgressChanged style_brightness_seekbar parameter:"
                                + paraValue);
                    }
                    if (mTempFaceEffect.face == null) {
                        mTempFaceEffect.face = new Face();
                    }
                    mTempFaceEffect.face.brightLevel = paraValue;
                    mRendererManager.setFaceParameter(FACE_PART.SKIN_BRIGHT_LEVEL.toInt(), paraValue);
                    break;
                case R.id.style_slim_face_seekbar:
                    if (DEBUG) {
                        Log.i(TAG, "onProgressChanged style_slim_face_seekbar parameter:"
                                + paraValue);
                    }
                    if (mTempFaceEffect.face == null) {
                        mTempFaceEffect.face = new Face();
                    }
                    mTempFaceEffect.face.size = paraValue;
                    mRendererManager.setFaceParameter(FACE_PART.SLENDER_FACE_LEVEL.toInt(),
                            paraValue);
                    break;
                case R.id.style_large_eye_seekbar:
                    if (DEBUG) {
                        Log.i(TAG, "onProgressChanged style_large_eye_seekbar parameter:"
                                + paraValue);
                    }
                    if (mTempFaceEffect.eye == null) {
                        mTempFaceEffect.eye = new Eye();
                    }
                    mTempFaceEffect.eye.largeEye = paraValue;
                    mRendererManager.setFaceParameter(FACE_PART.EYE_ENLARGEMENT_LEVEL.toInt(),
                            paraValue);
                    break;
                case R.id.style_levelSeekBar:
                    if (DEBUG) {
                        Log.i(TAG, "onProgressChanged style_levelSeekBar parameter:" + paraValue);
                    }
                    if (seekBar.getTag() != null) {
                        int type = (Integer) seekBar.getTag();
                        if (type == EYE_MAKEUP_COLOR_INDEX) {
                            if (mTempFaceEffect.eye == null) {
                                mTempFaceEffect.eye = new Eye();
                            }
                            if (mTempFaceEffect.eye.eyeMakeup == null) {
                                mTempFaceEffect.eye.eyeMakeup = new EyeMakeup();
                            }
                            mTempFaceEffect.eye.eyeMakeup.eyeMakeupLevelCoefficient = paraValue;
                            // Eye makeup strength scales the three stored part levels. At 50 the
                            // rate is 0.5, so an eye liner level of 80 is sent as 40. The stored
                            // part levels themselves stay unchanged.
                            float calRate = paraValue / 100f;
                            int eyeLiner = (int) (mTempFaceEffect.eye.eyeMakeup.eyeLinerLevel * calRate);
                            int eyeLash = (int) (mTempFaceEffect.eye.eyeMakeup.eyeLashLevel * calRate);
                            int shadowLevel = (int) (mTempFaceEffect.eye.eyeMakeup.eyeShadowLevel * calRate);
                            mRendererManager.setFaceParameter(FACE_PART.EYE_LINER_LEVEL.toInt(), eyeLiner);
                            mRendererManager.setFaceParameter(FACE_PART.EYE_LASH_LEVEL.toInt(), eyeLash);
                            mRendererManager.setFaceParameter(FACE_PART.SHADOW_LEVEL.toInt(), shadowLevel);
                        } else if (type == IRIS_COLOR_INDEX) {
                            if (DEBUG) {
                                Log.i(TAG, "onProgressChanged IRIS_COLOR_INDEX parameter:" + paraValue);
                            }
                            if (mTempFaceEffect.eye == null) {
                                mTempFaceEffect.eye = new Eye();
                            }
                            if (mTempFaceEffect.eye.iris == null) {
                                mTempFaceEffect.eye.iris = new Iris();
                            }
                            mTempFaceEffect.eye.iris.level = paraValue;
                            mRendererManager.setFaceParameter(FACE_PART.EYE_COLOR_LEVEL.toInt(), paraValue);
                        } else if (type == BLUSH_COLOR_INDEX) {
                            if (DEBUG) {
                                Log.i(TAG, "onProgressChanged BLUSH_COLOR_INDEX parameter:" + paraValue);
                            }
                            if (mTempFaceEffect.face == null) {
                                mTempFaceEffect.face = new Face();
                            }
                            if (mTempFaceEffect.face.blush == null) {
                                mTempFaceEffect.face.blush = new Blush();
                            }
                            mTempFaceEffect.face.blush.level = paraValue;
                            mRendererManager.setFaceParameter(FACE_PART.BLUSH_LEVEL.toInt(), paraValue);
                        } else if (type == LIP_COLOR_INDEX) {
                            if (DEBUG) {
                                Log.i(TAG, "onProgressChanged LIP_COLOR_INDEX parameter:" + paraValue);
                            }
                            if (mTempFaceEffect.lip == null) {
                                mTempFaceEffect.lip = new Lip();
                            }
                            mTempFaceEffect.lip.level = paraValue;
                            mRendererManager.setFaceParameter(FACE_PART.LIP_STICK_LEVEL.toInt(), paraValue);
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public void onBackPressed() {
        // With changes it asks whether to save; without changes it closes.
        if (hasModifications()) {
            createSaveStyleDailog(true);
        } else {
           finish();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (DEBUG) {
            Log.i(TAG, "onStopTrackingTouch mHandler.post(mUpdateStyle)");
        }
        // The full style update is posted once when a drag ends. During the drag only the single
        // renderer parameter changes.
        mHandler.post(mUpdateStyle);
    }

    @Override
    public RendererManagerProxy.FaceRect[] getBaseFaceRects() {
        // This screen supplies no base face rectangles.
        return null;
    }

    @Override
    protected void doApply() {
        // Apply and cancel both leave detail editing through backToMain.
        backToMain(true);
    }

    @Override
    protected void doCancel() {
        backToMain(false);
    }

    @Override
    protected void doSave() {
        // Without changes, save just closes the screen.
        if (hasModifications()) {
            saveStyle();
        } else {
            finish();
        }
    }

    /**
     * Leaves detail editing. With isDone, mTempFaceEffect is merged into mCurrentStyle, which also
     * refreshes the save button through updateCurStyle, and a latest entry for it goes into the
     * face list. Without it, the current style is rendered again so the preview drops unapplied
     * changes. Either way the main bar and face panel return, the working copy becomes an empty
     * effect, and orientation is unlocked.
     */
    private void backToMain(boolean isDone) {
        if (DEBUG) {
            Log.i(TAG, "backToMain apply:" + isDone);
        }
        if (isDone) {
            Style updateNewStyle = updateStyleDetailList(mTempFaceEffect, true, "", mCurrentStyle);
            updateCurStyle(updateNewStyle);
            updateNewFace(mTempFaceEffect, true);
        } else {
            render(mCurrentStyle, true);
        }

        showBar(mStyleEditorBar);
        setCurrentPanel(mFaceButton);
        switchActionBar(true);
        mTempFaceEffect = new FaceEffect();
        mIsDetailEdit = false;
        if (mOrientationManager != null) {
            if (DEBUG) {
                Log.i(TAG, "backToMain lockOrientation");
            }
            mOrientationManager.unlockOrientation();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (DEBUG) {
            Log.i(TAG, "onSaveInstanceState");
        }
        int listFaceId = R.id.style_listface;
        LinearLayout listLayout = (LinearLayout) findViewById(listFaceId);
        if (listLayout != null && listLayout.getChildCount() == mFaceEffectsList.size() + 2) {
            if (DEBUG) {
                Log.i(TAG, "onSaveInstanceState has custom face effect.");
            }
            View customView = listLayout.getChildAt(1);
            Object tag = customView.getTag();
            FaceEffect customEffect = (FaceEffect) ((TagObject) tag).getObject();
            outState.putString("mRestoredTempEffect", customEffect == null ? "" : customEffect.toString());
        }
    }

    /**
     * Keeps at most one custom latest entry, at child 1 of the face list, removing any existing
     * one first. An empty effect only highlights child 0. Otherwise a new item is inserted at 1,
     * tagged with a JSON copy of the effect and showing a rendered face preview, registered with
     * the face panel, and highlighted if asked.
     */
    private void updateNewFace(FaceEffect tempFaceEffect, boolean needHighlight) {
        final int listFaceId = R.id.style_listface;
        final int type = R.id.style_face;
        if (DEBUG) {
            Log.i(TAG, "updateNewFace needHigh:" + needHighlight);
        }
        LinearLayout listLayout = (LinearLayout) findViewById(listFaceId);
        if (listLayout != null) {
            // A child count of the effect count plus two means a custom entry is present, the same
            // test onSaveInstanceState uses.
            if (listLayout.getChildCount() == mFaceEffectsList.size() + 2) {
                //remove latest FaceEffect
                listLayout.removeViewAt(1);
            }
            if (isEmptyFace(tempFaceEffect)) {
                if (DEBUG) {
                    Log.i(TAG, "updateNewFace no custom face");
                }
                View customView = listLayout.getChildAt(0);
                updateHighlightComponent(customView);
            } else {
                ImagePreviewItem fView = (ImagePreviewItem) getLayoutInflater().inflate(
                        R.layout.style_preview_item, listLayout, false);
                fView.setId(type);
                String tag = getResources().getString(R.string.style_menu_latest);
                TagObject tagObject = new TagObject(FaceEffect.fromJson(tempFaceEffect.toString()),
                        tag);
                fView.setTag(tagObject);
                Bitmap bitmap = retrieveFacePreview();
                // If the preview is missing or recycled, the item is added with its label but no
                // image.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap = StyleUtil.getScaledSquareBitmap(bitmap, mPreviewWidth);
                    if (DEBUG) {
                        Log.i(TAG, "updateNewFace add new custom face");
                    }
                    fView.setImageBitmap(bitmap);
                }
                fView.setText(getResources().getString(R.string.style_menu_latest));
                listLayout.addView(fView, 1);
                addComponent(mFaceButton, fView);
                if (needHighlight) {
                    updateHighlightComponent(fView);
                }
            }
        }
    }

    /**
     * Renders the face parameters onto a copy of the small original bitmap. Its pixels are copied
     * into a heap ByteBuffer, the backing array goes to startRenderOnPictureForFace, and a new
     * bitmap is filled from the same array afterwards, so the result holds whatever the renderer
     * left there. Returns null for a missing, recycled or empty bitmap.
     */
    private Bitmap retrieveFacePreview() {
        Bitmap bitmap = mImageLoader.getOriginalBitmapSmall();
        Bitmap result = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (height == 0 || width == 0) {
                return null;
            }
            int byteCnt = bitmap.getByteCount();
            if (byteCnt <= 0) {
                return null;
            }
            ByteBuffer originalBitmapBuffer = ByteBuffer.allocate(byteCnt);
            bitmap.copyPixelsToBuffer(originalBitmapBuffer);
            mRendererManager.startRenderOnPictureForFace(originalBitmapBuffer.array(), width, height);
            ((Buffer) originalBitmapBuffer).position(0);
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            result.copyPixelsFromBuffer(originalBitmapBuffer);
            ((Buffer) originalBitmapBuffer).clear();
            if (DEBUG) {
                Log.i(TAG, "retrieveFacePreview end");
            }
        }
        return result;
    }

    /**
     * All five sliders share MAX_SEEKBAR as their range and this activity as listener, and each
     * must exist in the layout. The container lookup may return null, and the code that uses it
     * checks for null.
     */
    private void initSeekbars() {
        mLargeEyesSeekBar = (SeekBar) findViewById(R.id.style_large_eye_seekbar);
        mSmoothSeekBar = (SeekBar) findViewById(R.id.style_smooth_seekbar);
        mBrightneesSeekBar = (SeekBar) findViewById(R.id.style_brightness_seekbar);
        mSlimFaceSeekBar = (SeekBar) findViewById(R.id.style_slim_face_seekbar);
        mLevelSeekBar = (SeekBar) findViewById(R.id.style_levelSeekBar);
        mLevelSeekBarContainer = findViewById(R.id.style_levelseekbar_container);

        mLargeEyesSeekBar.setMax(MAX_SEEKBAR);
        mSmoothSeekBar.setMax(MAX_SEEKBAR);
        mBrightneesSeekBar.setMax(MAX_SEEKBAR);
        mSlimFaceSeekBar.setMax(MAX_SEEKBAR);
        mLevelSeekBar.setMax(MAX_SEEKBAR);

        mLargeEyesSeekBar.setOnSeekBarChangeListener(this);
        mSmoothSeekBar.setOnSeekBarChangeListener(this);
        mBrightneesSeekBar.setOnSeekBarChangeListener(this);
        mSlimFaceSeekBar.setOnSeekBarChangeListener(this);
        mLevelSeekBar.setOnSeekBarChangeListener(this);

        if (DEBUG) {
            Log.i(TAG, "initSeekbars mLevelSeekBarContainer!= null:" + (mLevelSeekBarContainer != null));
        }
    }

    /**
     * Tells whether an effect changes nothing. A face part with a blush or any non-zero size,
     * smoothness or brightness makes it non-empty at once. Otherwise an iris, a largeEye above
     * zero, a set eye makeup, or any lip makes it non-empty. Face levels all 0, no blush, largeEye
     * 0 and no iris, eye makeup or lip gives true. The same with a lip at level 0 gives false.
     */
    private boolean isEmptyFace(FaceEffect faceEffect) {
        boolean result = false;
        // A null effect, or one whose JSON string is empty, counts as empty.
        if (faceEffect == null || TextUtils.isEmpty(faceEffect.toString())) {
            if (DEBUG) {
                Log.i(TAG, "isEmptyFace faceEffect isEmpty");
            }
            return true;
        }
        Face face = faceEffect.face;
        if (face == null || (face.blush == null && face.size == 0 && face.smoothnessLevel == 0 && face.brightLevel == 0)) {
            Eye eye = faceEffect.eye;
            if (eye != null && eye.iris != null) {
                if (DEBUG) {
                    Log.i(TAG, "isEmptyFace iris != null");
                }
                return false;
            }
            if (eye != null && eye.largeEye > 0) {
                if (DEBUG) {
                    Log.i(TAG, "isEmptyFace largeEye:" + eye.largeEye);
                }
                return false;
            }
            if (eye != null && !isNullEyeMakeup(eye.eyeMakeup)) {
                if (DEBUG) {
                    Log.i(TAG, "isEmptyFace eyeMakeup != null");
                }
                return false;
            }
            Lip lip = faceEffect.lip;
            if (lip != null) {
                if (DEBUG) {
                    Log.i(TAG, "isEmptyFace lip != null");
                }
                result = false;
            } else {
                if (DEBUG) {
                    Log.i(TAG, "isEmptyFace true");
                }
                result = true;
            }
        } else {
            if (DEBUG) {
                Log.i(TAG, "isEmptyFace face.blush:" + (face.blush != null) + ", slim:" + face.size + ", smoothnessLevel:" + face.smoothnessLevel + ", brightLevel:" + face.brightLevel);
            }
        }

        return result;
    }

    @Override
    protected int findTheSameFace() {
        return findTheSameInstruction(mTempFaceEffect);
    }

    @Override
    protected boolean addCustomFace(ImagePreviewItem fView) {
        boolean result = false;
        if (isEmptyFace(mTempFaceEffect)) {
            if (DEBUG) {
                Log.i(TAG, "addCustomFace isEmptyFace");
            }
            result = false;
        } else {
            String tagString = getResources().getString(R.string.style_menu_latest);
            TagObject tagObject = new TagObject(FaceEffect.fromJson(mTempFaceEffect.toString()), tagString);
            fView.setTag(tagObject);
            Bitmap bitmap = generateFacePreview(mTempFaceEffect);
            fView.setText(getResources().getString(R.string.style_menu_latest));
            fView.setImageBitmap(bitmap);
            result = true;
        }
        return result;
    }
}
