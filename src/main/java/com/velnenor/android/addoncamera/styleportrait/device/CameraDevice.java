package com.velnenor.android.addoncamera.styleportrait.device;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.sonyericsson.cameracommon.mediasaving.takenstatus.PhotoSavingRequest;
import com.velnenor.android.addoncamera.styleportrait.controller.StateMachine;
import com.velnenor.android.addoncamera.styleportrait.schedule.FaceBeautyScheduler;
import com.velnenor.android.addoncamera.styleportrait.setting.ParameterApplyer;
import com.velnenor.android.addoncamera.styleportrait.setting.SettingPreferenceManager;

/**
 * CameraDevice.
 */
public interface CameraDevice extends ParameterApplyer {

    /**
     * Initializing process.
     */
    void prepareAdditionalFunctions();

    /**
     * Initialize based on the stored settings.
     */
    void prepareAdditionalSettings();

    /**
     * Get capture Rect of preview.
     * @return Rect of preview.
     */
    Rect getPreviewRect();

    /**
     * Get capture Rect of picture.
     * @return Rect of picture.
     */
    Rect getPictureRect();

    /**
     * Start live view.
     * This is implemented based on how the surface is provided
     * @param holder the SurfaceHolder to be used as the live view surface
     */
    void startLiveViewFinder(SurfaceHolder holder);

    /**
     * Start live view.
     * This is implemented based on how the surface is provided
     * @param surfaceTexture the SurfaceTexture to be used as the live view surface
     */
    void startLiveViewFinder(SurfaceTexture surfaceTexture);

    /**
     * Stop live view.
     */
    void stopLiveViewFinder();

    /**
     * Take Picture.
     * @param request PhotoSavingRequest
     */
    void takePicture(PhotoSavingRequest request);

    /** Start autofocus.*/
    void autoFocus();

    /**
     * Stop autofocus.
     */
    void cancelAutoFocus();

    /**
     * Set focus position.
     * @param point focus position
     */
    void setFocusPosition(PointF point);

    /**
     * Turn on the photo light.
     */
    void turnOnLight();

    /**
     * Turn off the photo light.
     */
    void turnOffLight();

    /**
     * Suspend the photo light.
     */
    void suspendPhotoLight();

    /**
     * Resume the photo light.
     */
    void resumePhotoLight();

    /**
     * Release camera instance.
     */
    void releaseCameraInstance();

    /**
     * Set the selected face position.
     * @param selectedFacePoint face point
     */
    void setSelectedFacePosition(int selectedFacePoint, int faceRotation);

    /**
     * Start extension features.
     */
    void startExtensionFeatures();

    /**
     * Stop extension features.
     */
    void stopExtensionFeatures();

    /**
     * setEVCompensation.
     * @param value exposure compensation value
     */
    void setEv(float value);

    /**
     * Start smooth zoom.
     * @param zoomValue after zoom value
     */
    void startSmoothZoom(int zoomValue);

    /**
     * Stop smooth zoom.
     */
    void stopSmoothZoom();

    /**
     * getMaxZoom.
     * @return MaxZoom
     */
    int getMaxZoom();




    /**
     * Reset focus mode.
     */
    void resetFocusMode();

    /**
     * call Open Camera.
     */
    void startCameraOpen(Context context, int id);

    /**
     * Request to open camera.
     */
    void requestStartCameraOpen(Context context, int id);

    /**
     * Cancel Open Camera.
     */
    void cancelCameraOpen();

    /**
     * Start or stop feeding live data to the engine.
     * @param isStart true to start feeding
     */
    void setFeedToEngine(boolean isStart);

    /**
     * setPreviewFormat and addCallbackBuffer.
     */
    void preparePreviewCallbackWithBuffer();

    /** Setup Shutter Sound */
    public void setShutterSound();

    /**
     * Is Shutter Sound Enabled.
     */
    boolean isShutterSoundEnabled();

    /**
     * Whether opening the camera needs to be retried.
     * @return true/false
     */
    boolean needRetryOpenCamera();

    /**
     * release resource.
     */
    void shutdown();

    /**
     * Add CallbackBuffer.
     * @param data
     */
    void requestNextPreviewCallbackWithBuffer(byte[] data);

    /**
     * setStateMachine.
     * @param stateMachine
     */
    void setStateMachine(StateMachine stateMachine);

    void setLightIntensity(int intensity);

    FaceBeautyScheduler getFaceBeautyScheduler();

    int getCameraId();

    Camera.Parameters getLatestCachedParameters();

    void setPreferenceManager(SettingPreferenceManager pm);

    /**
     * The boolean reports whether the attempt succeeded, and callers that ignore it cannot tell
     * whether the device accepted the parameters.
     */
    boolean trySetParametersToDevice(Camera.Parameters param);

    void requestCacheParameters();

    void stopPreviewCallback();

    /**
     * The listener is passed in so the caller is told once the scheduler has paused. Pair each
     * pause with faceBeautySchedulerResume.
     */
    void faceBeautySchedulerPause(FaceBeautyScheduler.OnPausedListener listener);

    void faceBeautySchedulerResume();

    /**
     * CameraOpenResult.
     */
    public static enum CameraOpenResult {
        /**
         * FAIL and DISABLED are separate results, so callers can handle a disabled camera
         * differently from a failed open.
         */
        SUCCESS,
        FAIL,
        DISABLED,
        CHANGE,
    }

    /** Camera device open timeout , 5 sec */
    static final int CAMERA_DEVICE_OPEN_TIMEOUT = 5000;

    /** Open camera failed for retry times */
    static final int RETRY_OPEN_CAMERA = 5;

    /** Camera device open interval , wait 0.5 sec */
    static final int INTERVAL_OPEN_CAMERA = 500;

    /** Camera device sleep times */
    static final int SLEEP_TIMES_OPEN_CAMERA = 5;

}
