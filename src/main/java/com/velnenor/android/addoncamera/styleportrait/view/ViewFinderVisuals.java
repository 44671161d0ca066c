/*
 * Drives the style-portrait camera's on-screen UI on top of the shared ViewFinder base. It builds
 * the GL effect surface, an invisible dummy TextureView, mask and deco overlays and the head-up
 * display pieces, then switches layout patterns as the capture state changes. Input arrives three
 * ways: StateMachine state changes come through onStateChanged and are dispatched in
 * onViewFinderStateChanged, explicit view requests come through sendViewUpdateEvent, and user
 * input (on-screen buttons, setting dialogs, effect adjusters, double tap, review window) is
 * turned into StateMachine events. The per-effect adjuster map, the current UI component, the
 * setting UI and the state machine are shared by most layout methods, so setStateMachine and
 * setupHeadUpDisplay must run before layouts that show the requested effect's adjuster. GL
 * readiness is checked through GLSurfaceStateCallback, which reposts its check after 100 ms while
 * the camera has no preview rectangle.
 */
package com.velnenor.android.addoncamera.styleportrait.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectAdjusterUiPack;
import com.sonyericsson.android.addoncamera.artfilter.effect.EffectMode;
import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition;
import com.sonyericsson.cameracommon.animation.FocusRectanglesAnimation;
import com.sonyericsson.cameracommon.capturefeedback.contextview.GLSurfaceContextView;
import com.sonyericsson.cameracommon.interaction.TouchActionTranslator;
import com.sonyericsson.cameracommon.mediasaving.takenstatus.SavingRequest;
import com.sonyericsson.cameracommon.mediasaving.updator.ContentResolverUtilListener;
import com.sonyericsson.cameracommon.setting.controller.SettingDialogListener;
import com.sonyericsson.cameracommon.setting.controller.SettingDialogStack;
import com.sonyericsson.cameracommon.setting.executor.SettingChangerInterface;
import com.sonyericsson.cameracommon.setting.settingitem.TypedSettingItem;
import com.sonyericsson.cameracommon.utility.CameraLogger;
import com.sonyericsson.cameracommon.utility.MeasurePerformance;
import com.sonyericsson.cameracommon.utility.ParamSharedPrefWrapper;
import com.sonyericsson.cameracommon.utility.ViewUtility;
import com.sonyericsson.cameracommon.viewfinder.DefaultLayoutPattern;
import com.sonyericsson.cameracommon.viewfinder.ViewFinder;
import com.sonyericsson.cameracommon.viewfinder.capturingmode.CapturingModeButtonAttributes;
import com.sonyericsson.cameracommon.viewfinder.indicators.Indicator;
import com.sonyericsson.cameracommon.viewfinder.onscreenbutton.OnScreenButton;
import com.sonyericsson.cameracommon.viewfinder.onscreenbutton.OnScreenButtonGroup;
import com.sonyericsson.cameracommon.viewfinder.onscreenbutton.OnScreenButtonListener;
import com.velnenor.android.addoncamera.selfportrait.doubletapgesture.DoubleTapGestureDetect;
import com.velnenor.android.addoncamera.selfportrait.doubletapgesture.IDoubleTapDetectedCallback;
import com.velnenor.android.addoncamera.styleportrait.R;
import com.velnenor.android.addoncamera.styleportrait.StylePortraitCameraActivity;
import com.velnenor.android.addoncamera.styleportrait.controller.StateMachine;
import com.velnenor.android.addoncamera.styleportrait.device.CameraDevice;
import com.velnenor.android.addoncamera.styleportrait.device.PreviewControl;
import com.velnenor.android.addoncamera.styleportrait.effect.adjusterui.EffectAdjusterUi;
import com.velnenor.android.addoncamera.styleportrait.glview.GLFxSurface;
import com.velnenor.android.addoncamera.styleportrait.review.AutoReviewWindow;
import com.velnenor.android.addoncamera.styleportrait.review.ReviewWindowListener;
import com.velnenor.android.addoncamera.styleportrait.setting.ParameterValue;
import com.velnenor.android.addoncamera.styleportrait.setting.Parameters;
import com.velnenor.android.addoncamera.styleportrait.setting.SettingPreference;
import com.velnenor.android.addoncamera.styleportrait.setting.SettingPreferenceManager;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.DoubleTap;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.PhotoAutoReview;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.SelfTimer;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.VideoAutoReview;
import com.velnenor.android.addoncamera.styleportrait.utils.SFManager;
import com.velnenor.android.addoncamera.styleportrait.view.setting.StylePortraitSettingUi;
import com.velnenor.cameracommon.gltextureview.GLTextureView;
import com.velnenor.cameracommon.opengl.OpenGlException;
import com.velnenor.cameracommon.view.SelfTimerCountDownView;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGLContext;

public class ViewFinderVisuals extends ViewFinder implements StylePortraitViewFinder,
        StateMachine.OnStateChangedListener, EffectAdjusterUi.OnChangeEffectParameterListener, IDoubleTapDetectedCallback,
        ReviewWindowListener, ContentResolverUtilListener {

    /**
     * Simple class name, used as the tag in log lines and in exception messages.
     */
    private static final String TAG = ViewFinderVisuals.class.getSimpleName();
    /**
     * Set through setStateMachine; many event-sending paths dereference it without a null check,
     * so it must be set before the head-up display is set up or any button, dialog or state
     * callback fires.
     */
    private StateMachine mStateMachine;
    /**
     * True only while setupEffectAdjusterUiPacks runs; onChangedEffectPrameter reads it so that
     * parameter callbacks raised while packs are created or refilled are not forwarded to the
     * state machine as EVENT_SETTINGS_CHANGED.
     */
    private boolean mIsSettingUpEffectAdjusterUiPacks = false;
    /**
     * Set on every requestSetupHeadUpDisplay and cleared by the first closeEffectSelector
     * afterwards, so balloon tips are offered once per head-up display setup.
     */
    private boolean mIsPrimalEffectSelector = false;
    private final SettingPreferenceManager mSettingPreference;
    /**
     * Stored by setRecordingOrientation as 1 for 90 and 2 for any other value; while recording it
     * replaces the live orientation for the base class and is the orientation given to the record
     * sub-button.
     */
    private int mRecordingOrientation = 0;
    /**
     * Replaced in the constructor by the applier passed to the base class, so both refer to the
     * same instance.
     */
    private StylePortraitLayoutPatternApplier mLayoutPatternApplier =
            new StylePortraitLayoutPatternApplier();
    private CameraDevice mCameraDevice = null;
    private ImageView mCenterFocusIndicator;
    /**
     * Null while idle; set from the first argument of UI-component states and re-applied by
     * requestSetupHeadUpDisplay and EVENT_UPDATE_DIALOG.
     */
    private UiComponentKind mCurrentDisplayingUiComponent;
    private StylePortraitCameraActivity mActivity;
    private AutoReviewWindow mAutoReview;
    private StylePortraitSettingUi mSettingUi;
    private VoiceGuideView mVoiceGuideView = null;
    private Indicator mSelfTimerIndicator;
    private Indicator mBackCoverTappingIndicator;
    /**
     * mSelfTimerCountDownView is the view currently attached to the back container;
     * mSelfTimerCountDownViewNext is prepared when the self-timer setting changes and is moved
     * into it by showSelfTimerCountDownView.
     */
    private SelfTimerCountDownView mSelfTimerCountDownView = null;
    private SelfTimerCountDownView mSelfTimerCountDownViewNext = null;
    /**
     * Last orientation passed to setOrientation; the countdown view takes it when shown, and the
     * initial 2 is used if no orientation has arrived yet.
     */
    private int mOrientation = 2;
    /**
     * Bound to the constructing thread's looper; handleDoubleTap uses it to delay the back-cover
     * capture event by 500 ms.
     */
    Handler animationHandler = new Handler();
    /**
     * Created in setupDoubleClickAnimation, so it stays null until the head-up display is first
     * inflated; handleDoubleTap and EVENT_REQUEST_STOP_WAVE_INDICATOT check for that.
     */
    WaveIndicator wave = null;
    /**
     * Read by the capture button listener to decide between starting the timer and capturing;
     * cleared on button release and cancel.
     */
    private boolean mIsSelfTimerRunning = false;
    private boolean mIsVoiceGuideDialogOpened = false;
    private GLFxSurface mGLFxSurface = null;
    /**
     * Invisible TextureView at index 0 of the root view; it only supplies a SurfaceTexture and its
     * listener through getDummySurfaceTexture and setSurfaceTextureListener.
     */
    private TextureView mTexture ;
    private final GLSurfaceStateCallback mGLSurfaceStateCallback = new GLSurfaceStateCallback();
    /**
     * Cached by getCheckSurfacePreparationRetryTask and reused for every retry; pause cancels it
     * and drops the reference so the next check builds a new task.
     */
    private GLSurfaceStateCallback.CheckSurfacePreparationRetryTask mCheckSurfacePreparationRetryTask = null;
    /**
     * Inflated in setupHeadUpDisplay; release looks up the capture area inside it, so it stays
     * null until the first inflation.
     */
    private View mViewFinderItems = null;

    private final OnScreenButtonListener mOnScreenButtonListener = new StylePortraitCaptureButtonListener();

    private final OnScreenButtonListener mOnScreenRecordButtonListener = new StylePortraitRecordButtonListener();
    /**
     * After setupEffectAdjusterUiPacks it holds one pack per EffectMode; it is empty before that
     * and after getDownHeadUpDisplay. Several layout methods call
     * get(requestedMode).getEffectAdjusterUi() without a null check and rely on it being filled.
     */
    private Map<EffectMode, EffectAdjusterUiPack> mEffectAdjusterUiPacks = new HashMap<EffectMode, EffectAdjusterUiPack>();
    /**
     * Startup spinner, centred by the params below; resume adds it to the overlay container, and
     * pause or EVENT_REQUEST_UPDATE_VIEW_FOR_CURRENT_EFFECT removes it.
     */
    private ProgressBar mStartUpLoadingIndicator = null;
    private FrameLayout.LayoutParams mStartUpLoadingIndicatorParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    /**
     * Installed on the base layout when the capturing mode selector opens, so a tap outside closes
     * the displayed component.
     */
    private final UiComponentBackgroundTouchEventHandler mUiComponentBackgroundTouchEventHandler =
            new UiComponentBackgroundTouchEventHandler();

    /**
     * Bridges the setting dialog stack to the state machine, reporting SETTING_DIALOG as displayed
     * or hidden.
     */
    private final SettingDialogListener mSettingDialogListener
            = new SettingDialogListener() {
        @Override
        public void onCloseSettingDialog(SettingDialogStack sender, boolean isAllClosed) {
            // isAllClosed covers only this dialog stack; isAllDialogClosed also checks the mode
            // selector and the review window, so the hidden event is sent only when none of them
            // is open.
            if (isAllClosed) {
                if (mSettingUi != null) {
                    mSettingUi.clearShortcutSelected();
                }

                if (isAllDialogClosed()) {
                    mStateMachine.sendEvent(StateMachine.TransitterEvent.EVENT_UI_COMPONENT_HIDDEN, UiComponentKind.SETTING_DIALOG);
                    // changeToDialogView hid every adjuster when the dialog opened, so the
                    // requested effect's adjuster is shown again here.
                    mEffectAdjusterUiPacks.get(mStateMachine.getRequestedEffectMode()).getEffectAdjusterUi().show();
                }
            }
        }

        @Override
        public void onOpenSettingDialog(SettingDialogStack sender,
                boolean isAlreadyOpened, boolean isAnimation) {
            // The mode selector is closed before the dialog is reported so both are not shown at
            // once.
            closeCapturingModeSelector();
            mStateMachine.sendEvent(StateMachine.TransitterEvent.EVENT_UI_COMPONENT_DISPLAYED, UiComponentKind.SETTING_DIALOG);
        }
    };

    /**
     * Applies a changed setting item to the current preference and keeps the photo UI in step with
     * it.
     */
    private final SettingChangerInterface<ParameterValue> mOnChangedModeSettingListener
            = new SettingChangerInterface<ParameterValue>() {
        @Override
        public void changeValue(TypedSettingItem<ParameterValue> item) {
            // The new value is stored first, then double tap and self timer are kept mutually
            // exclusive: double tap ON forces self timer OFF, and any self timer other than OFF
            // forces double tap OFF. Example: picking self timer LONG while double tap is ON sets
            // double tap OFF, changes the main button to SELFTIMER_LONG, prepares a new countdown
            // view and hides the back-cover indicator.
            SettingPreference sp = mSettingPreference.getCurrentPreference();
            sp.set(item.getData());

            if (item.getData().key() == Parameters.DOUBLE_TAP) {
                // disable self timer when double tap is on
                if (sp.doubleTap.get() == DoubleTap.ON) {
                    sp.selfTimer.set(SelfTimer.OFF);
                }
                updatePhotoCaptureButton();
                updateBackCoverTappingIndicator();
            } else if (item.getData().key() == Parameters.SELF_TIMER) {
                // disable double tap when self timer is on
                if (sp.selfTimer.get() != SelfTimer.OFF) {
                    sp.doubleTap.set(DoubleTap.OFF);
                }
                updatePhotoCaptureButton();
                setupSelfTimerCountDownView();
                updateBackCoverTappingIndicator();
            }

            // Menu and shortcut items are refreshed after the forced change so they show the
            // adjusted value, not only the one the user picked.
            if (mSettingUi != null) {
                mSettingUi.updateMenuItems(false);
                mSettingUi.updateShortcutItems();
            }

            // Sent for every key, including ones with no local handling above.
            mStateMachine.sendStaticEvent(StateMachine.StaticEvent.EVENT_ON_SETTING_CHANGED);
        }
    };

    private final GLFxSurfaceTouchListener mGLFxSurfaceTouchListener = new GLFxSurfaceTouchListener();

    /**
     * Builds one layout applier and passes it both to the base class and to this instance, so
     * layout changes and effect-selector registration share it.
     */
    public static StylePortraitViewFinder create(StylePortraitCameraActivity activity,
            SettingPreferenceManager pref, ParamSharedPrefWrapper wrapper) {
        return new ViewFinderVisuals(activity, pref, new StylePortraitLayoutPatternApplier(),
                wrapper);
    }

    private ViewFinderVisuals(StylePortraitCameraActivity activity,
            SettingPreferenceManager pref, StylePortraitLayoutPatternApplier applier,
            ParamSharedPrefWrapper wrapper) {
        super(activity, applier, wrapper);
        mLayoutPatternApplier = applier;
        // The GL surface is created and given its state callback and touch listener before setup()
        // hands it to the base class, so callbacks are registered before any surface exists.
        mGLFxSurface = new GLFxSurface(activity);
        mActivity = activity;
        mSettingPreference = pref;
        mGLFxSurface.setSurfaceStateCallback(mGLSurfaceStateCallback);
        mGLFxSurface.setOnTouchListener(mGLFxSurfaceTouchListener);
        setup(mGLFxSurface);

        // Added at index 0, behind the other children, with alpha 0 so it stays invisible while
        // still providing a SurfaceTexture.
        mTexture = new TextureView(mActivity);
        getBaseLayout().getRootView().addView(mTexture, 0);
        mTexture.setAlpha(0.0f);

        // Deco and mask views go into the preview container in this order, so the mask draws above
        // the deco; updateDecoView and updateMaskView later size and fill them by their ids.
        ViewGroup viewGroup = (ViewGroup) mActivity.findViewById(R.id.preview_container);
        View decoView = LayoutInflater.from(mActivity).inflate(R.layout.deco_view, viewGroup, false);
        viewGroup.addView(decoView);

        View maskView = LayoutInflater.from(mActivity).inflate(R.layout.mask_view, viewGroup, false);
        viewGroup.addView(maskView);
        maskView.setVisibility(View.VISIBLE);

        // Assigned here because these fields are final and declared further down.
        FOCUS_INDICATOR_WHITE = R.drawable.cam_focus_indicator_white_icn;
        FOCUS_INDICATOR_GREEN = R.drawable.cam_focus_indicator_green_icn;
        mAnimation = new FocusRectanglesAnimation(getActivity());
        disableAccessibilityTalkBack();
        mStartUpLoadingIndicator = new ProgressBar(activity);



        // Uses the application context; detection is started only through
        // startDoubleTapGestureDetect when the double-tap setting is ON.
        mGestureDetect = new DoubleTapGestureDetect(mActivity.getApplicationContext(), this);

        // Capture-feedback GL context view, stretched to fill the preview container.
        GLSurfaceContextView captureFeedbackContextView = new GLSurfaceContextView(getActivity(), null);
        getBaseLayout().getPreviewContainer().addView(captureFeedbackContextView);
        captureFeedbackContextView.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
        captureFeedbackContextView.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;
    }

    /**
     * Writes one line through Log.e under the fixed tag TraceLog, containing wall-clock time, this
     * class's tag, the current thread and the given event text.
     */
    private static void logDebug(String event) {
        Log.e("TraceLog", "[TIME=" + System.currentTimeMillis() + "] [TAG=" + TAG + "] [THREAD="
                + Thread.currentThread() + "] [EVENT=" + event + "]");
    }

    /**
     * Joins the async inflate task, so requestInflate must have started it; needInflate is taken
     * before the base setup runs, and setupHeadUpDisplay uses it to add overlay views only when
     * the head-up display was not ready beforehand.
     */
    @Override
    public void requestSetupHeadUpDisplay() {
        joinInflateTask();
        boolean needInflate = false;
        if (!isHeadUpDesplayReady()) {
            needInflate = true;
        }
        // When async inflation produced a head-up display view, it is handed to the base class
        // before the base setup uses it.
        if (isInflated()) {
            setPreInflatedHeadUpDisplay((ViewGroup) getPreInflatedView(
                    LayoutAsyncInflateItems.CameraInflateItem.HEAD_UP_DISPLAY).get(0));
        }
        super.requestSetupHeadUpDisplay();
        setupHeadUpDisplay(needInflate);
        // Restores the component that was showing before setup, or the idle layout when none was.
        if (mCurrentDisplayingUiComponent == null) {
            changeToIdleView();
        } else {
            updateUiComponent(mCurrentDisplayingUiComponent);
        }
        // Forces a storage remain update, which sends EVENT_STORAGE_ERROR when storage is not
        // ready.
        updateRemain(true);
        mIsPrimalEffectSelector = true;
    }

    @Override
    public void requestUpdateSurfaceSize(int width, int height) {
        super.requestUpdateSurfaceSize(width, height);
    }

    @Override
    public void onShutterDone(boolean isFromSingleRemoteShutterPress) {
        super.onShutterDone(isFromSingleRemoteShutterPress);
        hideCenterFocusIndicator();
    }

    @Override
    public void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
        mTexture.setSurfaceTextureListener(listener);
    }

    /**
     * Sets the dummy texture's layout size to 8 by 8 pixels and returns its SurfaceTexture, which
     * is null while the TextureView has no surface yet.
     */
    @Override
    public SurfaceTexture getDummySurfaceTexture() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTexture.getLayoutParams();
        params.width = 8;
        params.height = 8;
        return mTexture.getSurfaceTexture();
    }

    /**
     * Starts detection only when the double-tap setting is ON; stopDoubleTapGestureDetect stops it
     * regardless of the setting.
     */
    @Override
    public void startDoubleTapGestureDetect() {
        if (mSettingPreference.getCurrentPreference().doubleTap.get() == DoubleTap.ON) {
            mGestureDetect.start();
        }
    }

    @Override
    public void stopDoubleTapGestureDetect() {
        mGestureDetect.stop();
    }

    /**
     * The engine is detached from the state machine before the view is cancelled; nothing happens
     * if the voice guide view was never created.
     */
    @Override
    public void hideVoiceGuide() {
        if (mVoiceGuideView != null) {
            mStateMachine.setVoiceGuideEngine(null);
            mVoiceGuideView.cancel();
        }
    }

    public EGLContext getEGLContext() {
        return mGLFxSurface.getEGLContext();
    }

    /**
     * Starts asynchronous inflation of the layout items; requestSetupHeadUpDisplay later joins
     * this task and takes the pre-inflated views.
     */
    public void requestInflate(LayoutInflater layoutInflater) {
        startInflateTask(layoutInflater, LayoutAsyncInflateItems.getInflateItems());
    }

    /**
     * Registers this view finder as listener on a non-null machine; passing null unregisters it
     * from the stored machine and then clears the field.
     */
    @Override
    public void setStateMachine(StateMachine stateMachine) {
        if (stateMachine != null) {
            stateMachine.addOnStateChangedListener(this);
        } else if (mStateMachine != null) {
            mStateMachine.removeOnStateChangedListener(this);
        }
        mStateMachine = stateMachine;
    }

    @Override
    public void setCameraDevice(CameraDevice cameraDevice) {
        mCameraDevice = cameraDevice;
    }

    @Override
    public void onStateChanged(
            StateMachine.CaptureState currentState, Object... objects) {
        onViewFinderStateChanged(currentState, objects);
    }

    /**
     * Stores the orientation and passes it to the base class, paired with mRecordingOrientation
     * while recording, then forwards it to each sub-view that exists.
     */
    @Override
    protected void setOrientation(int orientation) {
        mOrientation = orientation;

        if (mStateMachine != null && mStateMachine.isRecording()) {
            super.setOrientation(orientation, mRecordingOrientation);
        } else {
            super.setOrientation(orientation);
        }

        if (mGLFxSurface != null) {
            mGLFxSurface.setUiOrientation(orientation);
        }
        if (mSettingUi != null) {
            mSettingUi.setSensorOrientation(orientation);
        }
        if (mAutoReview != null) {
            mAutoReview.setOrientation(orientation);
        }
        if (mSelfTimerIndicator != null) {
            mSelfTimerIndicator.setSensorOrientation(orientation);
        }
        if (mBackCoverTappingIndicator != null) {
            mBackCoverTappingIndicator.setSensorOrientation(orientation);
        }
        if (mVoiceGuideView != null) {
            mVoiceGuideView.setSensorOrientation(orientation);
        }
        // Iterates all EffectMode values, not the map keys, so it relies on the map holding every
        // mode once non-empty, which setupEffectAdjusterUiPacks ensures.
        if (!mEffectAdjusterUiPacks.isEmpty()) {
            for (EffectMode effect : EffectMode.values()) {
                mEffectAdjusterUiPacks.get(effect).getEffectAdjusterUi().setOrientation(orientation);
            }
        }
        if (mStateMachine != null) {
            mStateMachine.setOrientation(orientation);
        }
        if (mSelfTimerCountDownView != null) {
            mSelfTimerCountDownView.setSensorOrientation(orientation);
        }
        // Mask and deco are refreshed only when a state machine is set and its state is not
        // STATE_FINALIZE.
        if (mStateMachine != null
                && mStateMachine.getCurrentState() != StateMachine.CaptureState.STATE_FINALIZE) {
            updateMaskView();
            updateDecoView();
        }
    }

    /**
     * Builds the head-up display; adjuster packs are created first because the later layout and
     * orientation calls look them up.
     */
    private void setupHeadUpDisplay(boolean needInflate) {
        setupEffectAdjusterUiPacks();

        // Overlay, viewfinder items, auto review, wave indicator and back-cover indicator are
        // added only when the head-up display needed inflating, which prevents adding them twice
        // on a repeated setup.
        if (needInflate) {
            RelativeLayout overlay = null;

            // The pre-inflated overlay is preferred; the layout is inflated synchronously only
            // when none was produced.
            if (isInflated()) {
                overlay = (RelativeLayout)getPreInflatedView(LayoutAsyncInflateItems.CameraInflateItem.PREVIEW_OVERLAY).get(0);
            }
            if (overlay == null) {
                overlay = (RelativeLayout)LayoutInflater.from(getActivity()).inflate(R.layout.preview_overlay, null);
            }
            getBaseLayout().getPreviewOverlayContainer().addView(overlay);

            mViewFinderItems = LayoutInflater.from(mActivity).inflate(R.layout.viewfinder_items, null);
            getBaseLayout().getPreviewOverlayContainer().addView(mViewFinderItems);

            setupAutoReview();
            setupDoubleClickAnimation();
            setupBackCoverTappingIndicator();
        }
        // These steps run on every setup, so the countdown view, setting UI, focus indicator,
        // buttons and mode selector are refreshed even when nothing was inflated.
        setupSelfTimerCountDownView();
        setupSettingUi();
        setupFocusRectangles();
        startSetupCapturingModeSelectorTask();
        setupOnScreenCameraButton();
        setupCapturingModeSelectorButton();
        onLayoutOrientationChanged(getActivity().getLastDetectedOrientation());
        // Pre-inflated views are cleared once all consumers above have taken theirs.
        clearPreInflatedViews();

        // Passes the contents view controller to the state machine; when setup happens during a
        // recording, the thumbnail is hidden and made unclickable.
        mStateMachine.sendEvent(StateMachine.TransitterEvent.EVENT_ON_PHOTO_STACK_INITIALIZED,
                getBaseLayout().getContentsViewController());
        if (mStateMachine.isRecording()) {
            getBaseLayout().getContentsViewController().disableClick();
            getBaseLayout().getContentsViewController().hideThumbnail();
        }

    }

    /**
     * The spinner is added on each resume; the base resume and the pack resumes run only once the
     * head-up display is ready.
     */
    @Override
    public void resume() {
        getBaseLayout().getPreviewOverlayContainer().addView(mStartUpLoadingIndicator,
                mStartUpLoadingIndicatorParams);

        if (isHeadUpDesplayReady()) {
            super.resume();
            for (EffectMode effect : mEffectAdjusterUiPacks.keySet()) {
                mEffectAdjusterUiPacks.get(effect).resume();
            }
        }
    }

    /**
     * Reverses resume: removes the spinner, closes setting dialogs without their animation,
     * cancels any pending surface check, closes the review window and removes the blank screen.
     */
    @Override
    public void pause() {
        getBaseLayout().getPreviewOverlayContainer().removeView(mStartUpLoadingIndicator);

        super.pause();

        if (mCurrentDisplayingUiComponent != null) {
            switch (mCurrentDisplayingUiComponent) {
                case SETTING_DIALOG:
                    closeCurrentDisplayingUiComponentNotClosingDialogAnimation();
                    break;
                case EFFECT_SELECTOR:
                    break;
                default:
                    break;
            }
        }

        // cancelRetry only marks the task, so a run already posted does nothing; dropping the
        // reference makes the next check create a fresh task with the current surface size.
        if (mCheckSurfacePreparationRetryTask != null) {
            mCheckSurfacePreparationRetryTask.cancelRetry();
            mCheckSurfacePreparationRetryTask = null;
        }
        closeReviewWindow();

        getBaseLayout().tearDownBlankScreen();

        clearPreInflatedViews();
    }

    /**
     * Frees the capture area and each adjuster UI; the packs stay in the map until
     * getDownHeadUpDisplay clears it.
     */
    @Override
    public void release() {
        super.release();

        if (mViewFinderItems != null) {
            CaptureArea capture = (CaptureArea)mViewFinderItems.findViewById(R.id.viewfinder_capture);
            capture.release();
        }

        for (EffectMode effect : mEffectAdjusterUiPacks.keySet()) {
            mEffectAdjusterUiPacks.get(effect).getEffectAdjusterUi().release();
        }
    }

    /**
     * Runs only when the head-up display is ready; clearing the map afterwards means a later
     * setupEffectAdjusterUiPacks creates every pack again.
     */
    private void getDownHeadUpDisplay() {
        if (isHeadUpDesplayReady()) {
            releaseCenterFocusIndicator();
            releaseEffectSelectorIcon();
            for (EffectMode effect : mEffectAdjusterUiPacks.keySet()) {
                mEffectAdjusterUiPacks.get(effect).release();
            }
            mEffectAdjusterUiPacks.clear();

            if (mVoiceGuideView != null) {
                mVoiceGuideView.release();
                mVoiceGuideView = null;
            }
        }

    }

    /**
     * Empty on purpose; EVENT_REQUEST_CAPTURE_FEEDBACK_ANIMATION reaches this method and nothing
     * is shown.
     */
    @Override
    public void startCaptureFeedbackAnimation() {
    }

    /**
     * Sizes the deco view to PreviewControl's cutting rect and offsets it by its start margin; for
     * example a 1080 by 1440 rect with start margin 120 gives a 1080 by 1440 view 120 pixels from
     * the start edge. Nothing changes while PreviewControl has no instance.
     */
    private void updateDecoView() {
        View decoView = mActivity.findViewById(R.id.deco_view);
        PreviewControl pctl = PreviewControl.getInstance();
        if (pctl != null) {
            Rect previewRect = pctl.getCuttingPreviewRect();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(previewRect.width(), previewRect.height());
            params.setMarginStart(pctl.getStartMargin());
            decoView.setLayoutParams(params);
            decoView.invalidate();
        }
    }

    /**
     * Uses the current mask bitmap as the mask view's background; when PreviewControl or its mask
     * is null, the previous background stays.
     */
    private void updateMaskView() {
        View maskView = mActivity.findViewById(R.id.mask_view);

        PreviewControl pctl = PreviewControl.getInstance();
        if (pctl != null) {
            Bitmap maskBitmap = pctl.getMask();
            if (maskBitmap != null) {
                BitmapDrawable maskDrawable = new BitmapDrawable(mActivity.getResources(), maskBitmap);
                maskView.setBackground(maskDrawable);
            }
        }
    }

    /**
     * Maps each capture state to a layout change; states not listed leave the view unchanged.
     */
    private void onViewFinderStateChanged(
            StateMachine.CaptureState currentState, Object... objects) {
        setEffectSelectorInteractionListener();
        switch (currentState) {
            // The surface is shown and resumed before resume(); when it is already available, a
            // surface check is posted so the effect engine is prepared without waiting for a new
            // surface callback.
            case STATE_RESUME:
                resumeView();
                mGLFxSurface.setVisibility(View.VISIBLE);
                mGLFxSurface.onResume();
                if (mGLFxSurface.isAvailable()) {
                    mGLSurfaceStateCallback.checkSurfaceState();
                }
                resume();
                break;
            // Leaving the zoom bar keeps system UI as it is; any other argument, or none, dims
            // system UI.
            case STATE_PHOTO_STANDBY:
                mCurrentDisplayingUiComponent = null;
                changeToIdleView();
                if (objects != null && objects.length > 0) {
                    UiComponentKind uiComponentKind =
                            (UiComponentKind) objects[0];
                    boolean keepSystemUiVisibility =
                            uiComponentKind == UiComponentKind.ZOOM_BAR;
                    if (!keepSystemUiVisibility) {
                        requestToDimSystemUi();
                    }
                } else {
                    requestToDimSystemUi();
                }
                break;
            // The effect selector interaction listener is detached while zooming.
            case STATE_ZOOMING:
                changeToZoomingView();
                unsetEffectSelectorInteractionListener();
                break;
            // The surface is hidden and paused before pause() and the clear layout are applied.
            case STATE_PAUSE:
                pauseView();
                mGLFxSurface.setVisibility(View.GONE);
                mGLFxSurface.onPause();
                pause();
                changeToPauseView();
                break;
            // objects[0] must be a UiComponentKind; a missing argument or other type throws here.
            case STATE_PHOTO_UI_COMPONENT_DISPLAYING:
            case STATE_PHOTO_EFFECT_SELECTOR:
            case STATE_VIDEO_EFFECT_SELECTOR_DURING_RECORDING:
                mCurrentDisplayingUiComponent = (UiComponentKind) objects[0];
                updateUiComponent(mCurrentDisplayingUiComponent);
                break;
            case STATE_PHOTO_AF_SEARCH:
                requestToRemoveSystemUi();
                changeToFocusSearchView();
                break;
            case STATE_PHOTO_AF_SEARCH_IN_TOUCH:
                requestToRemoveSystemUi();
                changeToFocusSearchView();
                break;
            case STATE_PHOTO_AF_SEARCH_IN_TOUCH_DRAGGING_FOCUS_POSITION:
                changeToFocusSearchView();
                break;
            // objects[0] must be a Boolean telling whether focus succeeded.
            case STATE_PHOTO_AF_DONE:
                changeToFocusDoneView((Boolean) objects[0]);
                break;
            case STATE_PHOTO_AF_DONE_IN_TOUCH:
                changeToFocusDoneView((Boolean) objects[0]);
                break;
            case STATE_PHOTO_CAPTURE_WAIT_FOR_AF_DONE:
            case STATE_PHOTO_CAPTURE:
            case STATE_PHOTO_CAPTURE_WAIT_FOR_NEXT_CAPTURE:
                changeToCaptureView();
                break;
            case STATE_VIDEO_RECORDING_STARTING:
            case STATE_VIDEO_RECORDING:
                requestToDimSystemUi();
                changeToRecordingView();
                break;
            case STATE_PHOTO_STORAGE_ERROR:
                changeToIdleView();
                requestToDimSystemUi();
                break;
            case STATE_PHOTO_WARNING:
                requestToDimSystemUi();
                break;
            // Pending messages on the root handler, including posted surface checks, are removed
            // and callbacks detached before the surface reference is dropped. Afterwards
            // mGLFxSurface is null, so methods that use it without a check, such as
            // checkSurfaceSize, must not be called.
            case STATE_FINALIZE:
                Handler handler = getBaseLayout().getRootView().getHandler();
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                mGLFxSurface.setSurfaceStateCallback(null);
                mGLFxSurface.setOnTouchListener(null);
                mGLFxSurface = null;
                release();
                getDownHeadUpDisplay();
                break;
            default:
                break;
        }
    }

    /**
     * Empty hook run at the start of STATE_RESUME.
     */
    private void resumeView() {

    }

    /**
     * Empty hook run at the start of STATE_PAUSE.
     */
    private void pauseView() {

    }

    /**
     * Applies the PREVIEW layout; the remaining steps need the head-up display and reset focus,
     * recording indicator, buttons, side containers and shortcut tray.
     */
    public void changeToIdleView() {
        changeLayoutTo(DefaultLayoutPattern.PREVIEW);

        if (isHeadUpDesplayReady()) {
            hideCenterFocusIndicator();
            getBaseLayout().getRecordingIndicator().prepareBeforeRecording(0, false);
            updatePhotoCaptureButton();
            updateBackCoverTappingIndicator();
            getBaseLayout().showLeftIconContainer();
            getBaseLayout().showRightIconContainer();

            if (mSettingUi != null) {
                mSettingUi.showShortcutTray();
                mSettingUi.closeDialogs(false);
            }
            // Every adjuster is hidden and then only the requested effect's one is shown, so
            // exactly one adjuster is visible when idle.
            for (EffectMode effect : mEffectAdjusterUiPacks.keySet()) {
                mEffectAdjusterUiPacks.get(effect).getEffectAdjusterUi().hide();
            }
            mEffectAdjusterUiPacks.get(mStateMachine.getRequestedEffectMode()).getEffectAdjusterUi().show();
            // Re-applies the current orientation so views shown above pick it up.
            setOrientation(getActivity().getOrientation());
        }
    }

    /**
     * Clear layout; adjusters, focus indicator, shortcut tray and dialogs are hidden when the
     * head-up display exists.
     */
    public void changeToPauseView() {
        changeLayoutTo(DefaultLayoutPattern.CLEAR);

        if (isHeadUpDesplayReady()) {
            hideAll();
        }
    }

    private void changeToZoomingView() {
        changeLayoutTo(DefaultLayoutPattern.ZOOMING);
        if (isHeadUpDesplayReady()) {
            hideAll();
        }
    }

    /**
     * Hides the adjusters, focus indicator, shortcut tray and setting dialogs; used by the pause
     * and zoom layouts.
     */
    private void hideAll() {
        for (EffectMode effect : mEffectAdjusterUiPacks.keySet()) {
            mEffectAdjusterUiPacks.get(effect).getEffectAdjusterUi().hide();
        }
        hideCenterFocusIndicator();
        if (mSettingUi != null) {
            mSettingUi.hideShortcutTray();
            mSettingUi.closeDialogs(false);
        }
    }

    /**
     * Shows the centre focus indicator and hides the shortcut tray and dialogs; the caller sets
     * the indicator's colour first.
     */
    private void changeToFocusView() {
        if (isHeadUpDesplayReady()) {
            showCenterFocusIndicator();
            if (mSettingUi != null) {
                mSettingUi.hideShortcutTray();
                mSettingUi.closeDialogs(false);
            }
        }
    }

    /**
     * Adjusters are hidden even before the head-up display is ready; the loop does nothing while
     * the map is empty.
     */
    private void changeToFocusSearchView() {
        changeLayoutTo(DefaultLayoutPattern.FOCUS_SEARCHING);
        for (EffectMode effect : mEffectAdjusterUiPacks.keySet()) {
            mEffectAdjusterUiPacks.get(effect).getEffectAdjusterUi().hide();
        }
        if (isHeadUpDesplayReady()) {
            setCenterFocusIndicatorColorWhite();
            changeToFocusView();
        }
    }

    /**
     * Success turns the indicator green and plays the focus-in animation; failure shows it in its
     * current colour, white from the search step, and fades it out.
     */
    private void changeToFocusDoneView(boolean success) {
        changeLayoutTo(DefaultLayoutPattern.FOCUS_DONE);
        if (isHeadUpDesplayReady()) {
            if (success) {
                setCenterFocusIndicatorColorGreen();
                playAfFocusInAnimationSingle();
            } else {
                showCenterFocusIndicator();
                playAfFadeOutAnimationSingle();
            }
            changeToFocusView();
        }
    }

    /**
     * Capture layout with the HIDDEN rotatable button setup and the shortcut tray and dialogs
     * closed.
     */
    private void changeToCaptureView() {
        changeLayoutTo(DefaultLayoutPattern.CAPTURE);

        if (isHeadUpDesplayReady()) {
            changeScreenButtonImage(HeadUpDisplaySetupState.PHOTO_CAPTURE);

            if (mSettingUi != null) {
                mSettingUi.hideShortcutTray();
                mSettingUi.closeDialogs(false);
            }
        }
    }

    /**
     * Recording layout: the record sub-button is not rotatable, the contents view is hidden and
     * the requested effect's adjuster stays visible during recording.
     */
    private void changeToRecordingView() {
        changeLayoutTo(DefaultLayoutPattern.RECORDING);
        if (isHeadUpDesplayReady()) {
            changeScreenButtonImage(HeadUpDisplaySetupState.VIDEO_RECORDING);

            if (mSettingUi != null) {
                mSettingUi.hideShortcutTray();
                mSettingUi.closeDialogs(false);
            }
            getBaseLayout().getContentsViewController().hide();
            mEffectAdjusterUiPacks.get(mStateMachine.getRequestedEffectMode()).getEffectAdjusterUi().show();

            setOrientation(getActivity().getOrientation());
        }
    }

    /**
     * SETTING_DIALOG uses the mode selector layout while that selector is open, otherwise the
     * setting layout only when the setting UI is open; EFFECT_SELECTOR also removes the early
     * thumbnail. Every kind hides the focus indicator and all adjusters.
     */
    private void changeToDialogView(UiComponentKind kind) {
        if (isHeadUpDesplayReady()) {
            hideCenterFocusIndicator();

            switch (kind) {
                case SETTING_DIALOG:
                    if (isCapturingModeSelectorOpened()) {
                        changeLayoutTo(DefaultLayoutPattern.MODE_SELECTOR);
                        if (mSettingUi != null) {
                            mSettingUi.hideShortcutTray();
                            mSettingUi.closeDialogs(false);
                        }
                    } else {
                        if (mSettingUi != null && mSettingUi.isOpened()) {
                            changeLayoutTo(DefaultLayoutPattern.SETTING);
                        }
                    }
                    break;
                case EFFECT_SELECTOR:
                    changeLayoutTo(DefaultLayoutPattern.MODE_SELECTOR);
                    getBaseLayout().getContentsViewController().removeEarlyThumbnailView();
                    if (mSettingUi != null) {
                        mSettingUi.hideShortcutTray();
                        mSettingUi.closeDialogs(false);
                    }
                    break;
                default:
                    break;
            }
            for (EffectMode effect : mEffectAdjusterUiPacks.keySet()) {
                mEffectAdjusterUiPacks.get(effect).getEffectAdjusterUi().hide();
            }
        }
    }

    /**
     * Nothing happens when no component is recorded; otherwise mode selector, setting dialogs,
     * effect selector and review window are all closed, whichever was showing.
     */
    private void closeCurrentDisplayingUiComponent() {
        if (mCurrentDisplayingUiComponent != null) {
            closeCapturingModeSelector();
            closeSettingDialog(false);
            closeEffectSelector();
            closeReviewWindow();
        }
    }

    /**
     * Pause variant: closes only the mode selector and the setting dialogs, without their close
     * animation and keeping the shortcut selection.
     */
    private void closeCurrentDisplayingUiComponentNotClosingDialogAnimation() {
        if (mCurrentDisplayingUiComponent != null) {
            closeCapturingModeSelector();
            closeSettingDialog(true);
        }
    }

    /**
     * Dispatches view requests from the controller; events carrying arguments ignore a missing or
     * empty argument array.
     */
    @Override
    public void sendViewUpdateEvent(StylePortraitViewFinder.ViewUpdateEvent updateEvent,
            Object... objects) {
        switch (updateEvent) {
            case EVENT_REQUEST_SETUP_HEAD_UP_DISPLAY:
                requestSetupHeadUpDisplay();
                break;
            case EVENT_REQUEST_UPDATE_SURFACE_SIZE:
                // objects[0] must be a Rect; its width and height become the new surface size.
                if (objects != null && objects.length > 0) {
                    requestUpdateSurfaceSize(((Rect) objects[0]).width(),
                            ((Rect) objects[0]).height());
                }
                break;
            case EVENT_REQUEST_UPDATE_VIEW_FOR_CURRENT_EFFECT:
                if (mSettingUi != null) {
                    mSettingUi.updateShortcutItems();
                }
                getBaseLayout().getPreviewOverlayContainer().removeView(mStartUpLoadingIndicator);
                break;
            case EVENT_REQUEST_SHOW_THERMAL_DIALOG:
                // The thermal dialog is skipped when the stored THERMAL_DISABLED flag is true.
                if (!mSettingPreference.getParamSharedPrefWrapper().getParamFromSP(
                        "THERMAL_DISABLED", false)) {
                    getActivity().setAlertDialogIsOpened(true);
                    showThermalDialog();
                }
                break;
            // Max zoom falls back to 0 when the camera has no cached parameters; mCameraDevice
            // must already be set.
            case EVENT_ON_ZOOM_CHANGED:
                if (objects != null && objects.length > 0) {
                    int currentZoom = (Integer) objects[0];
                    int maxZoom = 0;
                    Camera.Parameters params = mCameraDevice.getLatestCachedParameters();
                    if (params != null) {
                        maxZoom = params.getMaxZoom();
                    }
                    onZoomChanged(currentZoom, maxZoom);
                }
                break;
            case EVENT_ON_SHUTTER_DONE:
                onShutterDone(false);
                break;
            case EVENT_FORCE_PAUSE_VIEW_FINDER:
                changeToPauseView();
                break;
            case EVENT_SHOW_BLANK_SCREEN:
                getBaseLayout().showBlankScreen();
                break;
            case EVENT_UPDATE_DIALOG:
                updateUiComponent(mCurrentDisplayingUiComponent);
                break;
            case EVENT_CLOSE_DIALOG:
                closeCurrentDisplayingUiComponent();
                break;
            case EVENT_REQUEST_SET_EARLY_THUMBNAIL:
                if (objects != null && objects.length > 0) {
                    setEarlyThumbnailView((View) objects[0]);
                }
                break;
            case EVENT_REQUEST_EARLY_THUMBNAIL_INSERT_ANIMATION:
                if (objects != null && objects.length > 0) {
                    startEarlyThumbnailInsertAnimation((Integer) objects[0]);
                }
                break;
            case EVENT_REQUEST_THUMBNAIL_STORE_PROGRESS_ANIMATION:
                if (objects != null && objects.length > 0) {
                    showProgress((Integer) objects[0]);
                }
                break;
            case EVENT_REQUEST_FADE_OUT_THUMBNAIL_ANIMATION:
                startHideThumbnail();
                break;
            // Needs three arguments: objects[0] an int and objects[2] a boolean for
            // prepareBeforeRecording, objects[1] the constraint flag.
            case EVENT_REQUEST_PREPARE_RECORDING_INDICATOR:
                if (objects != null && objects.length > 2
                        && getBaseLayout().getRecordingIndicator() != null) {
                    getBaseLayout().getRecordingIndicator().setConstraint(
                            (boolean) objects[1]);
                    getBaseLayout().getRecordingIndicator().prepareBeforeRecording(
                            (int) objects[0], (boolean) objects[2]);
                }
                break;
            case EVENT_ON_RECORDING_STARTED:
                if (getBaseLayout().getContentsViewController() != null) {
                    getBaseLayout().getContentsViewController().disableClick();
                }
                break;
            case EVENT_ON_RECORDING_STOPPED:
                if (getBaseLayout().getContentsViewController() != null) {
                    getBaseLayout().getContentsViewController().enableClick();
                }
                break;
            // objects[0] is the recording time value; each update also restarts the on-screen
            // button animation.
            case EVENT_ON_RECORDING_PROGRESS:
                if (objects != null && objects.length > 0
                        && getBaseLayout().getRecordingIndicator() != null) {
                    getBaseLayout().getRecordingIndicator().updateRecordingTime(
                            (int) objects[0]);
                    getBaseLayout().getOnScreenButtonGroup().restartAnimation();
                }
                break;

            case EVENT_ON_NOTIFY_THERMAL_NORMAL:
                onNotifyThermalStatus(false);
                break;
            case EVENT_ON_NOTIFY_THERMAL_WARNING:
                onNotifyThermalStatus(true);
                break;
            case EVENT_REQUEST_STOP_WAVE_INDICATOT:
                if (wave != null) {
                    wave.stopAnim();
                    wave.setVisibility(View.INVISIBLE);
                }
                break;
            case EVENT_REQUEST_CAPTURE_FEEDBACK_ANIMATION:
                startCaptureFeedbackAnimation();
                break;
            // No break here, so it falls into default, which only breaks.
            case EVENT_UPDATE_PREVIEW_MASK:
                updateMaskView();
                updateDecoView();
            default:
                break;
        }
    }

    /**
     * Reacts to the FACEBEAUTY_ITEM_STATUS parameter: the value "style_items_collapsed" returns to
     * the idle layout, any other value hides the mode button, contents view and left icons.
     */
    @Override
    public void onChangedEffectPrameter(EffectParameterDefinition.EffectParameterMap parameters) {
        if (parameters.get(EffectParameterDefinition.EffectParameterKey.FACEBEAUTY_ITEM_STATUS) != null) {
            String styleItemsStatus = (String) parameters.get(EffectParameterDefinition.EffectParameterKey.FACEBEAUTY_ITEM_STATUS);
            if ("style_items_collapsed".equals(styleItemsStatus)) {
                changeToIdleView();
            } else {
                if (getBaseLayout().isHeadUpDesplayReady()) {
                    getBaseLayout().getCapturingModeButton().setVisibility(View.INVISIBLE);
                }
                getBaseLayout().hideContentsViewController();
                getBaseLayout().hideLeftIconContainer();
            }
        }
        if (parameters.get(EffectParameterDefinition.EffectParameterKey.FACEBEAUTY_ITEM_STATUS) != null) {
            String faceBeautyListStatus = (String) parameters.get(EffectParameterDefinition.EffectParameterKey.FACEBEAUTY_ITEM_STATUS);

            String currentStatus = mSettingPreference.getParamSharedPrefWrapper().getParamFromSP(EffectParameterDefinition.EffectParameterKey.FACEBEAUTY_ITEM_STATUS.name(),
                    "style_items_expended");
            if ("style_items_expended".equals(currentStatus)
                    && "style_items_collapsed".equals(faceBeautyListStatus)
                    && mActivity instanceof StylePortraitCameraActivity) {
            }
        }

        // Parameters are forwarded only outside setupEffectAdjusterUiPacks and only when a state
        // machine is set.
        if (!mIsSettingUpEffectAdjusterUiPacks) {
            if (mStateMachine != null) {
                mStateMachine.sendEvent(StateMachine.TransitterEvent.EVENT_SETTINGS_CHANGED, parameters);
            }
        }
    }

    /**
     * Uses the base class's preview rect computation for the given preview size.
     */
    @Override
    public Rect getFinderRectFromPreviewSize(Activity act, int previewWidth, int previewHeight) {
        return computePreviewRect(act, previewWidth, previewHeight);
    }

    /**
     * Forces the storage remain count to refresh and reports a storage error when the storage
     * manager is not ready.
     */
    private void updateRemain(boolean forceNotify) {
        getActivity().getStorageManager().updateRemain(0, forceNotify);

        if (!getActivity().getStorageManager().isReady()) {
            mStateMachine.sendEvent(StateMachine.TransitterEvent.EVENT_STORAGE_ERROR, (Object[]) null);
        }
    }

    /**
     * Existing packs are refilled with the state machine's stored parameters and missing ones are
     * created with this instance as listener, so after the loop every EffectMode has a pack. The
     * flag set around the loop suppresses settings events raised meanwhile.
     */
    private void setupEffectAdjusterUiPacks() {
        mIsSettingUpEffectAdjusterUiPacks = true;
        ViewGroup parentView = getBaseLayout().getPreviewOverlayContainer();
        for (EffectMode effect : EffectMode.values()) {
            if (mEffectAdjusterUiPacks.containsKey(effect)) {
                mEffectAdjusterUiPacks.get(effect).setParams(
                        mStateMachine.getEffectParameters(effect));
            } else {
                EffectAdjusterUiPack pack = EffectAdjusterUiPack.create(
                        effect, parentView,
                        mStateMachine.getEffectParameters(effect),
                        ViewFinderVisuals.this);
                mEffectAdjusterUiPacks.put(effect, pack);
            }
        }
        mIsSettingUpEffectAdjusterUiPacks = false;
    }

    /**
     * Forwards every touch on the GL surface to the effect selector translator and consumes it;
     * when no translator exists, false is returned so the view handles the touch itself.
     */
    private final class GLFxSurfaceTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            boolean consumed = false;

            if (mEffectSelectorInteraction != null) {
                consumed = true;
                mEffectSelectorInteraction.onTouchEvent(event);
            }

            return consumed;
        }
    }

    /**
     * Reacts to GL texture surface lifecycle and drives preparation of the effect engine once the
     * surface and the preview rect agree.
     */
    private final class GLSurfaceStateCallback implements GLTextureView.SurfaceStateCallback {
        /**
         * Bound to the looper of the thread that constructs this view finder.
         */
        private final Handler myHandler = new Handler();

        private final class GLSetupRelatedToSurfaceSizeCallback
                implements GLFxSurface.SetupRelatedToSurfaceSizeCallback {
            /**
             * Posts EVENT_ON_EVF_PREPARED through myHandler, so the state machine receives it on
             * that looper rather than on the thread that called back.
             */
            @Override
            public void onSetupCompleted() {
                setEffectSelectorInteractionListener();
                myHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mStateMachine.sendEvent(
                                StateMachine.TransitterEvent.EVENT_ON_EVF_PREPARED, mGLFxSurface);
                    }
                });
            }
        }

        /**
         * Creates the touch translator for the new surface; onSurfaceDestroyed releases it.
         */
        @Override
        public void onSurfaceCreated() {
            mEffectSelectorInteraction = new TouchActionTranslator(
                    getActivity(), mGLFxSurface, 0, 0);
        }

        /**
         * The given size is ignored and the surface's own width and height are read instead.
         */
        @Override
        public void onSurfaceChanged(int width, int height) {
            checkSurfaceIsPreparedOrNot(mGLFxSurface, mGLFxSurface.getWidth(), mGLFxSurface.getHeight());
        }

        @Override
        public void onSurfaceDestroyed() {
            mEffectSelectorInteraction.release();
            mEffectSelectorInteraction = null;
        }

        /**
         * Checks in order: schedule renderer creation once, wait for a preview rect, then match
         * aspects. A missing preview rect posts the cached retry task after 100 ms and reports
         * EVENT_ON_EVF_PREPARATION_FAILED on each failed attempt. Matching rects prepare the
         * engine on the surface's action queue; otherwise the surface is resized to the finder
         * rect and a later surface change runs this check again.
         */
        private void checkSurfaceIsPreparedOrNot(
                final GLTextureView surface, final int width, final int height) {

            if (mGLFxSurface != null) {
                // The scheduled flag is set before the runnable is queued, so repeated checks
                // while creation is pending do not queue it twice.
                if (!mGLFxSurface.isEffectRenderPackCreating()) {
                    mGLFxSurface.setCreateEffectRendererPackScheduled();
                    mGLFxSurface.requestAction(new Runnable() {
                        @Override
                        public void run() {
                            MeasurePerformance.measureTime(MeasurePerformance.PerformanceIds.CREATE_EFFECT_RENDERER_PACK, true);
                            mGLFxSurface.createEffectRendererPack();
                            MeasurePerformance.measureTime(MeasurePerformance.PerformanceIds.CREATE_EFFECT_RENDERER_PACK, false);
                        }
                    });
                }

                if (mCameraDevice != null) {
                    final Rect previewRect = mCameraDevice.getPreviewRect();
                    if (previewRect == null) {
                        Handler handler = getBaseLayout().getRootView().getHandler();
                        if (handler != null) {
                            handler.postDelayed(getCheckSurfacePreparationRetryTask(surface, width, height), 100);
                        }
                        mStateMachine.sendEvent(StateMachine.TransitterEvent.EVENT_ON_EVF_PREPARATION_FAILED);
                    } else {
                        final Rect textureRect = new Rect(0, 0, surface.getWidth(), surface.getHeight());
                        final Rect finderRect = computePreviewRect(getActivity(),
                                    previewRect.width(), previewRect.height());
                        if (ViewUtility.isSimilarAspectRect(finderRect, textureRect)) {
                            mGLFxSurface.requestAction(new Runnable() {
                                @Override
                                public void run() {
                                    MeasurePerformance.measureTime(MeasurePerformance.PerformanceIds.SETTUP_RELATED_TO_SURFACE_SIZE, true);
                                    try {
                                        // An OpenGlException marks the surface as not normal and
                                        // stops before setupRelatedToSurfaceSize, so
                                        // EVENT_ON_EVF_PREPARED is not sent for this attempt.
                                        mGLFxSurface.prepareGlEffectEngine(previewRect,
                                                mStateMachine.getSmallFrameRatio(previewRect));
                                    } catch (OpenGlException e) {
                                        mGLFxSurface.mNormalStatus = false;
                                        return;
                                    }

                                    mGLFxSurface.setupRelatedToSurfaceSize(
                                            new GLSetupRelatedToSurfaceSizeCallback());
                                    MeasurePerformance.measureTime(MeasurePerformance.PerformanceIds.SETTUP_RELATED_TO_SURFACE_SIZE, false);
                                }
                            });
                        } else {
                            requestUpdateSurfaceSize(finderRect.width(), finderRect.height());
                        }
                    }
                }
            }
        }

        /**
         * Posts the cached check task on the root view's handler; nothing is posted while the root
         * view has no handler.
         */
        public void checkSurfaceState() {
            Handler handler = getBaseLayout().getRootView().getHandler();
            if (handler != null) {
                handler.post(getCheckSurfacePreparationRetryTask(mGLFxSurface, mGLFxSurface.getWidth(), mGLFxSurface.getHeight()));
            }
        }

        /**
         * The first call fixes the task's surface and size; later calls return the same task with
         * those values until pause clears it.
         */
        private CheckSurfacePreparationRetryTask getCheckSurfacePreparationRetryTask(
                GLTextureView surface, int width, int height) {
            if (mCheckSurfacePreparationRetryTask == null) {
                mCheckSurfacePreparationRetryTask = new CheckSurfacePreparationRetryTask(
                        surface, width, height);
            }

            return mCheckSurfacePreparationRetryTask;
        }

        /**
         * Runnable that re-runs the surface check with the values it was built with; cancelRetry
         * turns later runs into no-ops.
         */
        private class CheckSurfacePreparationRetryTask implements Runnable {
            private final GLTextureView mSurface;
            private final int mWidth;
            private final int mHeight;
            private boolean mIsRetryCancelled = false;

            CheckSurfacePreparationRetryTask(GLTextureView surface, int width, int height) {
                mSurface = surface;
                mWidth = width;
                mHeight = height;
            }

            @Override
            public void run() {
                if (!mIsRetryCancelled) {
                    checkSurfaceIsPreparedOrNot(mSurface, mWidth, mHeight);
                }
            }

            public void cancelRetry() {
                mIsRetryCancelled = true;
            }
        }
    }

    /**
     * Empty; called at the start of every state change.
     */
    private void setEffectSelectorInteractionListener() {
    }

    /**
     * While recording, returns the stored recording orientation so the UI does not rotate;
     * otherwise the activity's current orientation.
     */
    private int getOrientationForUiNotRotateInRecording() {
        return mStateMachine.isRecording() ? mRecordingOrientation : getActivity().getOrientation();
    }

    /**
     * 90 stores 1; every other value, including 0, 180 and 270, stores 2.
     */
    @Override
    public void setRecordingOrientation(int orientation) {
        switch(orientation) {
            case 90:
                mRecordingOrientation = 1;
                break;
            default:
                mRecordingOrientation = 2;
                break;
        }
    }

    /**
     * Same check as the resume path; needs mGLFxSurface, so it must not run after STATE_FINALIZE.
     */
    @Override
    public void checkSurfaceSize() {
        if (mGLFxSurface.isAvailable()) {
            mGLSurfaceStateCallback.checkSurfaceState();
        }
    }

    @Override
    public void onToggledCameraSwitch() {
        mStateMachine.sendEvent(StateMachine.TransitterEvent.EVENT_ON_SWITCH_CAMERA);
    }


    /**
     * Requires setCameraDevice to have been called.
     */
    @Override
    public int getCameraId() {
        return mCameraDevice.getCameraId();
    }

    @Override
    public boolean isSelfTimerRunning() {
        return mIsSelfTimerRunning;
    }

    @Override
    public void setSelfTimerRunning(boolean isRunning) {
        mIsSelfTimerRunning = isRunning;
    }

    @Override
    public boolean isVoiceGuideDialogOpened() {
        return mIsVoiceGuideDialogOpened;
    }

    /**
     * The voice guide view is created lazily and only on supported devices; adjusters are hidden
     * whether or not it could be shown.
     */
    @Override
    public void showVoiceGuide(Camera.Size size, VoiceGuideEngine naviEngine) {
        setupVoiceGuideView();
        if (mVoiceGuideView != null) {
            mVoiceGuideView.show(size, naviEngine);
            mVoiceGuideView.setSensorOrientation(this.getBaseLayout().getCurrentOrientation());
        }
        for (EffectMode effect : mEffectAdjusterUiPacks.keySet()) {
            mEffectAdjusterUiPacks.get(effect).getEffectAdjusterUi().hide();
        };
    }

    /**
     * Reloads the thumbnail view after a deletion whatever the result.
     */
    @Override
    public void onDeleted(boolean result, Uri uri) {
        getBaseLayout().reloadContentsViewController(getThumbnailClickListener());
    }

    /**
     * Closes the displayed components first and reports SETTING_DIALOG only when storage is ready.
     */
    @Override
    public void onOpenStorageDialog() {
        closeCurrentDisplayingUiComponent();
        if (getActivity().getStorageManager().isReady()) {
            mStateMachine.sendEvent(StateMachine.TransitterEvent.EVENT_UI_COMPONENT_DISPLAYED,
                    UiComponentKind.SETTING_DIALOG);
        }
    }

    @Override
    public void onCloseStorageDialog() {
        if (isAllDialogClosed()) {
            mStateMachine.sendEvent(StateMachine.TransitterEvent.EVENT_UI_COMPONENT_HIDDEN,
                    UiComponentKind.SETTING_DIALOG);
        }
    }

    /**
     * Setup states for the on-screen buttons; changeScreenButtonImage maps each to the same HIDDEN
     * record type and differs only in rotation.
     */
    private enum HeadUpDisplaySetupState {
        PHOTO_STANDBY,
        PHOTO_CAPTURE,
        VIDEO_STANDBY,
        VIDEO_RECORDING
    }

    /**
     * Only VIDEO_RECORDING passes false, keeping the record button fixed at the recording
     * orientation.
     */
    private void changeScreenButtonImage(HeadUpDisplaySetupState state) {
        switch (state) {
            case PHOTO_STANDBY:
                setButtonType(OnScreenButtonGroup.ButtonType.HIDDEN, true);
                break;

            case PHOTO_CAPTURE:
                setButtonType(OnScreenButtonGroup.ButtonType.HIDDEN, true);
                break;

            case VIDEO_STANDBY:
                setButtonType(OnScreenButtonGroup.ButtonType.HIDDEN, true);
                break;

            case VIDEO_RECORDING:
                setButtonType(OnScreenButtonGroup.ButtonType.HIDDEN, false);
                break;

            default:
                throw new IllegalStateException(
                        "ViewFinder.changeScreenButtonBackground():"
                                + "[Unexpected system bar status.] state = " + state);
        }
    }

    /**
     * One-shot photo gets CAPTURE with no sub-button; one-shot video leaves the buttons as they
     * are; the normal case gets CAPTURE in the current orientation and RECORD in
     * mRecordingOrientation with the given rotation flag.
     */
    private void setButtonType(OnScreenButtonGroup.ButtonType recButtonType, boolean isRotatable) {
        if (getActivity().isOneShotPhoto()) {
            getBaseLayout().getOnScreenButtonGroup().setMain(OnScreenButtonGroup.ButtonType.CAPTURE,
                    getBaseLayout().getCurrentOrientation(), true);
            getBaseLayout().getOnScreenButtonGroup().setSub(OnScreenButtonGroup.ButtonType.NONE,
                    getBaseLayout().getCurrentOrientation(), true);
        } else if (getActivity().isOneShotVideo()) {
        } else {
            getBaseLayout().getOnScreenButtonGroup().setMain(OnScreenButtonGroup.ButtonType.CAPTURE,
                    getBaseLayout().getCurrentOrientation(), true);
            getBaseLayout().getOnScreenButtonGroup().setSub(OnScreenButtonGroup.ButtonType.RECORD,
                    mRecordingOrientation, isRotatable);
        }
    }

    /**
     * Prefers the pre-inflated review window and inflates one only when none exists; if inflation
     * gives nothing, the window stays absent and hasAutoReview reports false.
     */
    private void setupAutoReview() {
        if (isInflated()) {
            mAutoReview = (AutoReviewWindow) getPreInflatedView(
                    LayoutAsyncInflateItems.CameraInflateItem.AUTO_REVIEW).get(0);
            mAutoReview.setup(getActivity().getMessagePopup(),
                    getActivity().getCommonSettings());
        }

        if (mAutoReview == null) {
            mAutoReview = (AutoReviewWindow) LayoutInflater.from(getActivity()).inflate(
                    R.layout.portrait_auto_review, null);
            if (mAutoReview == null) {
                return;
            }
            mAutoReview.setup(getActivity().getMessagePopup(),
                    getActivity().getCommonSettings());
        }

        // Added full screen and aligned to the left edge.
        getBaseLayout().addLazyInflatedUiComponentFullScreen(mAutoReview);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mAutoReview.getLayoutParams();
        params.gravity = Gravity.LEFT;
    }

    @Override
    public boolean hasAutoReview() {
        return (mAutoReview != null);
    }

    /**
     * JPEG with photo review EDIT, or MP4 with video review EDIT, opens the external editor;
     * everything else uses the internal review window with a duration from the photo review
     * setting. Example: an MP4 with video review OFF opens the internal window. On failure the
     * window is hidden and false is returned.
     */
    public boolean openReviewWindow(Uri uri, SavingRequest request) {
        SettingPreference sp = mSettingPreference.getCurrentPreference();
        boolean isOpenSuccessed = false;

        if ((request.common.mimeType.equals("image/jpeg")
                && sp.photoAutoReview.get() == PhotoAutoReview.EDIT)
                || (request.common.mimeType.equals("video/mp4")
                        && sp.videoAutoReview.get() == VideoAutoReview.EDIT)) {
            isOpenSuccessed =
                    AutoReviewWindow.launchEditor(getActivity(), uri, request.common.mimeType);
        } else {
            setAutoReviewDuration(sp.photoAutoReview.get());
            if (mAutoReview != null) {
                isOpenSuccessed = mAutoReview.open(getActivity(), uri,
                        request.common.mimeType,
                        new Rect(0, 0, request.common.width, request.common.height),
                        0, request.common.orientation, false, this, this);
            }
            if (!isOpenSuccessed) {
                closeReviewWindow();
            }
        }
        return isOpenSuccessed;
    }

    /**
     * Hides the review window when it exists.
     */
    public void closeReviewWindow() {
        if (mAutoReview != null) {
            mAutoReview.hide();
        }
    }

    /**
     * Review window opening is reported as SETTING_DIALOG so the state machine treats it like a
     * dialog.
     */
    @Override
    public void onReviewWindowOpen() {
        hideCameraItems();
        requestToRecoverSystemUi();
        mStateMachine.sendEvent(StateMachine.TransitterEvent.EVENT_UI_COMPONENT_DISPLAYED,
                UiComponentKind.SETTING_DIALOG);
    }

    /**
     * The hidden event and the idle layout happen only when no other dialog is still open; system
     * UI is dimmed in either case.
     */
    @Override
    public void onReviewWindowClose() {
        if (isAllDialogClosed()) {
            mStateMachine.sendEvent(StateMachine.TransitterEvent.EVENT_UI_COMPONENT_HIDDEN,
                    UiComponentKind.SETTING_DIALOG);
            changeToIdleView();
        }
        requestToDimSystemUi();
    }

    /**
     * Copies the review duration of the given setting to the window when it exists.
     */
    public void setAutoReviewDuration(PhotoAutoReview value) {
        if (mAutoReview != null) {
            mAutoReview.setDuration(value.getDuration());
        }
    }

    /**
     * Setting dialogs close with the shortcut selection cleared, and the background handler is
     * installed so a tap outside closes the selector.
     */
    @Override
    protected void onOpenCapturingModeSelector() {
        closeSettingDialog(false);

        getBaseLayout().setOnTouchListener(mUiComponentBackgroundTouchEventHandler);
        mStateMachine.sendEvent(StateMachine.TransitterEvent.EVENT_UI_COMPONENT_DISPLAYED,
                UiComponentKind.SETTING_DIALOG);
    }

    /**
     * Reports SETTING_DIALOG hidden only when no other dialog stays open.
     */
    @Override
    protected void onCloseCapturingModeSelector() {
        if (isAllDialogClosed()) {
            mStateMachine.sendEvent(StateMachine.TransitterEvent.EVENT_UI_COMPONENT_HIDDEN,
                    UiComponentKind.SETTING_DIALOG);
        }
    }

    /**
     * Sets the self-portrait mode as the button's current capturing mode.
     */
    private void setupCapturingModeSelectorButton() {
        CapturingModeButtonAttributes defaultCapturingMode = new CapturingModeButtonAttributes(
                "capturing_mode_self_portrait", R.drawable.cam_app_shortcut_portrait_icn,
                R.string.cam_strings_selfportrait_txt);
        getBaseLayout().getCapturingModeButton().setCurrentCapturingMode(
                defaultCapturingMode);
    }

    /**
     * Selecting a mode closes the selector and returns to the idle layout.
     */
    public void onModeSelect(String modeName) {
        closeCapturingModeSelector();
        changeToIdleView();
    }

    /**
     * Closes the selector, clears the layout and closes setting UI before terminating the
     * application.
     */
    public void onModeFinish() {
        closeCapturingModeSelector();
        changeLayoutTo(DefaultLayoutPattern.CLEAR);
        if (mSettingUi != null) {
            mSettingUi.hideShortcutTray();
            mSettingUi.closeDialogs(false);
        }
        getActivity().terminateApplication();
    }

    /**
     * Capture and all three self-timer button types share one listener; the record button has its
     * own. The sub-button is RECORD unless the activity is in one-shot photo mode.
     */
    private void setupOnScreenCameraButton() {
        getBaseLayout().getOnScreenButtonGroup().setListener(
                OnScreenButtonGroup.ButtonType.CAPTURE, mOnScreenButtonListener);
        getBaseLayout().getOnScreenButtonGroup().setListener(
                OnScreenButtonGroup.ButtonType.SELFTIMER_LONG, mOnScreenButtonListener);
        getBaseLayout().getOnScreenButtonGroup().setListener(
                OnScreenButtonGroup.ButtonType.SELFTIMER_SHORT, mOnScreenButtonListener);
        getBaseLayout().getOnScreenButtonGroup().setListener(
                OnScreenButtonGroup.ButtonType.SELFTIMER_INSTANT, mOnScreenButtonListener);
        getBaseLayout().getOnScreenButtonGroup().setListener(
                OnScreenButtonGroup.ButtonType.RECORD, mOnScreenRecordButtonListener);

        updatePhotoCaptureButton();
        getBaseLayout().getOnScreenButtonGroup().setSub(getActivity().isOneShotPhoto()
                ? OnScreenButtonGroup.ButtonType.NONE : OnScreenButtonGroup.ButtonType.RECORD);
    }

    /**
     * Maps the self-timer setting to the main button: LONG, SHORT and INSTANT give their
     * self-timer buttons; OFF and any other value give CAPTURE.
     */
    private void updatePhotoCaptureButton() {
        SelfTimer selfTimer = mSettingPreference.getCurrentPreference().selfTimer.get();
        OnScreenButtonGroup onScreenButtons = getBaseLayout().getOnScreenButtonGroup();
        switch (selfTimer) {
            case LONG:
                onScreenButtons.setMain(OnScreenButtonGroup.ButtonType.SELFTIMER_LONG);
                break;
            case SHORT:
                onScreenButtons.setMain(OnScreenButtonGroup.ButtonType.SELFTIMER_SHORT);
                break;
            case INSTANT:
                onScreenButtons.setMain(OnScreenButtonGroup.ButtonType.SELFTIMER_INSTANT);
                break;
            case OFF:
                onScreenButtons.setMain(OnScreenButtonGroup.ButtonType.CAPTURE);
                break;
            default:
                onScreenButtons.setMain(OnScreenButtonGroup.ButtonType.CAPTURE);
                break;
        }
    }

    /**
     * Shows save progress for the request id when the contents view controller exists.
     */
    public void showProgress(int requestId) {
        if (getBaseLayout().getContentsViewController() != null) {
            getBaseLayout().getContentsViewController().showProgress(requestId);
        }
    }

    private void setEarlyThumbnailView(View view) {
        getBaseLayout().getContentsViewController().setEarlyThumbnailView(view);
    }

    /**
     * The insert animation is skipped in one-shot mode.
     */
    private void startEarlyThumbnailInsertAnimation(int requestId) {
        if (!getActivity().isOneShot()) {
            getBaseLayout().getContentsViewController().startInsertAnimation(requestId);
        }
    }

    /**
     * Stops the running thumbnail animation and fades the thumbnail out; at the end it is hidden
     * only if recording is still in progress.
     */
    public void startHideThumbnail() {
        getBaseLayout().getContentsViewController().stopAnimation(true);
        Animation animation =
                AnimationUtils.loadAnimation(getActivity(), R.anim.thumbnail_fade_out);
        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (mStateMachine.isRecording()) {
                    getBaseLayout().getContentsViewController().hideThumbnail();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        };
        animation.setAnimationListener(listener);
        getBaseLayout().getContentsViewController().startAnimation(animation);
    }

    /**
     * true closes dialogs without animation and keeps the shortcut selection; false animates the
     * close and clears the selection.
     */
    private void closeSettingDialog(boolean byShortcutIcon) {
        if (mSettingUi != null) {
            if (byShortcutIcon) {
                mSettingUi.closeDialogs(false);
            } else {
                mSettingUi.closeDialogs(true);
                mSettingUi.clearShortcutSelected();
            }
        }
    }

    /**
     * True only when the setting UI, the capturing mode selector and the review window are all
     * closed; a missing setting UI or review window counts as closed.
     */
    private boolean isAllDialogClosed() {
        boolean isAllDialogClosed = ((mSettingUi == null) || (!mSettingUi.isOpened()))
                && !isCapturingModeSelectorOpened()
                && ((mAutoReview == null) || (!mAutoReview.isOpened()));

        return isAllDialogClosed;
    }

    /**
     * Applies the dialog layout for the kind, refreshes setting menu items for SETTING_DIALOG and
     * recovers system UI.
     */
    private void updateUiComponent(UiComponentKind kind) {
        changeToDialogView(kind);
        if (kind == UiComponentKind.SETTING_DIALOG && mSettingUi != null) {
            mSettingUi.updateMenuItems(false);
        }
        requestToRecoverSystemUi();
    }

    /**
     * Kinds of UI component the state machine carries as the first state argument.
     */
    public enum UiComponentKind {
        ZOOM_BAR,
        SETTING_DIALOG,
        OVERLAY_ALERT_DIALOG,
        EFFECT_SELECTOR,
        VOICE_GUIDE_WINDOW
    }

    /**
     * Removes the effect selector from the shared layout applier.
     */
    private void releaseEffectSelectorIcon() {
        mLayoutPatternApplier.setEffectSelector(null);
    }

    /**
     * Looks up the centre indicator, starts it white and hidden; must run before the show and
     * colour methods below.
     */
    private void setupFocusRectangles() {
        mCenterFocusIndicator = (ImageView) getActivity().findViewById(R.id.center_focus_indicator);
        mCenterFocusIndicator.setBackgroundResource(FOCUS_INDICATOR_WHITE);
        mCenterFocusIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * The only indicator method that tolerates the released null reference.
     */
    private void hideCenterFocusIndicator() {
        if (mCenterFocusIndicator != null) {
            mCenterFocusIndicator.setVisibility(View.INVISIBLE);
        }
    }

    private void showCenterFocusIndicator() {
        mCenterFocusIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * After this the show, colour and animation methods would dereference null until
     * setupFocusRectangles runs again.
     */
    private void releaseCenterFocusIndicator() {
        mCenterFocusIndicator = null;
    }

    private void setCenterFocusIndicatorColorWhite() {
        mCenterFocusIndicator.setBackgroundResource(FOCUS_INDICATOR_WHITE);
    }

    private void setCenterFocusIndicatorColorGreen() {
        mCenterFocusIndicator.setBackgroundResource(FOCUS_INDICATOR_GREEN);
    }

    private void playAfFocusInAnimationSingle() {
        mAnimation.playAfFocusInAnimationSingle(mCenterFocusIndicator);
    }

    private void playAfFadeOutAnimationSingle() {
        mAnimation.playAfFadeOutAnimationSingle(mCenterFocusIndicator);
    }

    /**
     * The setting UI and its dialog stack are created once; setup() runs on every head-up display
     * setup.
     */
    private void setupSettingUi() {
        if (mSettingUi == null) {
            ListView settingShortcutItems = new ListView(mActivity);
            SettingDialogStack dialogStack = new SettingDialogStack(getActivity(),
                    mSettingDialogListener,
                    (ViewGroup) getActivity().findViewById(R.id.left_container),
                    (FrameLayout) getActivity().findViewById(R.id.setting_container),
                    settingShortcutItems);
            mSettingUi = new StylePortraitSettingUi((StylePortraitCameraActivity) getActivity(),
                    dialogStack, mSettingPreference, mOnChangedModeSettingListener, this);
        }
        if (mSettingUi != null) {
            mSettingUi.setup();
        }
    }

    private final int FOCUS_INDICATOR_WHITE;
    private final int FOCUS_INDICATOR_GREEN;
    private final FocusRectanglesAnimation mAnimation;

    public DoubleTapGestureDetect mGestureDetect;

    /**
     * Adds the double-tap wave indicator to the overlay container, hidden until a double tap.
     */
    private void setupDoubleClickAnimation() {
        FrameLayout viewFinder = (FrameLayout)getActivity().findViewById(R.id.preview_overlay_container);
        wave =
           (WaveIndicator) mActivity.getLayoutInflater().inflate(R.layout.wave_indixator, null);
        wave.setVisibility(View.INVISIBLE);
        viewFinder.addView(wave);
    }

    /**
     * Created once, added centred to the capture method container and started in the off state.
     */
    private void setupBackCoverTappingIndicator() {
        if (mBackCoverTappingIndicator == null) {
            ImageView image = new ImageView(mActivity);
            getBaseLayout().getCaptureMethodIndicatorContainer().addView(image);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) image.getLayoutParams();
            params.gravity = Gravity.CENTER;
            mBackCoverTappingIndicator = new Indicator(image);
            mBackCoverTappingIndicator.set(false);
            mBackCoverTappingIndicator.show();
        }
    }

    /**
     * OFF turns the indicator off; other values show that setting's indicator image. Requires
     * setupBackCoverTappingIndicator to have run.
     */
    private void updateBackCoverTappingIndicator() {
        SettingPreference sp = mSettingPreference.getCurrentPreference();
        DoubleTap setting = sp.doubleTap.get();
        if (setting == DoubleTap.OFF) {
            mBackCoverTappingIndicator.set(false);
        } else {
            mBackCoverTappingIndicator.setImageResource(setting.indicatorId());
            mBackCoverTappingIndicator.set(true);
            mBackCoverTappingIndicator.show();
        }
    }

    /**
     * Switches to the self-timer layout with CAPTURE as main button, closes setting UI, then
     * attaches the prepared countdown view and starts its animation.
     */
    @Override
    public void changeToPhotoSelftimerView() {
        changeLayoutTo(DefaultLayoutPattern.SELFTIMER);

        if (getBaseLayout() != null && getBaseLayout().getOnScreenButtonGroup() != null) {
            getBaseLayout().getOnScreenButtonGroup().setMain(OnScreenButtonGroup.ButtonType.CAPTURE);
        }
        if (mSettingUi != null) {
            mSettingUi.hideShortcutTray();
            mSettingUi.closeDialogs(false);
        }

        showSelfTimerCountDownView();
        startSelfTimerCountDownAnimation();

    }

    /**
     * LONG, SHORT and INSTANT prepare a countdown view for that timer, OFF removes the attached
     * one, and any other value throws.
     */
    private void setupSelfTimerCountDownView() {
        SelfTimer selftimer = mSettingPreference.getCurrentPreference().selfTimer.get();
        switch (selftimer) {
        case LONG:
        case SHORT:
        case INSTANT:
            createSelfTimerCountDownView(selftimer);
            break;
        case OFF:
            removeSelfTimerCountDownView();
            break;
        default:
            throw new IllegalArgumentException(TAG + ":setupSelfTimerCountDownView [Irregular value] : " + selftimer);
        }
    }

    /**
     * Only prepares the next view; it is attached when the self-timer view is shown.
     */
    private void createSelfTimerCountDownView(SelfTimer selfTimer) {
        // create SelfTimerCountDownView
        mSelfTimerCountDownViewNext = (SelfTimerCountDownView) getActivity()
                .getLayoutInflater().inflate(R.layout.selftimer_counter, null);
        mSelfTimerCountDownViewNext.setSelfTimer(selfTimer);
    }

    /**
     * Detaches the current countdown view and drops the reference.
     */
    private void removeSelfTimerCountDownView() {
        if (mSelfTimerCountDownView != null) {
            getBaseLayout().getLazyInflatedUiComponentContainerBack().removeView(mSelfTimerCountDownView);
            mSelfTimerCountDownView = null;
        }
    }

    /**
     * Stops the animation and detaches the view but keeps the reference; cancelSelftimer calls
     * removeSelfTimerCountDownView afterwards to drop it.
     */
    private void cancelSelfTimerCountDownView() {
        if (mSelfTimerCountDownView != null) {
            mSelfTimerCountDownView.cancelSelfTimerCountDownAnimation();
            getBaseLayout().getLazyInflatedUiComponentContainerBack().removeView(mSelfTimerCountDownView);
        }
    }

    /**
     * Sized to the preview and centred; any current view is removed before the prepared one
     * replaces it. The prepared reference is kept, so a later show reuses the same view instance.
     */
    private void showSelfTimerCountDownView() {
        if (mSelfTimerCountDownViewNext != null) {
            // layout params matching the preview size
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    getBaseLayout().getPreview().getWidth(),
                    getBaseLayout().getPreview().getHeight());
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            removeSelfTimerCountDownView();
            mSelfTimerCountDownView = mSelfTimerCountDownViewNext;
            mSelfTimerCountDownView.setLayoutParams(params);
            mSelfTimerCountDownView.setSensorOrientation(mOrientation);
            mSelfTimerCountDownView.setVisibility(View.VISIBLE);
            getBaseLayout().getLazyInflatedUiComponentContainerBack().
                            addView(mSelfTimerCountDownView);
            getBaseLayout().getLazyInflatedUiComponentContainerBack().
                            bringChildToFront(mSelfTimerCountDownView);
            for (EffectMode effect : mEffectAdjusterUiPacks.keySet()) {
                mEffectAdjusterUiPacks.get(effect).getEffectAdjusterUi().hide();
            }
        }
    }

    public void startSelfTimerCountDownAnimation() {
        if (mSelfTimerCountDownView != null) {
            mSelfTimerCountDownView.startSelfTimerCountDownAnimation();
        }
    }

    /**
     * Unsupported devices only log an error; otherwise the view is inflated once, added to the
     * setting container and wired to the state machine and listener.
     */
    private void setupVoiceGuideView() {
        if (!SFManager.isVoiceGuideSupported(mActivity)) {
            CameraLogger.e(TAG, "VoiceGuide is not supported on the device.");
        } else {
            if (mVoiceGuideView == null) {
                if (mVoiceGuideView == null) {
                    mVoiceGuideView = (VoiceGuideView)LayoutInflater.from(mActivity).inflate(R.layout.voice_guide, null);
                }
                FrameLayout container = (FrameLayout)mActivity.findViewById(R.id.setting_container);
                container.addView(mVoiceGuideView);
                mVoiceGuideView.init(mStateMachine, mActivity);
                mVoiceGuideView.setListener(mVoiceGuideDialogListener);
            }
        }
    }

    /**
     * Acts only for the front camera in standby, AF search or AF done; the wave shows at once and
     * the capture event follows 500 ms later. The state is checked at tap time, not when the
     * delayed event is sent.
     */
    @Override
    public void handleDoubleTap() {
        if (mCameraDevice.getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            StateMachine.CaptureState currentState = mStateMachine.getCurrentState();
            if (currentState == StateMachine.CaptureState.STATE_PHOTO_STANDBY
                || currentState == StateMachine.CaptureState.STATE_PHOTO_AF_SEARCH
                || currentState == StateMachine.CaptureState.STATE_PHOTO_AF_DONE) {
                if (wave != null) {
                    wave.setVisibility(View.VISIBLE);
                    wave.startAnim();
                }
                animationHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mStateMachine.sendEvent(
                                StateMachine.TransitterEvent.EVENT_BACKCOVER_CAPTURE,
                                StateMachine.TouchEventSource.BACK_COVER_TAPPING);
                    }
                }, 500L);
            }
        }

    }

    /**
     * Hides the mode button, contents view and left icons while the self timer counts.
     */
    @Override
    public void startSelftimer() {
        if (getBaseLayout().isHeadUpDesplayReady()) {
            getBaseLayout().getCapturingModeButton().setVisibility(View.INVISIBLE);
        }
        getBaseLayout().hideContentsViewController();
        getBaseLayout().hideLeftIconContainer();
    }

    /**
     * Stops and removes the countdown view, then restores the idle layout.
     */
    @Override
    public void cancelSelftimer() {
        cancelSelfTimerCountDownView();
        removeSelfTimerCountDownView();
        changeToIdleView();
    }

    /**
     * Splits photo capture between the self-timer start and the actual capture, based on the timer
     * duration and the running flag.
     */
    private class StylePortraitCaptureButtonListener implements OnScreenButtonListener {

        @Override
        public void onDown(OnScreenButton sender, MotionEvent event) {
            if (mSettingUi != null) {
                mSettingUi.closeDialogs(false);
            }

            // A timer duration of 0 or less, or a timer already running, sends the touch event; a
            // fresh timer press sends nothing on down.
            if ((mSettingPreference.getCurrentPreference().selfTimer.get().getDurationInMillisecond() <= 0)
                || isSelfTimerRunning()) {
                mStateMachine.sendEvent(
                        StateMachine.TransitterEvent.EVENT_CAPTURE_BUTTON_TOUCH, (Object[]) null);
            }
        }

        @Override
        public void onUp(OnScreenButton sender, MotionEvent event) {
            // Example: SHORT timer not running sends EVENT_SELFTIMER_START on release; with no
            // timer, release sends the capture release and clears the running flag.
            if ((mSettingPreference.getCurrentPreference().selfTimer.get().getDurationInMillisecond() > 0)
                    && !isSelfTimerRunning()) {
                mStateMachine.sendEvent(
                        StateMachine.TransitterEvent.EVENT_SELFTIMER_START, (Object[]) null);
            } else {
                mStateMachine.sendEvent(StateMachine.TransitterEvent.EVENT_CAPTURE_BUTTON_RELEASE,
                        StateMachine.TouchEventSource.PHOTO_BUTTON);
                setSelfTimerRunning(false);
            }
        }

        @Override
        public void onMove(OnScreenButton sender, MotionEvent event) {
        }

        /**
         * Sends the cancel event and clears the running flag only when a state machine is set.
         */
        @Override
        public void onCancel(OnScreenButton sender, MotionEvent event) {
            if (mStateMachine != null) {
                mStateMachine.sendEvent(
                        StateMachine.TransitterEvent.EVENT_CAPTURE_BUTTON_CANCEL,
                        (Object[]) null);
                setSelfTimerRunning(false);
            }
        }

        @Override
        public void onDispatchDraw(OnScreenButton sender, Canvas canvas) {
            // do nothing
        }

    }

    /**
     * Record button: down closes setting dialogs, release sends the record release event; move and
     * cancel do nothing.
     */
    private class StylePortraitRecordButtonListener implements OnScreenButtonListener {

        @Override
        public void onDown(OnScreenButton sender, MotionEvent event) {
            if (mSettingUi != null) {
                mSettingUi.closeDialogs(false);
            }
        }

        @Override
        public void onUp(OnScreenButton sender, MotionEvent event) {

            mStateMachine.sendEvent(StateMachine.TransitterEvent.EVENT_RECORD_BUTTON_RELEASE);

        }

        @Override
        public void onMove(OnScreenButton sender, MotionEvent event) {
        }

        @Override
        public void onCancel(OnScreenButton sender, MotionEvent event) {
            // do nothing;
        }

        @Override
        public void onDispatchDraw(OnScreenButton sender, Canvas canvas) {
            // do nothing
        }
    }

    /**
     * Tracks whether the voice guide is open and hides camera items while it is shown; hiding it
     * restores the idle layout.
     */
    private VoiceGuideView.VoiceGuideListener mVoiceGuideDialogListener = new VoiceGuideView.VoiceGuideListener() {
        @Override
        public void onShowVoiceGuide() {
            mIsVoiceGuideDialogOpened = true;
            if (getBaseLayout().isHeadUpDesplayReady()) {
                getBaseLayout().getCapturingModeButton().setVisibility(View.INVISIBLE);
            }
            getBaseLayout().hideContentsViewController();
            getBaseLayout().hideLeftIconContainer();
            getBaseLayout().hideRightIconContainer();
            // Adjuster hiding is nested in this check, so it runs only when a self-timer indicator
            // is set.
            if (mSelfTimerIndicator != null) {
                mSelfTimerIndicator.hide();
                for (EffectMode effect : mEffectAdjusterUiPacks.keySet()) {
                    mEffectAdjusterUiPacks.get(effect).getEffectAdjusterUi().hide();
                }
            }
        }

        @Override
        public void onHideVoiceGuide() {
            mIsVoiceGuideDialogOpened = false;
            changeToIdleView();
        }
    };

    private final EffectSelectorIconOnTouchListener mEffectSelectorTouchListener = new EffectSelectorIconOnTouchListener();

    /**
     * Sends the effect selector request on release only when the touch began on the view and never
     * moved outside it; it consumes every event.
     */
    private class EffectSelectorIconOnTouchListener implements android.view.View.OnTouchListener {
        private boolean mIsTouched = false;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (mSettingUi != null) {
                        mSettingUi.closeDialogs(false);
                    }
                    mIsTouched = true;
                    break;
                case MotionEvent.ACTION_UP:
                    if (mIsTouched) {
                        mStateMachine.sendEvent(
                                (StateMachine.TransitterEvent.EVENT_ON_EFFECT_SELECTOR_REQUESTED));
                    }
                    mIsTouched = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!ViewUtility.hitTest(view, event)) {
                        mIsTouched = false;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mIsTouched = false;
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Consumes every touch while installed; only ACTION_UP closes the displayed component.
     */
    private class UiComponentBackgroundTouchEventHandler implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motion) {
            // Consume all touch event.
            if (motion.getAction() == MotionEvent.ACTION_UP) {
                closeCurrentDisplayingUiComponent();
            }
            return true;
        }
    }

    /**
     * Created in onSurfaceCreated and released in onSurfaceDestroyed; null while no surface
     * exists.
     */
    private TouchActionTranslator mEffectSelectorInteraction = null;
    /**
     * Drives the GL effect selector drag: a drag counts only when it starts on the selector, and
     * the offset passed is the vertical distance from the down point. Example: down at y 400 and
     * current y 340 give -60.
     */
    private final class EffectSelectorInteractionListener
            implements TouchActionTranslator.TouchActionListener {
        private boolean mIsValidTouched = false;

        @Override
        public void onSingleTapUp(MotionEvent event) {// nothing to do.
        }

        @Override
        public void onSingleTouched(Point point) {
            if (mGLFxSurface.hitTestOnEffectSelector(point)) {
                mIsValidTouched = true;
                mGLFxSurface.onEffectSelectorDragStarted(point);
            }
        }

        @Override
        public void onSingleMoved(Point currentPoint, Point lastPoint, Point downPoint) {
            if (mIsValidTouched) {
                mGLFxSurface.onEffectSelectorDragged(currentPoint.y - downPoint.y);
            }
        }

        @Override
        public void onSingleStopped(Point currentPoint, Point lastPoint, Point downPoint) {

            // nothing to do.
        }

        /**
         * The drag is finished only if it was valid, and the flag is reset either way so the next
         * touch starts clean.
         */
        @Override
        public void onSingleReleased(Point point) {
            if (mIsValidTouched) {
                mGLFxSurface.onEffectSelectorDragFinished();
            }

            mIsValidTouched = false;
        }

        @Override
        public void onSingleCanceled() {
            if (mIsValidTouched) {
                mGLFxSurface.onEffectSelectorDragFinished();
            }
            mIsValidTouched = false;
        }

        @Override
        public void onDoubleRotated(float degreeVsOrigin, float degreeVsLast) {// nothing to do.
        }

        @Override
        public void onDoubleScaled(float currentLength, float previousLength,
                float originalLength) {// nothing to do.
        }

        @Override
        public void onDoubleTouched(Point first, Point second) {// nothing to do.
        }

        @Override
        public void onDoubleMoved(Point first, Point second) {// nothing to do.
        }

        @Override
        public void onSingleReleasedInDouble(Point release, Point remain) {// nothing to do.
        }

        @Override
        public void onDoubleCanceled() {// nothing to do.
        }

        @Override
        public void onOverTripleCanceled() {// nothing to do.
        }

        @Override
        public void onShowPress(MotionEvent e) {// nothing to do.
        }

        @Override
        public void onLongPress(MotionEvent e) {// nothing to do.
        }

        @Override
        public void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {// nothing to do.
        }
    }

    /**
     * Reports the selector hidden and returns to the recording or idle layout to match the capture
     * mode.
     */
    private void closeEffectSelector() {
        mStateMachine.sendEvent(StateMachine.TransitterEvent.EVENT_UI_COMPONENT_HIDDEN, UiComponentKind.EFFECT_SELECTOR);
        if (mStateMachine.isRecording()) {
            changeToRecordingView();
        } else {
            changeToIdleView();
        }
        // for first display of balloon tips
        if (mIsPrimalEffectSelector) {
            if (getBaseLayout().getBalloonTips().isBalloonTipsEnabled() && !getActivity().isOneShot()) {
                getBaseLayout().getBalloonTips().show();
            }
            mIsPrimalEffectSelector = false;
        }
    }

    /**
     * Shows the contents view only when visible is requested and the activity is not one-shot;
     * otherwise it is hidden.
     */
    private void setContentsViewVisibility(boolean visible) {
        if (visible && !getActivity().isOneShot()) {
            getBaseLayout().showContentsViewController();
        } else {
            getBaseLayout().hideContentsViewController();
        }
    }

    private void hideCameraItems() {
        setContentsViewVisibility(false);
    }

    /**
     * Detaches the listener from the translator when one exists.
     */
    private void unsetEffectSelectorInteractionListener() {
        if (mEffectSelectorInteraction != null) {
            mEffectSelectorInteraction.setInteractionListener(null);
        }
    }
}
