package com.velnenor.android.addoncamera.styleportrait.view;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;

import com.sonyericsson.cameracommon.mediasaving.StorageController;
import com.sonyericsson.cameracommon.viewfinder.ViewFinderInterface;
import com.velnenor.android.addoncamera.styleportrait.controller.StateMachine;
import com.velnenor.android.addoncamera.styleportrait.device.CameraDevice;

/**
 * All the actions related to view finder.
 */
public interface StylePortraitViewFinder extends ViewFinderInterface, StorageController.StorageDialogStateListener {

    /**
     * The view update event id.
     */
    public static enum ViewUpdateEvent {

        /** Request to set up HeadUpDisplayView. */
        EVENT_REQUEST_SETUP_HEAD_UP_DISPLAY,
        /** Request to update surface texture size. */
        EVENT_REQUEST_UPDATE_SURFACE_SIZE,
        /** Request to update HeadUpDisplayView for current effect setting. */
        EVENT_REQUEST_UPDATE_VIEW_FOR_CURRENT_EFFECT,
        /** Request to show thermal warning dialog. */
        EVENT_REQUEST_SHOW_THERMAL_DIALOG,
        /** Called when detected scene is changed. */
        EVENT_ON_DETECTED_SCENE_CHANGED,
        /** Called when detected face num is changed. */
        EVENT_ON_FACE_DETECTED,
        /** Called when zoom is changed. */
        EVENT_ON_ZOOM_CHANGED,
        /** Called when shutter done. */
        EVENT_ON_SHUTTER_DONE,
        /** Called when focus position selected. */
        EVENT_ON_FOCUS_POSITION_SELECTED,
        /** Force pause view finder. */
        EVENT_FORCE_PAUSE_VIEW_FINDER,

        /** The event id of updating the specified dialog. */
        EVENT_UPDATE_DIALOG,
        /** The event id of closing the specified dialog. */
        EVENT_CLOSE_DIALOG,

        /** The event id of showing blank view. */
        EVENT_SHOW_BLANK_SCREEN,

        /** The event id of rendering early thumbnail. */
        EVENT_REQUEST_SET_EARLY_THUMBNAIL,

        /** The event id of early thumbnail insert animation. */
        EVENT_REQUEST_EARLY_THUMBNAIL_INSERT_ANIMATION,

        /** The event id of thumbnail store progressing animation. */
        EVENT_REQUEST_THUMBNAIL_STORE_PROGRESS_ANIMATION,

        /** The event id of early thumbnail fade-out aniation. */
        EVENT_REQUEST_FADE_OUT_THUMBNAIL_ANIMATION,

        /** The event id of show camera view at video. */
        EVENT_REQUEST_PREPARE_RECORDING_INDICATOR,

        /** The event id of video recording start. */
        EVENT_ON_RECORDING_STARTED,
        /** The event id of video recording stop. */
        EVENT_ON_RECORDING_STOPPED,
        /** The event id of video recording progress. */
        EVENT_ON_RECORDING_PROGRESS,

        /** The event id of notify thermal status is normal. */
        EVENT_ON_NOTIFY_THERMAL_NORMAL,
        /** The event id of notify thermal status is warning. */
        EVENT_ON_NOTIFY_THERMAL_WARNING,
        /** The event id of stop wave indicator animation. */
        EVENT_REQUEST_STOP_WAVE_INDICATOT,
        /** The event id of capture feedback animation. */
        EVENT_REQUEST_CAPTURE_FEEDBACK_ANIMATION,
        /** The event id of update preview mask. */
        EVENT_UPDATE_PREVIEW_MASK,
    }

    /**
     * Sends views update event.
     * @param eventId event id.
     * @param objects Additional objects if needed.
     */
    public void sendViewUpdateEvent(ViewUpdateEvent eventId, Object... objects);

    /**
     * Start double tap gesture detect.
     */
    public void startDoubleTapGestureDetect();

    /**
     * Stop double tap gesture detect.
     */
    public void stopDoubleTapGestureDetect();

    /**
     * Set the surface texture listener of the preview.
     * @param activity the listener.
     */
    void setSurfaceTextureListener(TextureView.SurfaceTextureListener activity);

    /**
     * Get the current camera id.
     * @return the current camera id.
     */
    int getCameraId();

    /**
     * Check whether AutoReview is enable.
     * @return true if AutoReview is enable.
     */
    boolean hasAutoReview();

    /**
     * Called when toggled camera switch.
     */
    void onToggledCameraSwitch();

    /**
     * Set the recording orientation.
     * @param mode the recording orientation.
     */
    void setRecordingOrientation(int mode);

    /**
     * Set state machine.
     * @param state StateMachine.
     */
    void setStateMachine(StateMachine state);

    /**
     * Update view finder size with given preview size.
     * @param activity current activity.
     * @param width the width of preview size.
     * @param height the height of preview size.
     * @return viewFinder size rect.
     */
    Rect getFinderRectFromPreviewSize(Activity activity, int width, int height);

    /**
     * Check whether surface size is changed or not.
     */
    void checkSurfaceSize();

    /**
     * Set the camera device instance.
     * @param camera The camera device instance for set.
     */
    void setCameraDevice(CameraDevice camera);

    /**
     * Gets the dummy Surfacetexture.
     * @return SurfaceTexture
     */
    SurfaceTexture getDummySurfaceTexture();

    /**
     * Start self timer.
     */
    void startSelftimer();

    /**
     * Change to photo self-timer screen.
     */
    void changeToPhotoSelftimerView();

    /**
     * Cancel the self timer.
     */
    void cancelSelftimer();

    /**
     * Whether sefltimer is running.
     * @return selftimer running state.
     */
    boolean isSelfTimerRunning();

    /**
     * Set selftimer running state.
     * @param running selftimer running state.
     */
    void setSelfTimerRunning(boolean running);

    /**
     * Show voice guide window.
     * @param previewSize is the size of preview.
     * @param engine is the VoiceGuideEngine instance.
     */
    void showVoiceGuide(Camera.Size previewSize, VoiceGuideEngine engine);

    /**
     * Hide voice guide window.
     */
    void hideVoiceGuide();

    /**
     * Whether voice guide dialog is opened.
     * @return true if the dialog is opened.
     */
    boolean isVoiceGuideDialogOpened();

    /**
     * Start capture feedback animation.
     */
    void startCaptureFeedbackAnimation();
}
