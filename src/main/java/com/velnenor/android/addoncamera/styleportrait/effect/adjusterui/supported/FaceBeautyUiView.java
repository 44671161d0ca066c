/*
 * Presents a chooser for face-beauty styles with two parallel layouts. The horizontal one is used
 * in landscape; the vertical one, whose items are rotated -90 degrees, is used in portrait. Each
 * layout has an expanded scrollable list of style thumbnails and a collapsed strip of dots around
 * a text label, plus a soft-skin seek bar. The constructor builds the style list from the
 * parameter map and starts LoadStyleTask, which binds the collection service, fetches thumbnails,
 * fills both layouts and finally runs loadFinishRunnable to mark the view ready. Taps, flings,
 * toggles and seek-bar moves become parameter maps sent through notifyNewEffectParameters. Mode
 * switches run through one animation object whose end callback updates mCurrentMode and sets
 * mCanFlip again; mCanFlip is cleared whenever an animation is started.
 */
package com.velnenor.android.addoncamera.styleportrait.effect.adjusterui.supported;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition;
import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition.EffectParameterKey;
import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition.EffectParameterMap;
import com.sonyericsson.cameracommon.interaction.TouchActionTranslator;
import com.sonyericsson.cameracommon.interaction.TouchActionTranslator.TouchActionListener;
import com.velnenor.android.addoncamera.styleportrait.R;
import com.velnenor.android.addoncamera.styleportrait.effect.adjusterui.EffectAdjusterUi.OnChangeEffectParameterListener;
import com.velnenor.android.addoncamera.styleportrait.effect.adjusterui.EffectAdjusterUi.UiValueSet;
import com.velnenor.android.addoncamera.styleportrait.effect.adjusterui.EffectAdjusterUiBase;
import com.velnenor.android.addoncamera.styleportrait.effect.adjusterui.supported.animation.FaceBeautyAnimationBase;
import com.velnenor.android.addoncamera.styleportrait.effect.adjusterui.supported.animation.FaceBeautyAnimationBase.OnAnimationEndListener;
import com.velnenor.android.addoncamera.styleportrait.effect.adjusterui.supported.animation.FaceBeautyCoToExAnimation;
import com.velnenor.android.addoncamera.styleportrait.effect.adjusterui.supported.animation.FaceBeautyCollapsedListAnimation;
import com.velnenor.android.addoncamera.styleportrait.effect.adjusterui.supported.animation.FaceBeautyExToCoAnimation;
import com.velnenor.android.addoncamera.styleportrait.effect.adjusterui.supported.animation.FaceBeautyExpendedListAnimation;
import com.velnenor.android.addoncamera.styleportrait.utils.TCUtils;
import com.velnenor.styleportrait.collectionmanager.service.ICollectionManagerService;
import com.velnenor.styleportrait.neo.addonapi.addon.DecoFrame;
import com.velnenor.styleportrait.neo.addonapi.addon.Instruction;
import com.velnenor.styleportrait.neo.addonapi.addon.Style;
import com.velnenor.styleportrait.neo.addonapi.addon.service.ServiceHelper;
import com.velnenor.styleportrait.neo.addonapi.addon.style.StyleRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FaceBeautyUiView extends EffectAdjusterUiBase implements OnClickListener,
        TouchActionListener, OnAnimationEndListener {
    private static final boolean DEBUG = false;

    /**
     * Empty marker type for the UiValueSet argument the base constructor takes; it carries no
     * values.
     */
    public static class MyUiValueSet implements UiValueSet {
    }

    public static final String TAG = "FaceBeautyUiView";

    /**
     * The only message code handled by mCollapsedListDimHandler; it is also the code removed by
     * resetCollapsedAlpha.
     */
    private static final int CMD_DIM_COLLAPSED_LIST = 0;

    /**
     * Action codes for setSelected(String, int). They choose which lists are refreshed and whether
     * an animation is used. Any value not matched by a case falls through to the init branch.
     */
    private static final int SS_ACTION_INIT = 1;

    private static final int SS_ACTION_EX_TO_CO = 2;

    private static final int SS_ACTION_CO_TO_EX = 3;

    private static final int SS_ACTION_FLIP = 4;

    private static final int SS_ACTION_ORIENTATION = 5;

    public static final String MORE_TAG = "More";

    /**
     * Not referenced by any method in this class; it is kept alongside the other constants.
     */
    private static final int FACE_EYEMAKEUP_INDEX = 1;

    /**
     * Animation type codes. initAnimation maps each one to an animation class and stores the code
     * on it with setType. The same code comes back in onFaceBeautyAnimationEnd, which picks the
     * follow-up work from it.
     */
    private static final int ANIM_TYPE_EXPENDED_SWITCH = 1;

    private static final int ANIM_TYPE_COLLAPSED_SWITCH = 2;

    private static final int ANIM_TYPE_COLLAPSED_TO_EXPENDED = 3;

    private static final int ANIM_TYPE_EXPENDED_TO_COLLAPSED = 4;

    /**
     * Both flags are read with a default of true, so a fresh install auto-collapses once and shows
     * the guide once. onFaceBeautyAnimationEnd then writes false for each.
     */
    private static final String SP_KEY_NEED_AUTO_COLLAPSE_FOR_FIRST_USE = "need_auto_collapse_for_first_use";

    private static final String SP_KEY_NEED_SHOW_GUIDE = "need_show_guide";

    /**
     * Values written and read under FACEBEAUTY_ITEM_STATUS. The constructor and compareParams map
     * them to mCurrentMode; any other value leaves the default expanded mode in place.
     */
    public static final String STATUS_EXPENDED = "style_items_expended";

    public static final String STATUS_COLLAPSED = "style_items_collapsed";

    public static final String STATUS_AUTO_COLLAPSED = "style_auto_collapsed";

    /**
     * Holds at most one running animation. initAnimation clears and replaces it, so starting a new
     * transition always cancels the previous one.
     */
    private FaceBeautyAnimationBase mAnimation;

    private ICollectionManagerService mCollectionManagerService;

    /**
     * Set only by loadFinishRunnable. Until then, onClick, onFling, onSingleTapUp and
     * setCollapsedSelected do nothing, and head-up touches are swallowed.
     */
    private boolean mInited = false;

    /**
     * Works as a re-entrancy lock for selection changes. It is cleared before an animation starts
     * and set again when the animation ends or is skipped. onFling and onClick ignore input while
     * it is false.
     */
    private boolean mCanFlip = false;

    /**
     * showUI returns early until this is true, so no container is made visible before the items
     * exist.
     */
    private boolean mLoadUIFinished = false;

    /**
     * Set by resume. setParams only acts while it is true, and show skips showUI while it is true.
     * loadFinishRunnable or an unchanged parameter map clears it.
     */
    private boolean mWaitForNewParams = false;

    private static final int MODE_EXPENDED = 0;

    private static final int MODE_COLLAPSED = 1;

    private static final String COLLECTION_SERVICE =
            "com.velnenor.styleportrait.collectionmanager.service.CollectionManagerService";

    private ServiceHelper<ICollectionManagerService, ICollectionManagerService.Stub>
            mServiceHelper = null;

    private int mCollapsedTextItemWidth = 0;

    private int mCollapsedTextItemHeight = 0;

    /**
     * Position of the selected style. initVisibleStyles sets it from mStyles, and setSelected
     * later recomputes it as the child index in the horizontal expanded list. Both use the same
     * order because that list starts with mStyles in order. The value 0 is the soft-skin entry,
     * the only case that shows a seek bar.
     */
    private int mCurrentSelectedIndex = 0;

    private int mCurrentMode = MODE_EXPENDED;

    /**
     * Name of the selected style. setSelected writes it last, after its helpers have run, so those
     * helpers still read the previous selection from it.
     */
    private String mCurrentStyle = null;

    ViewGroup mHeadUpDisplayView;

    View mHContainer;

    View mVContainer;

    ViewGroup mHScrollView;

    ViewGroup mVScrollView;

    ViewGroup mHScrollViewContent;

    ViewGroup mVScrollViewContent;

    ViewGroup mHCollapsedContainer;

    ViewGroup mVCollapsedContainer;

    ViewGroup mVSeekBarContainer;

    ViewGroup mHSeekBarContainer;

    SeekBar mVSoftSkinSeekBar;

    SeekBar mHSoftSkinSeekBar;

    /**
     * Two translators feed this view's TouchActionListener callbacks. showUI attaches only the one
     * that matches the current orientation as a listener.
     */
    private TouchActionTranslator mHFaceBeautyInteraction = null;

    private TouchActionTranslator mVFaceBeautyInteraction = null;

    /**
     * Placeholder value; the constructor replaces it with the resource integer before either seek
     * bar uses it.
     */
    int mSeekBarMax = 100;

    /**
     * Resource value passed as key_translation_offset to the collapse and expand animations.
     */
    private int mAmOffset = 0;

    /**
     * Entries in display order. Index 0 is always the soft-skin entry added by initVisibleStyles,
     * followed by the collection records in their map order.
     */
    List<VisibleStyle> mStyles = new ArrayList<VisibleStyle>();

    private boolean mNeedAutoCollapse = false;

    private boolean mNeedShowGuide = false;

    private ViewGroup mGuideView = null;

    SharedPreferences mSp;

    /**
     * Decoded once in the constructor and shared as the initial thumbnail of every entry.
     * LoadStyleTask replaces it per entry when the service returns an image.
     */
    private Bitmap mDefaultBmp = null;

    /**
     * Hides the guide. onFaceBeautyAnimationEnd posts it 2600 ms after showing the guide, and hide
     * and onClick remove it early.
     */
    private Runnable mCancelShowGuideTask = new Runnable() {
        @Override
        public void run() {
            mGuideView.setVisibility(View.GONE);
        }
    };

    /**
     * Shared by the collapsed text label and every collapsed dot, so tapping anywhere in the
     * collapsed strip expands the list. It does nothing while an animation holds mCanFlip or when
     * the list is already expanded.
     */
    OnClickListener mCoToExOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mCanFlip) {
                if (mCurrentMode != MODE_EXPENDED) {
                    // The strip is restored to full opacity and any pending dim is cancelled
                    // before the expand animation starts. Leftover selected states on the expanded
                    // items are also cleared.
                    resetCollapsedAlpha();
                    clearAllAnimationForExpended();
                    showOtherUI(false);
                    expendUI();
                }

            }
        }
    };

    /**
     * Fades both collapsed strips to 30% opacity. reFillCollapsedList and the deco toggles
     * schedule it 2000 ms ahead. resetCollapsedAlpha cancels it and animates the strips back to
     * full opacity.
     */
    private Handler mCollapsedListDimHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CMD_DIM_COLLAPSED_LIST) {
                if (mHCollapsedContainer != null) {
                    mHCollapsedContainer.animate().alpha(0.3f);
                }
                if (mVCollapsedContainer != null) {
                    mVCollapsedContainer.animate().alpha(0.3f);
                }
            }
        }

    };

    private TargetViewMoniterListener mTargetViewMoniterListener = new TargetViewMoniterListener();

    /**
     * Last step of loading, posted from LoadStyleTask directly or after the terms flag clears. It
     * clears mWaitForNewParams, shows and selects the current style if visible, and unlocks input
     * through mInited and mCanFlip. On first use it then schedules the automatic collapse.
     */
    private Runnable loadFinishRunnable = new Runnable() {
        @Override
        public void run() {
            mLoadUIFinished = true;
            mWaitForNewParams = false;
            if (getVisibility() == View.VISIBLE) {
                showUI(mOrientation);
                // The init action marks the expanded item only in expanded mode. It then sends the
                // selection out again through doSelect.
                setSelected(mCurrentStyle, SS_ACTION_INIT);
            }
            mInited = true;
            mCanFlip = true;
            if (mNeedAutoCollapse) {
                postDelayed(mAutoCollapseTask, 2000);
            }
        }
    };

    /**
     * Waits for the terms flag to turn false, then finishes loading and unregisters itself so the
     * finish runs only once. Changes to other keys are ignored.
     */
    OnSharedPreferenceChangeListener mSpChangeListener = new OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
            SharedPreferences spp = getContext().getSharedPreferences(
                    "StylePortrait_sp", Context.MODE_MULTI_PROCESS);
            if ("need_show_terms_for_first_use".equals(key)) {
                boolean status = spp.getBoolean("need_show_terms_for_first_use", true);
                if (!status) {
                    post(loadFinishRunnable);
                    spp.unregisterOnSharedPreferenceChangeListener(mSpChangeListener);
                }
            }
        }
    };

    /**
     * First-use automatic collapse, scheduled 2000 ms after loading. It follows the same steps as
     * a tap on the head-up area: refresh the collapsed strips, clear the expanded item states,
     * then animate to collapsed mode.
     */
    private Runnable mAutoCollapseTask = new Runnable() {

        @Override
        public void run() {
            setSelected(mCurrentStyle, SS_ACTION_EX_TO_CO);
            clearAllAnimationForExpended();
            collapseUI(mCurrentStyle);
        }

    };

    /**
     * Listener of the horizontal bar. Only user drags are handled. The vertical bar is set to the
     * same progress so both orientations stay in step. That programmatic change arrives with
     * fromUser false, so the two listeners never call each other in a loop.
     */
    SeekBar.OnSeekBarChangeListener mSoftSkinSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                mVSoftSkinSeekBar.setProgress(progress);
                notifySoftSkinValue(progress);
            }

        }
    };

    /**
     * Listener of the vertical bar; it mirrors the horizontal bar's listener in the other
     * direction.
     */
    SeekBar.OnSeekBarChangeListener mSoftSkinVerticalSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                mHSoftSkinSeekBar.setProgress(progress);
                notifySoftSkinValue(progress);
            }

        }
    };

    EffectParameterMap mParameters;

    /**
     * Inflates every overlay into containers looked up from the root view: the guide, both style
     * layouts and both seek bars. It then reads the initial state from the parameter map and
     * starts the thumbnail load. Nothing becomes visible here; visibility waits for
     * loadFinishRunnable.
     */
    public FaceBeautyUiView(ViewGroup parentView, UiValueSet uiValueSet,
            EffectParameterMap parameters, OnChangeEffectParameterListener paramChange) {
        super(parentView, uiValueSet, parameters, paramChange);
        mParameters = parameters;
        ViewGroup center = (ViewGroup) getRootView().findViewById(R.id.center_container);

        // The guide is inflated into the root's center container, while the style lists are
        // inflated into the head-up display. The guide is shown only once, after the first
        // collapse.
        View guideView = inflate(getContext(), R.layout.guide_view, center);

        mGuideView = (ViewGroup) guideView.findViewById(R.id.guide_view);

        mHeadUpDisplayView = (ViewGroup) getRootView().findViewById(R.id.head_up_display);
        mHContainer = inflate(getContext(), R.layout.facebeauty_effect_h, mHeadUpDisplayView)
                .findViewById(R.id.facebeauty_h_container);
        mVContainer = inflate(getContext(), R.layout.facebeauty_effect_v, mHeadUpDisplayView)
                .findViewById(R.id.facebeauty_v_container);

        mHScrollView = (ViewGroup) mHContainer.findViewById(R.id.facebeauty_h_scroll_view);
        mVScrollView = (ViewGroup) mVContainer.findViewById(R.id.facebeauty_v_scroll_view);

        mHScrollViewContent = (ViewGroup) mHScrollView.findViewById(R.id.style_content);
        mVScrollViewContent = (ViewGroup) mVScrollView.findViewById(R.id.style_content);

        mHCollapsedContainer = (ViewGroup) mHContainer
                .findViewById(R.id.facebeauty_h_collapsed_container);
        mVCollapsedContainer = (ViewGroup) mVContainer
                .findViewById(R.id.facebeauty_v_collapsed_container);

        // Both seek-bar layouts go into the head-up display's center container. Only one of them
        // is made visible at a time, by orientation.
        ViewGroup tempContainer = (ViewGroup) mHeadUpDisplayView.findViewById(R.id.center_container);
        View vView = inflate(getContext(), R.layout.facebeauty_soft_skin_seekbar_v, tempContainer);
        mVSeekBarContainer = (ViewGroup) vView.findViewById(R.id.facebeauty_v_seekbar_container);

        View hView = inflate(getContext(), R.layout.facebeauty_soft_skin_seekbar_h, tempContainer);
        mHSeekBarContainer = (ViewGroup) hView.findViewById(R.id.facebeauty_h_seekbar_container);
        mVSoftSkinSeekBar = (SeekBar) mVSeekBarContainer.findViewById(R.id.facebeauty_v_seekbar);
        mHSoftSkinSeekBar = (SeekBar) mHSeekBarContainer.findViewById(R.id.facebeauty_h_seekbar);
        // The maximum comes from resources and is applied before the progress is set. Setting
        // progress first would clamp it to the default maximum.
        mSeekBarMax = getResources().getInteger(R.integer.beautyface_softskin_max_value);
        mVSoftSkinSeekBar.setMax(mSeekBarMax);
        mHSoftSkinSeekBar.setMax(mSeekBarMax);
        // The soft-skin level in the map is used directly as progress in the range 0 to
        // mSeekBarMax. notifySoftSkinValue sends raw progress back in the same units.
        int seekbarValue = mParameters.get(EffectParameterKey.FACEBEAUTY_STYLE_SOFTSKIN_LEVEL);
        mVSoftSkinSeekBar.setProgress(seekbarValue);
        mHSoftSkinSeekBar.setProgress(seekbarValue);
        mVSoftSkinSeekBar.setOnSeekBarChangeListener(mSoftSkinVerticalSeekBarChangeListener);
        mHSoftSkinSeekBar.setOnSeekBarChangeListener(mSoftSkinSeekBarChangeListener);

        mHFaceBeautyInteraction = new TouchActionTranslator(getContext(), mHeadUpDisplayView, 0, 0);
        mVFaceBeautyInteraction = new TouchActionTranslator(getContext(), mHeadUpDisplayView, 0, 0);
        mCollapsedTextItemWidth = getResources().getDimensionPixelSize(
                R.dimen.collapsed_facebeauty_text_width);
        mCollapsedTextItemHeight = getResources().getDimensionPixelSize(
                R.dimen.collapsed_facebeauty_text_height);
        if (mVScrollView instanceof ScrollView) {
            ((ScrollView) mVScrollView).setSmoothScrollingEnabled(true);
        }

        if (mHScrollView instanceof HorizontalScrollView) {
            ((HorizontalScrollView) mHScrollView).setSmoothScrollingEnabled(true);
        }
        mDefaultBmp = BitmapFactory.decodeResource(getResources(),
                R.drawable.soft_skin_style_thumbnail);
        // The style list has to exist before LoadStyleTask runs, because the task iterates mStyles
        // to fetch thumbnails.
        initVisibleStyles(mParameters);

        final String uiStatus = parameters.get(EffectParameterKey.FACEBEAUTY_ITEM_STATUS);
        if (STATUS_EXPENDED.equals(uiStatus)) {
            mCurrentMode = MODE_EXPENDED;
        } else if (STATUS_COLLAPSED.equals(uiStatus)) {
            mCurrentMode = MODE_COLLAPSED;
        }

        mSp = getContext().getSharedPreferences("StylePortrait_sp",
                Context.MODE_PRIVATE);

        // Both first-use flags are read here; onFaceBeautyAnimationEnd clears them after the first
        // collapse.
        mNeedAutoCollapse = mSp.getBoolean(SP_KEY_NEED_AUTO_COLLAPSE_FOR_FIRST_USE, true);
        mNeedShowGuide = mSp.getBoolean(SP_KEY_NEED_SHOW_GUIDE, true);
        mAmOffset = getContext().getResources().getInteger(R.integer.beautyface_ui_switch_mode_offset);

        // The service is not bound here. LoadStyleTask binds it off the main thread through this
        // helper, and release unbinds it.
        mServiceHelper = ServiceHelper.create(ICollectionManagerService.Stub.class,
                COLLECTION_SERVICE);
        LoadStyleTask task = new LoadStyleTask();
        task.execute();
    }

    /**
     * Routes every touch on the head-up display to the translator that matches the orientation.
     * Before mInited it returns true for every event, so touches are consumed without any gesture
     * handling.
     */
    private class TargetViewMoniterListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mInited) {
                if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    return mVFaceBeautyInteraction.onTouchEvent(event);
                } else {
                    return mHFaceBeautyInteraction.onTouchEvent(event);
                }
            }
            return true;
        }
    }

    /**
     * Acts only after resume has armed mWaitForNewParams. If the new map changes anything the view
     * depends on, it rebuilds the style list, resets to expanded mode and reloads through
     * LoadStyleTask; mWaitForNewParams stays set until that load finishes. Otherwise it clears the
     * flag and shows the existing UI.
     */
    @Override
    public void setParams(EffectParameterMap params) {
        if (mWaitForNewParams) {
            if (!compareParams(params)) {
                // The old animation is dropped without calling clear, and mStyles is emptied first
                // because initVisibleStyles only appends.
                mAnimation = null;
                mStyles.clear();
                mParameters = params;
                int seekbarValue = mParameters
                        .get(EffectParameterKey.FACEBEAUTY_STYLE_SOFTSKIN_LEVEL);
                mVSoftSkinSeekBar.setProgress(seekbarValue);
                mHSoftSkinSeekBar.setProgress(seekbarValue);
                initVisibleStyles(mParameters);
                mCurrentMode = MODE_EXPENDED;
                // release sets the helper to null, so a resume after a release needs a new one
                // before the task can bind.
                if (mServiceHelper == null) {
                    mServiceHelper = ServiceHelper.create(ICollectionManagerService.Stub.class,
                            COLLECTION_SERVICE);
                }
                LoadStyleTask task = new LoadStyleTask();
                task.execute();
            } else {
                mWaitForNewParams = false;
                show();

            }
        }
    }

    /**
     * Returns true when no reload is needed: the new map is null, lacks one of the four keys, or
     * matches. The selected style and the item status are compared with the live state in
     * mCurrentStyle and mCurrentMode. The soft-skin level and the collection are compared with the
     * stored map.
     */
    private boolean compareParams(EffectParameterMap newParams) {
        if (newParams == null) {
            return true;
        }
        String currentFocusStyle = mParameters
                .get(EffectParameterKey.FACEBEAUTY_STYLE_SELECTED);
        String newFocusStyle = newParams
                .get(EffectParameterKey.FACEBEAUTY_STYLE_SELECTED);

        List<StyleRecord> currentStyleCollection = mParameters
                .get(EffectParameterKey.FACEBEAUTY_STYLE_COLLECTION);
        List<StyleRecord> newStyleCollection = newParams
                .get(EffectParameterKey.FACEBEAUTY_STYLE_COLLECTION);

        Integer currentSoftSkin = mParameters
                .get(EffectParameterKey.FACEBEAUTY_STYLE_SOFTSKIN_LEVEL);
        Integer newSoftSkin = newParams
                .get(EffectParameterKey.FACEBEAUTY_STYLE_SOFTSKIN_LEVEL);

        String currentStatus = mParameters.get(EffectParameterKey.FACEBEAUTY_ITEM_STATUS);
        String newStatus = newParams.get(EffectParameterKey.FACEBEAUTY_ITEM_STATUS);

        if (newFocusStyle == null || newStyleCollection == null || newSoftSkin == null
                || newStatus == null) {
            return true;
        } else if (!newFocusStyle.equals(mCurrentStyle)) {
            return false;
        } else if (!newSoftSkin.equals(currentSoftSkin)) {
            return false;
        } else if (!((STATUS_EXPENDED.equals(newStatus)) ^ (mCurrentMode != MODE_EXPENDED))) {
            return false;
        } else if (newStyleCollection.size() != currentStyleCollection.size()) {
            return false;
        } else {
            // Records are compared in order by name, title and preview only, so a reordered
            // collection counts as changed.
            for (int index = 0; index < newStyleCollection.size(); index++) {
                StyleRecord cStyleRecord = currentStyleCollection.get(index);
                StyleRecord nStyleRecord = newStyleCollection.get(index);
                if (!cStyleRecord.name.equals(nStyleRecord.name)
                        || !cStyleRecord.title.equals(nStyleRecord.title)
                        || !cStyleRecord.preview.equals(nStyleRecord.preview)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * One entry of the chooser. A non-null record is parsed into a Style. The first DecoFrame
     * instruction that has a non-empty preview is treated as removable decoration. For example,
     * instructions [A, Deco, B] give allIns = [A, Deco, B] and insWithoutDeco = [A, B]. Without
     * such a frame, both fields share the same array and hasDeco stays false.
     */
    private static class VisibleStyle {

        public VisibleStyle(String styleName, String styleTitle, String stylePreview,
                StyleRecord record) {
            name = styleName;
            title = styleTitle;
            preview = stylePreview;
            styleRecord = record;
            if (styleRecord != null) {
                Style ss = Style.fromJson(styleRecord.object);
                if (ss != null) {
                    style = ss;
                    Instruction[] ins = style.instructions;
                    allIns = ins;
                    insWithoutDeco = allIns;
                    if (ins != null && ins.length > 0) {
                        int deleteIndex = -1;
                        for (int index = 0; index < ins.length; index++) {
                            if (ins[index] != null && ins[index] instanceof DecoFrame) {
                                DecoFrame deco = (DecoFrame) ins[index];
                                if (!TextUtils.isEmpty(deco.preview)) {
                                    deleteIndex = index;
                                    hasDeco = true;
                                    break;
                                }
                            }
                        }
                        if (hasDeco) {
                            // When the frame is the only instruction, the deco-off set is an empty
                            // array rather than null.
                            if (ins.length > 1) {
                                int j = 0;
                                Instruction[] newInstructionArray = new Instruction[ins.length - 1];
                                for (int i = 0; i < ins.length; i++) {
                                    if (i != deleteIndex) {
                                        newInstructionArray[j++] = ins[i];
                                    }
                                }
                                insWithoutDeco = newInstructionArray;

                            } else {
                                insWithoutDeco = new Instruction[0];
                            }
                        }
                    }
                }
            }
        }

        /**
         * Switches the shared Style object between the two instruction arrays in place. Anything
         * holding the same Style object sees the change; the toggles send this object out with
         * each switch.
         */
        public void setDecoOnOff(boolean on) {
            isDecoOn = on;
            if (style != null) {
                style.instructions = isDecoOn ? allIns : insWithoutDeco;
            }
        }

        public boolean isDecoOn() {
            return isDecoOn;
        }

        public boolean hasDeco = false;

        /**
         * Starts true, matching a freshly parsed style whose instructions are still allIns.
         */
        private boolean isDecoOn = true;

        public Instruction[] allIns;

        public Instruction[] insWithoutDeco;

        public String name;

        public StyleRecord styleRecord;

        public String title;

        public Bitmap bitmap;

        public String preview;

        public Style style;
    }

    /**
     * Appends the soft-skin entry and then one entry per collection record. The selected index
     * points at the last record whose name equals the focus name, or stays 0 when none matches.
     * mCurrentStyle takes the focus name even when no entry matches it. Callers must clear mStyles
     * first, and the collection must be non-null because the loop dereferences it directly.
     */
    private void initVisibleStyles(EffectParameterMap params) {
        List<StyleRecord> styleRecords = params
                .get(EffectParameterKey.FACEBEAUTY_STYLE_COLLECTION);
        String focusStyleName = params.get(EffectParameterKey.FACEBEAUTY_STYLE_SELECTED);
        VisibleStyle softSkinStyle = new VisibleStyle("SoftSkin", getContext().getString(
                R.string.beautyface_style_soft_skin_txt), null, null);
        softSkinStyle.bitmap = mDefaultBmp;
        mStyles.add(softSkinStyle);
        mCurrentSelectedIndex = 0;
        for (StyleRecord sr : styleRecords) {
            VisibleStyle newStyle = new VisibleStyle(sr.name, sr.title, sr.preview, sr);
            newStyle.bitmap = mDefaultBmp;
            mStyles.add(newStyle);
            if (sr.name != null && sr.name.equals(focusStyleName)) {
                mCurrentSelectedIndex = mStyles.size() - 1;
            }
        }
        mCurrentStyle = focusStyleName;
    }

    /**
     * Binds the collection service and fetches thumbnails on a background thread, then builds both
     * layouts on the main thread. A false result, meaning the bind failed, makes createStyleItem
     * use the placeholder icon for every entry.
     */
    private class LoadStyleTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            mCollectionManagerService = mServiceHelper.bindService(getContext()
                    .getApplicationContext());
            if (mCollectionManagerService == null) {
                return false;
            }

            // The soft-skin entry has a null preview, so getBitmapFromLabel returns null for it
            // and it keeps mDefaultBmp, as does any entry whose image is missing.
            for (int index = 0; index < mStyles.size(); index++) {
                VisibleStyle style = mStyles.get(index);
                Bitmap bitmap = getBitmapFromLabel(style.preview);
                if (bitmap != null) {
                    style.bitmap = bitmap;
                }
            }
            return true;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            // In expanded mode the item status is reported first, so listeners see the expanded
            // state before the lists are built.
            if (mCurrentMode == MODE_EXPENDED) {
                showOtherUI(false);
            }

            loadStyleItem(mHScrollViewContent, false, result);
            loadStyleItem(mVScrollViewContent, true, result);


            // Posted so that it runs after the new children are added. Zero sizes are still
            // possible, so each size falls back to an unconstrained measure.
            post(new Runnable() {
                @Override
                public void run() {
                    // With soft skin selected, the stored level is sent once so the effect matches
                    // the seek bar.
                    if (mCurrentSelectedIndex == 0) {
                        int seekbarValue = mParameters
                                .get(EffectParameterKey.FACEBEAUTY_STYLE_SOFTSKIN_LEVEL);
                        notifySoftSkinValue(seekbarValue);
                    }
                    int vContentH = mVScrollViewContent.getHeight();
                    int vScrollH = mVScrollView.getHeight();
                    if (vContentH == 0) {
                        mVScrollViewContent.measure(0, 0);
                        vContentH = mVScrollViewContent.getMeasuredHeight();
                    }
                    if (vScrollH == 0) {
                        mVScrollView.measure(0, 0);
                        vScrollH = mVScrollView.getMeasuredHeight();
                    }
                    FrameLayout.LayoutParams vLp = (FrameLayout.LayoutParams) mVScrollViewContent.getLayoutParams();
                    // A short vertical list is centered. A long one is scrolled to its end because
                    // the vertical list is built in reverse, so soft skin and the first styles sit
                    // at the bottom. Example: content 900 and scroll view 600 gives scrollY = 300.
                    if (vContentH < vScrollH) {
                        vLp.gravity = Gravity.CENTER_VERTICAL;
                    } else {
                        vLp.gravity = Gravity.NO_GRAVITY;
                        mVScrollView.setScrollY(vContentH - vScrollH);
                    }
                    mVScrollViewContent.setLayoutParams(vLp);

                    int hContentW = mHScrollViewContent.getWidth();
                    int hScrollW = mHScrollView.getWidth();
                    if (hContentW == 0) {
                        mHScrollViewContent.measure(0, 0);
                        hContentW = mHScrollViewContent.getMeasuredWidth();
                    }
                    if (hScrollW == 0) {
                        mHScrollView.measure(0, 0);
                        hScrollW = mHScrollView.getMeasuredWidth();
                    }
                    FrameLayout.LayoutParams hLp = (FrameLayout.LayoutParams) mHScrollViewContent.getLayoutParams();
                    // The horizontal list keeps its natural order, so it is centered when narrow
                    // and otherwise reset to the start.
                    if (hContentW < hScrollW) {
                        hLp.gravity = Gravity.CENTER_HORIZONTAL;
                    } else {
                        hLp.gravity = Gravity.NO_GRAVITY;
                    }
                    mHScrollViewContent.setLayoutParams(hLp);
                    mHScrollView.setScrollX(0);

                    SharedPreferences sp = getContext().getSharedPreferences(
                            "StylePortrait_sp", Context.MODE_MULTI_PROCESS);
                    boolean needShowTC = sp.getBoolean("need_show_terms_for_first_use",
                            true);
                    // The finish is held back only while the terms flag is still true and the app
                    // is not preinstalled; in every other case it is posted at once.
                    if ((!TCUtils.isPreinstalledApp(getContext())) && needShowTC) {
                        // wait until the terms have been handled
                        sp.registerOnSharedPreferenceChangeListener(mSpChangeListener);
                    } else {
                        post(loadFinishRunnable);
                    }
                }
            });
        }

    }

    /**
     * Rebuilds one orientation's expanded list and collapsed strip from mStyles. The vertical list
     * is built in reverse with "More" first, and the horizontal list ends with "More". With three
     * styles, vertical is More, S2, S1, SoftSkin and horizontal is SoftSkin, S1, S2, More.
     * mCurrentStyle must be non-null here, because it is compared with each entry name.
     */
    private void loadStyleItem(final ViewGroup viewGroup, boolean needReverse, boolean bindOk) {
        viewGroup.removeAllViews();
        int margin = getContext().getResources().getDimensionPixelSize(
                R.dimen.facebeauty_expended_item_padding);
        int hMargin = getContext().getResources().getDimensionPixelSize(
                R.dimen.facebeauty_h_expended_item_padding);
        int moreItemMargin = getContext().getResources().getDimensionPixelSize(
                R.dimen.facebeauty_more_item_padding_with_other);
        LinearLayout.LayoutParams lp;
        if (needReverse) {
            View itemView = createStyleItem(viewGroup, null, needReverse, bindOk);
            lp = (LinearLayout.LayoutParams) itemView.getLayoutParams();
            lp.setMargins(0, margin, 0, moreItemMargin);
            itemView.setLayoutParams(lp);
            viewGroup.addView(itemView);
        }

        for (int i = 0; i < mStyles.size(); i++) {
            int realIndex = needReverse ? (mStyles.size() - 1 - i) : i;
            VisibleStyle styleRecord = mStyles.get(realIndex);
            View item = createStyleItem(viewGroup, styleRecord, needReverse, bindOk);
            // The soft-skin item, whichever end it lands on, gets the outer margin on the side
            // that faces the screen edge.
            if (realIndex == 0) {
                View child = item;
                lp = (LinearLayout.LayoutParams) child.getLayoutParams();
                if (needReverse) {
                    lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, margin);
                } else {
                    lp.setMargins(hMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin);
                }
                child.setLayoutParams(lp);

            }

            viewGroup.addView(item);
        }
        if (!needReverse) {
            View itemView = createStyleItem(viewGroup, null, needReverse, bindOk);
            lp = (LinearLayout.LayoutParams) itemView.getLayoutParams();
            lp.setMargins(moreItemMargin, 0, hMargin, 0);
            itemView.setLayoutParams(lp);
            viewGroup.addView(itemView);
        }

        ViewGroup collapsedView = null;
        ViewGroup collapsedList = null;
        if (!needReverse) {
            collapsedView = mHCollapsedContainer;
            collapsedList = (ViewGroup) collapsedView
                    .findViewById(R.id.facebeauty_h_collapsed_dot_container);
        } else {
            collapsedView = mVCollapsedContainer;
            collapsedList = (ViewGroup) collapsedView
                    .findViewById(R.id.facebeauty_v_collapsed_dot_container);
        }
        ViewGroup centerView = (ViewGroup) collapsedView.findViewById(R.id.collapsed_text_view);
        collapsedList.removeAllViews();
        // Position of the selected style in this strip's order. adjustCollapsedLayout uses it to
        // line the strip up under the text label.
        int currentItemIndex = 0;
        for (int i = 0; i < mStyles.size(); i++) {
            int realIndex = needReverse ? (mStyles.size() - 1 - i) : i;
            VisibleStyle record = mStyles.get(realIndex);
            String name = record.name;
            String title = record.title;
            // The selected style gets no single dot. It gets COUNT_OF_DOT_UNDER_TEXT invisible
            // placeholders that the collapsed-switch animation uses, and only the first carries
            // the style tag for findViewWithTag. Every other style gets one visible, clickable dot
            // whose id is its position in this order.
            if (mCurrentStyle.equals(name)) {

                // setup center text view
                currentItemIndex = i;
                TextView textView = (TextView) centerView.findViewById(
                        R.id.rotatable_text_view_text);
                textView.setText(record.title);
                textView.setTag(record.name);

                if (needReverse) {
                    centerView.setRotation(-90);
                }

                View toggle = centerView.findViewById(R.id.style_deco_toggle_btn);
                if (record.hasDeco) {
                    toggle.setTag(record.name);
                    toggle.setVisibility(View.VISIBLE);
                    toggle.setSelected(record.isDecoOn());
                    // Flips the decoration of the style named by the tag, then sends the style
                    // name, the new deco flag and, when present, the updated Style object. Opacity
                    // is restored first and the dim is scheduled again afterwards.
                    toggle.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            resetCollapsedAlpha();
                            VisibleStyle vs = getStyleRecordFromName((String) v.getTag());
                            vs.setDecoOnOff(!vs.isDecoOn());
                            v.setSelected(vs.isDecoOn());
                            EffectParameterMap params = new EffectParameterMap();
                            params.put(
                                    EffectParameterDefinition.EffectParameterKey.FACEBEAUTY_STYLE_SELECTED,
                                    (String) v.getTag());

                            params.put(EffectParameterKey.FACEBEAUTY_STYLE_DECO_IS_ON,
                                    vs.isDecoOn());
                            if (vs.style != null) {
                                params.put(EffectParameterKey.FACEBEAUTY_STYLE_STYLE_OBJ, vs.style);
                            }
                            notifyNewEffectParameters(params);
                            // dim the collapsed list again after a delay
                            mCollapsedListDimHandler.sendEmptyMessageDelayed(CMD_DIM_COLLAPSED_LIST, 2000);
                        }
                    });
                } else {
                    toggle.setVisibility(View.INVISIBLE);
                }
                centerView.setTag(name);
                textView.setOnClickListener(mCoToExOnClickListener);
                // need more dots for animation
                for (int j = 0; j < FaceBeautyCollapsedListAnimation.COUNT_OF_DOT_UNDER_TEXT; j++) {
                    View circle = LayoutInflater.from(getContext()).inflate(
                            needReverse ? R.layout.facebeauty_effect_collapsed_item_v
                                    : R.layout.facebeauty_effect_collapsed_item, collapsedList,
                            false);
                    if (j == 0) {
                        circle.setTag(name);
                    }
                    if (needReverse) {
                        circle.setRotation(-90);
                    }
                    circle.setAlpha(0);
                    collapsedList.addView(circle);
                }
            } else {
                View circle = LayoutInflater.from(getContext()).inflate(
                        needReverse ? R.layout.facebeauty_effect_collapsed_item_v
                                : R.layout.facebeauty_effect_collapsed_item, collapsedList,
                        false);
                circle.setTag(name);
                circle.setId(i);
                if (needReverse) {
                    circle.setRotation(-90);
                }
                circle.setOnClickListener(mCoToExOnClickListener);
                collapsedList.addView(circle);
            }
        }
        adjustCollapsedLayout(centerView, collapsedList, currentItemIndex, needReverse);
    }

    /**
     * Inflates one expanded item, tagged with the style name or MORE_TAG when styleRecord is null.
     * The tag is how every lookup in this class finds items. Clicks go to onClick. In the vertical
     * list the item is rotated -90 degrees to counter the rotated layout.
     */
    private View createStyleItem(final ViewGroup parent, VisibleStyle styleRecord,
            boolean needReverse, boolean bindOk) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.style_item, parent, false);
        ImageView icon = (ImageView) view.findViewById(R.id.style_icon);
        TextView label = (TextView) view.findViewById(R.id.style_label);
        String text = "";
        String tag = "";
        if (styleRecord == null) {
            icon.setImageResource(R.drawable.ic_camera_style_stylecollection_landscape);
            text = getResources().getString(R.string.beautyface_style_more_txt);
            tag = MORE_TAG;
        } else {
            if (bindOk) {
                icon.setImageBitmap(styleRecord.bitmap);

            } else {
                icon.setImageResource(R.drawable.soft_skin_style_thumbnail);
            }
            text = styleRecord.title;
            tag = styleRecord.name;
        }
        label.setText(text);
        view.setTag(tag);
        view.setOnClickListener(this);

        if (needReverse) {
            view.setRotation(-90);
        }

        return view;

    }

    /**
     * Animates from the expanded list to the collapsed strip. previousStyle is the selection
     * before the change; callers have already updated mCurrentStyle through setSelected. If no
     * animation is available or init rejects the parameters, the mode switches directly and the
     * flip lock is released here. Otherwise onFaceBeautyAnimationEnd does that work.
     */
    private void collapseUI(String previousStyle) {
        initAnimation(ANIM_TYPE_EXPENDED_TO_COLLAPSED);
        mCanFlip = false;

        if (mAnimation != null) {
            boolean isVertical = mOrientation == Configuration.ORIENTATION_PORTRAIT;

            ViewGroup expendedParent = mHScrollViewContent;
            View previousView = null;
            View nextView = null;
            if (isVertical) {
                expendedParent = mVScrollViewContent;
            }

            if (!TextUtils.isEmpty(previousStyle)) {
                previousView = expendedParent.findViewWithTag(previousStyle);
            }

            if (!TextUtils.isEmpty(mCurrentStyle)) {
                nextView = expendedParent.findViewWithTag(mCurrentStyle);
            }

            // The animation reads these values by key name; a key spelled differently would simply
            // be missing from the map.
            HashMap<String, Object> params = new HashMap<String, Object>();

            params.put("key_collapsed_view", isVertical ? mVCollapsedContainer
                    : mHCollapsedContainer);
            params.put("key_expended_view", isVertical ? mVScrollView
                    : mHScrollView);
            params.put("key_translation_offset", mAmOffset);

            params.put("key_is_vertical", isVertical);
            params.put("key_next_style", mCurrentStyle);
            params.put("key_previous_view", previousView);
            params.put("key_next_view", nextView);
            if (mAnimation.init(params)) {
                mAnimation.prepare();
                mAnimation.excute(false);
            } else {
                mCurrentMode = MODE_COLLAPSED;
                showUI(mOrientation);
                showOtherUI(true);
                mCanFlip = true;
            }
        } else {
            mCurrentMode = MODE_COLLAPSED;
            showUI(mOrientation);
            showOtherUI(true);
            mCanFlip = true;

        }
    }

    /**
     * Mirror of collapseUI for the collapsed-to-expanded transition. Both seek bars are hidden
     * before the animation because expanded mode never shows one. The direct fallback marks the
     * expanded item through setSelected instead of waiting for the end callback.
     */
    private void expendUI() {
        initAnimation(ANIM_TYPE_COLLAPSED_TO_EXPENDED);
        mCanFlip = false;

        if (mAnimation != null) {
            boolean isVertical = mOrientation == Configuration.ORIENTATION_PORTRAIT;
            HashMap<String, Object> params = new HashMap<String, Object>();

            params.put("key_collapsed_view", isVertical ? mVCollapsedContainer
                    : mHCollapsedContainer);
            params.put("key_expended_view", isVertical ? mVScrollView
                    : mHScrollView);
            params.put("key_translation_offset", mAmOffset);
            params.put("key_is_vertical", isVertical);
            params.put("key_next_style", mCurrentStyle);
            if (mAnimation.init(params)) {
                mHSeekBarContainer.setVisibility(View.INVISIBLE);
                mVSeekBarContainer.setVisibility(View.INVISIBLE);
                mAnimation.prepare();
                mAnimation.excute(false);
            } else {
                mCurrentMode = MODE_EXPENDED;
                showUI(mOrientation);
                showOtherUI(false);
                setSelected(mCurrentStyle, SS_ACTION_CO_TO_EX);
            }
        } else {
            mCurrentMode = MODE_EXPENDED;
            showUI(mOrientation);
            showOtherUI(false);
            setSelected(mCurrentStyle, SS_ACTION_CO_TO_EX);
        }
    }

    /**
     * Reports the current list mode under FACEBEAUTY_ITEM_STATUS. A later setParams compares that
     * stored status with mCurrentMode.
     */
    private void showOtherUI(boolean isCollapsed) {
        EffectParameterMap parameters = new EffectParameterMap();
        parameters.put(EffectParameterKey.FACEBEAUTY_ITEM_STATUS,
                isCollapsed ? STATUS_COLLAPSED : STATUS_EXPENDED);

        notifyNewEffectParameters(parameters);
    }

    /**
     * Acts only on a real change. After init, the old orientation's item states and animation are
     * dropped and the selection is re-applied for the new orientation. The matching containers are
     * then shown if the view is visible.
     */
    @Override
    public void setOrientation(int newOrientation) {
        int oldOrientation = mOrientation;
        if (oldOrientation != newOrientation) {
            super.setOrientation(newOrientation);
            if (mInited) {
                clearAllAnimationForExpended();
                setSelected(mCurrentStyle, SS_ACTION_ORIENTATION);
            }
            if (getVisibility() == VISIBLE && mInited) {
                showUI(newOrientation);
            }
        }
    }

    /**
     * Shows the containers of one orientation and hides the other's. Inside the shown one, either
     * the scroll list or the collapsed strip is visible according to mCurrentMode. The seek bar
     * appears only for soft skin in collapsed mode. The touch listener is re-attached with the
     * matching translator.
     */
    private void showUI(int orientation) {
        if (!mLoadUIFinished) {
            return;
        }
        if (View.INVISIBLE == getVisibility()) {
            return;
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mHContainer.setVisibility(View.INVISIBLE);
            mHSeekBarContainer.setVisibility(View.INVISIBLE);
            mVContainer.setVisibility(View.VISIBLE);
            if (mCurrentMode == MODE_COLLAPSED) {
                mVScrollView.setVisibility(View.GONE);
                mVCollapsedContainer.setVisibility(View.VISIBLE);
                mVCollapsedContainer.bringToFront();
            } else {
                mVCollapsedContainer.setVisibility(View.GONE);
                mVScrollView.setVisibility(View.VISIBLE);
                mVScrollView.bringToFront();
            }
            if (mCurrentSelectedIndex == 0 && mCurrentMode == MODE_COLLAPSED) {
                mVSeekBarContainer.setVisibility(View.VISIBLE);
            } else {
                mVSeekBarContainer.setVisibility(View.INVISIBLE);
            }
            // Both translators share this view as their listener, so the inactive one is detached
            // before the active one is attached, avoiding two sets of callbacks for one gesture.
            mHFaceBeautyInteraction.setInteractionListener(null);
            mHeadUpDisplayView.setOnTouchListener(null);
            mVFaceBeautyInteraction.setInteractionListener(this);
            mHeadUpDisplayView.setOnTouchListener(mTargetViewMoniterListener);

            if (mGuideView != null) {
                mGuideView.setRotation(-90);
            }
        } else {
            mVContainer.setVisibility(View.INVISIBLE);
            mVSeekBarContainer.setVisibility(View.INVISIBLE);

            mHContainer.setVisibility(View.VISIBLE);

            if (mCurrentMode == MODE_COLLAPSED) {
                mHScrollView.setVisibility(View.GONE);
                mHCollapsedContainer.setVisibility(View.VISIBLE);
                mHCollapsedContainer.bringToFront();
            } else {
                mHCollapsedContainer.setVisibility(View.GONE);
                mHScrollView.setVisibility(View.VISIBLE);
                mHScrollView.bringToFront();
            }

            if (mCurrentSelectedIndex == 0 && mCurrentMode == MODE_COLLAPSED) {
                mHSeekBarContainer.setVisibility(View.VISIBLE);
            } else {
                mHSeekBarContainer.setVisibility(View.INVISIBLE);
            }
            mVFaceBeautyInteraction.setInteractionListener(null);
            mHeadUpDisplayView.setOnTouchListener(null);
            mHFaceBeautyInteraction.setInteractionListener(this);
            mHeadUpDisplayView.setOnTouchListener(mTargetViewMoniterListener);

            if (mGuideView != null) {
                mGuideView.setRotation(0);
            }
        }
    }

    /**
     * While waiting for new parameters, the layouts may be rebuilt, so display is left to the
     * load-finish path.
     */
    @Override
    public void show() {
        super.show();
        if (!mWaitForNewParams) {
            showUI(mOrientation);
            if (mCurrentMode == MODE_EXPENDED) {
                showOtherUI(false);
            }
        }
    }

    /**
     * Hides every container and stops touch routing. It also cancels the pending auto-collapse and
     * guide timeout so neither fires while hidden.
     */
    @Override
    public void hide() {
        super.hide();
        mHContainer.setVisibility(View.INVISIBLE);
        mVContainer.setVisibility(View.INVISIBLE);
        mHSeekBarContainer.setVisibility(View.INVISIBLE);
        mVSeekBarContainer.setVisibility(View.INVISIBLE);
        mHeadUpDisplayView.setOnTouchListener(null);
        removeCallbacks(mAutoCollapseTask);
        removeCallbacks(mCancelShowGuideTask);
        mGuideView.setVisibility(View.GONE);
    }

    /**
     * Arms setParams so that the next parameter map is checked for changes after a resume.
     */
    @Override
    public void resume() {
        super.resume();
        mWaitForNewParams = true;
    }

    /**
     * Unbinds the collection service and drops the helper. setParams creates a new helper if a
     * reload is needed later.
     */
    @Override
    public void release() {
        super.release();
        if (mServiceHelper != null) {
            mServiceHelper.unbindService(getContext().getApplicationContext());
            mServiceHelper = null;
        }
    }

    @Override
    protected void notifyNewEffectParameters(EffectParameterMap newParameters) {
        super.notifyNewEffectParameters(newParameters);
    }

    /**
     * Handles taps on expanded items only. Taps are ignored before init, during an animation and
     * in collapsed mode. Any handled tap cancels the first-use auto-collapse and hides the guide.
     * "More" requests the collection manager. A style sends its selection and collapses the list.
     */
    @Override
    public void onClick(View v) {
        if (!mInited) {
            return;
        }
        if (mCanFlip) {
            if (mCurrentMode == MODE_COLLAPSED) {
                return;
            }
            if (mNeedAutoCollapse) {
                removeCallbacks(mAutoCollapseTask);
                removeCallbacks(mCancelShowGuideTask);
                mGuideView.setVisibility(View.GONE);
            }
            String styleName = v.getTag().toString();

            if (MORE_TAG.equals(styleName)) {
                // ask to open the collection manager
                EffectParameterMap parameters = new EffectParameterMap();
                // Sends only the request flag; the selection and mode are left unchanged.
                parameters.put(EffectParameterKey.FACEBEAUTY_START_COLLECTION_MANAGER, 1);
                notifyNewEffectParameters(parameters);
            } else {
                VisibleStyle vs = getStyleRecordFromName((String) v.getTag());
                EffectParameterMap params = new EffectParameterMap();
                params.put(EffectParameterKey.FACEBEAUTY_STYLE_SELECTED, styleName);
                params.put(EffectParameterKey.FACEBEAUTY_STYLE_DECO_IS_ON, vs.isDecoOn());
                if (vs.style != null) {
                    params.put(EffectParameterKey.FACEBEAUTY_STYLE_STYLE_OBJ, vs.style);
                }
                notifyNewEffectParameters(params);
                // setSelected overwrites mCurrentStyle, so the old name is saved first for
                // collapseUI's previous view.
                String temp = mCurrentStyle;
                setSelected(styleName, SS_ACTION_EX_TO_CO);
                clearAllAnimationForExpended();
                collapseUI(temp);
            }
        }
    }

    /**
     * Central selection update. It recomputes mCurrentSelectedIndex from the horizontal list
     * whatever the orientation, so "More" gives the last index and an unknown name gives -1. The
     * action then decides which lists are refreshed. mCurrentStyle is written last, so the helpers
     * called here still see the previous selection in it.
     */
    private synchronized void setSelected(String styleName, int action) {

        View viewToSelect = mHScrollViewContent.findViewWithTag(styleName);
        mCurrentSelectedIndex = mHScrollViewContent.indexOfChild(viewToSelect);
        switch (action) {
            // After rotation, any running animation is dropped, the expanded item is re-marked
            // with a forced animation when expanded, and both strips are rebuilt.
            case SS_ACTION_ORIENTATION:
                if (mAnimation != null) {
                    mAnimation.clear();
                    mAnimation = null;
                }
                if (mCurrentMode == MODE_EXPENDED) {
                    setExpendedItemStatus(styleName, true);
                }
                // set collapsed item dot status
                reFillCollapsedList(false, styleName);
                reFillCollapsedList(true, styleName);
                break;
            // A fling animates within the list that is currently in use. In expanded mode both
            // strips are also rebuilt so they are correct when collapsing. The seek bar is updated
            // because the choice may have moved onto or off soft skin.
            case SS_ACTION_FLIP:
                if (mCurrentMode == MODE_EXPENDED) {
                    setExpendedItemStatus(styleName, false);
                    // set collapsed item dot status
                    reFillCollapsedList(false, styleName);
                    reFillCollapsedList(true, styleName);
                } else {
                    setCollapsedSelected(false, styleName);
                    setCollapsedSelected(true, styleName);
                }
                if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    mHSeekBarContainer.setVisibility(View.INVISIBLE);
                    mVSeekBarContainer
                            .setVisibility(mCurrentSelectedIndex == 0
                                    && mCurrentMode == MODE_COLLAPSED ? View.VISIBLE
                                    : View.INVISIBLE);
                } else {
                    mVSeekBarContainer.setVisibility(View.INVISIBLE);
                    mHSeekBarContainer
                            .setVisibility(mCurrentSelectedIndex == 0
                                    && mCurrentMode == MODE_COLLAPSED ? View.VISIBLE
                                    : View.INVISIBLE);
                }
                break;
            case SS_ACTION_EX_TO_CO:
                if (mAnimation != null) {
                    mAnimation.clear();
                    mAnimation = null;
                }
                // set collapsed item dot status
                reFillCollapsedList(false, styleName);
                reFillCollapsedList(true, styleName);
                break;
            case SS_ACTION_CO_TO_EX:
                if (mAnimation != null) {
                    mAnimation.clear();
                    mAnimation = null;
                }
                setExpendedItemStatus(styleName, false);
                break;
            case SS_ACTION_INIT:
            default:
                if (mCurrentMode == MODE_EXPENDED) {
                    setExpendedItemStatus(styleName, false);
                }
                doSelect(styleName);
                break;
        }
        mCurrentStyle = styleName;

    }

    /**
     * Moves to the next child of the horizontal list, which is the canonical order for both
     * orientations. At the last child or when the current style is not found, it only sets
     * mCanFlip to true. The next child can be "More", which doSelect skips.
     */
    private void selectNext() {
        View currentSelectedView = mHScrollViewContent.findViewWithTag(mCurrentStyle);
        int index = mHScrollViewContent.indexOfChild(currentSelectedView);
        int count = mHScrollViewContent.getChildCount();
        if (index >= count - 1 || index == -1) {
            mCanFlip = true;
            return;
        }
        View nextView = mHScrollViewContent.getChildAt(index + 1);
        String tag = (String) nextView.getTag();
        doSelect(tag);
    }

    /**
     * Moves to the previous child of the horizontal list. At index 0 or when the style is not
     * found (-1), it only sets mCanFlip to true.
     */
    private void selectPrevious() {
        View currentSelectedView = mHScrollViewContent.findViewWithTag(mCurrentStyle);
        int index = mHScrollViewContent.indexOfChild(currentSelectedView);
        if (index <= 0) {
            mCanFlip = true;
            return;
        }
        View preView = mHScrollViewContent.getChildAt(index - 1);
        String tag = (String) preView.getTag();
        doSelect(tag);
    }

    /**
     * "More" cannot be reached by flinging: it only sets mCanFlip to true. Any other style sends
     * its selection, deco flag and Style object, then runs the flip action.
     */
    private void doSelect(String styleName) {
        if (MORE_TAG.equals(styleName)) {
            mCanFlip = true;
        } else {
            VisibleStyle vs = getStyleRecordFromName(styleName);
            EffectParameterMap params = new EffectParameterMap();
            params.put(EffectParameterKey.FACEBEAUTY_STYLE_SELECTED, styleName);
            params.put(EffectParameterKey.FACEBEAUTY_STYLE_DECO_IS_ON, vs.isDecoOn());
            if (vs.style != null) {
                params.put(EffectParameterKey.FACEBEAUTY_STYLE_STYLE_OBJ, vs.style);
            }
            notifyNewEffectParameters(params);

            setSelected(styleName, SS_ACTION_FLIP);
        }
    }

    /**
     * Marks the one child whose tag equals val as selected and clears the rest. Every child needs
     * a tag, which createStyleItem always sets.
     */
    private void setSelected(ViewGroup parent, String val) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getTag().toString().equals(val)) {
                child.setSelected(true);
            } else {
                child.setSelected(false);
            }
        }
    }

    /**
     * Moves the expanded selection in the current orientation's list. The previous view is found
     * only when the name changes, the new item is scrolled into view, and the switch animation
     * gets both views. forceUseAnimation is passed through to excute. Without an animation the
     * selected state is set directly and the lock is released.
     */
    private void setExpendedItemStatus(String selectedStyleName, boolean forceUseAnimation) {

        ViewGroup scrollViewContent = null;
        View previousView = null;
        View nextView = null;
        boolean isVertical = false;
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            scrollViewContent = mHScrollViewContent;
        } else {
            scrollViewContent = mVScrollViewContent;
            isVertical = true;
        }

        if (!TextUtils.isEmpty(selectedStyleName)
                && !selectedStyleName.equals(mCurrentStyle)) {
            previousView = scrollViewContent.findViewWithTag(mCurrentStyle);
        }

        nextView = scrollViewContent.findViewWithTag(selectedStyleName);

        scrollToShowExpendedItem(isVertical, selectedStyleName);
        initAnimation(ANIM_TYPE_EXPENDED_SWITCH);
        mCanFlip = false;
        if (mAnimation != null) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("key_previous_view", previousView);
            params.put("key_next_view", nextView);
            if (mAnimation.init(params)) {
                mAnimation.prepare();
                mAnimation.excute(forceUseAnimation);
                return;
            }
        }
        setSelected(scrollViewContent, selectedStyleName);
        mCanFlip = true;
    }

    /**
     * Moves the collapsed selection in one strip. Before init it does nothing. A strip that is not
     * visible is rebuilt directly. A visible strip animates only if it matches the orientation,
     * horizontal in landscape and vertical in portrait. If either tagged child is missing, it only
     * sets mCanFlip to true.
     */
    private void setCollapsedSelected(boolean needReverse, String selectedStyleName) {
        if (!mInited) {
            return;
        }

        ViewGroup collapsedView = null;
        ViewGroup collapsedList = null;
        if (needReverse) {
            collapsedView = mVCollapsedContainer;
            collapsedList = (ViewGroup) collapsedView
                    .findViewById(R.id.facebeauty_v_collapsed_dot_container);
        } else {
            collapsedView = mHCollapsedContainer;
            collapsedList = (ViewGroup) collapsedView
                    .findViewById(R.id.facebeauty_h_collapsed_dot_container);
        }

        if (collapsedView.getVisibility() != View.VISIBLE) {
            reFillCollapsedList(needReverse, selectedStyleName);
            return;
        }
        View currentChild = collapsedView.findViewWithTag(mCurrentStyle);
        View targetChild = collapsedView.findViewWithTag(selectedStyleName);
        // setup center text view

        TextView textView = (TextView) ((ViewGroup) collapsedView.findViewById(
                R.id.collapsed_text_view))
                .findViewById(R.id.rotatable_text_view_text);
        if (currentChild == null || targetChild == null) {
            mCanFlip = true;
            return;
        }
        VisibleStyle targetRecord = getStyleRecordFromName((String) targetChild.getTag());
        // The target title is pre-rendered as a bitmap sized for this strip's orientation and
        // handed to the animation; it may be null if rendering failed.
        Bitmap textBmp = getTextBitmapForCollapsedStyle(targetRecord, needReverse);
        boolean needColapsedAnim = false;
        if ((mOrientation == Configuration.ORIENTATION_LANDSCAPE && !needReverse)
                || (mOrientation == Configuration.ORIENTATION_PORTRAIT && needReverse)) {
            needColapsedAnim = true;
        }

        if (needColapsedAnim) {
            initAnimation(ANIM_TYPE_COLLAPSED_SWITCH);
            mCanFlip = false;
            if (mAnimation != null) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("key_view_parent", collapsedList);
                params.put("key_current_view", currentChild);
                params.put("key_target_view", targetChild);
                params.put("key_target_text_bitmap", textBmp);
                params.put("key_is_vertical", needReverse);
                params.put("key_target_title", targetRecord.title);
                params.put("key_text_view", textView);
                if (mAnimation.init(params)) {
                    mAnimation.prepare();
                    mAnimation.excute(false);
                    return;
                }
            }
        }

        reFillCollapsedList(needReverse, selectedStyleName);
        mCanFlip = true;
    }

    /**
     * Linear search by name, returning null for an empty name or a name not in mStyles. "More" is
     * never in mStyles, so it also gives null.
     */
    private VisibleStyle getStyleRecordFromName(String styleName) {
        if (TextUtils.isEmpty(styleName)) {
            return null;
        }
        for (int i = 0; i < mStyles.size(); i++) {
            if (mStyles.get(i).name.equals(styleName)) {
                return mStyles.get(i);
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void onDoubleCanceled() {
    }

    @Override
    public void onDoubleMoved(Point startPoint1, Point endPoint) {
    }

    @Override
    public void onDoubleRotated(float rotateAngle1, float rotateAngle2) {
    }

    @Override
    public void onDoubleScaled(float total, float dx, float dy) {
    }

    @Override
    public void onDoubleTouched(Point point1, Point point2) {
    }

    /**
     * Turns a fling into next or previous selection. The dominant axis must move at least 200 px
     * and its speed must exceed 400 in either direction. Landscape uses horizontal flings, where
     * leftward means next. Portrait uses vertical flings, where downward means next. Example: in
     * landscape, offX 250, offY 80 and velocityX -900 selects next.
     */
    @Override
    public void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        if (!mInited || !mCanFlip) {
            return;
        }
        if (e1 == null || e2 == null) {
            return;
        }
        float offX = Math.abs(e2.getX() - e1.getX());
        float offY = Math.abs(e2.getY() - e1.getY());

        boolean isVertical = false;

        if (offX < offY) {
            isVertical = true;
        } else {
            isVertical = false;
        }

        // && binds tighter than ||, so this reads as (vertical and short in Y) or (horizontal and
        // short in X).
        if (isVertical && offY < 200 || !isVertical && offX < 200) {
            return;
        }
        boolean shouldSelectNext = false;
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE && !isVertical) {
            if (velocityX > 400) {
                shouldSelectNext = false;
            } else if (velocityX < -400) {
                shouldSelectNext = true;
            } else {
                return;
            }
        } else if (mOrientation == Configuration.ORIENTATION_PORTRAIT && isVertical) {
            if (velocityY > 400) {
                shouldSelectNext = true;
            } else if (velocityY < -400) {
                shouldSelectNext = false;
            } else {
                return;
            }
        } else {
            return;
        }
        // The collapsed strip returns to full opacity before moving; the rebuild afterwards
        // schedules the dim again.
        resetCollapsedAlpha();
        if (shouldSelectNext) {
            selectNext();
        } else {
            selectPrevious();
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public void onOverTripleCanceled() {
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public void onSingleCanceled() {
    }

    @Override
    public void onSingleMoved(Point startPoint, Point endPoint, Point diffVector) {
    }

    @Override
    public void onSingleReleased(Point point) {
    }

    @Override
    public void onSingleReleasedInDouble(Point point, Point point2) {
    }

    @Override
    public void onSingleStopped(Point lastPoint, Point endPoint, Point diffVector) {
    }

    /**
     * A tap on the head-up area outside the items, while expanded and idle, collapses the list
     * like the first-use timer and cancels that timer.
     */
    @Override
    public void onSingleTapUp(MotionEvent e) {
        if (mInited && mCanFlip && mCurrentMode == MODE_EXPENDED) {
            removeCallbacks(mAutoCollapseTask);
            setSelected(mCurrentStyle, SS_ACTION_EX_TO_CO);
            clearAllAnimationForExpended();
            collapseUI(mCurrentStyle);
        }
    }

    @Override
    public void onSingleTouched(Point point) {
    }

    /**
     * Fetches encoded image bytes for a preview label from the bound service and decodes them. It
     * returns null for a null label, null bytes, undecodable data or a RemoteException. It runs on
     * LoadStyleTask's background thread and needs mCollectionManagerService to be bound.
     */
    private Bitmap getBitmapFromLabel(String label) {
        Bitmap bitmap = null;
        if (label == null) {
            return null;
        }
        byte[] bytes = null;
        try {
            bytes = mCollectionManagerService.getRes(label);
            if (bytes != null) {
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Draws each non-null bitmap at the origin of a new ARGB_8888 canvas, in list order, so later
     * bitmaps cover earlier ones. Bitmaps from index 2 on are first recoloured red with
     * createRGBImage.
     */
    private Bitmap createThumbnailBitmap(int width, int height,
            ArrayList<Bitmap> thumbnail) {
        Bitmap baseBmp = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas canvas = new Canvas(baseBmp);
        for (int i = 0; i < thumbnail.size(); i++) {
            Bitmap b = thumbnail.get(i);
            if (b != null) {
                if (i > 1) {
                    b = createRGBImage(b, Color.RED);
                }
                canvas.drawBitmap(b, 0, 0, null);
            }
        }
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return baseBmp;
    }

    /*
     * Recolours every non-transparent pixel with the given colour, keeping its alpha.
     */
    public static final Bitmap createRGBImage(Bitmap bmp, int rgb) {
        int bmp_w = bmp.getWidth();
        int bmp_h = bmp.getHeight();

        int[] ColorArray = new int[bmp_w * bmp_h];
        int ci = 0;
        for (int i = 0; i < bmp_h; i++) {
            for (int j = 0; j < bmp_w; j++) {
                int color = bmp.getPixel(j, i);
                // The alpha byte is kept apart so it can be put back after the RGB is replaced.
                // Example: pixel 0x80123456 with red 0xFFFF0000 becomes 0x00FF0000 | 0x80000000 =
                // 0x80FF0000.
                int alpha = color & 0xff000000;
                // Only pixels equal to Color.TRANSPARENT (0) keep their value; all others take the
                // new RGB.
                if (color != Color.TRANSPARENT) {
                    color = rgb & 0x00ffffff;
                }
                ColorArray[ci] = color | alpha;
                ci++;
            }
        }

        return Bitmap.createBitmap(ColorArray, bmp_w, bmp_h, Config.ARGB_8888);
    }

    /**
     * Renders a title at 48 px, centered on the strip's nine-patch background, into a bitmap.
     * Width and height swap for the vertical strip, and the text is then rotated -90 degrees about
     * the center. It returns null when either collapsed size is 0 or when any exception occurs.
     */
    private Bitmap getTextBitmapForCollapsedStyle(VisibleStyle style, boolean isVertical) {
        String title = style.title;
        Bitmap bitmap = null;
        try {

            final int w = isVertical ? mCollapsedTextItemHeight : mCollapsedTextItemWidth;
            final int h = isVertical ? mCollapsedTextItemWidth : mCollapsedTextItemHeight;
            if (w == 0 || h == 0) {
                return bitmap;
            }

            bitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);

            NinePatchDrawable buttonBg = (NinePatchDrawable) getContext().getResources()
                    .getDrawable(isVertical ? R.drawable.ic_camera_style_name_portrait
                            : R.drawable.ic_camera_style_name);

            buttonBg.setBounds(new Rect(0, 0, w, h));
            buttonBg.draw(canvas);

            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(48.0f);
            textPaint.setColor(Color.BLACK);
            textPaint.setTextAlign(Paint.Align.CENTER);
            final Paint.FontMetrics fm = textPaint.getFontMetrics();
            final float fontHeight = fm.bottom - fm.top;
            // Centers the font box vertically and converts its bottom into a baseline. Example: h
            // = 60, top = -44 and bottom = 12 give fontHeight 56 and baseline 60 - 2 - 12 = 46.
            final float textBaselineY = h - ((h - fontHeight) / 2) - fm.bottom;

            if (isVertical) {
                canvas.rotate(-90, w / 2.0f, h / 2.0f);
            }
            canvas.drawText(title, w / 2.0f, textBaselineY, textPaint);

        } catch (Exception e) {
            bitmap = null;
            e.getStackTrace();
        }
        return bitmap;
    }

    /**
     * Sends the raw seek-bar progress, in the range 0 to mSeekBarMax, as the soft-skin level.
     */
    private void notifySoftSkinValue(int percent) {
        EffectParameterMap params = new EffectParameterMap();
        params.put(EffectParameterKey.FACEBEAUTY_STYLE_SOFTSKIN_LEVEL, percent);
        notifyNewEffectParameters(params);
    }

    /**
     * Clears the selected state and any view animation on every item in both expanded lists, so a
     * following transition starts from unselected items.
     */
    private void clearAllAnimationForExpended() {
        for (int i = 0; i < mHScrollViewContent.getChildCount(); i++) {
            View child = mHScrollViewContent.getChildAt(i);
            child.setSelected(false);
            child.clearAnimation();
        }
        for (int i = 0; i < mVScrollViewContent.getChildCount(); i++) {
            View child = mVScrollViewContent.getChildAt(i);
            child.setSelected(false);
            child.clearAnimation();
        }
    }

    /**
     * Always clears and drops the previous animation first, so only one runs at a time. An unknown
     * type leaves mAnimation null, and callers then take their direct fallback path. The type is
     * stored on the animation so the end callback can tell transitions apart.
     */
    private void initAnimation(int actionType) {
        if (mAnimation != null) {
            mAnimation.clear();
            mAnimation = null;
        }
        switch (actionType) {
            case ANIM_TYPE_COLLAPSED_TO_EXPENDED:
                mAnimation = new FaceBeautyCoToExAnimation(getContext());
                break;
            case ANIM_TYPE_COLLAPSED_SWITCH:
                mAnimation = new FaceBeautyCollapsedListAnimation(getContext());
                break;
            case ANIM_TYPE_EXPENDED_SWITCH:
                mAnimation = new FaceBeautyExpendedListAnimation(getContext());
                break;
            case ANIM_TYPE_EXPENDED_TO_COLLAPSED:
                mAnimation = new FaceBeautyExToCoAnimation(getContext());
                break;
            default:
                mAnimation = null;
                break;
        }
        if (mAnimation != null) {
            mAnimation.setType(actionType);
            mAnimation.setOnAnimationEndListener(this);
        }
    }

    /**
     * Completes whichever transition finished. It updates mCurrentMode for mode switches, restores
     * view properties the animation changed, re-marks selection, and sets mCanFlip to true again.
     * Any unknown type just sets mCanFlip to true and drops the animation.
     */
    @Override
    public void onFaceBeautyAnimationEnd(int type) {
        switch (type) {
            case ANIM_TYPE_COLLAPSED_TO_EXPENDED:
                mCurrentMode = MODE_EXPENDED;
                showUI(mOrientation);
                resetUI();
                ViewGroup scrollViewContent;
                if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    scrollViewContent = mHScrollViewContent;
                } else {
                    scrollViewContent = mVScrollViewContent;
                }
                setSelected(scrollViewContent, mCurrentStyle);
                mCanFlip = true;
                break;
            case ANIM_TYPE_COLLAPSED_SWITCH:
                // The strip used by the current orientation is rebuilt so the dots and label match
                // mCurrentStyle after the animation.
                reFillCollapsedList(mOrientation == Configuration.ORIENTATION_PORTRAIT, mCurrentStyle);
                mCanFlip = true;
                break;
            case ANIM_TYPE_EXPENDED_SWITCH:
                mCanFlip = true;
                break;
            case ANIM_TYPE_EXPENDED_TO_COLLAPSED:
                mCurrentMode = MODE_COLLAPSED;
                showUI(mOrientation);
                showOtherUI(true);
                resetUI();
                mCanFlip = true;
                // The first collapse, automatic or manual, clears the auto-collapse flag in memory
                // and in preferences.
                if (mNeedAutoCollapse) {
                    mNeedAutoCollapse = false;
                    mSp.edit().putBoolean(SP_KEY_NEED_AUTO_COLLAPSE_FOR_FIRST_USE, false).apply();
                }
                // The guide is shown only once, and only if the view is visible when the collapse
                // ends; it is rotated for portrait and hidden after 2600 ms.
                if (getVisibility() == View.VISIBLE && mNeedShowGuide) {
                    mNeedShowGuide = false;
                    mSp.edit().putBoolean(SP_KEY_NEED_SHOW_GUIDE, false).apply();
                    if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        mGuideView.setRotation(-90);
                    }
                    mGuideView.setVisibility(View.VISIBLE);
                    postDelayed(mCancelShowGuideTask, 2600);
                }

                break;
            default:
                mCanFlip = true;
                mAnimation = null;
                break;
        }
    }

    /**
     * Restores alpha, scale and translation that the animations may have changed on both expanded
     * lists and both collapsed containers.
     */
    private void resetUI() {
        resetExpendedList(mHScrollViewContent);
        resetExpendedList(mVScrollViewContent);
        resetCollapsedList(mHCollapsedContainer);
        resetCollapsedList(mVCollapsedContainer);
    }

    private void resetExpendedList(ViewGroup expendedItemContainer) {
        if (expendedItemContainer != null) {
            for (int i = 0; i < expendedItemContainer.getChildCount(); i++) {
                View child = expendedItemContainer.getChildAt(i);
                child.setAlpha(1f);
                // The selected item keeps its scale, so any enlargement from the switch animation
                // stays on the current style. mCurrentStyle must be non-null here.
                if (!mCurrentStyle.equals(child.getTag())) {
                    child.setScaleX(1f);
                    child.setScaleY(1f);
                }
            }
            expendedItemContainer.setTranslationX(0f);
            expendedItemContainer.setTranslationY(0f);
            expendedItemContainer.setAlpha(1f);
        }
    }

    private void resetCollapsedList(ViewGroup collapsedList) {
        if (collapsedList != null) {
            collapsedList.setAlpha(1f);
            collapsedList.setScaleX(1f);
            collapsedList.setScaleY(1f);
        }
    }

    /**
     * Scrolls just enough to bring the named item into view with a padding margin, in the vertical
     * or the horizontal list. Example: scrollY 0, height 500, child top 480 and child height 100
     * give bottom 580 > 500, so the scroll is 580 + padding - 500. Views that are not scroll views
     * are left unchanged.
     */
    private void scrollToShowExpendedItem(boolean isVertical, String styleName) {

        if (isVertical) {
            int padding = getContext().getResources().getDimensionPixelSize(
                    R.dimen.facebeauty_expended_item_padding);
            View child = mVScrollViewContent.findViewWithTag(styleName);

            if (child != null) {
                int myTop = mVScrollView.getScrollY();
                int myBottom = myTop + mVScrollView.getHeight();
                int childTop = (int) child.getY();
                int childBottom = childTop + child.getHeight();

                if (mVScrollView instanceof ScrollView) {
                    if (childTop < myTop) {
                        ((ScrollView) mVScrollView).smoothScrollBy(0, childTop - myTop
                                - padding);
                    }
                    if (childBottom > myBottom) {
                        ((ScrollView) mVScrollView).smoothScrollBy(0, childBottom + padding
                                - myBottom);
                    }
                }

            }
        } else {
            int padding = getContext().getResources().getDimensionPixelSize(
                    R.dimen.facebeauty_h_expended_item_padding);
            View child = mHScrollViewContent.findViewWithTag(styleName);

            if (child != null) {

                int myLeft = mHScrollView.getScrollX();
                int myRight = myLeft + mHScrollView.getWidth();
                int childLeft = (int) child.getX();
                int childRight = childLeft + child.getWidth();

                if (mHScrollView instanceof HorizontalScrollView) {
                    if (childLeft < myLeft) {
                        ((HorizontalScrollView) mHScrollView).smoothScrollBy(childLeft - myLeft
                                - padding, 0);
                    }
                    if (childRight > myRight) {
                        ((HorizontalScrollView) mHScrollView).smoothScrollBy(childRight + padding
                                - myRight, 0);
                    }
                }

            }
        }
    }

    /**
     * Rebuilds one collapsed strip around selectedStyleName, which must be non-null, the same way
     * loadStyleItem does. It also resets the text label's translation, Y rotation, scale and
     * alpha, which the collapsed-switch animation may have left changed. It then schedules the
     * 2000 ms dim.
     */
    private void reFillCollapsedList(boolean needReverse, String selectedStyleName) {

        ViewGroup collapsedView = null;
        ViewGroup collapsedList = null;
        if (!needReverse) {
            collapsedView = mHCollapsedContainer;
            collapsedList = (ViewGroup) collapsedView
                    .findViewById(R.id.facebeauty_h_collapsed_dot_container);
        } else {
            collapsedView = mVCollapsedContainer;
            collapsedList = (ViewGroup) collapsedView
                    .findViewById(R.id.facebeauty_v_collapsed_dot_container);
        }
        ViewGroup centerView = (ViewGroup) collapsedView.findViewById(R.id.collapsed_text_view);

        collapsedList.removeAllViews();
        int currentItemIndex = 0;
        for (int i = 0; i < mStyles.size(); i++) {
            int realIndex = needReverse ? (mStyles.size() - 1 - i) : i;
            VisibleStyle styleRecord = mStyles.get(realIndex);
            String name = styleRecord.name;
            String title = styleRecord.title;
            if (selectedStyleName.equals(name)) {
                currentItemIndex = i;
                TextView textView = (TextView) centerView.findViewById(
                        R.id.rotatable_text_view_text);
                textView.setTranslationX(0);
                textView.setRotationY(0);
                textView.setScaleX(1);
                textView.setScaleY(1);
                textView.setAlpha(1);
                textView.setText(styleRecord.title);
                textView.setTag(styleRecord.name);

                if (needReverse) {
                    centerView.setRotation(-90);
                }

                View toggle = centerView.findViewById(R.id.style_deco_toggle_btn);
                if (styleRecord.hasDeco) {
                    toggle.setTag(styleRecord.name);
                    toggle.setVisibility(View.VISIBLE);
                    toggle.setSelected(styleRecord.isDecoOn());
                    toggle.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            resetCollapsedAlpha();
                            VisibleStyle vs = getStyleRecordFromName((String) v.getTag());
                            vs.setDecoOnOff(!vs.isDecoOn());
                            v.setSelected(vs.isDecoOn());
                            EffectParameterMap params = new EffectParameterMap();
                            params.put(EffectParameterKey.FACEBEAUTY_STYLE_SELECTED,
                                    (String) v.getTag());
                            params.put(EffectParameterKey.FACEBEAUTY_STYLE_DECO_IS_ON,
                                    vs.isDecoOn());
                            if (vs.style != null) {
                                params.put(EffectParameterKey.FACEBEAUTY_STYLE_STYLE_OBJ,
                                        vs.style);
                            }
                            notifyNewEffectParameters(params);
                            // dim the collapsed list again after a delay
                            mCollapsedListDimHandler.sendEmptyMessageDelayed(CMD_DIM_COLLAPSED_LIST, 2000);
                        }
                    });
                } else {
                    toggle.setVisibility(View.INVISIBLE);
                }
                centerView.setTag(name);

                textView.setOnClickListener(mCoToExOnClickListener);
                // need more dots for animation
                for (int j = 0; j < FaceBeautyCollapsedListAnimation.COUNT_OF_DOT_UNDER_TEXT; j++) {
                    View circle = LayoutInflater.from(getContext()).inflate(
                            needReverse ? R.layout.facebeauty_effect_collapsed_item_v
                                    : R.layout.facebeauty_effect_collapsed_item, collapsedList,
                            false);
                    if (j == 0) {
                        circle.setTag(name);
                    }
                    if (needReverse) {
                        circle.setRotation(-90);
                    }
                    circle.setAlpha(0);
                    collapsedList.addView(circle);
                }
            } else {
                View circle = LayoutInflater.from(getContext()).inflate(
                        needReverse ? R.layout.facebeauty_effect_collapsed_item_v
                                : R.layout.facebeauty_effect_collapsed_item, collapsedList,
                        false);
                circle.setTag(name);
                circle.setId(i);
                if (needReverse) {
                    circle.setRotation(-90);
                }
                circle.setOnClickListener(mCoToExOnClickListener);
                collapsedList.addView(circle);
            }
        }
        adjustCollapsedLayout(centerView, collapsedList, currentItemIndex, needReverse);
        mCollapsedListDimHandler.sendEmptyMessageDelayed(CMD_DIM_COLLAPSED_LIST, 2000);
    }

    /**
     * Cancels any pending dim and animates both collapsed containers back to full opacity.
     */
    private void resetCollapsedAlpha() {
        mCollapsedListDimHandler.removeMessages(CMD_DIM_COLLAPSED_LIST);

        if (mHCollapsedContainer != null) {
            mHCollapsedContainer.animate().alpha(1f);
        }
        if (mVCollapsedContainer != null) {
            mVCollapsedContainer.animate().alpha(1f);
        }
    }

    /**
     * Shifts the dot container so that the selected slot lines up with the text label, then fades
     * the dots near the window edges and hides those outside it. The offset uses the label's
     * current top or left. Example: offset 300, step 40 and index 3 give a margin of 300 - 120 =
     * 180.
     */
    private void adjustCollapsedLayout(ViewGroup centerView, ViewGroup itemContainer,
            int currentItemIndex, boolean isVertical) {
        int step = getContext().getResources().getDimensionPixelSize(
                R.dimen.collapsed_facebeauty_step);
        int offset = 0;
        if (isVertical) {
            offset = centerView.getTop();
        } else {
            offset = centerView.getLeft();
        }
        int newLeft = offset - currentItemIndex * step;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) itemContainer.getLayoutParams();
        if (isVertical) {
            lp.setMargins(lp.leftMargin, newLeft, lp.rightMargin, lp.bottomMargin);
        } else {
            lp.setMargins(newLeft, lp.topMargin, lp.rightMargin, lp.bottomMargin);
        }
        itemContainer.setLayoutParams(lp);
        int childCount = itemContainer.getChildCount();
        // padding is the number of fully opaque dots on each side of the label's slots, and it
        // depends on orientation.
        int padding = isVertical ? FaceBeautyCollapsedListAnimation.OPAQUE_DOT_COUNT_V
                : FaceBeautyCollapsedListAnimation.OPAQUE_DOT_COUNT_H;
        // With P as padding, D as DIM_DOT_COUNT, C as COUNT_OF_DOT_UNDER_TEXT and k as
        // currentItemIndex, the children from k - P - D to k + C + P + D - 1 stay. The two
        // outermost get level 1 alpha and the next two inward get level 2. Children outside the
        // range get alpha 0 and stop taking input.
        for (int i = 0; i < childCount; i++) {
            // dots outside the visible window are hidden, the outermost ones fade out
            if (i < currentItemIndex - padding - FaceBeautyCollapsedListAnimation.DIM_DOT_COUNT
                    || i >= currentItemIndex + FaceBeautyCollapsedListAnimation.COUNT_OF_DOT_UNDER_TEXT
                    + padding + FaceBeautyCollapsedListAnimation.DIM_DOT_COUNT) {
                View child = itemContainer.getChildAt(i);
                if (child != null) {
                    child.setAlpha(0);
                    child.setEnabled(false);
                    child.setFocusable(false);
                    child.setClickable(false);
                }
            } else if (i == currentItemIndex - padding - FaceBeautyCollapsedListAnimation.DIM_DOT_COUNT
                    || i == currentItemIndex + FaceBeautyCollapsedListAnimation.COUNT_OF_DOT_UNDER_TEXT
                    + padding + FaceBeautyCollapsedListAnimation.DIM_DOT_COUNT - 1) {
                View child = itemContainer.getChildAt(i);
                if (child != null) {
                    child.setAlpha(FaceBeautyCollapsedListAnimation.DOT_ALPHA_LEVEL_1);
                }

            } else if (i == currentItemIndex - padding - FaceBeautyCollapsedListAnimation.DIM_DOT_COUNT + 1
                    || i == currentItemIndex + FaceBeautyCollapsedListAnimation.COUNT_OF_DOT_UNDER_TEXT
                    + padding + FaceBeautyCollapsedListAnimation.DIM_DOT_COUNT - 2) {
                View child = itemContainer.getChildAt(i);
                if (child != null) {
                    child.setAlpha(FaceBeautyCollapsedListAnimation.DOT_ALPHA_LEVEL_2);
                }
            }
        }
        itemContainer.invalidate();
    }

}
