/*
 * Runs a portrait effect camera screen that wires a state machine, the shared camera device and a
 * view finder to each other and feeds them lifecycle, key, storage and thermal events. Lifecycle
 * callbacks become state machine events such as EVENT_RESUME, EVENT_PAUSE and EVENT_FINALIZE, and
 * resources are released and rebuilt around them. mCameraDevice, mStateMachine and mViewFinder are
 * shared state that pause, blank screen and destroy set to null, which is why many paths check
 * them. initViewFinder must run before setUpAll, and resumeAll opens the camera, then posts a lazy
 * setup task that retries until the state machine can take it. When the app is not allowed to run,
 * only an error popup and the base class's callOnX lifecycle path are used.
 */
package com.velnenor.android.addoncamera.styleportrait;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.storage.StorageManager;
import android.view.KeyEvent;

import com.sonyericsson.cameracommon.commonsetting.CommonSettingKey;
import com.sonyericsson.cameracommon.commonsetting.values.Geotag;
import com.sonyericsson.cameracommon.keytranslator.KeyEventTranslator;
import com.sonyericsson.cameracommon.keytranslator.KeyEventTranslator.TranslatedKeyCode;
import com.sonyericsson.cameracommon.mediasaving.CameraStorageManager;
import com.sonyericsson.cameracommon.mediasaving.SavingTaskManager;
import com.sonyericsson.cameracommon.mediasaving.StorageController;
import com.sonyericsson.cameracommon.mediasaving.StorageController.StorageListener;
import com.sonyericsson.cameracommon.mediasaving.StorageUtil;
import com.sonyericsson.cameracommon.mediasaving.location.GeotagManager;
import com.sonyericsson.cameracommon.messagepopup.MessagePopup;
import com.sonyericsson.cameracommon.sound.SoundPlayer;
import com.sonyericsson.cameracommon.utility.CameraLogger;
import com.sonyericsson.cameracommon.utility.MeasurePerformance;
import com.sonyericsson.cameracommon.utility.ParamSharedPrefWrapper;
import com.velnenor.android.addoncamera.styleportrait.controller.StateMachine;
import com.velnenor.android.addoncamera.styleportrait.controller.StateMachine.CaptureState;
import com.velnenor.android.addoncamera.styleportrait.controller.StateMachine.TouchEventSource;
import com.velnenor.android.addoncamera.styleportrait.controller.StateMachine.TransitterEvent;
import com.velnenor.android.addoncamera.styleportrait.controller.StateMachineController;
import com.velnenor.android.addoncamera.styleportrait.device.CameraDevice;
import com.velnenor.android.addoncamera.styleportrait.device.CameraDeviceHandler;
import com.velnenor.android.addoncamera.styleportrait.setting.CapturingMode;
import com.velnenor.android.addoncamera.styleportrait.setting.Parameters;
import com.velnenor.android.addoncamera.styleportrait.setting.SettingPreferenceManager;
import com.velnenor.android.addoncamera.styleportrait.utils.SFManager;
import com.velnenor.android.addoncamera.styleportrait.utils.TCUtils;
import com.velnenor.android.addoncamera.styleportrait.view.StylePortraitViewFinder;
import com.velnenor.android.addoncamera.styleportrait.view.StylePortraitViewFinder.ViewUpdateEvent;
import com.velnenor.android.addoncamera.styleportrait.view.ViewFinderVisuals;
import com.velnenor.android.addoncamera.styleportrait.view.VoiceGuideEngine;
import com.velnenor.cameracommon.googleanalytics.GoogleAnalyticsUtil;
import com.velnenor.cameracommon.googleanalytics.parameters.Screen;
import com.velnenor.somccpuaffinity.SomcCpuAffinity;
import com.velnenor.styleportrait.neo.analytics.AnalyticsHelper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Main activity of the effect camera application. This activity controls application life
 * cycle and configurations, and acts as the controller between camera device,
 * state machine and view finder.
 */
public class StylePortraitCameraActivity extends AbstractEffectCameraActivity {
    private static final String TAG = StylePortraitCameraActivity.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * Delay in milliseconds between attempts of LazyInitializationTask while the state machine or
     * devices are not ready.
     */
    public static final int SETUP_LAZY_EXECUTION_WAIT_TIME = 1500;
    public static final int SETUP_DEVICE_SETUP_WAIT_TIME = 100;
    private static final int DEFAULT_DEVICE_ID = 0;
    private KeyEventTranslator mKeyEventTranslator;
    private VoiceGuideEngine mVoiceGuideEngine;
    private EffectEngineHandler mRenderer;
    /**
     * Pending lazy setup task; it clears itself on success and is cleared when the renderer is
     * torn down, and retry only re-posts while this field still holds a task.
     */
    private LazyInitializationTask mLazyInitializationTask;

    private StylePortraitViewFinder mViewFinder;
    private ShutterToneGenerator mShutterToneGenerator;
    private StateMachine mStateMachine;
    /**
     * Taken from the CameraDeviceHandler singleton, set to null by releaseCameraDevice on pause or
     * blank screen and fetched again in onResume, so code running outside the resume-to-pause
     * window must check it.
     */
    private CameraDevice mCameraDevice;

    /**
     * Created in setUpAll on the thread running onCreate; it carries the lazy setup task, and
     * getDownAll sets it to null, which stops further retries.
     */
    private Handler mPostEventHandler;
    /**
     * Preview rectangle saved when the camera device is released and returned by getPreviewSize
     * while no device is held; reset to null each time the core instances are wired.
     */
    private Rect mCachedPreviewRect;
    private SettingPreferenceManager mSettingPreferenceManager;


    /**
     * Decided once in onCreate; when false, no core instances are created, so every lifecycle
     * override only takes the callOnX path and the core fields stay null.
     */
    private boolean mCanRun;
    private boolean mIsMicrophoneEnable;

    public static final String SHARED_PREFERENCE_NAME =
            "com.sonyericsson.android.camera.styleportrait_sharedprefs";
    static final String SHARED_PREFERENCE_VERSION = "0.0.5";

    private ParamSharedPrefWrapper mSharedPreferenceWrapper;

    /**
     * Holds the flash values across the preference wipe in checkFirmwareVersionUpdated, under the
     * same keys as the preference entries.
     */
    private final Map<String, String> mSaveSettingMap
            = new HashMap<String, String>();

    public static final String KEY_FACING = "FACING";
    public static final String KEY_LATEST_EFFECT = "LATEST_EFFECT";
    public static final String KEY_AUTO_REVIEW = "AUTO_REVIEW";
    public static final String KEY_VIDEO_AUTO_REVIEW = "VIDEO_AUTO_REVIEW";
    public static final String CAPTURING_MODE_NAME = "capturing_mode_self_portrait";
    public static final String KEY_MICROPHONE = "MICROPHONE";

    /**
     * Set only by the accept button of the disclaimer; the dismiss listener reads it to choose
     * between leaving and refreshing storage.
     */
    private boolean mHasDisclaimerAccepted = false;

    /**
     *  Constructor for the StylePortraitCameraActivity.
     */
    public StylePortraitCameraActivity() {
        // Runs before onCreate, so the logger name and the CPU affinity request apply from the
        // first lifecycle callback onward.
        CameraLogger.setAppName("ArtFilterCamera");
        new SomcCpuAffinity().setCpuAffinityByPid(2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MeasurePerformance.measureTime(MeasurePerformance.PerformanceIds.STARTUP_TIME, true);
        logLifeCycleIn(TAG, LifeCycleIds.ON_CREATE);
        // The wrapper must exist before the firmware check and the SettingPreferenceManager, since
        // both read and write through it.
        mSharedPreferenceWrapper = new ParamSharedPrefWrapper(this, SHARED_PREFERENCE_NAME,
                SHARED_PREFERENCE_VERSION);
        checkFirmwareVersionUpdated();
        mSettingPreferenceManager = new SettingPreferenceManager(mSharedPreferenceWrapper);
        // Runnable when the app is preinstalled; otherwise TCUtils.shouldDenyToUse decides. When
        // not runnable, the popup below leaves the activity through onBackPressed whether it is
        // answered or dismissed.
        mCanRun =isPreinstalledApp() || !TCUtils.shouldDenyToUse();
        if (!mCanRun) {
            mMessagePopup = new MessagePopup(this, mTerminateListener);
            mMessagePopup.setMessagePopupStateListener(this);
            addOrienationListener(mMessagePopup);
            enableOrientation();
            mMessagePopup.showErrorOkExit(android.R.string.dialog_alert_title, true,
                    R.string.cam_strings_download_popup_not_compatible_txt,
                    android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog,
                                            final int which) {
                            onBackPressed();
                        }
                    }, new DialogInterface.OnDismissListener() {
                        public void onDismiss(final DialogInterface dialog) {
                            onBackPressed();
                        }
                    }, new DialogInterface.OnKeyListener() {
                        // Returning true swallows the camera, focus and menu keys while the popup
                        // is up; every other key returns false and goes to the dialog's own
                        // handling.
                        public boolean onKey(final DialogInterface dialog, final int keyCode,
                                             final KeyEvent event) {
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_CAMERA:
                                case KeyEvent.KEYCODE_FOCUS:
                                case KeyEvent.KEYCODE_MENU:
                                    return true;
                                default:
                                    return false;
                            }
                        }
                    } );
            // Only the base callOnCreate path runs here; initViewFinder and setUpAll are skipped,
            // so mStateMachine, mCameraDevice and mViewFinder stay null for the whole life of the
            // activity.
            super.callOnCreate(savedInstanceState);
            logLifeCycleOut(TAG, LifeCycleIds.ON_CREATE);
        } else {
            super.onCreate(savedInstanceState);
            // The view finder must exist before setUpAll, because setupCoreInstance hands it to
            // the state machine and the StorageController is built on it.
            initViewFinder();
            setUpAll();
            logLifeCycleOut(TAG, LifeCycleIds.ON_CREATE);

            AnalyticsHelper.launchStylePortrait(StylePortraitCameraActivity.this);
        }
    }

    /**
     *  Setting up all key instances. Including following process.
     *  - Prepare CameraDevice
     *  - Prepare StateMachine
     *  - Prepare ViewFinder
     *  - Prepare Controller
     */
    private void setUpAll() {
        // Core objects are linked first so EVENT_INITIALIZE reaches a state machine that already
        // holds the camera device and view finder.
        setupCoreInstance();
        mStateMachine.sendEvent(TransitterEvent.EVENT_INITIALIZE, (Object[]) null);

        // media saving related
        mStorageController = new StorageController(mViewFinder);
        // Relies on mMessagePopup being set before setUpAll runs.
        mMessagePopup.setStorageDialogStateListener(mViewFinder);
        mStorageController.setMessegePopup(mMessagePopup);
        mStorageManager = new CameraStorageManager(this, mStorageController);
        // The external card is registered as storage slot 0 and internal storage as slot 1.
        mStorageController.setStorage(StorageUtil.getPathFromType(
                StorageUtil.StorageType.EXTERNAL_CARD, this),
                0);
        mStorageController.setStorage(StorageUtil.getPathFromType(
                StorageUtil.StorageType.INTERNAL, this),
                1);
        mSavingTaskManager = new SavingTaskManager(this, mStorageManager, this.isOneShotPhoto());
        addStorageListener(mStorageManager);
        // Storage state changes reach the state machine through mStorageListener.
        mStorageManager.addStorageListener(mStorageListener);

        mGeotagManager = new GeotagManager(this);
        mSoundPlayer = new SoundPlayer();
        mShutterToneGenerator = new ShutterToneGenerator();

        // A Handler made with no looper argument binds to the calling thread's looper, so the lazy
        // setup task runs on the thread that ran onCreate.
        mPostEventHandler = new Handler();
        mThermalAlertReceiver.onCreate();
        // After getDownAll sets this to null, onKeyDown passes a null code on and onKeyUp returns
        // early because mStateMachine is also null by then.
        mKeyEventTranslator = new KeyEventTranslator(getCommonSettings());
    }

    /**
     * Initialize ViewFinder by inflating its views.
     */
    private void initViewFinder() {
        // requestInflate is called on the concrete ViewFinderVisuals that create returns, using
        // this activity's layout inflater.
        mViewFinder = ViewFinderVisuals.create(this, mSettingPreferenceManager,
                mSharedPreferenceWrapper);
        ((ViewFinderVisuals) mViewFinder).requestInflate(getLayoutInflater());
    }
    /**
     * Links the state machine, camera device and view finder to each other in both directions;
     * getDownCoreInstances undoes the same links. The cached preview rectangle is cleared because
     * it belonged to an earlier release.
     */
    private void setupCoreInstance() {
        mStateMachine = new StateMachineController(this, mSettingPreferenceManager);

        mCameraDevice = CameraDeviceHandler.getInstance();

        mCameraDevice.setStateMachine(this.mStateMachine);
        mCameraDevice.setPreferenceManager(mSettingPreferenceManager);

        mCachedPreviewRect = null;

        mStateMachine.setCameraDevice(this.mCameraDevice);
        mStateMachine.setViewFinder(mViewFinder);

        mViewFinder.setStateMachine(mStateMachine);
        mViewFinder.setCameraDevice(this.mCameraDevice);
    }

    @Override
    public void onStart() {
        logLifeCycleIn(TAG, LifeCycleIds.ON_START);
        if (!mCanRun) {
            super.callOnStart();
            logLifeCycleOut(TAG, LifeCycleIds.ON_START);
        } else {
            super.onStart();
            logLifeCycleOut(TAG, LifeCycleIds.ON_START);
        }
    }

    @Override
    public void onRestart() {
        logLifeCycleIn(TAG, LifeCycleIds.ON_RESTART);
        if (!mCanRun) {
            super.callOnRestart();
            logLifeCycleOut(TAG, LifeCycleIds.ON_RESTART);
        } else {
            super.onRestart();
            logLifeCycleOut(TAG, LifeCycleIds.ON_RESTART);
        }
    }

    /**
     * Latest intent delivered through onNewIntent; once set, it replaces the launch intent for
     * every later getIntent call.
     */
    private Intent mTriggerIntent = null;
    @Override
    public void onNewIntent(Intent intent) {
        logLifeCycleIn(TAG, LifeCycleIds.ON_NEW_INTENT);
        super.onNewIntent(intent);
        mTriggerIntent = intent;
        logLifeCycleOut(TAG, LifeCycleIds.ON_NEW_INTENT);
    }

    @Override
    public Intent getIntent() {
        // Before any onNewIntent this is the launch intent; after a second intent arrives, callers
        // of getIntent see that one instead of the original.
        return mTriggerIntent != null ? mTriggerIntent : super.getIntent();
    }

    @Override
    public void onResume() {
        MeasurePerformance.measureTime(MeasurePerformance.PerformanceIds.STARTUP_TIME, true);
        logLifeCycleIn(TAG, LifeCycleIds.ON_RESUME);
        if (!mCanRun) {
            super.callOnResume();
            logLifeCycleOut(TAG, LifeCycleIds.ON_RESUME);
        } else {
            // The state machine is told to resume before the base onResume, and the camera device
            // is fetched again because onPause released it and set the field to null.
            mStateMachine.sendEvent(TransitterEvent.EVENT_RESUME, (Object[]) null);
            mCameraDevice = CameraDeviceHandler.getInstance();
            mCameraDevice.setStateMachine(this.mStateMachine);

            super.onResume();

            // The save destination can be chosen only while the toggled storage is ready.
            getCommonSettings().setSelectability(CommonSettingKey.SAVE_DESTINATION,
                    getStorageManager().isToggledStorageReady());

            mThermalAlertReceiver.onResume();
            // With neither GPS nor network location allowed, geotagging is forced off before the
            // geotag manager reads the setting, so updateLocation receives OFF.
            if (!isGpsLocationAllowed() && !isNetworkLocationAllowed()) {
                mCommonSettings.set(Geotag.OFF);
            }
            mGeotagManager.updateLocation(mCommonSettings.get(CommonSettingKey.GEO_TAG));
            setDestinationToSave();

            GoogleAnalyticsUtil.sendView(Screen.CREATIVE_EFFECT);
            MeasurePerformance.measureTime(MeasurePerformance.PerformanceIds.RESUME_TO_LAUNCH, true);
            logLifeCycleOut(TAG, LifeCycleIds.ON_RESUME);
        }
    }

    /**
     * Opens the camera for the id of the current capturing mode, builds the effect renderer, then
     * posts the lazy setup that waits for the state machine. The shutter tone is prepared with the
     * device that was just asked to open.
     */
    @Override
    public void resumeAll() {
        CapturingMode capturingMode = mSettingPreferenceManager.getCurrentPreference()
                .capturingMode;
            mCameraDevice.requestStartCameraOpen(this, capturingMode.cameraId);
        setupArtFilterInstance();
        enableOrientation();
        keepScreenOn();
        requestPostLazyInitializationTaskExecute();
        mSavingTaskManager.onResume();
        mShutterToneGenerator.prepare(mCameraDevice);
    }


    /**
     * A new renderer is built on every resume and handed to the state machine;
     * getDownArtFilterInstance releases it on pause.
     */
    private void setupArtFilterInstance() {
        mRenderer = new EffectEngineHandler(this);
        mStateMachine.setEffectEngineHandler(mRenderer);
    }

    /**
     * A new task is created each time, so a cancel flag set on an earlier task does not carry
     * over; a zero delay posts it behind the current message instead of running it inline.
     */
    public void requestPostLazyInitializationTaskExecute() {
        mLazyInitializationTask = new LazyInitializationTask();
        mPostEventHandler.postDelayed(mLazyInitializationTask, 0L);
    }

    @Override
    public void onPause() {
        logLifeCycleIn(TAG, LifeCycleIds.ON_PAUSE);
        if (!mCanRun) {
            super.callOnPause();
            logLifeCycleOut(TAG, LifeCycleIds.ON_PAUSE);
        } else {
        // The pause event goes first so the state machine stops using the voice guide, camera and
        // renderer before they are released below; super.onPause runs last.
        mStateMachine.sendEvent(TransitterEvent.EVENT_PAUSE, (Object[]) null);

        getDownVoiceGuideEngineInstance();
        // Caches the preview rectangle for getPreviewSize before dropping the device.
        releaseCameraDevice();

        mViewFinder.stopDoubleTapGestureDetect();
        cancelCheckAutoUploadSetting();
        if (mGeotagManager != null) {
            mGeotagManager.releaseResource();
        }
        getDownArtFilterInstance();
        clearKeepScreenOn();
        mThermalAlertReceiver.onPause();
        mShutterToneGenerator.releaseResources();
        super.onPause();

        logLifeCycleOut(TAG, LifeCycleIds.ON_PAUSE);
        }
    }

    /**
     * With a held device, the preview rectangle is cached, the camera released and the device
     * unlinked from the state machine. Without one, for example after showBlankScreen already ran,
     * the singleton is still asked to release its camera and the cached rectangle keeps its
     * earlier value.
     */
    private void releaseCameraDevice() {
        if (mCameraDevice != null) {
            mCachedPreviewRect = mCameraDevice.getPreviewRect();
            mCameraDevice.releaseCameraInstance();
            mCameraDevice.setStateMachine(null);
            mCameraDevice = null;
        } else {
            CameraDeviceHandler.getInstance().releaseCameraInstance();
        }
    }

    /**
     * After release the renderer is unlinked from the state machine. Cancelling the lazy task
     * stops its retries; a run already posted may still execute once, and with mCameraDevice null
     * after pause it goes to retry, which then stops because the flag is set.
     */
    private void getDownArtFilterInstance() {
        if (mRenderer != null) {
            mRenderer.release();
            mRenderer = null;
        }
        mStateMachine.setEffectEngineHandler(null);

        if (mLazyInitializationTask != null) {
            mLazyInitializationTask.cancelRetry();
            mLazyInitializationTask = null;
        }
    }

    /**
     * Hides the guide view before stopping the engine, and unlinks the engine from the state
     * machine even when none was held.
     */
    private void getDownVoiceGuideEngineInstance() {
        hideVoiceGuide();
        if (mVoiceGuideEngine != null) {
            mVoiceGuideEngine.stop();
            mVoiceGuideEngine = null;
        }
        mStateMachine.setVoiceGuideEngine(null);
    }
    protected void hideVoiceGuide() {
        mViewFinder.hideVoiceGuide();
    }

    @Override
    public void onStop() {
        logLifeCycleIn(TAG, LifeCycleIds.ON_STOP);
        if (!mCanRun) {
            super.callOnStop();
            logLifeCycleOut(TAG, LifeCycleIds.ON_STOP);
        } else {
            super.onStop();
            logLifeCycleOut(TAG, LifeCycleIds.ON_STOP);
        }
    }

    @Override
    public void onDestroy() {
        logLifeCycleIn(TAG, LifeCycleIds.ON_DESTROY);
        if (!mCanRun) {
            super.callOnDestroy();
            logLifeCycleOut(TAG, LifeCycleIds.ON_DESTROY);
        } else {

        // The thermal receiver and the base class are shut down before the core objects are torn
        // down; the storage controller is released last.
        mThermalAlertReceiver.onDestroy();
        super.onDestroy();
        getDownAll();
        mStorageController.release();
        mStorageController = null;

        logLifeCycleOut(TAG, LifeCycleIds.ON_DESTROY);
        }
    }
    private void getDownAll() {
        // EVENT_FINALIZE is sent while the state machine is still linked to the camera device and
        // view finder. Setting mPostEventHandler to null makes any later retry of the lazy task
        // stop posting.
        mStateMachine.sendEvent(TransitterEvent.EVENT_FINALIZE, (Object[]) null);

        mStorageManager.release();
        removeStorageListener(mStorageManager);
        mSavingTaskManager = null;
        mGeotagManager.release();
        mPostEventHandler = null;

        getDownCoreInstances();
        mKeyEventTranslator = null;
        mShutterToneGenerator.release();
    }

    private void getDownCoreInstances() {
        // After this, mStateMachine and mViewFinder are null; onKeyUp, finish, showBlankScreen and
        // the lazy task check for that.
        mStateMachine.setCameraDevice(null);
        mStateMachine.setViewFinder(null);

        mViewFinder.setStateMachine(null);
        mViewFinder.setCameraDevice(null);

        mStateMachine = null;
        mViewFinder = null;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        final TranslatedKeyCode translatedKeyCode = mKeyEventTranslator != null
                ? mKeyEventTranslator.translateKeyCodeOnDown(keyCode) : null;
        boolean isConsumed;
        // Auto-repeated presses are swallowed, except volume, which goes on to the switch so its
        // repeats still reach the system while not recording.
        if (event.getRepeatCount() > 0 && translatedKeyCode != TranslatedKeyCode.VOLUME) {
            isConsumed = true;
        } else if (this.isFinishing()) {
            isConsumed = true;
        } else {
            // Auto-off stays disabled while a key is down; onKeyUp enables it again.
            disableAutoOffTimer();
            if (mViewFinder == null) {
                isConsumed = false;
            } else {
                switch (translatedKeyCode) {
                    case VOLUME:
                        // Volume keys are consumed while recording; otherwise false leaves them to
                        // the system.
                        isConsumed = mStateMachine.isRecording();
                        break;
                    case SHUTTER:
                        // An open voice guide dialog swallows the shutter without taking a
                        // picture.
                        if (mViewFinder.isVoiceGuideDialogOpened()) {
                            isConsumed = true;
                        } else {
                            // With a self-timer duration above zero and no countdown running, a
                            // press only starts the countdown; a press while it runs, or any press
                            // with a zero duration, captures at once and marks the timer stopped.
                            // With a 3000 ms timer, press one starts the countdown and press two
                            // captures immediately.
                            if (mSettingPreferenceManager.getCurrentPreference()
                                    .selfTimer.get().getDurationInMillisecond() > 0 &&
                                    !mViewFinder.isSelfTimerRunning()) {
                                mStateMachine.sendEvent(TransitterEvent.EVENT_SELFTIMER_START,
                                        (Object[]) null);
                            } else {
                                mStateMachine.sendEvent(TransitterEvent.EVENT_KEY_CAPTURE,
                                        TouchEventSource.CAPTURE_KEY);
                                mViewFinder.setSelfTimerRunning(false);
                            }
                            isConsumed = true;
                        }
                        break;
                    case FOCUS_AND_SHUTTER_UP_KEY:
                    case FOCUS_AND_SHUTTER_DOWN_KEY:
                        if (mViewFinder.isVoiceGuideDialogOpened()) {
                            isConsumed = true;
                        } else {
                            // Same self-timer rule as the shutter, but focus is requested before
                            // the capture, so one press of the combined key both focuses and
                            // shoots.
                            if (mSettingPreferenceManager.getCurrentPreference()
                                    .selfTimer.get().getDurationInMillisecond() > 0 &&
                                    !mViewFinder.isSelfTimerRunning()) {
                                mStateMachine.sendEvent(TransitterEvent.EVENT_SELFTIMER_START,
                                        (Object[]) null);
                            } else {
                                mStateMachine.sendEvent(TransitterEvent.EVENT_KEY_FOCUS_DOWN,
                                        (Object[]) null);
                                mStateMachine.sendEvent(TransitterEvent.EVENT_KEY_CAPTURE,
                                        TouchEventSource.CAPTURE_KEY);
                                mViewFinder.setSelfTimerRunning(false);
                            }
                            isConsumed = true;
                        }
                        break;
                    // ENTER follows the combined key path without the voice guide check and
                    // reports ENTER_KEY as the capture source.
                    case ENTER:
                         if (mSettingPreferenceManager.getCurrentPreference()
                                    .selfTimer.get().getDurationInMillisecond() > 0 &&
                                    !mViewFinder.isSelfTimerRunning()) {
                                mStateMachine.sendEvent(TransitterEvent.EVENT_SELFTIMER_START,
                                        (Object[]) null);
                            } else {
                                mStateMachine.sendEvent(TransitterEvent.EVENT_KEY_FOCUS_DOWN,
                                        (Object[]) null);
                                mStateMachine.sendEvent(TransitterEvent.EVENT_KEY_CAPTURE,
                                        TouchEventSource.ENTER_KEY);
                                mViewFinder.setSelfTimerRunning(false);
                            }
                            isConsumed = true;
                        break;

                    case FOCUS:
                        // While a self-timer is set but idle, focus is not started.
                        if (mSettingPreferenceManager.getCurrentPreference()
                                .selfTimer.get().getDurationInMillisecond() > 0 &&
                                !mViewFinder.isSelfTimerRunning()) {
                            // Do nothing
                        } else {
                            mStateMachine.sendEvent(TransitterEvent.EVENT_KEY_FOCUS_DOWN,
                                    (Object[]) null);
                        }
                        isConsumed = true;
                        break;
                    case ZOOM:
                        if (mViewFinder.isVoiceGuideDialogOpened()) {
                            isConsumed = true;
                        } else {
                            // Only KEYCODE_VOLUME_UP zooms in; any other key mapped to ZOOM zooms
                            // out.
                            TransitterEvent zoomKeyEvent = (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                                    ? TransitterEvent.EVENT_KEY_ZOOM_IN_DOWN : TransitterEvent
                                    .EVENT_KEY_ZOOM_OUT_DOWN;
                            mStateMachine.sendEvent(zoomKeyEvent, (Object[]) null);
                            isConsumed = true;
                        }
                        break;
                    case MENU:
                    case IGNORED:
                        isConsumed = true;
                        break;
                    // Back is only consumed on the way down; its action runs in onKeyUp.
                    case BACK:
                        isConsumed = true;
                        break;
                    default:
                        isConsumed = super.onKeyDown(keyCode, event);
                        break;
                }
            }
        }
        return isConsumed;
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {

        boolean isConsumed = true;

        // Once finishing or torn down, keys are consumed without action, so no event reaches a
        // released state machine.
        if (this.isFinishing() || mStateMachine == null) {
            isConsumed = true;
        } else {
            enableAutoOffTimer();
            final TranslatedKeyCode translatedKeyCode = mKeyEventTranslator.translateKeyCodeOnUp(keyCode);

            // With a dialog open, releasing any of these keys closes the dialog and returns at
            // once, skipping their usual up actions such as EVENT_KEY_FOCUS_UP.
            if (mStateMachine.isDialogOpened()) {
                switch (translatedKeyCode) {
                    case SHUTTER:
                    case FOCUS_AND_SHUTTER_UP_KEY:
                    case FOCUS_AND_SHUTTER_DOWN_KEY:
                    case ENTER:
                    case BACK:
                    case FOCUS: {
                        mViewFinder.sendViewUpdateEvent(ViewUpdateEvent.EVENT_CLOSE_DIALOG);
                        return true;
                    }
                    default:
                        break;
                }
            }

            switch (translatedKeyCode) {
                case VOLUME:
                    // Releases of volume keys are left to the system.
                    isConsumed = false;
                    break;
                case SHUTTER:
                    isConsumed = true;
                    break;
                case FOCUS_AND_SHUTTER_UP_KEY:
                case FOCUS_AND_SHUTTER_DOWN_KEY:
                    // The release ends the focus that onKeyDown started for this key.
                    mStateMachine.sendEvent(TransitterEvent.EVENT_KEY_FOCUS_UP, (Object[]) null);
                    isConsumed = true;
                    break;
                case FOCUS:
                    mStateMachine.sendEvent(TransitterEvent.EVENT_KEY_FOCUS_UP, (Object[]) null);
                    isConsumed = true;
                    break;
                case ENTER:
                    isConsumed = true;
                    break;
                case ZOOM:
                    if (mViewFinder != null && mViewFinder.isVoiceGuideDialogOpened()) {
                        isConsumed = true;
                    } else {
                        // Zoom release ends the zoom started by EVENT_KEY_ZOOM_IN_DOWN or
                        // EVENT_KEY_ZOOM_OUT_DOWN unless the voice guide dialog is open.
                        mStateMachine.sendEvent(TransitterEvent.EVENT_KEY_ZOOM_UP, (Object[])null);
                        isConsumed = true;
                    }
                    break;
                case MENU:
                    isConsumed = true;
                    break;
                case IGNORED:
                    isConsumed = true;
                    break;
                case BACK:
                    // Back checks in order: recording gets EVENT_KEY_BACK, a running countdown is
                    // cancelled, and only after both is leaving considered.
                    if (mStateMachine.isRecording()) {
                        mStateMachine.sendEvent(TransitterEvent.EVENT_KEY_BACK, (Object[]) null);
                    } else {
                        if (mViewFinder.isSelfTimerRunning()) {
                            mStateMachine.sendEvent(
                                    TransitterEvent.EVENT_SELFTIMER_CANCEL, (Object[]) null);
                        } else {
                            // The app is paused and terminated only when the state machine allows
                            // finishing; otherwise back goes to the current state as
                            // EVENT_KEY_BACK.
                            if (mStateMachine.canApplicationBeFinished()) {
                                mStateMachine.sendEvent(TransitterEvent.EVENT_PAUSE, (Object[]) null);
                                terminateApplication();
                            } else {
                                mStateMachine.sendEvent(TransitterEvent.EVENT_KEY_BACK, (Object[])null);
                            }
                        }
                    }
                    isConsumed = true;
                    break;
                default:
                    isConsumed = super.onKeyUp(keyCode, event);
                    break;
            }
        }

        return isConsumed;
    }

    @Override
    public void finish() {
        // With no state machine and finishing already under way, the call returns so the base
        // finish is not repeated; with a state machine that allows finishing, EVENT_PAUSE is sent
        // before the base finish.
        if (mStateMachine == null) {
            if(this.isFinishing()) {
                return;
            }
        } else {
            if (mStateMachine.canApplicationBeFinished()) {
                mStateMachine.sendEvent(TransitterEvent.EVENT_PAUSE, (Object[]) null);
            } else {
                if (mNonCancelableErrorDialog != null) {
                } else if (mCameraDevice
                        .getLatestCachedParameters() == null) {
                }
            }
        }
        super.finish();
    }

    @Override
    protected Rect getPreviewSize() {
        // Gives the live preview rectangle while a device is held, otherwise the one cached at the
        // last release, which is null if none happened since the core instances were wired.
        return mCameraDevice != null ? mCameraDevice.getPreviewRect() : mCachedPreviewRect;
    }

    @Override
    public void onReachHighTemperature(boolean isOnStartup) {
        // The thermal event records whether recording was running before showBlankScreen pauses
        // the state machine and releases the camera.
        GoogleAnalyticsUtil.sendThermalEvent(isOnStartup, mStateMachine.isRecording());
        showBlankScreen();
        if (mCameraDevice != null) {
            mCameraDevice.releaseCameraInstance();
        }
    }

    @Override
    public void showBlankScreen() {
        // Each step is guarded so it can run after the view finder, state machine or camera are
        // gone; releaseCameraDevice also caches the preview rectangle.
        if (mViewFinder != null) {
            mViewFinder.sendViewUpdateEvent(ViewUpdateEvent.EVENT_SHOW_BLANK_SCREEN);
        }
        if (mStateMachine != null) {
            mStateMachine.sendEvent(TransitterEvent.EVENT_PAUSE);
        }
        releaseCameraDevice();
    }

    @Override
    public void onNotifyThermalNormal() {
        if (mViewFinder != null) {
            mViewFinder.sendViewUpdateEvent(ViewUpdateEvent.EVENT_ON_NOTIFY_THERMAL_NORMAL);
        }
    }

    @Override
    public void onNotifyThermalWarning() {
        if (mViewFinder != null) {
            mViewFinder.sendViewUpdateEvent(ViewUpdateEvent.EVENT_ON_NOTIFY_THERMAL_WARNING);
        }
    }

    /**
     * helper for show voice guide selection dialog.
     *
     * @category Util
     */
    public void showVoiceGuide() {
        // Acts only when a camera device is held, its id differs from
        // Camera.CameraInfo.CAMERA_FACING_FRONT and the state is photo standby; otherwise nothing
        // happens.
        if (mCameraDevice != null && mCameraDevice.getCameraId() !=
                Camera.CameraInfo.CAMERA_FACING_FRONT && mStateMachine.getCurrentState() ==
                CaptureState.STATE_PHOTO_STANDBY) {
            // The engine is fetched once and kept until getDownVoiceGuideEngineInstance stops it
            // on pause.
            if (mVoiceGuideEngine == null) {
                mVoiceGuideEngine = VoiceGuideEngine.getInstance(this);
            }
            Camera.Parameters parameters = mCameraDevice.getLatestCachedParameters();
            // Without cached parameters or a preview size the engine is kept but not linked to the
            // state machine or shown by the view finder.
            if (parameters != null) {
                Camera.Size previewSize = parameters.getPreviewSize();
                if (previewSize != null) {
                    mVoiceGuideEngine.setPreviewSize(previewSize.width, previewSize.height);
                    mStateMachine.setVoiceGuideEngine(mVoiceGuideEngine);
                    mViewFinder.showVoiceGuide(previewSize, mVoiceGuideEngine);
                }
            }
        }
    }
    /**
     * Needs mCameraDevice, which is held only between onResume and onPause.
     */
    public void setShutterSound() {
        mCameraDevice.setShutterSound();
    }

    private void setupVoiceGuideEngineInstance() {
        // Unsupported devices only get an error log and keep mVoiceGuideEngine unchanged.
        if (!SFManager.isVoiceGuideSupported(this)) {
            CameraLogger.e(TAG, "VoiceGuide is not supported on the device.");
        } else {
            mVoiceGuideEngine = VoiceGuideEngine.getInstance(this);
        }
    }

    /**
     * Plain flag; setMicrophoneEnable is the only writer shown.
     */
    public boolean isMicrophoneEnable() {
        return mIsMicrophoneEnable;
    }

    public void setMicrophoneEnable(boolean flag) {
        mIsMicrophoneEnable = flag;
    }

    public boolean isMenuAvailable() {
        // Reports false once the state machine is gone.
        return mStateMachine != null ? mStateMachine.isMenuAvailable() : false;
    }

    /**
     * This function is overriding BaseActivity funtion.
     * @return false never show dual storage menu.
     */
    @Override
    public boolean isDualStorageAvailable() {
        return false;
    }

    @Override
    protected ParamSharedPrefWrapper getParamSharedPrefWrapper() {
        // Each call builds a new wrapper on the same preference file name and version as the one
        // made in onCreate.
        return new ParamSharedPrefWrapper(this, SHARED_PREFERENCE_NAME,
                SHARED_PREFERENCE_VERSION);
    }

    private void checkFirmwareVersionUpdated() {
        // Compares the build fingerprint stored in preferences with the running one to detect a
        // firmware change.
        String cached = mSharedPreferenceWrapper.getParamFromSP(
                "android.os.Build.FINGERPRINT", "");
        String current = Build.FINGERPRINT;

        if (!cached.equals(current)) {
            // Flash values are saved before the clear and written back after it, so they are the
            // only entries besides the fingerprint that survive a build change.
            saveSettings();
            mSharedPreferenceWrapper.clear();
            restoreSettings();
            // The fingerprint is stored last, so the next launch on the same build skips this
            // reset.
            mSharedPreferenceWrapper.setParamToSP("android.os.Build.FINGERPRINT", current);
        }
    }

    public void saveSettings() {
        // Each key is the mode's string form, a hyphen, then Parameters.FLASH; index 0 uses MAIN
        // and index 1 FRONT, so the array only sets the loop count of two. An absent entry is
        // saved as the default passed here.
        CapturingMode[] capturingModes = {CapturingMode.MAIN, CapturingMode.FRONT};
        String DELIMITER = "-";
        for (int i = 0; i < capturingModes.length; ++i) {
            String modeName;
            if (i == 0) {
                modeName = CapturingMode.MAIN.toString();
            } else {
                modeName = CapturingMode.FRONT.toString();
            }
            String key = modeName + DELIMITER + Parameters.FLASH;
            String value = mSharedPreferenceWrapper.getParamFromSP(key, "");
            mSaveSettingMap.put(key, value);
        }
    }

    public void restoreSettings() {
        // Writes back what saveSettings put in mSaveSettingMap under the same keys, so
        // saveSettings must have run first on this instance.
        CapturingMode[] capturingModes = {CapturingMode.MAIN, CapturingMode.FRONT};
        String DELIMITER = "-";
        for (int i = 0; i < capturingModes.length; ++i) {
            String modeName;
            if (i == 0) {
                modeName = CapturingMode.MAIN.toString();
            } else {
                modeName = CapturingMode.FRONT.toString();
            }
            String key = modeName + DELIMITER + Parameters.FLASH;
            String value = mSaveSettingMap.get(key);
            mSharedPreferenceWrapper.setParamToSP(key, value);
        }
    }
    /**
     * {@link Runnable} which prepares additional camera settings and the head-up display
     * once the current state can handle it, retrying later otherwise.
     */
    class LazyInitializationTask implements Runnable {

        /**
         * Per-task flag; a new task from requestPostLazyInitializationTaskExecute starts
         * uncancelled.
         */
        private boolean isRetryCancelled = false;

        @Override
        public void run() {
            MeasurePerformance.measureTimeOverwrite(
                    MeasurePerformance.PerformanceIds.LAZY_INITIALIZATION_TASK, true);
            // All three core objects must be present; if any is null, as between pause and resume,
            // the task retries.
            if (mStateMachine != null && mCameraDevice != null && mViewFinder != null) {
                // When the state can take asynchronous work, extra camera settings and functions
                // are prepared and the head-up display is requested, then the task clears the
                // field so retry stops. Otherwise it tries again after
                // SETUP_LAZY_EXECUTION_WAIT_TIME, 1500 ms.
                if (mStateMachine.canCurrentStateHandleAsynchronizedTask()) {
                    mCameraDevice.prepareAdditionalSettings();
                    mCameraDevice.prepareAdditionalFunctions();
                    mViewFinder.sendViewUpdateEvent(
                            ViewUpdateEvent.EVENT_REQUEST_SETUP_HEAD_UP_DISPLAY, (Object[])null);
                    mLazyInitializationTask = null;

                    MeasurePerformance.measureTimeOverwrite(
                            MeasurePerformance.PerformanceIds.LAZY_INITIALIZATION_TASK, false);
                } else {
                    retry();
                }
            } else {
                retry();
            }
        }

        public void cancelRetry() {
            isRetryCancelled = true;
        }

        private void retry() {
            // Re-posts the task held in mLazyInitializationTask only while this task is not
            // cancelled, that field is set and the handler still exists.
            if (!isRetryCancelled && mLazyInitializationTask != null &&
                    mPostEventHandler != null) {
                mPostEventHandler.postDelayed(mLazyInitializationTask,
                        SETUP_LAZY_EXECUTION_WAIT_TIME);
            }
        }
    }
    /**
     * Updates the save destination selectability and notifies the state machine
     * of storage state changes.
     */
    private final StorageListener mStorageListener = new StorageListener() {

        @Override
        public void onDestinationToSaveChanged() {
            // nop
        }

        @Override
        public void onAvailableSizeUpdated(long availableSize) {
            // nop
        }

        @Override
        public void onStorageStateChanged(String storagePath) {
            // Selectability of the save destination is refreshed before the state machine hears of
            // the change.
            getCommonSettings().setSelectability(
                    CommonSettingKey.SAVE_DESTINATION,
                    getStorageManager().isToggledStorageReady());
            // A ready storage sends EVENT_STORAGE_MOUNTED; anything else sends
            // EVENT_STORAGE_ERROR.
            if (mStorageManager.isReady()) {
                mStateMachine.sendEvent(TransitterEvent.EVENT_STORAGE_MOUNTED, (Object[]) null);
            } else {
                mStateMachine.sendEvent(TransitterEvent.EVENT_STORAGE_ERROR, (Object[]) null);
            }
        }
    };

    public StylePortraitViewFinder getViewFinder() {
        return mViewFinder;
    }

    public ShutterToneGenerator getShutterToneGenerator() {
        return mShutterToneGenerator;
    }

    public void startCollectionManager() {
        // Starts the collection screen by explicit package and class name; when no such activity
        // exists, the ActivityNotFoundException is swallowed and nothing happens.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName("com.velnenor.android.addoncamera.styleportrait",
                "com.velnenor.styleportrait.collectionmanager.MainActivity");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Collection manager is not available; ignore.
        }
    }

    /**
     * Cached answer for is8994, shared by all instances for the life of the process; null means
     * not yet checked.
     */
    private static Boolean mIs8994 = null;
    public static boolean is8994() {
        boolean isflag = false;
        if (mIs8994 != null) {
            isflag = mIs8994;
        } else {
            try {
                mIs8994 = false;
                InputStream is = new FileInputStream("/proc/cpuinfo");
                InputStreamReader ir = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(ir);
                try {
                    String str;
                    while ((str = br.readLine()) != null) {
                        if (str.indexOf("8994") != -1) {
                            mIs8994 = true;
                            break;
                        }
                    }
                } finally {
                    // Readers are closed from the outermost wrapper inward, in the finally block
                    // so they are closed even after a read error.
                    br.close();
                    ir.close();
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            isflag = mIs8994;
        }
        return isflag;
    }

    /**
     * First time launch StylePortrait disclaimer
     */
    @Override
    protected void showAndConfirmDisclaimer() {
        // Reset on each call so an acceptance from an earlier showing does not count for this one.
        mHasDisclaimerAccepted = false;
        SharedPreferences statPrefs = getSharedPreferences(
                "StylePortrait_sp", Context.MODE_MULTI_PROCESS);
        // Defaults to true, so the terms show on every launch until an accept writes false into
        // this multi-process preference file.
        boolean flag = statPrefs.getBoolean("need_show_terms_for_first_use", true);
        if (flag) {
            mMessagePopup.showDisclaimer(this, new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface arg0, int arg1) {
                           mHasDisclaimerAccepted = true;
                           SharedPreferences sp = getSharedPreferences("StylePortrait_sp",
                                   Context.MODE_MULTI_PROCESS);
                           // apply writes the preference in the background; the flag in memory is
                           // already set for the dismiss listener.
                           sp.edit().putBoolean("need_show_terms_for_first_use", false).apply();
                       }
                   },
                   new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface arg0, int arg1) {
                           // Declining leaves the activity through onBackPressed.
                           onBackPressed();
                       }
                   },
                   new DialogInterface.OnDismissListener() {
                       @Override
                       public void onDismiss(DialogInterface arg0) {
                           // Closing without accepting leaves the activity. After an accept
                           // the storage is checked again: its error could not show over the terms.
                           if (!mHasDisclaimerAccepted) {
                               onBackPressed();
                           } else {
                               updateRemain();
                           }
                       }
                   });
        }
    }
}
