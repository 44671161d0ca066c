package com.velnenor.android.addoncamera.styleportrait.controller;

import android.graphics.Rect;
import android.hardware.Camera;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectMode;
import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition;
import com.sonyericsson.cameracommon.mediasaving.takenstatus.PhotoSavingRequest;
import com.velnenor.android.addoncamera.styleportrait.EffectEngineHandler;
import com.velnenor.android.addoncamera.styleportrait.device.CameraDevice;
import com.velnenor.android.addoncamera.styleportrait.schedule.FaceBeautyScheduler;
import com.velnenor.android.addoncamera.styleportrait.setting.CapturingMode;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.Beam;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.DoubleTap;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.SelfTimer;
import com.velnenor.android.addoncamera.styleportrait.view.StylePortraitViewFinder;
import com.velnenor.android.addoncamera.styleportrait.view.VoiceGuideEngine;
import com.velnenor.styleportrait.neo.engineapi.IStyleEngineCB;

/**
 * StateMachine
 * Main model and controller for PhotoController.
 */
public interface StateMachine {

    /**
     * Listener for the change of the state of StateModelManager.
     */
    public interface OnStateChangedListener {

        /**
         * Called when the state is changed.
         * @param state The changed state of PhotoStateModelManager.
         * @param objects Optional arguments.
         */
        void onStateChanged(CaptureState state, Object... objects);
    }

    /**
     * Besides touches on the preview and on buttons, this also covers hardware keys, back cover
     * tapping and the self timer. It names the origin of an input, not only screen touches.
     */
    enum TouchEventSource {
        UNKNOWN,
        CAPTURE_AREA,                   // Capture area in camera preview.
        FACE,                           // Face in camera preview.
        PHOTO_BUTTON,                   // Photo button.
        VOICE_GUIDE_OK,                 // "VoiceGuide"'s OK button.
        BACK_COVER_TAPPING,
        CAPTURE_KEY,
        ENTER_KEY,
        SELF_TIMER
    }

    /**
     * Enum type Event.
     */
    enum TransitterEvent {
        /**
         * Events sent to the current state through sendEvent. Any extra data for an event travels
         * in that call's varargs array, so the sender and the handling state must agree on its
         * order and types.
         */
        EVENT_INITIALIZE,
        EVENT_RESUME,
        EVENT_PAUSE,
        EVENT_FINALIZE,
        EVENT_ON_EVF_PREPARED,
        EVENT_ON_EVF_PREPARATION_FAILED,
        EVENT_ON_INITIAL_AUTO_FOCUS_DONE,
        EVENT_ON_AUTO_FOCUS_DONE,
        EVENT_ON_SHUTTER_DONE,
        EVENT_ON_TAKE_PICTURE_DONE,
        EVENT_ON_SCENE_MODE_CHANGED,
        EVENT_ON_FACE_DETECTED,
        EVENT_ON_SWITCH_CAMERA,
        EVENT_ON_STORE_REQUESTED,
        EVENT_ON_STORE_COMPLETED,
        EVENT_STORAGE_ERROR,
        EVENT_STORAGE_MOUNTED,
        EVENT_ON_PHOTO_STACK_INITIALIZED,
        EVENT_KEY_FOCUS_DOWN,
        EVENT_KEY_FOCUS_UP,
        EVENT_KEY_CAPTURE,
        EVENT_KEY_ZOOM_IN_DOWN,
        EVENT_KEY_ZOOM_OUT_DOWN,
        EVENT_KEY_ZOOM_UP,
        EVENT_KEY_BACK,
        EVENT_CAPTURE_BUTTON_TOUCH,
        EVENT_CAPTURE_BUTTON_RELEASE,
        EVENT_CAPTURE_BUTTON_CANCEL,
        EVENT_START_AF_SEARCH_IN_TOUCH,
        EVENT_START_AF_SEARCH_IN_TOUCH_STOP,
        EVENT_CHANGE_SELECTED_FACE,
        EVENT_SET_FOCUS_POSITION,
        EVENT_RECORD_BUTTON_RELEASE,
        EVENT_UI_COMPONENT_DISPLAYED,
        EVENT_UI_COMPONENT_HIDDEN,
        EVENT_ON_AUTO_UPLOAD_NOTIFIED,
        EVENT_CAMERA_DEVICE_CHANGE,
        EVENT_CAMERA_DEVICE_PREPARED,
        EVENT_REQUEST_NEXT_FRAME_BUFFER,
        EVENT_SETTINGS_CHANGED,
        EVENT_ON_EFFECTED_FRAME_UPDATED,
        EVENT_ON_EFFECT_RECORD_STARTED,
        EVENT_ON_EFFECT_SELECTOR_REQUESTED,
        EVENT_ON_EFFECT_SELECTED,
        EVENT_ON_RECORDING_PROGRESS_CHECK_POINT,
        EVENT_START_RECORDING_SOUND_FINISHED,
        EVENT_DIALOG_OPENED,
        EVENT_DIALOG_CLOSED,
        EVENT_BACKCOVER_CAPTURE,
        EVENT_SELFTIMER_START,
        EVENT_SELFTIMER_COUNTDOWN,
        EVENT_SELFTIMER_CANCEL,
        EVENT_SELFTIMER_FINISH,
        EVENT_SELFTIMER_CAPTURE
    }

    /**
     * Enum type Event.
     */
    enum StaticEvent {
        /**
         * This is a separate type from TransitterEvent, even where the names match
         * (EVENT_ON_PHOTO_STACK_INITIALIZED, EVENT_ON_SCENE_MODE_CHANGED, EVENT_ON_FACE_DETECTED).
         * These constants go through sendStaticEvent, not sendEvent. A constant of one enum cannot
         * be passed to the other method.
         */
        EVENT_ON_PHOTO_STACK_INITIALIZED,
        EVENT_ON_HEAD_UP_DISPLAY_INITIALIZED,
        EVENT_ON_SCENE_MODE_CHANGED,
        EVENT_ON_FACE_DETECTED,
        EVENT_ON_FACE_IDENTEFIED,
        EVENT_ON_ZOOM_CHANGED,
        EVENT_ON_ORIENTATION_CHANGED,
        EVENT_ON_RECORD_PROGRESS_UPDATED,
        EVENT_ON_STOP_BUFFERING,
        EVENT_ON_SETTING_CHANGED,
        EVENT_ON_LAZY_INITIALIZATION_TASK_RUN,
        EVENT_ON_DEVICE_ERROR
    }

    /**
     * Internal state list for Transitter.
     * For some states, ApplicationCallback's methods are can be called.
     */

    enum CaptureState {
        /**
         * Only STATE_PHOTO_STANDBY, STATE_PHOTO_EFFECT_SELECTOR and STATE_PHOTO_STORAGE_ERROR pass
         * true for both flags. Every other state blocks asynchronous tasks. Auto focus, capture,
         * zoom and recording states also block finishing.
         */
        STATE_NONE(false, false),
        STATE_INITIALIZE(false, false),
        STATE_RESUME(false, false),
        STATE_PHOTO_STANDBY(true, true),
        STATE_ZOOMING(false, false),
        STATE_PHOTO_UI_COMPONENT_DISPLAYING(false, true),
        STATE_PHOTO_EFFECT_SELECTOR(true, true),
        STATE_PHOTO_AF_SEARCH(false, false),
        STATE_PHOTO_AF_SEARCH_IN_TOUCH(false, false),
        STATE_PHOTO_AF_SEARCH_IN_TOUCH_DRAGGING_FOCUS_POSITION(false, false),
        STATE_PHOTO_AF_DONE(false, false),
        STATE_PHOTO_AF_DONE_IN_TOUCH(false, false),
        STATE_PHOTO_CAPTURE_WAIT_FOR_AF_DONE(false, false),
        STATE_PHOTO_CAPTURE(false, false),
        STATE_PHOTO_CAPTURE_WAIT_FOR_NEXT_CAPTURE(false, false),
        STATE_PHOTO_STORE(false, true),
        STATE_VIDEO_RECORDING(false, false),
        STATE_VIDEO_EFFECT_SELECTOR_DURING_RECORDING(false, false),
        STATE_PAUSE(false, true),
        STATE_PHOTO_STORAGE_ERROR(true, true),
        STATE_PHOTO_WARNING(false, true),
        STATE_FINALIZE(false, false),
        STATE_VIDEO_RECORDING_STARTING(false, false),
        STATE_CAMERA_SWITCHING(false, false);

        /**
         * Both flags are final and set only in the constructor, so a state's flags never change at
         * run time. A new state must choose both values where it is declared.
         */
        final boolean mCanHandleAsynchronizedTask;
        final boolean mCanApplicationBeFinished;

        /**
         * Each constant passes two flags in this order: first whether lazy or asynchronous tasks
         * may run in that state, then whether the application may be finished there. For example,
         * STATE_PHOTO_UI_COMPONENT_DISPLAYING(false, true) allows finishing but not asynchronous
         * tasks. Swapping the two arguments compiles without error but changes behaviour silently.
         */
        private CaptureState(boolean canHandleLazyInitializationTask,
                boolean canBeFinished) {
            // The parameter is named for lazy initialization tasks but is stored as the
            // asynchronous task flag; both names refer to this one value.
            mCanHandleAsynchronizedTask = canHandleLazyInitializationTask;
            mCanApplicationBeFinished = canBeFinished;
        }

        /**
         * Returns the first constructor flag for this state.
         */
        public boolean canHandleAsynchronizedTask() {
            return mCanHandleAsynchronizedTask;
        }

        /**
         * Returns the second constructor flag for this state.
         */
        public boolean canApplicationBeFinished() {
            return mCanApplicationBeFinished;
        }
    }

    /**
     * Add the listener to the list.
     *
     * @param listener
     */
    void addOnStateChangedListener(OnStateChangedListener listener);

    /**
     * Remove the listener from the list.
     *
     * @hide
     * @param listener
     */
    void removeOnStateChangedListener(OnStateChangedListener listener);

    /**
     * Send the event to current state.
     *
     * @param transitterEvent event
     * @param objects Optional argument
     */
    void sendEvent(TransitterEvent transitterEvent, Object... objects);

    /**
     * send the static event
     *
     * @param staticEvent event
     * @param objects Optional argument
     */
    void sendStaticEvent(StaticEvent staticEvent, Object... objects);

    /**
     * Show the dialog has been opened.
     *
     * @return True if the dialog has been opened
     */
    boolean isDialogOpened();

    /**
     * Judge whether the menu change is available.
     *
     * @return True if the menu can be displayed
     */
    boolean isMenuAvailable();

    /**
     * Show current state is RECORDING.
     *
     * @return True if recording.
     */
    boolean isRecording();

    /**
     * Return screen orientation.
     *
     * @return orientation
     */
    int getOrientation();

    /**
     * Return the mode of current effect.
     *
     * @hide
     * @return The mode of current effect.
     */
    EffectMode getRequestedEffectMode();

    /**
     * Return the parameter map.
     *
     * @param mode mode
     * @return parametermap.
     */
    EffectParameterDefinition.EffectParameterMap getEffectParameters(EffectMode mode);

    /**
     * Set CameraDevice.
     *
     * @hide
     * @param cameraDevice CameraDevice.
     */
    void setCameraDevice(CameraDevice cameraDevice);

    /**
     * Set viewfinder.
     *
     * @param viewFinder StylePortraitViewFinder
     */
    void setViewFinder(StylePortraitViewFinder viewFinder);

    /**
     * Takes the voice guide engine used for the VOICE_GUIDE_OK source in TouchEventSource.
     */
    void setVoiceGuideEngine(VoiceGuideEngine viewGuide);

    /**
     * Set the beam on or off.
     *
     * @hide
     * @param beam
     */
    void setBeam(Beam beam);

    /**
     * @hide
     */
    int getSmallFrameRatio(Rect rect);

    /**
     * @param selfTimer which selftimer
     */
    void prepareSelfTimer(SelfTimer selfTimer);

    /**
     * @hide
     */
    void setBackCoverTapping(DoubleTap tapping);

    /**
     * Set the value of beamlight.
     *
     * @param beam Beam
     */
    void configBeam(Beam beam);

    /**
     * Return if current status can handle AsynchronizedTask.
     *
     * @hide
     * @return canHandle.
     */
    boolean canCurrentStateHandleAsynchronizedTask();

    /**
     * Return if current status can finish.
     *
     * @return canFinish.
     */
    boolean canApplicationBeFinished();

    /**
     * Return current capture state.
     *
     * @hide
     * @return CaptureState
     */
    CaptureState getCurrentState();

    /**
     * Set orientation.
     *
     * @param orientation screen orientation
     */
    void setOrientation(int orientation);

    /**
     * Call onAutoFocusDone.
     *
     * @hide
     * @param success Success or not.
     */
    void onAutoFocusDone(boolean success);

    /**
     * Call onShutterDone.
     *
     * @hide
     * @param saveInfo PhotoSavingRequest
     */
    void onShutterDone(PhotoSavingRequest saveInfo);

    /**
     * Call onTakePictureDone.
     *
     * @hide
     * @param data PhotoData
     * @param saveInfo PhotoSavingRequest
     */
    void onTakePictureDone(byte[] data, PhotoSavingRequest saveInfo);

    /**
     * Handle an updated preview frame.
     *
     * @hide
     */
    void onPreviewFrameUpdated(byte[] data);


    /**
     * Handle a preview frame update that is skipped.
     *
     * @hide
     */
    void onPreviewFrameUpdatedSkip(byte[] data);

    /**
     * Call faceBeautyScheduler.onPaused.
     *
     * @hide
     * @param onPausedListener Listener of task executed when pause.
     */
    void faceBeautySchedulerPause(FaceBeautyScheduler.OnPausedListener onPausedListener);

    /**
     * Call faceBeautyScheduler.onResume.
     *
     * @hide
     */
    void faceBeautySchedulerResume();

    /**
     * Request changes to zoom.
     *
     * @hide
     * @param zoomValue      zoom value
     * @param stopped        stopped flag
     * @param camera         camera
     *
     */
    void onZoomChange(int zoomValue, boolean stopped, Camera camera);

    /**
     * Request change to effect.
     *
     * @hide
     * @param renderFrame one frame data
     * @param orientationDegree orientation in degrees
     */
    void requestRenderStart(byte[] renderFrame, int orientationDegree);

    /**
     * @hide
     * @param buf data
     * @return data
     */
    byte[] getScaledBuffer(byte[] buf);

    /**
     * @hide
     * @param buf data
     * @return data
     */
    byte[] getFullSizeBuffer(byte[] buf);

    /**
     * Called when camera has been open.
     *
     * @hide
     * @param params   parameters
     * @param mode     capturing mode
     */
    void onDeviceOpened(Camera.Parameters params, CapturingMode mode);

    /**
     * @param facepartNumber face part number
     * @param value value
     * @hide
     */
    void setFaceParameter(int facepartNumber, int value);

    /**
     * Start the style engine.
     *
     * @param remainDecoStatus keep a deco-off style from the previous start if the name matches
     */
    void startEngine(
            String styleName,
            int beamLevel,
            int previewType,
            IStyleEngineCB cb,
            boolean remainDecoStatus);

    /**
     * Stop the style engine.
     */
    void stopEngine();

    /**
     * @param handler effect engine handler
     */
    void setEffectEngineHandler(EffectEngineHandler handler);
}
