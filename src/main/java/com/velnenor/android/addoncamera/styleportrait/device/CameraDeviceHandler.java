/*
 * Manages one android.hardware.Camera for the portrait add-on: it opens the device on a background
 * executor, configures preview size, frame rate, scene, focus and shutter sound, and relays device
 * callbacks to a StateMachine. Open results and camera-mode changes are posted to the state
 * machine through a Handler. Preview frames go from the camera callback into a FaceBeautyScheduler
 * and come back on the UI thread as render requests. Settings are written into one cached
 * Parameters object and reach the device through commit, the light helpers or direct pushes.
 * mCurrentDeviceState moves from released to opening to opened and back, and camera accessors
 * block until any pending open task has finished.
 */
package com.velnenor.android.addoncamera.styleportrait.device;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.OnZoomChangeListener;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.os.Handler;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.sonyericsson.cameracommon.activity.BaseActivity;
import com.sonyericsson.cameracommon.device.CameraOpener;
import com.sonyericsson.cameracommon.mediasaving.takenstatus.PhotoSavingRequest;
import com.sonyericsson.cameracommon.status.EachCameraStatusPublisher;
import com.sonyericsson.cameracommon.status.GlobalCameraStatusPublisher;
import com.sonyericsson.cameracommon.status.eachcamera.ArtFilter;
import com.sonyericsson.cameracommon.status.eachcamera.DeviceStatus;
import com.sonyericsson.cameracommon.status.global.BuiltInCameraIds;
import com.sonyericsson.cameracommon.utility.CameraLogger;
import com.sonyericsson.cameracommon.utility.MeasurePerformance;
import com.sonyericsson.cameracommon.utility.MeasurePerformance.PerformanceIds;
import com.sonyericsson.cameracommon.utility.PresetConfigurationResolver;
import com.velnenor.android.addoncamera.styleportrait.StylePortraitCameraActivity;
import com.velnenor.android.addoncamera.styleportrait.controller.StateMachine;
import com.velnenor.android.addoncamera.styleportrait.controller.StateMachine.TransitterEvent;
import com.velnenor.android.addoncamera.styleportrait.controller.StateMachineController;
import com.velnenor.android.addoncamera.styleportrait.glview.SurfaceViewX;
import com.velnenor.android.addoncamera.styleportrait.schedule.FaceBeautyScheduler;
import com.velnenor.android.addoncamera.styleportrait.schedule.FaceRect;
import com.velnenor.android.addoncamera.styleportrait.setting.CapturingMode;
import com.velnenor.android.addoncamera.styleportrait.setting.SettingPreferenceManager;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.Beam;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.DoubleTap;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.Facing;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.Flash;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.LightIntensity;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.Microphone;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.PhotoAutoReview;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.Resolution;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.ResolutionRatio;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.SelfTimer;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.VideoAutoReview;
import com.velnenor.android.addoncamera.styleportrait.testevent.TestEventSender;
import com.velnenor.android.addoncamera.styleportrait.utils.HardwareCapability;
import com.velnenor.camera.addon.internal.capabilities.CameraParametersCache;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Default implement of {@link CameraDevice}.
 */
public class CameraDeviceHandler implements CameraDevice {
    /** The debug tag for this class. */
    private static final String TAG = CameraDeviceHandler.class.getSimpleName();

    /** The width of captured image. */
    public static final int PICTURE_WIDTH = 1920;
    /** The height of captured image. */
    public static final int PICTURE_HEIGHT = 1080;

    /**
     * Target 16:9 aspect ratio (1920 / 1080 ≈ 1.777778) that the open task compares the chosen
     * preview size against.
     */
    private static final float RATIO169 = 1.777778f;
    /**
     * Largest allowed gap between the preview ratio and RATIO169 before the open task switches
     * camera mode. For example, 1920x1080 differs by about 0 and passes, while 1440x1080 (1.333)
     * differs by 0.444 and triggers the switch.
     */
    private static final float THRESHOLD = 0.02f;

    /** The system current status */
    private static final int STATUS_RELEASED = 0;
    /**
     * Set on the caller's thread just before the open task is submitted, so a second open request
     * made meanwhile does nothing.
     */
    private static final int STATUS_OPENING = 1;
    /**
     * Set by the open task after the device is configured and previewing, or after it has decided
     * to change camera mode.
     */
    private static final int STATUS_OPENED = 2;

    /**
     * Created eagerly when the class loads. The Handler field is built during this construction,
     * so it binds to the Looper of the thread that first loads the class.
     */
    private static CameraDevice instance = new CameraDeviceHandler();
    /**
     * When true, the preview callback passes only every second frame on to the state machine and
     * scheduler.
     */
    private static final boolean mSkipFrame = !StylePortraitCameraActivity.is8994();
    /**
     * Device ID of the last open request. It also picks the capturing mode, and the value 1
     * selects a 180-degree frame angle.
     */
    private int mCameraDeviceId;
    private StateMachine mStateMachine;
    private OnZoomChangedCallback mOnZoomChangedCallback;

    /**
     * Destination buffer for mirrorYUV. It must hold at least as many bytes as the frame being
     * mirrored, and mirroring does nothing while it is null.
     */
    private byte[] mConvertBuffer;

    /**
     * Assigned in startCameraOpen. The preview callback and the pause/resume methods use this
     * field, so they need startCameraOpen to have run first.
     */
    private FaceBeautyScheduler mFaceBeautyScheduler;

    /**
     * The request from the last takePicture call; the shutter and picture callbacks hand it back
     * to the state machine.
     */
    private PhotoSavingRequest mLastSavingRequest;

    SurfaceViewX mSurfaceview;

    /**
     * One Callable reused for every open. It reads mContext and mCameraDeviceId, which
     * startOpenDeviceTask sets before submitting it.
     */
    private OpenDeviceTask mOpenDeviceTask = new OpenDeviceTask();
    /**
     * Non-null from submission until the task is joined or cancelled; getCameraInstance blocks on
     * it while set.
     */
    private Future<Camera> mOpenDeviceFuture;
    /**
     * Written by callers and polled by the worker thread inside openCamera, which is why it is
     * volatile.
     */
    private volatile boolean mIsCancelOpenCameraRequested = false;
    /**
     * Delivers open and mode-change events, so the state machine receives them on this handler's
     * thread rather than on the open worker.
     */
    private final Handler mHandler = new Handler();
    private Camera mCamera = null;
    /**
     * Shared cache that the set(...) methods edit in place. It is null until first fetched, and is
     * cleared after a rejected push so that the next read refetches from the device.
     */
    private Parameters mLatestCachedParameters = null;

    /**
     * Guards mCamera between the open worker thread and callers; notifyDeviceOpened also holds it
     * while calling into the state machine.
     */
    private Object mCameraLock = new Object();
    private SelfTimer mSelfTimer = null;
    /**
     * Preview size chosen by the open task; it is read from other threads and cleared on release.
     */
    private volatile Rect mPreviewRect = null;
    private Context mContext = null;
    private boolean mIsShutterSoundEnabled = true;
    /**
     * Read and written by callers, the open worker and the callbacks, hence volatile.
     */
    private volatile int mCurrentDeviceState = STATUS_RELEASED;
    /**
     * When false, preview frames are handed straight back to the camera and nothing is processed.
     */
    private boolean mFeedToEngine = true;
    private LedLightSupported mLedLight;
    int skip_count = 0;
    int draw_count = 0;
    private SettingPreferenceManager mSharedPref = null;

    private OnAutoFocusCallback mOnAutoFocusCallback = new OnAutoFocusCallback();
    private OnShutterCallback mOnShutterCallback = new OnShutterCallback();
    private OnPictureTakenCallback mOnPictureTakenCallback = new OnPictureTakenCallback();
    private OnPreviewFrameCallback mOnPreviewFrameCallback = new OnPreviewFrameCallback();

    /** A runnable to apply callback in another thread. */
    class FrameDataCallbackRunable implements Runnable {
        byte[] mFrame;
        int mAngle;
        long mTimeStamp;
        FrameDataCallbackRunable(byte[] frame, int angle, long timestamp) {
            mFrame = frame;
            mAngle = angle;
            mTimeStamp = timestamp;
        }

        @Override
        public void run() {
            // Frames created before the latest preparePreviewCallbackWithBuffer are dropped.
            // stopPreviewCallback sets the start time to Long.MAX_VALUE, so every frame still
            // queued is dropped too.
            if (mTimeStamp > mLastStartTime && mStateMachine != null) {
                // The static timeStamp and count track frames within a one-second window. The
                // first frame after a reset records the time and restarts the count at 0. Once
                // 1000 ms have passed, timeStamp returns to 0, so the next frame opens a new
                // window.
                if (timeStamp == 0) {
                    timeStamp = SystemClock.elapsedRealtime();
                    count = 0;
                }
                count++;
                mStateMachine.requestRenderStart(mFrame, mAngle);
                if (SystemClock.elapsedRealtime() - timeStamp >= 1000) {
                    timeStamp = 0;
                }
            }
        }
    }

    /** A runnable to apply callback in another thread. */
    class FrameDataCallbackSkipRunable implements Runnable {
        byte[] mFrame;
        long mTimeStamp;
        FrameDataCallbackSkipRunable(byte[] frame, long timestamp) {
            mFrame = frame;
            mTimeStamp = timestamp;
        }

        @Override
        public void run() {
            if (mTimeStamp > mLastStartTime && mStateMachine != null) {
                mStateMachine.onPreviewFrameUpdatedSkip(mFrame);
            }
        }
    }

    /** The default implementation of {@link FaceBeautyScheduler.OnFaceCallBack}. */
    private FaceBeautyScheduler.OnFaceCallBack mOnFaceCallBack
    = new FaceBeautyScheduler.OnFaceCallBack() {
        // Scheduler results arrive on the scheduler's thread. Both handlers cast mContext to
        // Activity to reach its UI thread, so mContext must be a non-null Activity when frames
        // come back.
        @Override
        public void onBeauty(byte[] data, FaceRect[] faces, int[] faceIndex, int angle) {
            ((Activity) mContext).runOnUiThread(new FrameDataCallbackRunable(
                    data, angle, SystemClock.elapsedRealtime()));
        }

        @Override
        public void onSkip(byte[] data) {
            ((Activity) mContext).runOnUiThread(new FrameDataCallbackSkipRunable(
                    data, SystemClock.elapsedRealtime()));
        }
    };

    /**
     * Gets the {@link CameraDeviceHandler} instance.
     *
     * @return An instance.
     */
    public static CameraDevice getInstance() {
        return instance;
    }

    /**
     * Requests start camera open to set up camera device.
     *
     * @param context The context in which the activity is created.
     * @param cameraId The camera ID.
     */
    public void requestStartCameraOpen(Context context, int cameraId) {
        // Only a released device starts an open; requests made while opening or opened are
        // ignored.
        switch (mCurrentDeviceState) {
            case STATUS_RELEASED:
                startCameraOpen(context, cameraId);
                break;

            default:
        }
    }

    /**
     * Starts camera open to set up camera device.
     *
     * @param context The context in which the activity is created.
     * @param cameraId The camera ID.
     */
    public void startCameraOpen(Context context, int cameraId) {
        switch (mCurrentDeviceState) {
            case STATUS_OPENING:  // fall-through
            case STATUS_OPENED:
                break;

            default:
                // Joins any previous open task. Joining clears the future, so the check below then
                // submits a fresh task.
                waitOpenDeviceTask();
                if (!isStartedOpenDeviceTask()) {
                    startOpenDeviceTask(context, cameraId);
                }
                // This also runs when policy disabled the camera; startOpenDeviceTask has stored
                // the context that getInstance receives here in either case.
                mFaceBeautyScheduler = FaceBeautyScheduler.getInstance(mContext);
                mFaceBeautyScheduler.setStateMachine((StateMachineController) mStateMachine);
                mFaceBeautyScheduler.setOnFaceCallBack(mOnFaceCallBack);
                mFaceBeautyScheduler.launch();
                break;
        }
    }

    /**
     * Gets {@link FaceBeautyScheduler} instance.
     *
     * @return The FaceBeautyScheduler instance.
     */
    public FaceBeautyScheduler getFaceBeautyScheduler() {
        // Looks up the scheduler singleton for the current mContext instead of returning the field
        // set in startCameraOpen.
        return FaceBeautyScheduler.getInstance(mContext);
    }

    /**
     * Cancels starting camera open.
     */
    public void cancelCameraOpen() {
        cancelOpenDeviceTask();
    }

    private void startOpenDeviceTask(Context context, int cameraId) {
        mContext = context;
        mCameraDeviceId = cameraId;
        DevicePolicyManager devicePolicyManager =
                (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // getCameraDisabled returns true when device policy blocks the camera. In that case only
        // DISABLED is posted and the state is left unchanged.
        boolean enabled = devicePolicyManager.getCameraDisabled(null);
        if (enabled) {
            notifyOpenCameraResult(CameraOpenResult.DISABLED);
        } else {
            // Each open gets its own single-thread executor. Calling shutdown right after submit
            // lets that thread end when the task finishes, without stopping the task.
            ExecutorService exec = Executors.newSingleThreadExecutor();
            mIsCancelOpenCameraRequested = false;
            mCurrentDeviceState = STATUS_OPENING;
            mOpenDeviceFuture = exec.submit(mOpenDeviceTask);
            exec.shutdown();
        }
    }

    private void cancelOpenDeviceTask() {
        // The worker checks this flag between open attempts and before every 100 ms step of its
        // retry sleep, so the join below returns soon. The flag is reset afterwards so the next
        // open is not cancelled at once.
        mIsCancelOpenCameraRequested = true;
        waitOpenDeviceTask();
        mIsCancelOpenCameraRequested = false;
    }

    private void waitOpenDeviceTask() {
        if (isStartedOpenDeviceTask()) {
            joinOpenDeviceTask();
        }
    }

    private boolean isStartedOpenDeviceTask() {
        return mOpenDeviceFuture != null;
    }

    private void joinOpenDeviceTask() {
        if (mOpenDeviceFuture != null) {
            try {
                // Blocks the caller until the task ends. Exceptions from the task are logged, not
                // rethrown.
                mOpenDeviceFuture.get();
            } catch (InterruptedException e) {
                CameraLogger.e(TAG, "Open camera has been interrupted.", e);
            } catch (ExecutionException e) {
                CameraLogger.e(TAG, "Open camera failed.", e);
            } finally {
                // Cancelling an already finished future has no effect. Clearing the field marks
                // that no task is pending.
                if (mOpenDeviceFuture != null) {
                    mOpenDeviceFuture.cancel(true);
                }
                mOpenDeviceFuture = null;
            }
        } else {
            CameraLogger.e(TAG, "joinOpenCameraDeviceTask: open camera device task is not"
                    + " submitted.");
        }
    }

    private Camera getCameraInstance() {
        // Waits for any in-progress open to finish before reading the camera, so camera calls made
        // during an open block the caller; returns null when no camera is held.
        waitOpenDeviceTask();
        synchronized (mCameraLock) {
            return mCamera;
        }
    }

    private void setCameraInstance(Camera camera) {
        synchronized (mCameraLock) {
            mCamera = camera;
        }
    }

    /**
     * Releases camera instance from {@link Camera}.
     */
    public void releaseCameraInstance() {
        // Does nothing while an open is running; cancelCameraOpen is what stops an open in
        // progress.
        switch (mCurrentDeviceState) {
            case STATUS_OPENING:  // fall-through
            case STATUS_RELEASED:
                // do nothing
                break;

            default:
                releaseCameraImmediately();
                break;
        }
    }

    private void releaseCameraImmediately() {
        stopExtensionFeatures();
        if (mContext != null) {
            // Resets the published per-camera and global statuses to their defaults while the
            // context is still available.
            new EachCameraStatusPublisher(mContext, mCameraDeviceId).putDefaultAll().publish();
            new GlobalCameraStatusPublisher(mContext).putDefaultAll().publish();
        }

        // Cancelling with interrupt wakes the open thread from its retry sleep. With the future
        // cleared, getCameraInstance below does not wait.
        if (mOpenDeviceFuture != null) {
            mOpenDeviceFuture.cancel(true);
            mOpenDeviceFuture = null;
        }
        mContext = null;
        mPreviewRect = null;

        // release camera work
        Camera camera = getCameraInstance();
        if (camera != null) {
            // Listeners are detached before release, so a released camera delivers no more
            // callbacks to this object.
            camera.setZoomChangeListener(null);
            camera.setErrorCallback(null);
            camera.stopPreview();
            camera.release();
            setCameraInstance(null);
        }
        mCurrentDeviceState = STATUS_RELEASED;
    }

    /**
     * Starts additional settings.
     */
    public void prepareAdditionalSettings() {
        Camera instance = getCameraInstance();
        if (instance != null) {
            // Fetches the cached parameters (loading them from the device if needed) and pushes
            // them back once extension features are started.
            Parameters p = getLatestCachedParameters();
            startExtensionFeatures();
            trySetParametersToDevice(p);
        }
    }

    /**
     * Starts extension features.
     */
    public void startExtensionFeatures() {
    }

    /**
     * Stops extension features.
     */
    public void stopExtensionFeatures() {
    }

    /**
     * Starts additional functions of {@link Camera}.
     */
    public void prepareAdditionalFunctions() {
        prepareZoom();
    }

    private void prepareZoom() {
        // The listener object exists from here on even without a camera; both smooth-zoom methods
        // act only once it has been created.
        mOnZoomChangedCallback = new OnZoomChangedCallback();
        Camera camera = getCameraInstance();
        if (camera != null) {
            camera.setZoomChangeListener(mOnZoomChangedCallback);
        }
    }

    /**
     * Gets the preview rect.
     *
     * @return A preview rect.
     */
    public Rect getPreviewRect() {
        return mPreviewRect;
    }

    /**
     * Gets the picture rect.
     *
     * @return A picture rect.
     */
    public Rect getPictureRect() {
        // Always 1920x1080, independent of the resolution settings applied to the parameters.
        return new Rect(0, 0, PICTURE_WIDTH, PICTURE_HEIGHT);
    }

    /**
     * Whether the shutter sound is enabled.
     *
     * @return True if the shutter sound is enabled.
     */
    public boolean isShutterSoundEnabled() {
        return mIsShutterSoundEnabled;
    }

    @Override
    public void setStateMachine(StateMachine stateMachine) {
        mStateMachine = stateMachine;
    }

    /**
     * Gets the parameters cached in CameraDeviceHandler instance. This latest cached parameters will
     * be applied in next {@link #trySetParametersToDevice(Parameters)} of
     * {@link #commit()}. If you want to cache the parameters of {@link Camera}
     * again, call {@link #requestCacheParameters()}.
     *
     * @return The cached parameters, or null if no camera is opened.
     */
    public Parameters getLatestCachedParameters() {
        // Fetches parameters from the device once. After that, every caller shares and edits this
        // same object until a rejected push or requestCacheParameters replaces it.
        if (mLatestCachedParameters == null) {
            Camera camera = getCameraInstance();
            if (camera == null) {
                return null;
            }
            mLatestCachedParameters = camera.getParameters();
        }
        return mLatestCachedParameters;
    }

    @Override
    public void requestCacheParameters() {
        Camera camera = getCameraInstance();
        if (camera != null) {
            mLatestCachedParameters = camera.getParameters();
        }
    }

    @Override
    public boolean trySetParametersToDevice(Parameters parameters) {
        boolean isSetParamsSucceeded = false;
        Camera camera = getCameraInstance();
        if (camera != null) {
            try {
                camera.setParameters(parameters);
                isSetParamsSucceeded = true;
            } catch (RuntimeException e) {
                // A rejected push drops the cache, so the next getLatestCachedParameters reloads
                // what the device actually holds. The method also returns false when no camera is
                // open.
                mLatestCachedParameters = null;
            }
        }
        return isSetParamsSucceeded;
    }

    @Override
    public void startLiveViewFinder(SurfaceHolder surfaceHolder) {
        getCameraInstance();
    }

    /**
     * Starts live view finder.
     *
     * @param surfaceTexture The SurfaceTexture.
     */
    public void startLiveViewFinder(SurfaceTexture surfaceTexture) {
        Camera camera = getCameraInstance();
        if (camera != null) {
            try {
                camera.setPreviewTexture(surfaceTexture);
            } catch (IOException e) {
                // TODO: Handle camera exception.
            }
            camera.startPreview();
        }
    }

    /**
     * Stops live view finder.
     */
    public void stopLiveViewFinder() {
        Camera camera = getCameraInstance();
        if (camera != null) {
            camera.stopPreview();
            try {
                camera.setPreviewDisplay(null);
            } catch (IOException e) {
                // TODO: Handle camera exception.
            }
        }
    }

    /**
     * Runs auto focus of {@link Camera}.
     */
    public void autoFocus() {
        Camera camera = getCameraInstance();
        if (camera != null) {
            // The result returns through OnAutoFocusCallback to the state machine's
            // onAutoFocusDone.
            camera.autoFocus(mOnAutoFocusCallback);
        }
    }

    /**
     * Cancels auto focus of {@link Camera}.
     */
    public void cancelAutoFocus() {
        Camera camera = getCameraInstance();
        if (camera != null) {
            camera.cancelAutoFocus();
        }
    }

    /**
     * Takes picture.
     *
     * @param savingRequest The request of photo saving.
     */
    public void takePicture(PhotoSavingRequest savingRequest) {
        Camera camera = getCameraInstance();
        if (camera != null) {
            // Stored before the call because the shutter and picture callbacks both read it.
            mLastSavingRequest = savingRequest;
            camera.takePicture(mOnShutterCallback,
                    null, // RawCallback
                    mOnPictureTakenCallback);
        }
    }

    /**
     * Sets the face position at the selected face position on live view finder.
     *
     * @param finderX The x coordinate on finder.
     * @param finderY The y coordinate on finder.
     */
    public void setSelectedFacePosition(int finderX, int finderY) {
    }

    /**
     * Starts smooth zoom of {@link Camera}.
     *
     * @param zoomValue The target zoom value between 0 and {@link Parameters#getMaxZoom()}
     */
    public void startSmoothZoom(int zoomValue) {
        // Both zoom methods act only after prepareAdditionalFunctions has installed the zoom
        // listener.
        if (mOnZoomChangedCallback != null) {
            Camera camera = getCameraInstance();
            if (camera != null) {
                camera.startSmoothZoom(zoomValue);
            }
        }
    }

    /**
     * Stops smooth zoom of {@link Camera}.
     */
    public void stopSmoothZoom() {
        if (mOnZoomChangedCallback != null) {
            Camera camera = getCameraInstance();
            if (camera != null) {
                camera.stopSmoothZoom();
                // Reloads the cache once zoom stops, so the cached zoom matches the device before
                // the next push.
                requestCacheParameters();
            }
        }
    }

    /**
     * Gets the maximum value of zoom.
     *
     * @return The maximum value.
     */
    public int getMaxZoom() {
        // Returns 0 when no camera parameters are available.
        int maxZoom = 0;
        if (getLatestCachedParameters() != null) {
            maxZoom = getLatestCachedParameters().getMaxZoom();
        }
        return maxZoom;
    }

    /**
     * Sets focus position.
     *
     * @param positionRatio The position in the field of view.
     */
    public void setFocusPosition(PointF positionRatio) {
    }

    /**
     * Resets focus mode.
     */
    public void resetFocusMode() {
    }

    /**
     * Start time of the current frame session. Frame runnables stamped at or before it are
     * ignored.
     */
    private long mLastStartTime;
    static long timeStamp = 0;
    static long count = 0;

    /**
     * Prepares for calling {@link Camera#setPreviewCallbackWithBuffer(PreviewCallback)}.
     */
    public void preparePreviewCallbackWithBuffer() {
        // Recorded before registering, so only frame runnables created from this point on pass the
        // check in the runnables.
        mLastStartTime = SystemClock.elapsedRealtime();
        Camera camera = getCameraInstance();
        if (camera != null) {
            // In buffered mode the camera fills only buffers queued with addCallbackBuffer, so
            // requestNextPreviewCallbackWithBuffer must keep handing buffers back for frames to
            // continue.
            camera.setPreviewCallbackWithBuffer(mOnPreviewFrameCallback);
        }
    }

    /**
     * Requests callbacks with the buffer.
     *
     * @param bufferFrame The buffer
     */
    public void requestNextPreviewCallbackWithBuffer(byte[] bufferFrame) {
        Camera camera = getCameraInstance();
        if (camera != null) {
            camera.addCallbackBuffer(bufferFrame);
        }
    }

    public void stopPreviewCallback() {
        // Long.MAX_VALUE makes every frame runnable still queued fail its timestamp check.
        mLastStartTime = Long.MAX_VALUE;
        Camera camera = getCameraInstance();
        if (camera != null) {
            camera.setPreviewCallbackWithBuffer(null);
        }
    }

    class OnPreviewFrameCallback implements PreviewCallback {
        /**
         * Flips on each frame that reaches the skip check. With skipping on, frames 1, 3 and 5 are
         * processed, while frames 2, 4 and 6 are returned unprocessed.
         */
        boolean mSkip = false;

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (!mFeedToEngine) {
                // Handing the buffer back keeps the camera supplied with buffers while frames are
                // not wanted.
                camera.addCallbackBuffer(data);
                return;
            }

            if (mSkipFrame) {
                if (mSkip) {
                    camera.addCallbackBuffer(data);

                    mSkip = false;
                    return;
                } else {
                    mSkip = true;
                }
            }

            if (mStateMachine != null) {
                // The state machine receives raw frames only once parameters are cached.
                if (mLatestCachedParameters != null) {
                    mStateMachine.onPreviewFrameUpdated(data);
                }

                // Parameters are read for every frame to get the current preview size for the face
                // rect.
                Size previewSize = camera.getParameters().getPreviewSize();
                byte[] scaledData = mStateMachine.getScaledBuffer(data);
                int angle = 0;
                // Device ID 1 gets a 180-degree angle; every other ID uses 0.
                if (getCameraId() == 1) {
                    angle = 180;
                }
                if (previewSize != null) {
                    Rect rect = new Rect(0, 0, previewSize.width, previewSize.height);
                    // The full preview area is passed as the rect, with face index 0. Results come
                    // back through mOnFaceCallBack. Buffers passed on here are not re-queued in
                    // this callback.
                    mFaceBeautyScheduler.add(data, scaledData, rect, new int[]{0}, angle);
                }
            }
        }
    }

    class OnPictureTakenCallback implements PictureCallback {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            TestEventSender.onPictureTaken();
            // Ends the shot-to-shot timing, prints the results and starts the next measurement
            // under the same ID.
            MeasurePerformance.measureTime(PerformanceIds.STOT_TO_SHOT, false);
            MeasurePerformance.outResult();
            MeasurePerformance.measureTime(PerformanceIds.STOT_TO_SHOT, true);
            if (mStateMachine != null) {
                mStateMachine.onTakePictureDone(data, mLastSavingRequest);
            }
            Camera latestCamera = getCameraInstance();
            if (latestCamera != null) {
                // The camera stops preview after takePicture, so preview is restarted here, after
                // the state machine has received the picture data.
                latestCamera.startPreview();
            }
        }
    }

    class OnShutterCallback implements ShutterCallback {
        @Override
        public void onShutter() {
            if (mStateMachine != null) {
                mStateMachine.onShutterDone(mLastSavingRequest);
            }
        }
    }

    class OnAutoFocusCallback implements AutoFocusCallback {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (mStateMachine != null) {
                mStateMachine.onAutoFocusDone(success);
            }
        }
    }

    private class OnZoomChangedCallback implements OnZoomChangeListener {
        @Override
        public void onZoomChange(int zoomValue, boolean stopped, Camera camera) {
            // The reported zoom is written only into the cache, so a later push of the cache keeps
            // the device's current zoom; nothing is sent to the device here.
            Parameters parameters = getLatestCachedParameters();
            if (parameters != null) {
                parameters.setZoom(zoomValue);
                if (mStateMachine != null) {
                    mStateMachine.onZoomChange(zoomValue, stopped, camera);
                }
            }
        }
    }

    /**
     * Sets the exposure compensation.
     *
     * @param value The ratio of exposure compensation within the supported range,
     *         {@code 0 <= value <= 1}
     */
    public void setEv(float value) {
        Parameters param = getLatestCachedParameters();
        if (param != null) {
            int minEv = param.getMinExposureCompensation();
            int maxEv = param.getMaxExposureCompensation();
            int evRange = maxEv - minEv;

            // Maps 0..1 onto the device's range, rounding half up. With min -6, max 6 and value
            // 0.3: 12 * 0.3 + 0.5 = 4.1, truncated to 4, so newEv is -2. Value 0.5 gives 6.5,
            // truncated to 6, so newEv is 0.
            int newEv = minEv + (int) (evRange * value + 0.5f);
            param.setExposureCompensation(newEv);

            // Pushes at once instead of waiting for commit.
            trySetParametersToDevice(param);
        }
    }

    @Override
    public void setShutterSound() {
        // Writes the shutter-sound key into the cache and pushes it directly. The key is then
        // removed so that later pushes of the same cache do not resend it.
        setShutterSoundToParameters(mLatestCachedParameters);
        Camera camera = getCameraInstance();
        if (camera != null) {
            camera.setParameters(mLatestCachedParameters);
            mLatestCachedParameters.remove("key-sony-ext-shuttersound");
        }
    }

    private void setShutterSoundToParameters(Parameters target) {
        // The resolved flag is kept, so isShutterSoundEnabled reports what was last applied.
        boolean enabled = PresetConfigurationResolver.isShutterSoundEnabled((BaseActivity)mContext);
        String filepath = PresetConfigurationResolver.getShutterSoundFilePath(enabled);

        target.set("key-sony-ext-shuttersound", filepath);
        mIsShutterSoundEnabled = enabled;
    }

    private void notifyOpenCameraResult(final CameraOpenResult result) {
        // Posted so that EVENT_CAMERA_DEVICE_PREPARED reaches the state machine on the handler's
        // thread. The event is dropped if no state machine is set when it runs.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mStateMachine != null) {
                    mStateMachine.sendEvent(TransitterEvent.EVENT_CAMERA_DEVICE_PREPARED, result);
                }
            }
        });
    }

    private void notifyChangeCameraMode(final CameraOpenResult result) {
        // Same posting path with EVENT_CAMERA_DEVICE_CHANGE; the open task uses it when it gives
        // up the current camera mode.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mStateMachine != null) {
                    mStateMachine.sendEvent(TransitterEvent.EVENT_CAMERA_DEVICE_CHANGE, result);
                }
            }
        });
    }

    /**
     * Runs on the executor thread. Its return value serves only the future join; outcomes reach
     * the state machine through posted events.
     */
    private class OpenDeviceTask implements Callable<Camera> {
        @Override
        public Camera call() {
            MeasurePerformance.measureTime(PerformanceIds.OPEN_CAMERA_DEVICE_TASK, true);
            CameraParametersCache param = new CameraParametersCache(mContext);
            param.saveExcept(mCameraDeviceId);
            // Open camera and start camera preview.
            Camera camera = openCamera();
            // A failed or cancelled open reports FAIL; openCamera has already set the state back
            // to released.
            if (camera == null) {
                notifyOpenCameraResult(CameraOpenResult.FAIL);
            } else {
                try {
                    mLatestCachedParameters = camera.getParameters();

                    if (camera != null && mLatestCachedParameters != null) {
                        // The optimal preview size for a 1920x1080 target decides whether this
                        // camera can give a 16:9 preview; see THRESHOLD for worked ratios.
                        Rect rect = PlatformDependencyResolver.getOptimalPreviewSizeAccordingTo(
                                mLatestCachedParameters, new Rect(0, 0, PICTURE_WIDTH, PICTURE_HEIGHT),
                                0);
                        float currentRatio = (float) rect.width() / rect.height();
                        // Switch camera mode when the preview can not be 16:9.
                        if (Math.abs(currentRatio - RATIO169) > THRESHOLD) {
                            // On a ratio mismatch, the opened camera is kept and the state is
                            // marked opened. The default camera mode is then changed, the FACING
                            // preference is cleared, and CHANGE is posted instead of SUCCESS. Null
                            // is returned even though the camera stays open.
                            setCameraInstance(camera);
                            mCurrentDeviceState = STATUS_OPENED;

                            mSharedPref.getCurrentPreference().changeDefaultCameraMode();
                            mSharedPref.getParamSharedPrefWrapper().setParamToSP("FACING", false);
                            notifyChangeCameraMode(CameraOpenResult.CHANGE);

                            return null;
                        }
                    }
                    // Success path order: store the raw parameters, update hardware capability and
                    // notify the state machine. Only then is the cache modified and pushed once,
                    // before preview starts.
                    param.save(mCameraDeviceId, mLatestCachedParameters);

                    HardwareCapability.update(mContext, mLatestCachedParameters, mCameraDeviceId);
                    notifyDeviceOpened();
                    setPreviewAndPictureSizeToParameters(mLatestCachedParameters);
                    setPreviewFpsRangeToParameters(mLatestCachedParameters);
                    setSceneModeToParameters(mLatestCachedParameters);
                    setFocusModeToParameters(mLatestCachedParameters);
                    setShutterSoundToParameters(mLatestCachedParameters);
                    camera.setParameters(mLatestCachedParameters);

                    // Removing the shutter-sound key keeps later pushes of this cache from
                    // resending it.
                    mLatestCachedParameters.remove("key-sony-ext-shuttersound");

                    camera.startPreview();
                } catch (RuntimeException e) {
                    // Any RuntimeException during setup releases the camera, drops the cache and
                    // reports FAIL, leaving the state released.
                    CameraLogger.e(TAG, "Set up camera failed.", e);
                    setCameraInstance(null);
                    camera.release();
                    mLatestCachedParameters = null;
                    mCurrentDeviceState = STATUS_RELEASED;
                    notifyOpenCameraResult(CameraOpenResult.FAIL);
                    return null;
                }

                // The camera becomes visible to getCameraInstance only after preview has started;
                // callers were blocked on the future until then.
                setCameraInstance(camera);
                notifyOpenCameraResult(CameraOpenResult.SUCCESS);
                new EachCameraStatusPublisher(mContext, mCameraDeviceId)
                        .putFromParameter(mLatestCachedParameters)
                        .put(new DeviceStatus(DeviceStatus.Value.STILL_PREVIEW))
                        .put(new ArtFilter(ArtFilter.Value.SINGLE))
                        .publish();
                MeasurePerformance.measureTime(PerformanceIds.OPEN_CAMERA_DEVICE_TASK, false);
                // The state becomes opened last, after SUCCESS has been posted and statuses
                // published.
                mCurrentDeviceState = STATUS_OPENED;
            }
            return camera;
        }

        private Camera openCamera() {
            Camera camera = null;
            // Open camera
            for (int i = 0; i < RETRY_OPEN_CAMERA; i++) {
                if (mIsCancelOpenCameraRequested) {
                    break;
                }
                try {
                    camera = CameraOpener.open(mCameraDeviceId);
                    // A successful open leaves the loop before any sleep.
                    break;
                } catch (Exception e) {
                    CameraLogger.e(TAG, "Open camera failed.", e);
                }

                try {
                    for (int j = 0; j < SLEEP_TIMES_OPEN_CAMERA; j++) {
                        if (mIsCancelOpenCameraRequested) {
                            break;
                        }
                        Thread.sleep(100);
                    }
                } catch (InterruptedException e) {
                    // An interrupt, such as the one from cancel(true) on the future, ends all
                    // retries.
                    break;
                }
            }

            // The LED helper is created after the loop whether or not the open succeeded; the
            // light methods depend on it.
            mLedLight = new LedLightSupported();

            if (camera != null) {
                new EachCameraStatusPublisher(mContext, mCameraDeviceId)
                .put(new DeviceStatus(DeviceStatus.Value.POWER_ON))
                .put(new ArtFilter(ArtFilter.Value.SINGLE))
                .publish();
                new GlobalCameraStatusPublisher(mContext)
                .put(new BuiltInCameraIds(mCameraDeviceId)).publish();

            } else {
                mCurrentDeviceState = STATUS_RELEASED;
            }

            return camera;
        }

        private void setPreviewAndPictureSizeToParameters(Parameters target) {
            Rect cameraSize = PlatformDependencyResolver.getOptimalPreviewSizeAccordingTo(
                    target, new Rect(0, 0, PICTURE_WIDTH, PICTURE_HEIGHT), 0);
            if (cameraSize == null) {
                CameraLogger.e(TAG, "Can not resolve preview size.");
            } else {
                // Also recorded for getPreviewRect. In the open task, target is
                // mLatestCachedParameters itself, so the picture size is reapplied from its own
                // current value.
                mPreviewRect = new Rect(0, 0, cameraSize.width(), cameraSize.height());
                target.setPreviewSize(cameraSize.width(), cameraSize.height());
                Size size = mLatestCachedParameters.getPictureSize();
                if (size != null) {
                    target.setPictureSize(size.width, size.height);
                }
            }
        }

        private void setSceneModeToParameters(Parameters targetParams) {
            if (targetParams != null && PlatformDependencyResolver.isSonySceneModeSupported(
                    targetParams)) {
                // Runs only when the parameters report support for this scene mode; a front-facing
                // ID gets the front variant.
                if (getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    targetParams.set("sony-camera-mode", "front-scene-recognition");
                } else {
                    targetParams.set("sony-camera-mode", "scene-recognition");
                }
            }
         }

        private void setPreviewFpsRangeToParameters(Parameters target) {
            int[] range = PlatformDependencyResolver.getOptimalPreviewFpsRangeAccordintTo(target);
            // Leaves the range alone if either bound is 0. Otherwise it orders the bounds, so a
            // pair like {30000, 15000} becomes the range 15000 to 30000.
            if (!(range[0] == 0 || range[1] == 0)) {
                target.setPreviewFpsRange(
                        Math.min(range[0], range[1]), Math.max(range[0], range[1]));
            }
        }

        private void setFocusModeToParameters(Parameters target) {
            String focusMode = PlatformDependencyResolver.getOptimalFocusMode(target);
            target.setFocusMode(focusMode);
        }

        /**
         * Same steps as the outer setShutterSoundToParameters; calls made inside this task resolve
         * to this copy.
         */
        public void setShutterSoundToParameters(Parameters target) {
            boolean enabled = PresetConfigurationResolver.isShutterSoundEnabled((BaseActivity)mContext);
            String filepath = PresetConfigurationResolver.getShutterSoundFilePath(enabled);

            target.set("key-sony-ext-shuttersound", filepath);
            mIsShutterSoundEnabled = enabled;
        }
    }

    private void notifyDeviceOpened() {
        // Called on the open worker thread while holding the camera lock, so onDeviceOpened runs
        // there. The capturing mode is derived from the device ID.
        synchronized (mCameraLock) {
            if (mStateMachine != null) {
                mStateMachine.onDeviceOpened(
                        mLatestCachedParameters, CapturingMode.translateIdToCapturingMode(
                                mCameraDeviceId));
            }
        }
    }

    @Override
    public boolean needRetryOpenCamera() {
        // True only in the released state.
        return mCurrentDeviceState != STATUS_OPENED && mCurrentDeviceState != STATUS_OPENING;
    }

    /**
     * Gets the ID of {@link Camera} device.
     *
     * @return An id value of camera device.
     */
    public int getCameraId() {
        return mCameraDeviceId;
    }

    /**
     * Turns on the light of {@link Camera}.
     */
    public synchronized final void turnOnLight() {
        // Synchronized on this handler. mLedLight is assigned only in openCamera, so the light
        // methods need an open attempt to have happened first.
        mLedLight.turnOn();
    }

    /**
     * Turns off the light of {@link Camera}.
     */
    public synchronized final void turnOffLight() {
        mLedLight.turnOff();
    }

    /**
     * Sets the light intensity.
     *
     * @param intensity The flash duty value to set.
     */
    public synchronized final void setLightIntensity(int intensity) {
        mLedLight.setLightIntensity(intensity);
    }

    @Override
    public void suspendPhotoLight() {
        Parameters params = getLatestCachedParameters();
        // Changes the light only when the cached parameters report flash-light support.
        if (params != null && PlatformDependencyResolver.isFlashLightSupported(params)) {
            setCameraLight(Parameters.FLASH_MODE_OFF);
        }
    }

    @Override
    public void resumePhotoLight() {
        Parameters params = getLatestCachedParameters();
        if (params != null && PlatformDependencyResolver.isFlashLightSupported(params)) {
            // Uses torch only when torch intensity is supported and the intensity preference is
            // not OFF; every other case turns the light off.
            if (PlatformDependencyResolver.isTorchIntensitySupported(params)) {
                if (mSharedPref.getCurrentPreference().lightIntensity.get()
                    != LightIntensity.OFF) {
                    setCameraLight(Parameters.FLASH_MODE_TORCH);
                } else {
                    setCameraLight(Parameters.FLASH_MODE_OFF);
                }
            } else {
                setCameraLight(Parameters.FLASH_MODE_OFF);
            }
        }
    }

    private boolean setCameraLight(String fMode) {
        Parameters params = getLatestCachedParameters();
        if (params == null) {
            return false;
        }
        params.setFlashMode(fMode);
        // Compared by identity; callers here pass the Parameters constants themselves. For torch
        // mode with intensity support, the duty comes from the current preference.
        if (fMode == Parameters.FLASH_MODE_TORCH) {
            if (HardwareCapability.TORCH_INTENSITY_SUPPORTED) {
                params.set("flash-duty",
                        mSharedPref.getCurrentPreference().lightIntensity.get().duty());
            }
        }
        if (mContext != null) {
        }
        // Pushes the whole cache, including any other pending edits.
        return trySetParametersToDevice(getLatestCachedParameters());
    }

    // parameter set
    @Override
    public void set(PhotoAutoReview param) {
    }

    @Override
    public void set(VideoAutoReview param) {
    }

    @Override
    public void set(Flash param) {
        Parameters parameters = getLatestCachedParameters();
        if (parameters != null) {
            // Only the cache changes; the mode reaches the device on commit or the next push.
            String flashlight = param.cameraParameterValue();
            parameters.setFlashMode(flashlight);
            if (mContext != null) {
            }
        }
    }

    @Override
    public void set(SelfTimer param) {
        // Kept locally and forwarded so the state machine can prepare the timer.
        mSelfTimer = param;
        if (mStateMachine != null) {
            mStateMachine.prepareSelfTimer(param);
        }
    }

    @Override
    public void set(Microphone param) {
    }

    @Override
    public void set(DoubleTap param) {
        if (mStateMachine != null) {
            mStateMachine.setBackCoverTapping(param);
        }
    }

    @Override
    public void set(Beam param) {
        if (mStateMachine != null) {
            // configBeam runs whenever a state machine is set; setBeam is added only once the
            // device is opened.
            mStateMachine.configBeam(param);
            if (mCurrentDeviceState == STATUS_OPENED) {
                mStateMachine.setBeam(param);
            }
        }
    }

    @Override
    public void set(LightIntensity param) {
        if (HardwareCapability.TORCH_INTENSITY_SUPPORTED && getLatestCachedParameters() != null) {
            // For example, duty -1 means flash off with duty 0, while any duty of 0 or more means
            // torch at that duty. Only the cache is changed; commit applies it.
            if (param.duty() > -1) {
                mLatestCachedParameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
                mLatestCachedParameters.set("flash-duty", param.duty());
            } else {
                mLatestCachedParameters.setFlashMode(Parameters.FLASH_MODE_OFF);
                mLatestCachedParameters.set("flash-duty", 0);
            }
        }
    }

    @Override
    public void set(Resolution param) {
        Parameters parameters = getLatestCachedParameters();
        if (parameters != null) {
            // Only the cache changes; commit applies the new picture size.
            parameters.setPictureSize(param.pictureRect().width(),
                                      param.pictureRect().height());
        }
    }

    @Override
    public void set(ResolutionRatio param) {
        Parameters parameters = getLatestCachedParameters();
        if (parameters != null) {
            // The argument is not read; the size comes from ResolutionRatio.getPictureRect(true).
            parameters.setPictureSize(ResolutionRatio.getPictureRect(true).width(),
                    ResolutionRatio.getPictureRect(true).height());
        }
    }

    @Override
    public void set(Facing param) {
    }

    @Override
    public void commit() {
        // Skipped unless opened; otherwise sends every cached edit in one push.
        if (mCurrentDeviceState != STATUS_OPENED) return;
        Parameters parameters = getLatestCachedParameters();
        if (parameters != null) {
            trySetParametersToDevice(parameters);
        }
    }

    /**
     * Pauses {@link FaceBeautyScheduler}.
     *
     * @param listener The listener of pause.
     */
    public void faceBeautySchedulerPause(FaceBeautyScheduler.OnPausedListener listener) {
        // Requires startCameraOpen to have assigned mFaceBeautyScheduler.
        mFaceBeautyScheduler.pause(listener);
    }

    /**
     * Sets {@link FaceBeautyScheduler} resume.
     */
    public void faceBeautySchedulerResume() {
        mFaceBeautyScheduler.resume(null);
    }

    /**
     * Torch helper. Each method edits the shared cache and pushes it, and logs instead of acting
     * when no parameters are available.
     */
    private class LedLightSupported {

        public void turnOn() {
            Parameters params = getLatestCachedParameters();
            if (params == null) {
                CameraLogger.e(TAG, "setFlashMode: params is null.");
            } else {
                params.setFlashMode(Parameters.FLASH_MODE_TORCH);
                if (HardwareCapability.TORCH_INTENSITY_SUPPORTED) {
                    params.set("flash-duty",
                            mSharedPref.getCurrentPreference().lightIntensity.get().duty());
                }
                trySetParametersToDevice(getLatestCachedParameters());
            }
        }

        public void turnOff() {
            Parameters params = getLatestCachedParameters();
            if (params == null) {
                CameraLogger.e(TAG, "setFlashMode: params is null.");
            } else {
                params.setFlashMode(Parameters.FLASH_MODE_OFF);
                trySetParametersToDevice(getLatestCachedParameters());
            }
        }

        public void setLightIntensity(int intensity) {
            Parameters params = getLatestCachedParameters();
            if (params == null) {
                CameraLogger.e(TAG, "setFlashMode: params is null.");
            } else {
                params.set("flash-duty", intensity);
                trySetParametersToDevice(getLatestCachedParameters());
            }
        }
    }

    // Mirrors a YUV frame horizontally using the convert buffer.
    private void mirrorYUV(byte[] data, int width, int height) {
        int i = 0;
        int temp;
        if (mConvertBuffer == null) {
            return;
        }
        byte[] convertBuffer = mConvertBuffer;
        // Luma rows: the bytes of each row are written in reverse order. For width 4, [a b c d]
        // becomes [d c b a]. For an odd width of 3, [a b c] becomes [c b a], with the last slot
        // filled from data[start].
        for (int h = 0; h < height; h++) {
            int start = h * width;
            int end = (h + 1) * width - 1;
            for (int w = 0; w < width - 1; w += 2) {
                convertBuffer[i+w] = data[end];
                convertBuffer[i+w+1] = data[end-1];
                end -= 2;
            }
            if ((width&0x01) == 0x01) {
                convertBuffer[i+width-1] = data[start];
            }
            i += width;
        }
        // Chroma area of height/2 rows: bytes move as two-byte pairs that keep their internal
        // order. So [a b c d] becomes [c d a b], and each interleaved chroma sample stays intact.
        for (int h = 0; h < height >> 1; h++) {
            int start = (height + h) * width;
            int end = (height + h + 1) * width - 1;
            for (int w = 0; w < width - 1; w += 2) {
                convertBuffer[i+w] = data[end-1];
                convertBuffer[i+w+1] = data[end];
                end -= 2;
            }
            if ((width&0x01) == 0x01) {
                convertBuffer[i+width-1] = data[start];
            }
            i += width;
        }
        // Copies data.length bytes back, so the convert buffer must be at least as long as the
        // frame.
        System.arraycopy(convertBuffer, 0, data, 0, data.length);
    }

    public void setFeedToEngine(boolean b) {
        // Passing false makes the preview callback recycle buffers without processing them.
        mFeedToEngine = b;
    }

    public void setPreferenceManager(SettingPreferenceManager pref) {
        mSharedPref = pref;
    }

    @Override
    public void shutdown() {
        PreviewControl.destroy();
    }
}
