/*
 * Runs the portrait-style camera as an event-driven state machine. Activity and device callbacks
 * call sendEvent, which hands each event to the current State object. A state moves on through
 * changeTo, which runs the old state's exit, notifies listeners and then runs the new state's
 * entry. A photo goes from a touch or the focus key through auto focus to takePicture;
 * GLEffectCapturer then sends the JPEG through the effect engine, StoringRequestTask hands the
 * results to the saving task manager, and completion returns through onStoreComplete. Video
 * recording feeds a VideoWriter from the GL renderer, and a 100 ms Handler tick updates the
 * indicator while a recording state handles it. Choosing a style restarts the style engine through
 * RendererManagerProxy and redraws the decoration overlay when the engine reports ready, while
 * sendEvent, changeTo and onStoreComplete synchronize on the controller around the shared fields.
 */
package com.velnenor.android.addoncamera.styleportrait.controller;

import static com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition.EffectParameterKey.FACEBEAUTY_START_COLLECTION_MANAGER;
import static com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition.EffectParameterKey.FACEBEAUTY_STYLE_COLLECTION;
import static com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition.EffectParameterKey.FACEBEAUTY_STYLE_DECO_IS_ON;
import static com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition.EffectParameterKey.FACEBEAUTY_STYLE_ENGINE_SEQUENCE;
import static com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition.EffectParameterKey.FACEBEAUTY_STYLE_SELECTED;
import static com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition.EffectParameterKey.FACEBEAUTY_STYLE_SOFTSKIN_LEVEL;
import static com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition.EffectParameterKey.FACEBEAUTY_STYLE_STYLE_OBJ;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.sonyericsson.android.addoncamera.artfilter.effect.EffectCapturerPack;
import com.sonyericsson.android.addoncamera.artfilter.effect.EffectMode;
import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition.EffectParameterMap;
import com.sonyericsson.cameracommon.activity.BaseExtendedActivity;
import com.sonyericsson.cameracommon.contentsview.ContentsViewController;
import com.sonyericsson.cameracommon.contentsview.ThumbnailUtil;
import com.sonyericsson.cameracommon.mediasaving.DcfPathBuilder;
import com.sonyericsson.cameracommon.mediasaving.SavingTaskManager;
import com.sonyericsson.cameracommon.mediasaving.StoreDataResult;
import com.sonyericsson.cameracommon.mediasaving.takenstatus.PhotoSavingRequest;
import com.sonyericsson.cameracommon.mediasaving.takenstatus.SavingRequest;
import com.sonyericsson.cameracommon.mediasaving.takenstatus.TakenStatusCommon;
import com.sonyericsson.cameracommon.mediasaving.takenstatus.TakenStatusPhoto;
import com.sonyericsson.cameracommon.mediasaving.takenstatus.TakenStatusVideo;
import com.sonyericsson.cameracommon.mediasaving.takenstatus.VideoSavingRequest;
import com.sonyericsson.cameracommon.mediasaving.yuv2jpeg.ExifInfo;
import com.sonyericsson.cameracommon.mediasaving.yuv2jpeg.Yuv2ExifJpegConvertor;
import com.sonyericsson.cameracommon.status.EachCameraStatusPublisher;
import com.sonyericsson.cameracommon.status.eachcamera.DeviceStatus;
import com.sonyericsson.cameracommon.status.eachcamera.VideoRecordingFps;
import com.sonyericsson.cameracommon.status.eachcamera.VideoResolution;
import com.sonyericsson.cameracommon.utility.CameraLogger;
import com.sonyericsson.cameracommon.utility.MeasurePerformance;
import com.sonyericsson.cameracommon.utility.ProductConfig;
import com.sonyericsson.cameracommon.utility.RecordingUtil;
import com.sonyericsson.cameracommon.utility.RotationUtil;
import com.velnenor.android.addoncamera.styleportrait.EffectEngineHandler;
import com.velnenor.android.addoncamera.styleportrait.R;
import com.velnenor.android.addoncamera.styleportrait.StylePortraitCameraActivity;
import com.velnenor.android.addoncamera.styleportrait.device.CameraDevice;
import com.velnenor.android.addoncamera.styleportrait.device.PreviewControl;
import com.velnenor.android.addoncamera.styleportrait.effect.capturer.EffectCapturer;
import com.velnenor.android.addoncamera.styleportrait.effect.picture.PictureEffector;
import com.velnenor.android.addoncamera.styleportrait.effect.preview.OnRenderingRequestedCallback;
import com.velnenor.android.addoncamera.styleportrait.glview.GLRendererAccessor;
import com.velnenor.android.addoncamera.styleportrait.review.AutoReviewWindow;
import com.velnenor.android.addoncamera.styleportrait.schedule.FaceBeautyScheduler;
import com.velnenor.android.addoncamera.styleportrait.setting.CapturingMode;
import com.velnenor.android.addoncamera.styleportrait.setting.SettingPreference;
import com.velnenor.android.addoncamera.styleportrait.setting.SettingPreferenceManager;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.Beam;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.DoubleTap;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.Microphone;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.PhotoAutoReview;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.ResolutionRatio;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.SelfTimer;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.VideoAutoReview;
import com.velnenor.android.addoncamera.styleportrait.view.StylePortraitViewFinder;
import com.velnenor.android.addoncamera.styleportrait.view.StylePortraitViewFinder.ViewUpdateEvent;
import com.velnenor.android.addoncamera.styleportrait.view.ViewFinderVisuals;
import com.velnenor.android.addoncamera.styleportrait.view.VoiceGuideEngine;
import com.velnenor.cameracommon.gltextureview.EGLController;
import com.velnenor.cameracommon.googleanalytics.GoogleAnalyticsUtil;
import com.velnenor.cameracommon.media.utility.AudioResourceChecker;
import com.velnenor.cameracommon.media.videowriter.VideoWriter;
import com.velnenor.cameracommon.opengl.FrameData;
import com.velnenor.styleportrait.neo.addonapi.addon.ColorFilter;
import com.velnenor.styleportrait.neo.addonapi.addon.DecoFrame;
import com.velnenor.styleportrait.neo.addonapi.addon.DefocusEffect;
import com.velnenor.styleportrait.neo.addonapi.addon.FaceEffect;
import com.velnenor.styleportrait.neo.addonapi.addon.Instruction;
import com.velnenor.styleportrait.neo.addonapi.addon.Style;
import com.velnenor.styleportrait.neo.addonapi.addon.style.StyleRecord;
import com.velnenor.styleportrait.neo.analytics.AnalyticsHelper;
import com.velnenor.styleportrait.neo.engineapi.IStyleEngineCB;
import com.velnenor.styleportrait.neo.engineapi.RendererManagerProxy;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.khronos.egl.EGLContext;

/**
 * The class which controls all camera status.
 * The status of the camera is controlled not by sequential processing,
 * but by asynchronous event handling.
 * This class consists from three types of component:
 * (A) Public value:
 *      This value is referred by ViewFinder and Activity.
 * (B) Public Interface:
 *      This method is used by Activity class and each state class to notify camera event.
 * (C) State Class:
 *      Controlling logic is implemented by the inner class.
 */
public class StateMachineController implements StateMachine, SavingRequest.StoreDataCallback {

    /**
     * Photo request used for effected pictures and for screenshots taken during recording. For
     * every style except SoftSkin it replaces the media description with the style JSON that
     * takePicture stores in mSaveStyleGson.
     */
    public class StylePortraitPhotoSavingRequest extends PhotoSavingRequest {

        public StylePortraitPhotoSavingRequest(TakenStatusCommon commonStatus, TakenStatusPhoto photoStatus) {
            super(commonStatus, photoStatus);
        }

        @Override
        public ContentValues createContentValues(String descriptionIn) {
            ContentValues contentValues;
            // Both outer fields are read when the content values are built, not when the request
            // was created, so the description carries the style name and JSON that are current at
            // store time.
            if ("SoftSkin".equals(mCurrentStyleName)) {
                contentValues = super.createContentValues(descriptionIn);
            } else {
                // override image description for style portrait photo
                contentValues = super.createContentValues(mSaveStyleGson);
            }
            return contentValues;
        }
    }

    /**
     * Milliseconds between recording progress ticks. Combined with updateRemain's cycle of eleven
     * calls, remaining storage is refreshed about every 1100 ms while recording.
     */
    private final long RECORDING_INDICATOR_UPDATE_INTERVAL = 100;

    /**
     * Static, so every controller instance shares this one monitor. The start, resume, pause and
     * stop helpers for effected preview take it, so the changes they make to callbacks and gating
     * flags don't interleave.
     */
    static private final Object mPreviewStartStopLock = new Object();


    /** The Activity of the owner conversely refers to this controller class. */
    public StylePortraitCameraActivity mActivity;


    /** -------------------------------------------------------------------
     * Mandatory values for camera control shared by some state classes.
     * ------------------------------------------------------------------- */
    private SettingPreferenceManager mSharedPref = null;
    /**
     * Camera wrapper supplied through setCameraDevice. Most helpers check it for null and do
     * nothing without it, so events that arrive with no device quietly have no effect on the
     * camera.
     */
    private CameraDevice mCameraDevice;
    /**
     * Set from the first event object when StateResume learns the surface is prepared, and nulled
     * by release. Capture, standby and recording paths use it to pause and resume GL rendering and
     * to redirect frames into the video encoder.
     */
    private GLRendererAccessor mGLRendererAccessor = null;

    /**
     * Effect capturers for each effect mode.
     */
    private Map<EffectMode, EffectCapturerPack> mEffectCapturerPacks =
            new ConcurrentHashMap<EffectMode, EffectCapturerPack>();
    /**
     * Capturing mode the camera is switching to; switchCamera sets it before asking the device to
     * reopen with that mode's camera id.
     */
    private CapturingMode mNextCapturingMode = CapturingMode.MAIN;
    /**
     * Self timer built in the constructor. States start, stop, count it down and finish it in
     * response to the EVENT_SELFTIMER events, and consumeSelfTimer restores the light afterwards.
     */
    private Selftimer mSelftimer;


    /** Important values shared with ViewFinder instance. */
    private StylePortraitViewFinder mViewFinder;

    /**
     * State in camera control, this controlling logic is the heart of this class.
     */
    private State mCurrentState = new StateNone();
    /**
     * Copy-on-write set, so changeTo can iterate and notify listeners while other threads add or
     * remove listeners, without a ConcurrentModificationException.
     */
    private Set<OnStateChangedListener> mOnStateChangedListenerSet =
            new CopyOnWriteArraySet<StateMachine.OnStateChangedListener>();
    /**
     * Photo stack controller that StatePhotoStandby receives with
     * EVENT_ON_PHOTO_STACK_INITIALIZED. While it is null, saving requests get id -1, which
     * disables early thumbnails and makes onStoreComplete reload the stack.
     */
    private ContentsViewController mContentsController;
    /**
     * Receives preview frames only while the view finder reports the voice guide dialog as open.
     */
    private VoiceGuideEngine mVoiceGuideEngine;

    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs the controller; the recording progress ticks run on that thread.
     */
    private final Handler mHandler = new Handler();

    /** The task for updating recording progress. */
    private final Runnable mRecordingProgressCheckTask = new Runnable() {

        @Override
        public void run() {
            // Routed through sendEvent so the current state decides what happens. The recording
            // states and StateZooming call updateRecordingProgress, which reposts this task. Other
            // states inherit the no-op handler, so a tick that reaches them is not reposted and
            // the ticking ends.
            sendEvent(TransitterEvent.EVENT_ON_RECORDING_PROGRESS_CHECK_POINT, (Object[]) null);
        }
    };

    /** The start time of encoding video. */
    private long mEncordStartTime;


    /**
     * Screen orientation as an android Configuration constant, compared with ORIENTATION_PORTRAIT
     * when picking the decoration and for analytics. setOrientation changes it; effect processing
     * and PreviewControl also receive it.
     */
    private int mOrientation = 0;
    /**
     * True once setDeco has drawn the overlay. startEngine clears it for every engine start, and
     * setOrientation redraws the overlay only while it is set.
     */
    private boolean mDecoAttached = false;

    /**
     * Effect mode used to look up the capturer in mEffectCapturerPacks and passed to the renderer.
     * It is set to FACEBEAUTY on load and changed through changeCurrentEffectModeTo from the
     * effect selector shown during recording.
     */
    private EffectMode mCurrentEffectMode;


    /**
     * Getter for the current effect mode.
     *
     * @return current effect mode
     */
    @Override
    public EffectMode getRequestedEffectMode() {
        return mCurrentEffectMode;
    }

    /**
     * Set the current effect mode to face beauty.
     */
    private void loadCurrentEffectMode() {
        // Fixed to the face beauty mode. This runs in the constructor and again when StateResume
        // sees the surface prepared.
        mCurrentEffectMode = EffectMode.getEffectFromString("FACEBEAUTY");
    }

    /**
     * Per-shot capture pipeline. prepare resets the state of the shot, onShutterDone keeps the
     * saving request, and onTakePictureDone sends the JPEG through the effect engine.
     * OnPostEffectCallback stores the original and the effected result. Its entry points
     * synchronize on the capturer, so handing the request to the store task can't interleave with
     * a new shot's prepare or shutter.
     */
    private class GLEffectCapturer implements EffectCapturer {

        /**
         * Latest effected JPEG from the engine, held only while it is handed to the store task.
         */
        private byte[] mEffected;
        /**
         * Request kept at shutter time and consumed by the first effect result that arrives after
         * it.
         */
        private PhotoSavingRequest mRequest = null;
        /**
         * Set by release. A released capturer skips the focus reset, and its store task stores the
         * picture without sending EVENT_ON_STORE_REQUESTED.
         */
        private boolean mIsAlreadyReleased = false;
        private boolean mIsAllCaptureDone = false;

        private OnPostEffectCallback mPostEffectCallback
                = new OnPostEffectCallback();


        /**
         * {@inheritDoc}
         */
        @Override
        public synchronized void prepare() {
            // The focus-done states call this just before takePicture, so a new shot starts with
            // no request and with the released flag cleared.
            mIsAlreadyReleased = false;
            mIsAllCaptureDone = false;
            mRequest = null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public synchronized void onShutterDone(PhotoSavingRequest request) {
            mRequest = request;

            // Reserves the photo stack frame id on the request at shutter time, so the early
            // thumbnail animation and onStoreComplete later refer to the same frame.
            cachePhotoStackIdAndStartCaptureFeedback(mRequest);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public synchronized void onTakePictureDone(byte[] data, PhotoSavingRequest request) {
            // Without a device nothing is sent to the engine, so this shot produces no effect
            // result and no store.
            if (mCameraDevice != null) {
                /** Note:
                 *  Set initial focus mode after finished all take picture processing. */
                if (!mIsAlreadyReleased) {
                    mCameraDevice.resetFocusMode();
                }

                // Camera id 1 is taken as the front camera here, matching the checks in
                // setBackCoverTapping and the surface mirror calls.
                boolean isFrontCamera = mCameraDevice.getCameraId() == 1;
                // The engine gets the unprocessed JPEG, the post-effect callback, this controller
                // and the screen orientation. The results come back through OnPostEffectCallback:
                // first the original, then the effected bytes.
                mRenderer.requestOneShotEffectOnVanillaJpegPicture(
                        data, mPostEffectCallback, isFrontCamera, StateMachineController.this, mOrientation);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public synchronized void release() {
            // Only raises the flag. An effect result that is still pending is then stored, but it
            // no longer moves StatePhotoCapture on to StatePhotoStore.
            mIsAlreadyReleased = true;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isAllCaptureDone() {
            return mIsAllCaptureDone;
        }

        /**
         * The inner callback class for notifying the tasks to store processed data to <br>
         * {@code StateMachine} class.
         */
        private class OnPostEffectCallback implements PictureEffector.OnPictureEffectFinishedCallback {

            /**
             * {@inheritDoc}
             */
            @Override
            public void onSaveOriginalPicture(byte[] originalJpegPicture) {
                // Save original picture
                // In SoftSkin mode only one picture to be save (merged)
                if (!"SoftSkin".equals(mCurrentStyleName)) {
                    // For every style other than SoftSkin, the unprocessed JPEG is kept as a
                    // second file at mOriginalFilePath. The request is null when the device, the
                    // activity or that path is missing, and the store task then saves nothing.
                    PhotoSavingRequest originalPhotoSavingRequest = createOriginalPhotoSavingRequest(
                            SavingTaskManager.SavedFileType.PHOTO);
                    // Queued as a released task, so storing the original never sends
                    // EVENT_ON_STORE_REQUESTED. Only the effected picture advances the state
                    // machine.
                    takeOriginalPicture(originalPhotoSavingRequest, originalJpegPicture);
                }
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void onPictureEffectFinished(byte[] effected) {
                // Locks the capturer so the request handed over can't be replaced by a concurrent
                // prepare or onShutterDone in the middle of the handoff.
                synchronized (GLEffectCapturer.this) {
                    GLEffectCapturer.this.mEffected = effected;

                    if (mActivity != null) {
                        // The store task copies the effected bytes, the request and the released
                        // flag now and runs later on the UI thread. If the activity is already
                        // gone, nothing is stored.
                        mActivity.runOnUiThread(
                                new StoringRequestTask(
                                        GLEffectCapturer.this.mEffected,
                                        GLEffectCapturer.this.mRequest,
                                        GLEffectCapturer.this.mIsAlreadyReleased));
                    }

                    // Cleared after the handoff, so a further result for this capturer finds no
                    // request and its store task skips saving.
                    GLEffectCapturer.this.mRequest = null;
                }
            }
        }
    }

    /**
     * The task to store captured, processed data.
     */
    private class StoringRequestTask implements Runnable {
        /**
         * The task runs on the UI thread for effected results and on a single-use executor thread
         * for originals and screenshots. Only the bitmap constructor sets this field, and run
         * converts it to JPEG.
         */
        private final Bitmap mEffectedBitmap;
        private byte[] mEffectedPicture;
        private final PhotoSavingRequest mRequest;
        /**
         * Captured when the task is built. When it is true, run stores the data but doesn't send
         * EVENT_ON_STORE_REQUESTED.
         */
        private final boolean mIsReleased;

        /**
         * Set parameter for performing saving request.
         *
         * @param effected Effected picture data in jpeg format
         * @param request Photo saving request for ContentProvider
         * @param isReleased {@code true} if release has already been called
         */
        private StoringRequestTask(byte[] effected, PhotoSavingRequest request,
                boolean isReleased) {
            // JPEG path: the effected bytes are used as given, with no conversion.
            mEffectedPicture = effected;
            mRequest = request;
            mIsReleased = isReleased;
            // A null bitmap tells run to take the JPEG path.
            mEffectedBitmap = null;
        }

        /**
         * Set parameter for performing saving request.
         *
         * @param effectedBitmap Effected result in bitmap format
         * @param request Photo saving request for ContentProvider
         * @param isReleased {@code true} if release has already been called
         */
        private StoringRequestTask(Bitmap effectedBitmap, PhotoSavingRequest request,
                boolean isReleased) {
            // Bitmap path: mEffectedPicture stays null until run converts the bitmap.
            mEffectedBitmap = effectedBitmap;
            mRequest = request;
            mIsReleased = isReleased;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void run() {
            // Screenshots arrive as a GL bitmap and become an EXIF JPEG built from the request's
            // metadata before the bytes are used for anything else.
            if (mEffectedBitmap != null) {
                mEffectedPicture =
                        Yuv2ExifJpegConvertor.convertBitmapToExifJpeg(mEffectedBitmap,
                                new ExifInfo(mRequest));
            }
            // Final copy for the UI runnable below, because mEffectedPicture is set to null later
            // in run, possibly before that runnable executes.
            final byte[] pictureData = mEffectedPicture;

            // Set thumbnail animation.
            // No need thumbnail when auto review is enabled
            boolean autoReviewOff = false;
            SettingPreference sp;
            // Auto review counts as off only when a current preference exists and says OFF. A
            // missing preference manager or preference leaves it treated as on, so no early
            // thumbnail is shown.
            if (mSharedPref != null) {
                sp = mSharedPref.getCurrentPreference();
                if (sp != null) {
                    if (sp.photoAutoReview.get() == PhotoAutoReview.OFF) {
                        autoReviewOff = true;
                    }
                }
            }
            // An early thumbnail is shown when auto review won't display the picture, and for
            // screenshots during recording. A request without a photo stack frame (id -1) gets
            // none.
            if (mRequest != null && (autoReviewOff || mRequest.common.savedFileType
                    == SavingTaskManager.SavedFileType.PHOTO_DURING_REC)) {
                // Three view updates in order: set the thumbnail built from the JPEG, animate its
                // insertion for this frame id, then show store progress for the same id.
                if (mRequest.getRequestId() != -1) {
                    mActivity.runOnUiThread(new Runnable() {
                        /**
                         * {@inheritDoc}
                         */
                        @Override
                        public void run() {
                            mViewFinder.sendViewUpdateEvent(
                                    ViewUpdateEvent.EVENT_REQUEST_SET_EARLY_THUMBNAIL,
                                    ThumbnailUtil.createThumbnailViewFromJpeg(mActivity,
                                            pictureData, mRequest.common.orientation));
                            mViewFinder.sendViewUpdateEvent(
                                    ViewUpdateEvent.EVENT_REQUEST_EARLY_THUMBNAIL_INSERT_ANIMATION,
                                    mRequest.getRequestId());
                            mViewFinder.sendViewUpdateEvent(
                                    ViewUpdateEvent.EVENT_REQUEST_THUMBNAIL_STORE_PROGRESS_ANIMATION,
                                    mRequest.getRequestId());
                        }
                    });
                }
            }

            if (mRequest != null) {
                // Hands the bytes to the saving task manager. Requests built by
                // createPhotoSavingRequest carry this controller as callback, so their completion
                // arrives in onStoreComplete.
                requestStorePicture(mEffectedPicture, mRequest);
            }
            // Free memory region
            mEffectedPicture = null;

            if (mCameraDevice != null) {
                // Turns the photo light off once the picture is on its way to storage;
                // StatePhotoStandby and restoreLightSetting turn it back on.
                mCameraDevice.suspendPhotoLight();
            }

            // Only a capture whose capturer wasn't released moves StatePhotoCapture on to
            // StatePhotoStore. Originals and screenshots pass true, so they never advance the
            // state.
            if (!mIsReleased) {
                sendEvent(TransitterEvent.EVENT_ON_STORE_REQUESTED);
            }
        }
    }

    /**
     * Cache photo stack id and start capture feedback animation.
     *
     * @param request request to generate stack id.
     */
    private void cachePhotoStackIdAndStartCaptureFeedback(PhotoSavingRequest request) {
        // Id -1 marks that there is no photo stack. StoringRequestTask then skips the early
        // thumbnail, and onStoreComplete pauses and reloads the stack instead of adding the URI to
        // a frame.
        if (mContentsController != null) {
            request.setRequestId(mContentsController.createClearContentFrame());
        } else {
            request.setRequestId(-1);
        }
    }

    /**
     * Overwritten from RendererManagerProxy.getInstance on each engine stop, start and face
     * parameter call, so it holds the instance used most recently; release and setDeco use that
     * one.
     */
    private RendererManagerProxy mRendererManagerProxy;
    /**
     * Last screenshot bitmap taken from the GL texture view.
     */
    private Bitmap mBitmap;
    /**
     * Last JPEG delivered by onTakePictureDone, also attached to mLastSavingRequest as its image
     * data.
     */
    private byte[] mdata;
    /**
     * Request of the last shot; StatePhotoCapture reads the image data back from it.
     */
    private PhotoSavingRequest mLastSavingRequest;

    public RendererManagerProxy getRendererManagerProxy() {
        return mRendererManagerProxy;
    }

    /**
     * Effect engine handler supplied through setEffectEngineHandler. Live view start, the standby
     * handlers and the buffer helpers dereference it without a null check, so it must be set
     * before those run.
     */
    private EffectEngineHandler mRenderer;

    /**
     * Requests the current StateMachine to finish the path to store the data.
     *
     * @param result result of process
     */
    @Override
    public synchronized void onStoreComplete(final StoreDataResult result) {
        final int requestId = result.savingRequest.getRequestId();
        final Uri originalUri = result.uri;
        final String mime = result.savingRequest.common.mimeType;
        final int thumbnailOrientation = result.savingRequest.common.orientation;

        // The current state sees the completion first: StatePhotoStore may start auto review, and
        // StateVideoRecording may leave recording. The view and photo stack bookkeeping follows
        // after that.
        sendEvent(TransitterEvent.EVENT_ON_STORE_COMPLETED, result);
        // Screenshots taken during recording fade their early thumbnail out once stored.
        if (result.savingRequest.common.savedFileType == SavingTaskManager.SavedFileType.PHOTO_DURING_REC) {
            mViewFinder.sendViewUpdateEvent(ViewUpdateEvent.EVENT_REQUEST_FADE_OUT_THUMBNAIL_ANIMATION);
        }
        // Hides the indicator that onTakePictureDone showed.
        hideProgressBar();
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.onStoreComplete(
                            result.isSuccess(), originalUri, mime, thumbnailOrientation);

                    // One-shot launches don't keep a photo stack, so only the screenshot gate is
                    // reopened.
                    if (mActivity.isOneShot()) {
                        mIsTakePictureStartedInRecording = false;
                    } else {
                        synchronized (StateMachineController.this) {
                            if (mContentsController != null) {
                                // A reserved frame id receives the stored URI on success, and on
                                // failure the stack is paused. Id -1 means no frame was reserved,
                                // so the stack reloads to pick up the new file.
                                if (requestId != -1) {
                                    if (result.isSuccess()) {
                                        mContentsController.addContent(requestId, originalUri);
                                    } else {
                                        mContentsController.pause();
                                    }
                                } else {
                                    // Reload Photo Stack if request id
                                    // is invalid (external saved.)
                                    mContentsController.pause();
                                    mContentsController.reload();
                                }
                            }
                        }

                        // Reopens the screenshot gate after every store, photo or video, so
                        // StateVideoRecording can take the next screenshot.
                        mIsTakePictureStartedInRecording = false;
                    }
                }
            });
            // Pairs with pauseRender in onTakePictureDone. This runs only while the activity still
            // exists.
            if (mGLRendererAccessor != null) {
                mGLRendererAccessor.resumeRender();
            }
        }
    }

    /**
     * Changes the current state and notifies the listeners.
     *
     * @param nextState the next state
     * @param objects additional info, to decide, check the specific implementation of state class
     */
    private synchronized void changeTo(State nextState, Object... objects) {
        // The order matters. The old state's exit runs before the swap, and listeners see the new
        // capture state before its entry runs, so an entry that calls sendEvent dispatches to the
        // new state. A state's constructor runs before this method, so constructor work such as
        // StatePause's teardown happens before the old state's exit.
        mCurrentState.exit();
        mCurrentState = nextState;
        for (OnStateChangedListener holder : mOnStateChangedListenerSet) {
            holder.onStateChanged(mCurrentState.getCaptureState(), objects);
        }
        mCurrentState.entry();
    }

    /**
     * Screenshot gate. StateVideoRecording sets it when it starts a screenshot. It is cleared in
     * onStoreComplete, when no GL bitmap is available, and whenever a StateVideoRecording is
     * constructed.
     */
    private boolean mIsTakePictureStartedInRecording = false;
    /**
     * When set, onStarted stops the writer at once and updateRecordingProgress stops reposting.
     * doStartRecording clears it for each recording.
     */
    private boolean mIsStopRecRequired = false;
    /**
     * Tick counter for updateRemain, cycling through 0 to 10.
     */
    private int mCountForUpdateRemain;

    /**
     * Style kept while the decoration is hidden, so a restart with remainDecoStatus can reuse it
     * for the same style name. startEngine sets it to null whenever the decoration is shown.
     */
    private StyleItem mCurrentStyle = null;

    /** Utility sub class. */
    private static class StyleItem {
        /**
         * Pairs a style name with its parsed Style, so startEngine can check that a remembered
         * style still matches the requested name.
         */
        public String name;
        public Style style;

        public StyleItem(String aName, Style aStyle) {
            name = aName;
            style = aStyle;
        }
    }


    /**
     * Store original file path.
     */
    private String mOriginalFilePath = null;
    /**
     * Store effected file path.
     */
    private String mPicFilePath = null;
    /**
     * Saved gson of some style infos.
     */
    private String mSaveStyleGson = null;

    /**
     * Set if preview request has already been enabled.
     */
    private boolean mIsFrameAlreadyUpdated = false;
    /**
     * Set if rendering request has already been requested.
     */
    private boolean mIsRenderingAlreadyRequested = false;
    /**
     * Set if preview data request is started.
     */
    private boolean mIsPreviewRequestedToStart = false;


    /**
     * Constructor.<br>
     * Sets up necessary models in {@code StateMachine}.
     *
     * @param activity the activity
     * @param pref the SettingPreferenceManager
     */
    public StateMachineController(StylePortraitCameraActivity activity, SettingPreferenceManager pref) {
        mActivity = activity;
        mSharedPref = pref;
        mSelftimer = new Selftimer(mActivity, this);

        loadCurrentEffectMode();

        // The SoftSkin style is a single FaceEffect instruction. settingsChanged later rewrites
        // the smoothness of instructions[0], while startEngine and buildEngineSequence read this
        // style when SoftSkin is selected.
        mSoftSkinStyle = new Style();
        FaceEffect fe = new FaceEffect();
        FaceEffect.Face face = new FaceEffect.Face();
        // Starting smoothness until a soft skin level arrives through settingsChanged.
        face.smoothnessLevel = 1; // default level
        fe.face = face;
        mSoftSkinStyle.instructions = new Instruction[1];
        mSoftSkinStyle.instructions[0] = fe;

        // The same ProgressBar is attached once by showProgressBar and reused for every shot until
        // release drops it.
        mStartUpLoadingIndicator = new ProgressBar(mActivity);
    }

    private static final String TAG = StateMachineController.class.getSimpleName();

    /**
     * Utility.
     */
    public static void logDebug(String message) {
        // Logs at error level under the fixed tag TraceLog, adding wall-clock milliseconds and the
        // name of the calling thread to the message.
        Log.e("TraceLog", "[SMC] [TIME = " + System.currentTimeMillis() + "] [" + TAG + "] ["
                + Thread.currentThread().getName() + " : " + message + "]");
    }

    /**
     * Register a listener notified on every state change.
     *
     * @param listener listener to add
     */
    @Override
    public void addOnStateChangedListener(OnStateChangedListener listener) {
        mOnStateChangedListenerSet.add(listener);
    }

    /**
     * Unregister a state change listener.
     *
     * @param listener listener to remove
     */
    @Override
    public void removeOnStateChangedListener(OnStateChangedListener listener) {
        mOnStateChangedListenerSet.remove(listener);
    }

    /**
     * Setter to hold reference of StylePortraitViewFinder instance.
     *
     * @param viewFinder StylePortraitViewFinder instance to hold
     */
    @Override
    public void setViewFinder(StylePortraitViewFinder viewFinder) {
        mViewFinder = viewFinder;
    }

    /**
     * Setter to hold reference of CameraDevice instance.
     *
     * @param cameraDevice CameraDevice instance to hold
     */
    @Override
    public void setCameraDevice(CameraDevice cameraDevice) {
        mCameraDevice = cameraDevice;
    }

    /**
     * Setter to hold reference of EffectEngineHandler instance.
     *
     * @param renderer EffectEngineHandler to hold
     */
    @Override
    public void setEffectEngineHandler(EffectEngineHandler renderer) {
        mRenderer = renderer;
    }

    /**
     * Getter for effect parameters currently held.
     *
     * @param effect effect to retrieve parameter
     * @return new effect parameter map filled from holding value.
     * Return blank parameter map if renderer is null.
     */
    @Override
    public EffectParameterMap getEffectParameters(EffectMode effect) {
        return mRenderer != null ? mRenderer.getEffectParameters(effect)
                : new EffectParameterMap();
    }

    /**
     * Calculate the ratio between on large image and on small image.
     *
     * @param previewRect the rectangle of ViewFinder's SurfaceTexture.
     * @return integer, which means magnifying ratio.
     */
    @Override
    public int getSmallFrameRatio(Rect previewRect) {
        // Delegates without a null check, so the renderer must already be set.
        return mRenderer.calcurateSmallFrameRatio(previewRect);
    }

    /**
     * Return whether or not synchronized task should be called in current state.
     *
     * @return true if it is okay to execute synchronized, false otherwise
     */
    @Override
    public synchronized boolean canCurrentStateHandleAsynchronizedTask() {
        return mCurrentState.getCaptureState().canHandleAsynchronizedTask();
    }

    /**
     * Return if current state allows the camera/camcorder activity to be finished.
     *
     * @return true if it is okay to finish camera activity, false otherwise
     */
    @Override
    public synchronized boolean canApplicationBeFinished() {
        return mCurrentState.getCaptureState().canApplicationBeFinished();
    }

    /**
     * Return if some dialog is opened on current view.
     *
     * @return true if a UI component or an effect selector is displayed, false otherwise
     */
    @Override
    public synchronized boolean isDialogOpened() {
        /** Effect selecting UI means that dialog is opening, now. */
        boolean isOpened = false;

        // True while the current state is a displayed setting component, the photo effect
        // selector, or the effect selector shown during recording; it is false in every other
        // state.
        boolean isPhotoUiComponentDisplaying = false;
        if (mCurrentState.getCaptureState() == CaptureState.STATE_PHOTO_UI_COMPONENT_DISPLAYING) {
            isPhotoUiComponentDisplaying = true;
        }

        boolean isPhotoEffectSelector = false;
        if (mCurrentState.getCaptureState() == CaptureState.STATE_PHOTO_EFFECT_SELECTOR) {
            isPhotoEffectSelector = true;
        }

        boolean isVideoEffectSelector = false;
        if (mCurrentState.getCaptureState()
                == CaptureState.STATE_VIDEO_EFFECT_SELECTOR_DURING_RECORDING) {
            isVideoEffectSelector = true;
        }

        return isOpened
                | isPhotoUiComponentDisplaying | isPhotoEffectSelector | isVideoEffectSelector;
    }


    /**
     * Request effect render on EffectEngineHandler if it is prepared.
     *
     * @param frame The frame data byte aray to refresh rendering
     */
    private synchronized void requestNextFrameAndEffectRender(byte[] frame) {
        if (frame != null) {
            // Renders only when the frame is non-null and all three flags are set: the
            // frame-updated flag, the rendering-requested flag raised by
            // NotifyRenderingRequestedCallback, and the preview-started flag.
            if (mIsFrameAlreadyUpdated && mIsRenderingAlreadyRequested && mIsPreviewRequestedToStart) {
                mRenderer.renderNextEffectedFrame(frame);
                // Buffers go back to the camera right after the render call, and the two per-frame
                // flags are cleared, so the next render needs both signals again.
                addCallBackBuffer();
                mIsFrameAlreadyUpdated = false;
                mIsRenderingAlreadyRequested = false;
            }
        }
    }

    /**
     * Add callback buffer to camera device to inject data to renderer.
     */
    private void addCallBackBuffer() {
        // Queues every renderer-owned buffer with the camera, so preview frames are written into
        // memory the renderer provided. Nothing happens if either the renderer or the device is
        // missing.
        if (mRenderer != null && mCameraDevice != null) {
            final List<byte[]> buffersToInject = mRenderer.getBuffers();
            for (int i = 0; i < buffersToInject.size(); ++i) {
                mCameraDevice.requestNextPreviewCallbackWithBuffer(buffersToInject.get(i));
            }
        }
    }

    /**
     * Start preview callback if not started yet.
     */
    private void startEffectedPreview() {
        if (mCameraDevice != null) {
            // Prepares buffered callbacks, queues the buffers, marks preview started and turns on
            // feeding to the engine, all under the shared lock. Unlike the resume helper, it
            // leaves mIsFrameAlreadyUpdated untouched.
            synchronized (mPreviewStartStopLock) {
                mCameraDevice.preparePreviewCallbackWithBuffer();
                addCallBackBuffer();
                mIsPreviewRequestedToStart = true;
                mCameraDevice.setFeedToEngine(true);
            }
        }
    }

    /**
     * Start preview callback request when resumed from pause state.
     */
    private void resumeEffectedPreview() {
        if (mCameraDevice != null) {
            synchronized (mPreviewStartStopLock) {
                mCameraDevice.preparePreviewCallbackWithBuffer();
                addCallBackBuffer();
                // Also marks a frame as already updated, so this condition of
                // requestNextFrameAndEffectRender is met without waiting for a new frame signal
                // after the pause.
                mIsFrameAlreadyUpdated = true;
                mIsPreviewRequestedToStart = true;
                requestNextFrameAndEffectRender(null);
                mCameraDevice.setFeedToEngine(true);
            }
        }
    }

    /**
     * Stop preview callback when hide dialogs.
     */
    private void pauseEffectedPreview() {
        if (mCameraDevice != null) {
            synchronized (mPreviewStartStopLock) {
                // Stops callbacks and clears the frame and start flags. Unlike
                // stopEffectedPreview, it doesn't wait for rendering; it is used before a shot and
                // before a style restart.
                mCameraDevice.stopPreviewCallback();
                mIsFrameAlreadyUpdated = false;
                mIsPreviewRequestedToStart = false;
            }
        }
    }

    /**
     * Stop preview callback when paused.
     */
    private void stopEffectedPreview() {
        synchronized (mPreviewStartStopLock) {
            // The start flag is cleared first so no further render passes the gate. Callbacks then
            // stop, and the call blocks until the renderer finishes. StatePause uses this.
            mIsPreviewRequestedToStart = false;
            if (mCameraDevice != null) {
                mCameraDevice.stopPreviewCallback();
            }
            if (mRenderer != null) {
                mRenderer.waitForFinishRendering();
            }
        }
    }

    /**
     * Mirroring of the preview surface; nothing to do here.
     *
     * @param mirror true to mirror the surface
     */
    private void setSurfaceMirror(boolean mirror) {
    }

    /**
     * Do state action according to user operation.
     *
     * @param transitter the event captured from callback
     * @param objects objects connected with event
     */
    @Override
    public synchronized void sendEvent(TransitterEvent transitter, Object... objects) {

        if ((transitter == TransitterEvent.EVENT_CAPTURE_BUTTON_RELEASE ||
                transitter == TransitterEvent.EVENT_KEY_CAPTURE)
                && objects != null && objects.length > 0) {
            // Counts the shot method in analytics only for capture button releases and capture
            // keys that carry a source object; the name counted is objects[0]'s toString.
            AnalyticsHelper.countShotMethod(mActivity, objects[0].toString());
        }

        // Each event goes to the matching handler of the current state. The base State ignores
        // them all, so an event a state doesn't override is dropped. The method is synchronized
        // and Java monitors are reentrant, so a handler that calls sendEvent runs the nested event
        // at once, on the same thread, against whatever state changeTo has set by then.
        switch (transitter) {
            case EVENT_INITIALIZE:
                mCurrentState.handleInitialize(objects);
                break;
            case EVENT_RESUME:
                mCurrentState.handleResume(objects);
                break;
            case EVENT_PAUSE:
                mCurrentState.handlePause(objects);
                break;
            case EVENT_FINALIZE:
                mCurrentState.handleFinalize(objects);
                break;

            case EVENT_ON_EVF_PREPARED:
                mCurrentState.handleOnEvfPrepared(objects);
                break;
            case EVENT_ON_EVF_PREPARATION_FAILED:
                mCurrentState.handleOnEvfPreparationFailed(objects);
                break;
            case EVENT_ON_INITIAL_AUTO_FOCUS_DONE:
                mCurrentState.handleOnInitialAutoFocusDone(objects);
                break;
            case EVENT_ON_AUTO_FOCUS_DONE:
                mCurrentState.handleOnAutoFocusDone(objects);
                break;
            case EVENT_ON_SHUTTER_DONE:
                mCurrentState.handleOnShutterDone(objects);
                break;
            case EVENT_ON_TAKE_PICTURE_DONE:
                mCurrentState.handleOnTakePictureDone(objects);
                break;
            case EVENT_ON_STORE_REQUESTED:
                mCurrentState.handleOnStoreRequested(objects);
                break;
            case EVENT_ON_STORE_COMPLETED:
                mCurrentState.handleOnStoreCompleted(objects);
                break;

            case EVENT_KEY_FOCUS_DOWN:
                mCurrentState.handleKeyFocusDown(objects);
                break;
            case EVENT_KEY_FOCUS_UP:
                mCurrentState.handleKeyFocusUp(objects);
                break;
            case EVENT_KEY_BACK:
                mCurrentState.handleKeyBack(objects);
                break;
            case EVENT_KEY_CAPTURE:
                // The capture key reaches a state only when the view finder reports auto review;
                // otherwise it is dropped here.
                if (mViewFinder != null && mViewFinder.hasAutoReview()) {
                    mCurrentState.handleKeyCapture(objects);
                }
                break;
            case EVENT_KEY_ZOOM_IN_DOWN:
                mCurrentState.handleKeyZoomInDown(objects);
                break;
            case EVENT_KEY_ZOOM_OUT_DOWN:
                mCurrentState.handleKeyZoomOutDown(objects);
                break;
            case EVENT_KEY_ZOOM_UP:
                mCurrentState.handleKeyZoomUp(objects);
                break;
            case EVENT_CAPTURE_BUTTON_TOUCH:
                mCurrentState.handleCaptureButtonTouch(objects);
                break;
            case EVENT_CAPTURE_BUTTON_RELEASE:
                mCurrentState.handleCaptureButtonRelease(objects);
                break;
            case EVENT_CAPTURE_BUTTON_CANCEL:
                mCurrentState.handleCaptureButtonCancel(objects);
                break;
            case EVENT_RECORD_BUTTON_RELEASE:
                mCurrentState.handleRecordButtonRelease(objects);
                break;
            case EVENT_START_AF_SEARCH_IN_TOUCH:
                mCurrentState.handleStartAfSearchInTouch(objects);
                break;
            case EVENT_START_AF_SEARCH_IN_TOUCH_STOP:
                mCurrentState.handleStartAfSearchInTouchStop(objects);
                break;

            case EVENT_UI_COMPONENT_DISPLAYED:
                mCurrentState.handleUIComponentDisplayed(objects);
                break;
            case EVENT_UI_COMPONENT_HIDDEN:
                mCurrentState.handleUIComponentHidden(objects);
                break;
            case EVENT_STORAGE_ERROR:
                mCurrentState.handleStorageError(objects);
                break;
            case EVENT_STORAGE_MOUNTED:
                mCurrentState.handleStorageMounted(objects);
                break;
            case EVENT_ON_PHOTO_STACK_INITIALIZED:
                mCurrentState.handleOnPhotoStackInitialized(objects);
                break;

            case EVENT_CHANGE_SELECTED_FACE:
                mCurrentState.handleChangeSelectedFace(objects);
                break;
            case EVENT_ON_SCENE_MODE_CHANGED:
                mCurrentState.handleOnSceneModeChanged(objects);
                break;
            case EVENT_ON_FACE_DETECTED:
                mCurrentState.handleOnFaceDetected(objects);
                break;
            case EVENT_SET_FOCUS_POSITION:
                mCurrentState.handleSetFocusPosition(objects);
                break;
            case EVENT_CAMERA_DEVICE_CHANGE:
                mCurrentState.handleCameraDeviceChange(objects);
                break;
            case EVENT_CAMERA_DEVICE_PREPARED:
                mCurrentState.handleCameraDevicePrepared(objects);
                break;
            case EVENT_REQUEST_NEXT_FRAME_BUFFER:
                mCurrentState.handleRequestNextFrameBuffer(objects);
                break;
            case EVENT_SETTINGS_CHANGED:
                mCurrentState.handleSettingsChanged(objects);
                break;

            case EVENT_ON_EFFECT_RECORD_STARTED:
                mCurrentState.handleOnEffectRecordStarted(objects);
                break;
            case EVENT_ON_EFFECT_SELECTOR_REQUESTED:
                mCurrentState.handleOnEffectSelectorRequested(objects);
                break;
            case EVENT_ON_EFFECT_SELECTED:
                mCurrentState.handleOnEffectSelected(objects);
                break;

            case EVENT_ON_RECORDING_PROGRESS_CHECK_POINT:
                mCurrentState.handleOnRecordingProgressCheckPoint(objects);
                break;
            case EVENT_START_RECORDING_SOUND_FINISHED:
                mCurrentState.handleStartRecordingSoundFinished(objects);
                break;
            case EVENT_ON_SWITCH_CAMERA:
                mCurrentState.handleOnSwitchCamera(objects);
                break;

            case EVENT_SELFTIMER_START:
                mCurrentState.handleSelfTimerStart(objects);
                break;
            case EVENT_SELFTIMER_COUNTDOWN:
                mCurrentState.handleSelfTimerCountdown(objects);
                break;
            case EVENT_SELFTIMER_CANCEL:
                mCurrentState.handleSelfTimerCancel(objects);
                break;
            case EVENT_SELFTIMER_FINISH:
                mCurrentState.handleSelfTimerFinish(objects);
                break;
            case EVENT_SELFTIMER_CAPTURE:
                mCurrentState.handleSelfTimerCapture(objects);
                break;
            case EVENT_BACKCOVER_CAPTURE:
                mCurrentState.handleBackCoverTappingCapture(objects);
                break;

            default:
                // Won't reach here.
                break;
        }

    }

    /**
     * Do specific task whose contents is fixed according to user operation.
     *
     * @param staticEvent static options occurred in camera
     * @param objects addtional objects required to deal with some events
     */
    @Override
    public synchronized void sendStaticEvent(StaticEvent staticEvent, Object... objects) {
        switch (staticEvent) {

            case EVENT_ON_SETTING_CHANGED:

                // Apply the parameters stored in preference to the camera device.
                if (mCameraDevice != null) {
                    // Pushes the whole current preference to the device, passing false where
                    // onDeviceOpened passes true.
                    mSharedPref.getCurrentPreference().apply(mCameraDevice, false);
                }

                PreviewControl pctl = PreviewControl.getInstance();
                if (pctl != null) {
                    // When the selected resolution's aspect ratio differs from PreviewControl's,
                    // PreviewControl is rebuilt, the preview mask is redrawn and the decoration
                    // snapshot is picked again for the new ratio.
                    boolean changed = pctl.isRatioChanged(mSharedPref
                            .getCurrentPreference().resolution.get());
                    if (changed) {
                        PreviewControl.create(mSharedPref.getCurrentPreference().resolution.get(),
                                mOrientation, mActivity);
                        mViewFinder.sendViewUpdateEvent(ViewUpdateEvent.EVENT_UPDATE_PREVIEW_MASK,
                                (Object[]) null);
                        setDeco(mOrientation);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Release all variable and destroy owner Activity.
     */
    private void release() {
        // Drops the references to preferences, renderer accessor and activity first. It then shuts
        // the face beauty scheduler down before the device and releases the engine proxy.
        // StateFinalize's constructor is its only caller.
        mSharedPref = null;
        mGLRendererAccessor = null;
        mActivity = null;
        if (mCameraDevice != null) {
            if (mCameraDevice.getFaceBeautyScheduler() != null) {
                mCameraDevice.getFaceBeautyScheduler().shutdown();
            }
            // The device is shut down after its scheduler, so the scheduler doesn't keep using a
            // device that has already stopped.
            mCameraDevice.shutdown();
        }
        if (mRendererManagerProxy != null) {
            mRendererManagerProxy.release();
        }
        mStartUpLoadingIndicator = null;
    }

    /**
     * Helper method to start auto focus.
     */
    private void autoFocus() {
        if (mCameraDevice != null) {
            mCameraDevice.autoFocus();
        }
    }

    /**
     * Helper method to cancel auto focus.
     *
     * @param isResetFocusModeNecessary if cancel request for auto focus should follow <br>
     *        set focus mode to preference's value.
     */
    private void cancelAutoFocus(boolean isResetFocusModeNecessary) {
        if (mCameraDevice != null) {
            // When asked, resets focus mode first, so the preference's focus mode is back in place
            // before the cancel.
            if (isResetFocusModeNecessary) {
                mCameraDevice.resetFocusMode();
            }

            mCameraDevice.cancelAutoFocus();
        }
    }


    /**
     * One timestamp pattern to the millisecond, shared by the original and effected names of a
     * shot so the two files pair up by name. The same instance is used by every controller.
     */
    private static final SimpleDateFormat sDateFormat =
            new SimpleDateFormat("yyyyMMddHHmmssSSS");

    /**
     * Folder under the DCIM directory that holds originals, effected pictures and screenshots.
     */
    private static final String BEAUTYSHOT_DIR_NAME = "XPERIA" + File.separator + "BEAUTYSHOT";
    /**
     * Placed between the timestamp and the style name in effected and screenshot file names.
     */
    private static final String BEAUTYSHOT_SUFFIX = "_portrait_style_";
    private static final String CURRENT_DIR_FORMAT = "yyyyMMddHHmmssSSS";

    private void takePicture() {
        // Builds both paths from one timestamp: DSC_<timestamp>.JPG for the original and
        // DSC_<timestamp>_portrait_style_<style>.JPG for the effected picture. It records style
        // information as JSON for the media description and then starts the capture. If the folder
        // can't be created, no picture is taken.
        String dirName = generatePath(
                DcfPathBuilder.getInstance().getDcimDirectory(), File.separator, BEAUTYSHOT_DIR_NAME);
        if (createDirIfNotExist(dirName)) {
            String currentDateString = sDateFormat.format(new Date());
            mOriginalFilePath = generatePath(dirName, File.separator, "DSC_", currentDateString,
                    ".JPG");
            mPicFilePath = generatePath(dirName, File.separator, "DSC_", currentDateString,
                    BEAUTYSHOT_SUFFIX, mCurrentStyleName, ".JPG");

            // store some needed infos as gson format
            SaveStyleGson ssg = new SaveStyleGson();
            // catchLight holds the beam's numeric value, so configBeam must have supplied
            // mCurrentBeam before a shot.
            ssg.catchLight = mCurrentBeam.value();
            ssg.styleName = mCurrentStyleName;
            ssg.originalName = mOriginalFilePath;
            ssg.hasDeco = mShowDeco;
            EffectParameterMap parameterMap = StateMachineController.this.getEffectParameters(EffectMode.FACEBEAUTY);
            // For styles other than SoftSkin, the style record whose name matches is parsed and
            // its string form stored. If several records match, the last one wins; if none
            // matches, jsonStr stays null.
            if (!"SoftSkin".equals(mCurrentStyleName) &&
                    ((parameterMap.get(FACEBEAUTY_STYLE_COLLECTION)) != null)) {
                List<StyleRecord> styleRecords = (List<StyleRecord>) parameterMap
                        .get(FACEBEAUTY_STYLE_COLLECTION);

                for (int i = 0; i < styleRecords.size(); i++) {
                    if (styleRecords.get(i).name.equals(mCurrentStyleName)) {
                        Style aStyle = Style.fromJson(styleRecords.get(i).object);
                        ssg.jsonStr = aStyle.toString();
                    }
                }
            }

            Gson gs = new Gson();
            // Serialized with the SaveStyleGson type. StylePortraitPhotoSavingRequest later writes
            // this string as the image description.
            mSaveStyleGson = gs.toJson(ssg, SaveStyleGson.class);

            PhotoSavingRequest request = createPhotoSavingRequest(SavingTaskManager.SavedFileType.PHOTO);
            // A null request (no device, no activity, or no effected path) means no capture
            // starts.
            if (request != null) {
                takePictureWithSavingRequest(request);
            }

        }
    }

    /**
     * Gson serializes these package-private fields through reflection, and the field names become
     * the keys of the saved JSON description.
     */
    public class SaveStyleGson {
        int catchLight;
        String jsonStr;
        String originalName;
        String styleName;
        /**
         * Defaults to true; takePicture overwrites it with mShowDeco.
         */
        boolean hasDeco = true;
    }

    private void takePictureWithSavingRequest(PhotoSavingRequest request) {
        // Preview callbacks stop before the shot. resumeEffectedPreview restarts them when
        // StatePhotoStore sees the store complete or when a storage error arrives during capture
        // or store.
        pauseEffectedPreview();
        applySavingRequest(request);
        if (mCameraDevice != null) {
            // The EXIF parameters are written to the device first, so the picture taken here
            // carries this request's rotation and location.
            mCameraDevice.takePicture(request);
        }
    }

    private void takeScreenShot() {
        // A screenshot gets a file of its own beside the photos, named as an effected photo is.
        String dirName = generatePath(
                DcfPathBuilder.getInstance().getDcimDirectory(), File.separator, BEAUTYSHOT_DIR_NAME);
        // When the folder can't be made, mPicFilePath keeps its previous value.
        if (createDirIfNotExist(dirName)) {
            mPicFilePath = generatePath(dirName, File.separator, "DSC_",
                    sDateFormat.format(new Date()), BEAUTYSHOT_SUFFIX, mCurrentStyleName, ".JPG");
        }
        // A null request (no device, no activity, or no path) means no screenshot is taken.
        PhotoSavingRequest request = createPhotoSavingRequest(SavingTaskManager.SavedFileType.PHOTO_DURING_REC);
        if (request != null) {
            takeScreenShotWithSavingRequest(request);
        }
    }

    private void takeScreenShotWithSavingRequest(PhotoSavingRequest request) {
        // The picture is the effected preview as shown. It is stored as a released capture, so the
        // state machine stays in recording; onStoreComplete lets the next screenshot start.
        cachePhotoStackIdAndStartCaptureFeedback(request);
        // Copies what the GL view currently shows, with the effect applied.
        mBitmap = mGLRendererAccessor.getGLTextureViewBitmap();
        if (mBitmap != null) {
            // A single-use executor runs the store off the caller's thread. Calling shutdown right
            // after execute still lets the queued task finish, and the thread then ends.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new StoringRequestTask(mBitmap, request, true));
            executor.shutdown();
        } else {
            // No store will complete to reopen the screenshot gate, so it is reopened here.
            mIsTakePictureStartedInRecording = false;
        }
    }

    /**
     * Store the original picture on a separate thread.
     *
     * @param photoSavingRequest the set of parameters to register.
     * @param jpegPicture original jpeg picture data.
     */
    private void takeOriginalPicture(PhotoSavingRequest photoSavingRequest, byte[] jpegPicture) {
        // Same single-use executor pattern as for screenshots. The task is marked released, so it
        // doesn't advance the state machine.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new StoringRequestTask(jpegPicture, photoSavingRequest, true));
        executor.shutdown();
    }

    /**
     * Create common information in saving processing.
     *
     * @param savedFileType  Indicate saved file type.
     * @param pictureRect    Indicate Size of picture.
     * @param mimeType       Indicate saved file type detail format.
     * @param fileType       Indicate save file type.
     * @param activity       Indicate parameter for holding Activity
     *                           instance and call some feature.
     *
     * @return The new {@link TakenStatusCommon} instance.
     */
    private TakenStatusCommon createTakenStatusCommon(
            SavingTaskManager.SavedFileType savedFileType, Rect pictureRect, String mimeType,
            String fileType, BaseExtendedActivity activity) {
        long dataTaken = System.currentTimeMillis();
        // Converts the UI orientation into the sensor frame. For example, orientation 90 with a
        // mount angle of 270 gives (90 + 90) % 360 = 180, which RotationUtil then normalizes.
        int orientation = (activity.getOrientationDegree()
                + (360 - ProductConfig.getMountAngle(activity)))
                % 360;
        orientation = RotationUtil.getNormalizedRotation(orientation);

        Location location = activity.getGeoTagManager()
                .getCurrentLocation();

        // The file name stays empty and a folder is set only for video. Photo requests get their
        // target file from setExtraOutput instead.
        String fileName = "";
        String dirName = null;
        boolean isThumbnail = false;
        // The media store thumbnail flag comes from the activity, and the video case below forces
        // it off.
        if (mActivity != null) {
            isThumbnail = mActivity.shouldAddToMediaStore();
        }

        switch (savedFileType) {
            case VIDEO:
                isThumbnail = false;
                if (mActivity != null) {
                    dirName = DcfPathBuilder.getInstance().getVideoPath(mActivity, ".mp4");
                }
                break;
            default:
                break;
        }

        return new TakenStatusCommon(dataTaken, orientation,
                location, pictureRect.width(), pictureRect.height(),
                mimeType, fileType,
                savedFileType, dirName,
                fileName, isThumbnail, false);
    }

    /**
     * Create PhotoSavingRequest instance for saving oroginal JPEG picture.<br>
     *
     * @param savedFileType Indicate saved file type.
     * @return The new {@link PhotoSavingRequest} instance.
     */
    private PhotoSavingRequest createOriginalPhotoSavingRequest(
            SavingTaskManager.SavedFileType savedFileType) {
        PhotoSavingRequest request;

        // Null unless the device, the activity and the original path are all present. Unlike
        // createPhotoSavingRequest, no callback is added to this request.
        if (mCameraDevice == null || mActivity == null || TextUtils.isEmpty(mOriginalFilePath)) {
            request = null;
        } else {
            request = new PhotoSavingRequest(createTakenStatusCommon(savedFileType,
                    mCameraDevice.getPictureRect(), "image/jpeg",
                    ".JPG", mActivity), new TakenStatusPhoto());
            // Writes directly to the original path chosen in takePicture.
            request.setExtraOutput(Uri.fromFile(new File(mOriginalFilePath)));
        }

        return request;
    }

    /**
     * Create PhotoSavingRequest instance for photo.
     *
     * @param savedFileType the taken type.
     * @return The new {@link PhotoSavingRequest} instance, or null if parameters are not prepared.
     */
    private PhotoSavingRequest createPhotoSavingRequest(SavingTaskManager.SavedFileType savedFileType) {
        StylePortraitPhotoSavingRequest request;

        // Null unless the device, the activity and the effected path are all present. Both photo
        // kinds write to mPicFilePath and use the StylePortraitPhotoSavingRequest description.
        if (mCameraDevice == null || mActivity == null || TextUtils.isEmpty(mPicFilePath)) {
            request = null;
        } else {
            switch (savedFileType) {
                case PHOTO:
                case PHOTO_DURING_REC:
                    request = new StylePortraitPhotoSavingRequest(createTakenStatusCommon(savedFileType,
                            mCameraDevice.getPictureRect(), "image/jpeg",
                            ".JPG", mActivity), new TakenStatusPhoto());
                    // Registers this controller, so onStoreComplete runs for this request.
                    request.addCallback(this);
                    request.setExtraOutput(Uri.fromFile(new File(mPicFilePath)));
                    break;
                default:
                    // Only the two photo kinds are accepted; any other saved file type throws.
                    throw new IllegalArgumentException("Unexpected type : " + savedFileType);
            }
        }
        return request;
    }

    private VideoSavingRequest createVideoSavingRequest(SavingTaskManager.SavedFileType savedFileType) {
        VideoSavingRequest request;

        if (mCameraDevice == null) {
            request = null;
        } else {
            switch (savedFileType) {
                case VIDEO:
                    // Any missing piece (the 1080p profile, the preview rect or the activity)
                    // yields a null request, and doStartRecording then starts nothing.
                    CamcorderProfile camcorderProfile = getCamcorderProfile();
                    Rect rect = mCameraDevice.getPreviewRect();
                    if (camcorderProfile == null || rect == null || mActivity == null) {
                        request = null;
                    } else {
                        // The size limit is the recordable kilobytes times 1024L, computed as a
                        // long: 2048 KB, for example, becomes 2,097,152 bytes.
                        request = new VideoSavingRequest(createTakenStatusCommon(savedFileType,
                                rect, "video/mp4",
                                ".mp4", mActivity),
                                new TakenStatusVideo(
                                        RecordingUtil.getMaxRecordingDuration(camcorderProfile,
                                                mActivity.getStorageController()),
                                        RecordingUtil.getRecordableSizeKBytes(
                                                mActivity.getStorageController())
                                                * 1024L));
                        request.addCallback(this);
                        // The output target comes from the activity's extra output.
                        request.setExtraOutput(mActivity.getExtraOutput());
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Unexpected type : " + savedFileType);
            }
        }
        return request;

    }

    private class MyVideoWriterListener implements VideoWriter.VideoWriterListener {

        /**
         * The request of this recording, stored by onFinished once the writer reports success.
         */
        private final VideoSavingRequest mRequest;

        public MyVideoWriterListener(VideoSavingRequest request) {
            mRequest = request;
        }

        @Override
        public void onStarted() {
            // The start time is used for the elapsed time on screen and for the duration sent to
            // analytics.
            mEncordStartTime = System.currentTimeMillis();
            // This schedules the first progress tick. updateRecordingProgress re-posts itself
            // every 100 ms until doStopRecording removes it.
            mHandler.postDelayed(mRecordingProgressCheckTask, RECORDING_INDICATOR_UPDATE_INTERVAL);
            // Lets a StateVideoRecording that asked to stop before the encoder started do so now.
            sendEvent(TransitterEvent.EVENT_ON_EFFECT_RECORD_STARTED);
            // Controller-level stop flag, separate from StateVideoRecording's own, and cleared at
            // each doStartRecording.
            if (mIsStopRecRequired) {
                mVideoWriter.stop();
            }
        }

        @Override
        public void onFinished(boolean result) {
            // The encoder is done, so the GL renderer stops feeding it, and the system and ring
            // streams muted for recording are unmuted.
            mGLRendererAccessor.stopVideoFrameRendering();
            unmuteSystemSound();
            if (mActivity != null && mCameraDevice != null) {
                // The stop sound plays only when the device reports shutter sound enabled.
                if (mCameraDevice.isShutterSoundEnabled()) {
                    mActivity.getSoundPlayer().playShutterSound(
                            "/system/media/audio/ui/VideoRecord.ogg");
                }
                // Clearing the writer lets StatePhotoStandby start the next recording, since it
                // checks that mVideoWriter is null.
                mVideoWriter = null;
                // A failed recording returns to standby and shows the save error; nothing is
                // stored.
                if (!result) {
                    changeTo(new StatePhotoStandby(false));
                    mActivity.getMessagePopup().showOk(R.string.cam_strings_error_save_file_txt,
                            R.string.cam_strings_error_dialog_title_txt, true,
                            R.string.cam_strings_ok_txt, null, null);
                    return;
                }

                // Storing needs readable storage and a request. Otherwise nothing is stored and no
                // store event is sent.
                if (mActivity.getStorageManager().isReadable() && mRequest != null) {
                    if (mContentsController != null) {
                        // Reserves a photo stack frame so onStoreComplete can add the video URI to
                        // it.
                        mRequest.setRequestId(mContentsController.createContentFrame());
                    }
                    long stopTimeMillis = System.currentTimeMillis();
                    // The duration runs from the request's date taken until now, and the date
                    // taken then moves to the stop time. A request made at t and stopped at t +
                    // 5000 gets a 5000 ms duration.
                    mRequest.setDuration(stopTimeMillis - mRequest.getDateTaken());
                    mRequest.setDateTaken(System.currentTimeMillis());
                    mActivity.getSavingTaskManager().storeVideo(mRequest);
                    // StateVideoRecording reacts by marking the recording ended, so isRecording
                    // turns false.
                    sendEvent(TransitterEvent.EVENT_ON_STORE_REQUESTED);

                    GoogleAnalyticsUtil.sendRecordingEvent(
                            mActivity.isAlreadyHighTemperature(),
                            (int) (System.currentTimeMillis() - mEncordStartTime),
                            mRequest.common.orientation);
                }
            }
        }
    }

    /**
     * Non-null from doStartRecording until onFinished, and used as the is-recording check when a
     * new recording is requested.
     */
    private VideoWriter mVideoWriter;

    private void applySavingRequest(SavingRequest savingRequest) {
        if (mCameraDevice != null) {
            // Works on the device's cached parameters and writes them back below; without cached
            // parameters the EXIF data isn't updated.
            Camera.Parameters params = mCameraDevice.getLatestCachedParameters();
            if (params != null) {
                // For EXIF.
                params.setRotation(savingRequest.common.orientation);

                // For EXIF. null location must be removed.
                params.removeGpsData();
                if (savingRequest.common.location != null) {
                    double latitude = savingRequest.common.location.getLatitude();
                    double longitude = savingRequest.common.location.getLongitude();
                    // A fix at exactly 0,0 is treated as no location and left out of the EXIF
                    // data.
                    boolean hasLatLon = !(latitude == 0.0d && longitude == 0.0d);
                    if (hasLatLon) {
                        params.setGpsLatitude(latitude);
                        params.setGpsLongitude(longitude);
                        if (savingRequest.common.location.hasAltitude()) {
                            params.setGpsAltitude(savingRequest.common.location.getAltitude());
                        }
                        if (savingRequest.common.location.getTime() != 0) {
                            // Location.getTime() is UTC in milliseconds.
                            long utcTimeSeconds = savingRequest.common.location.getTime()
                                    / 1000L;
                            params.setGpsTimestamp(utcTimeSeconds);
                        }
                    }
                }

                // Writes the updated parameters back before the device takes the picture.
                mCameraDevice.trySetParametersToDevice(params);
            }
        }
    }

    /**
     * Do specific task according to auto focus operation.
     *
     * @param success whether or not the auto-focus was successful.
     *        true if focus was successful, false if otherwise
     */
    @Override
    public void onAutoFocusDone(boolean success) {
        sendEvent(TransitterEvent.EVENT_ON_AUTO_FOCUS_DONE, success);
    }

    /**
     * Play auto focus notification according to auto focus result.
     *
     * @param isSuccess whether or not the auto-focus was successful.
     *                  true if focus was successful, false if otherwise
     */
    private void requestPlayAutoFocusSuccessSound(boolean isSuccess) {
        // The focus sound plays only for a successful focus, with shutter sound enabled and an
        // activity present.
        if (isSuccess && mCameraDevice != null
                && mCameraDevice.isShutterSoundEnabled()
                && mActivity != null) {
            mActivity.getSoundPlayer().playAfSuccessSound();
        }
    }

    /**
     * Do specific task according to shutter operation.
     *
     * @param photoSavingRequest Needed information for saving photo data.
     */
    @Override
    public void onShutterDone(final PhotoSavingRequest photoSavingRequest) {
        // The state hands the request to the capturer first, which reserves the photo stack frame;
        // the view finder feedback follows.
        sendEvent(TransitterEvent.EVENT_ON_SHUTTER_DONE, photoSavingRequest);

        // The shutter view update is skipped when the capturer reports all captures done.
        if (!mEffectCapturerPacks.get(getRequestedEffectMode()).getEffectCapturer().isAllCaptureDone()) {
            mViewFinder.sendViewUpdateEvent(ViewUpdateEvent.EVENT_ON_SHUTTER_DONE, (Object[]) null);
        }
        mViewFinder.startCaptureFeedbackAnimation();
    }

    /**
     * Do specific task result of the picture taken.
     *
     * @param jpegPicture picture data in jpeg format
     * @param photoSavingRequest Needed information for saving photo data.
     */
    @Override
    public void onTakePictureDone(
            final byte[] jpegPicture, final PhotoSavingRequest photoSavingRequest) {
        // Keeps the last JPEG and request and attaches the bytes to the request, because
        // StatePhotoCapture reads the image data back from the request.
        mdata = jpegPicture;
        mLastSavingRequest = photoSavingRequest;
        mLastSavingRequest.setImageData(mdata);

        // The indicator stays up until onStoreComplete hides it.
        showProgressBar();

        sendEvent(TransitterEvent.EVENT_ON_TAKE_PICTURE_DONE, mLastSavingRequest);
        // The face beauty scheduler resumes once the picture is taken.
        faceBeautySchedulerResume();
        // GL rendering pauses while the shot is processed, until onStoreComplete or
        // StatePhotoStandby.entry resumes it.
        if (mGLRendererAccessor != null) {
            mGLRendererAccessor.pauseRender();
        }
    }

    private synchronized void requestStorePicture(byte[] pictureData, PhotoSavingRequest photoSavingRequest) {
        // Synchronized on the controller and does nothing without an activity; the request carries
        // the bytes into the saving task manager.
        if (mActivity != null) {
            SavingTaskManager savingTaskManager = mActivity.getSavingTaskManager();
            photoSavingRequest.setImageData(pictureData);
            savingTaskManager.storePicture(photoSavingRequest);
        }
    }

    /**
     * Perform the zooming process: Start zooming in.
     */
    private void doZoomIn() {
        if (mCameraDevice != null) {
            // Smooth zoom runs toward the maximum until doStopZoom is called when the zoom key is
            // released.
            mCameraDevice.startSmoothZoom(mCameraDevice.getMaxZoom());
        }
    }

    /**
     * Perform the zooming process: Start zooming out.
     */
    private void doZoomOut() {
        if (mCameraDevice != null) {
            // Smooth zoom runs toward 0, the widest setting, until stopped.
            mCameraDevice.startSmoothZoom(0);
        }
    }

    /**
     * Perform the zoom process: Stop zooming.
     */
    private void doStopZoom() {
        if (mCameraDevice != null) {
            // Ends the smooth zoom that StateZooming started when the key is released.
            mCameraDevice.stopSmoothZoom();
        }
    }

    @Override
    public void onZoomChange(int value, boolean stopped, Camera camera) {
        mViewFinder.sendViewUpdateEvent(StylePortraitViewFinder.ViewUpdateEvent.EVENT_ON_ZOOM_CHANGED, value);
    }

    @Override
    public void onPreviewFrameUpdated(byte[] previewFrame) {
        // Frames go to the voice guide only while its dialog is open.
        if (mVoiceGuideEngine != null && mViewFinder.isVoiceGuideDialogOpened()) {
            mVoiceGuideEngine.updateFrame(previewFrame);
        }
    }

    @Override
    public void onPreviewFrameUpdatedSkip(byte[] previewFrame) {
        if (mCameraDevice != null) {
            // The frame isn't processed. Its full-size buffer goes straight back to the camera
            // queue, so preview callbacks keep arriving.
            mCameraDevice.requestNextPreviewCallbackWithBuffer(getFullSizeBuffer(previewFrame));
        }
    }

    @Override
    public boolean isMenuAvailable() {
        return mCurrentState.isMenuAvailable();
    }

    private MediaPlayer.OnCompletionListener mRecordingSoundCompletionListener =
        new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                // The listener removes itself before dispatching, so later sounds don't send the
                // event again.
                if (mActivity != null) {
                    mActivity.getSoundPlayer().setOnCompletionListener(null);
                }
                sendEvent(TransitterEvent.EVENT_START_RECORDING_SOUND_FINISHED);
            }
    };

    /**
     * Start playing recording sound.
     */
    private void playShutterSound() {
        if (mActivity != null && mCameraDevice != null) {
            // Other audio playback is paused before the recording sound.
            mActivity.pauseAudioPlayback();
            if (mCameraDevice.isShutterSoundEnabled()) {
                mActivity.getSoundPlayer().
                    playShutterSound("/system/media/audio/ui/VideoRecord.ogg");
                mActivity.getSoundPlayer().
                    setOnCompletionListener(mRecordingSoundCompletionListener);
            } else {
                // Without a shutter sound the start event is sent at once, so
                // StateVideoRecordingStarting proceeds either way. With no activity or device, no
                // event is sent.
                sendEvent(TransitterEvent.EVENT_START_RECORDING_SOUND_FINISHED);
            }
        }
    }

    /**
     * Start recording Video.
     */
    private void doStartRecording() {
        if (mVideoWriter != null) {
            // Refuses a second writer while one exists.
            throw new RuntimeException("Now on already recording.");
        }
        // The view switches to recording before the request exists, so it does so even when no
        // request can be made.
        mViewFinder.sendViewUpdateEvent(ViewUpdateEvent.EVENT_ON_RECORDING_STARTED);
        mIsStopRecRequired = false;
        // Resets the stop flag, and restarts the storage refresh cycle at 0 so the first tick
        // refreshes remaining storage.
        mCountForUpdateRemain = 0;
        VideoSavingRequest request = createVideoSavingRequest(SavingTaskManager.SavedFileType.VIDEO);
        if (request != null) {
            // The listener owns this request and stores it when the writer finishes.
            mVideoWriter = new VideoWriter(new MyVideoWriterListener(request));

            // The view finder records the request's orientation for its recording display.
            mViewFinder.setRecordingOrientation(request.common.orientation);
            EGLContext eglContext = ((ViewFinderVisuals) mViewFinder).getEGLContext();

            CamcorderProfile videoProfille = getCamcorderProfile();
            if (videoProfille != null) {
                try {
                    mVideoWriter.start(request.getFilePath(), request.common.orientation,
                            request.common.location, isMicrophoneEnable(),
                            videoProfille, eglContext,
                            request.video.maxDurationMills,
                            request.video.maxFileSizeBytes);
                } catch (IOException e) {
                    // An IOException from the writer is reported as a storage error through
                    // sendEvent and is handled by whichever state is current at that moment.
                    sendEvent(TransitterEvent.EVENT_STORAGE_ERROR, (Object[]) null);
                }

                // Publishes recording status with the profile's frame size and rate for the
                // camera-status consumers.
                new EachCameraStatusPublisher(mActivity, 0).put(
                        new DeviceStatus(DeviceStatus.Value.VIDEO_RECORDING))
                        .put(new VideoResolution(videoProfille.videoFrameWidth,
                                videoProfille.videoFrameHeight))
                        .put(new VideoRecordingFps(videoProfille.videoFrameRate))
                        .publish();


                EGLController videoEgl = mVideoWriter.getEglController();
                // Starts drawing effected frames into the writer's EGL surface; doStopRecording
                // and onFinished stop it.
                mGLRendererAccessor.startVideoFrameRendering(videoEgl);

                boolean isConstraint = false;
                boolean isVideoHdr = false;
                // The indicator gets the maximum duration in milliseconds cast to int. The
                // constraint and HDR flags are fixed to false here.
                mViewFinder.sendViewUpdateEvent(ViewUpdateEvent.EVENT_REQUEST_PREPARE_RECORDING_INDICATOR,
                        (int) request.video.maxDurationMills, isConstraint, isVideoHdr);
            }
        }
    }

    private boolean isMicrophoneEnable() {
        // Any microphone setting other than OFF records audio.
        return mSharedPref.getCurrentPreference().microPhone.get() != Microphone.OFF;
    }

    private CamcorderProfile getCamcorderProfile() {
        // Uses the 1080p profile with the frame rate forced to 30. A null profile makes the
        // callers skip recording.
        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
        if (profile != null) {
            // Fixed at 30 fps.
            profile.videoFrameRate = 30;
        }
        return profile;
    }

    /**
     * Stop recording Video.
     */
    private void doStopRecording() {
        if (mVideoWriter != null) {
            // Stopping the writer leads to onFinished, which stores the file.
            mVideoWriter.stop();
            mGLRendererAccessor.stopVideoFrameRendering();
        }
        // Also runs when no recording exists (StatePause calls this on every pause). Then only the
        // tick removal, the view finder reset and the status publishing take effect.
        mHandler.removeCallbacks(mRecordingProgressCheckTask);
        mViewFinder.onCaptureDone();
        if (mActivity != null) {
            // Publishes still-preview status with default resolution and 0 fps, replacing the
            // recording status.
            new EachCameraStatusPublisher(mActivity, 0)
                    .put(new DeviceStatus(DeviceStatus.Value.STILL_PREVIEW))
                    .put(new VideoResolution(VideoResolution.DEFAULT_VALUE))
                    .put(new VideoRecordingFps(0)).publish();
        }
        mViewFinder.sendViewUpdateEvent(ViewUpdateEvent.EVENT_ON_RECORDING_STOPPED);
    }

    /**
     * Check Recording state.
     *
     * @return Current recording state.
     */
    @Override
    public boolean isRecording() {
        return mCurrentState.isRecording();
    }

    /**
     * Store selected effect mode and pass it to the renderer.
     *
     * @param effectMode selected effect mode.
     */
    private void changeCurrentEffectModeTo(EffectMode effectMode) {
        mCurrentEffectMode = effectMode;
        // The renderer gets the new mode as well; the effect selector shown during recording calls
        // this.
        mRenderer.setCurrentEffectMode(effectMode);
    }

    /**
     * Mute system sound.
     */
    private void muteSystemSound() {
        if (mActivity != null) {
            AudioManager am = (AudioManager) mActivity.getSystemService(
                    Context.AUDIO_SERVICE);
            if (am != null) {
                // System and ring streams stay muted for the recording; onFinished unmutes them.
                am.setStreamMute(AudioManager.STREAM_SYSTEM, true);
                am.setStreamMute(AudioManager.STREAM_RING, true);
            }
        }
    }

    /**
     * Unmute system sound.
     */
    private void unmuteSystemSound() {
        if (mActivity == null) {
            return;
        }
        AudioManager am = (AudioManager) mActivity.
            getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            // Undoes muteSystemSound's two stream mutes.
            am.setStreamMute(AudioManager.STREAM_SYSTEM, false);
            am.setStreamMute(AudioManager.STREAM_RING, false);
        }
    }

    /**
     * Update progress of recording.
     */
    private void updateRecordingProgress() {
        if (mActivity != null) {
            // Turn off auto-off timer even if was turned off before.
            mActivity.disableAutoOffTimer();
        }
        // Elapsed time in milliseconds since the writer reported start.
        int recordingTime = (int) (System.currentTimeMillis() - mEncordStartTime);
        mViewFinder.sendViewUpdateEvent(
                ViewUpdateEvent.EVENT_ON_RECORDING_PROGRESS, Integer.valueOf(recordingTime));
        // Refreshes remaining storage every 11th tick.
        mCountForUpdateRemain = updateRemain(mCountForUpdateRemain);
        // Reposts the tick unless a stop was requested; doStopRecording also removes a pending
        // one.
        if (!mIsStopRecRequired) {
            mHandler.postDelayed(mRecordingProgressCheckTask,
                    RECORDING_INDICATOR_UPDATE_INTERVAL);
        }
    }

    /**
     * Update Remain.
     *
     * @param countForUpdateRemain current value
     *
     * @return next value
     */
    private int updateRemain(int countForUpdateRemain) {
        int ret = countForUpdateRemain;
        // Cycles 0, 1, ..., 10, 0. Storage is refreshed only on 0, so once every 11 calls, about
        // every 1.1 s at the 100 ms tick.
        if (ret == 0) {
            if (mActivity != null) {
                // The refresh accounts for the size of pictures still waiting to be saved.
                long reservedSize = mActivity.getSavingTaskManager()
                        .getExpectedTotalSavedPicturesSize();
                mActivity.getStorageManager().updateRemain(reservedSize,
                        false);
            }
        }

        // Counts up to 10, then wraps to 0.
        if (ret < 10) {
            ret++;
        } else {
            ret = 0;
        }
        return ret;
    }

    @Override
    public void requestRenderStart(byte[] renderFrame, int orientationDegree) {
        if (mRenderer != null && mCameraDevice != null) {

            // ByteBuffer.wrap shares the array without copying, so the frame must not be reused
            // until rendering has read it.
            ByteBuffer byteBuffer = ByteBuffer.wrap(renderFrame);

            Rect r = mRenderer.getLargePreviewRect();
            // The no-effect frame is half the large preview size in each dimension; a 1920x1080
            // rect, for example, gives a 960x540 frame.
            FrameData outputFrame = new FrameData(FrameData.ImageFormat.YVU420_SEMIPLANAR,
                    r.width() / 2, r.height() / 2, byteBuffer, orientationDegree);

            mRenderer.getRenderingMethod()
                .render(EffectMode.NOEFFECT, outputFrame);

            // The buffer goes back to the camera queue at full size, so the next preview frame has
            // somewhere to land.
            mCameraDevice.requestNextPreviewCallbackWithBuffer(getFullSizeBuffer(renderFrame));
        }
    }

    @Override
    public void stopEngine() {
        // Fetches the current proxy and releases it; the field keeps pointing at the released
        // instance.
        mRendererManagerProxy = RendererManagerProxy.getInstance(mActivity);
        if (mRendererManagerProxy != null) {
            mRendererManagerProxy.release();
        }

    }

    @Override
    public void startEngine(String aStyleName, int aBeamLevel, int previewType, IStyleEngineCB aCb, boolean remainDecoStatus) {
        // Prepares the style engine for aStyleName along one of three paths. SoftSkin uses
        // mSoftSkinStyle with the decoration shown. A renderer deco flag that is off, together
        // with a style object, uses that style with the decoration hidden. A restart with
        // remainDecoStatus reuses the remembered hidden-deco style of the same name. Every other
        // case shows the decoration and prepares by name alone. Nothing is prepared without a
        // preview rect.
        mRendererManagerProxy = RendererManagerProxy.getInstance(mActivity);
        if (mRendererManagerProxy != null) {
            // The decoration counts as not attached until the engine is ready and setDeco runs
            // again.
            mDecoAttached = false;
            mRendererManagerProxy.setCallBack(aCb);
            // The sequence is rebuilt from the renderer's current parameters on each start.
            mCurrentStyleSequence = buildEngineSequence();
            // SoftSkin needs the soft skin style, the device and the activity. If any is missing,
            // it falls to the general path below.
            if ("SoftSkin".equals(aStyleName)
                    && mSoftSkinStyle != null && mCameraDevice != null && mActivity != null) {
                mShowDeco = true;
                mCurrentStyle = null;

                Rect r = mCameraDevice.getPreviewRect();
                if  (r != null) {
                    String sStyle = mSoftSkinStyle.toString();
                    mRendererManagerProxy.prepareEngine(mActivity,
                            r.width(), r.height(),
                            aStyleName, sStyle, aBeamLevel, previewType);
                }
            } else  {

                EffectParameterMap parameterMap = StateMachineController.this.getEffectParameters(EffectMode.FACEBEAUTY);
                // Only when the renderer holds a deco flag: deco off plus a style object means the
                // style is shown without decoration and remembered for later restarts.
                if (parameterMap.get(FACEBEAUTY_STYLE_DECO_IS_ON) != null) {
                Boolean isDecoOn = (Boolean) parameterMap.get(FACEBEAUTY_STYLE_DECO_IS_ON);
                Object styleObj = parameterMap.get(FACEBEAUTY_STYLE_STYLE_OBJ);
                // With the deco flag on, or without a style object, control falls through to the
                // default path that shows the decoration.
                if ((!isDecoOn) && (styleObj != null)) {
                    Style aStyle = (Style)styleObj;
                    if (aStyle != null && mActivity != null && mCameraDevice != null) {
                        mShowDeco = false;
                        mCurrentStyle = new StyleItem(aStyleName, aStyle);
                        Rect r = mCameraDevice.getPreviewRect();
                        if (r != null) {
                            mRendererManagerProxy.prepareEngine(mActivity,
                                    r.width(), r.height(),
                                    aStyleName, aStyle.toString(), aBeamLevel, previewType);
                        }
                        // Returns even when no preview rect was available, so the default path
                        // doesn't run and mShowDeco stays false.
                        return;
                    }
                }
                } else if (remainDecoStatus && mCurrentStyle != null && !mShowDeco) {
                    // No deco flag in the parameters: a restart that keeps deco status reuses the
                    // remembered style when its name matches and the decoration is hidden.
                    if (mCurrentStyle.name != null && mCurrentStyle.name.equals(aStyleName) && mCameraDevice != null && mActivity != null) {
                        Rect r = mCameraDevice.getPreviewRect();
                        if (r != null) {
                            mRendererManagerProxy.prepareEngine(mActivity,
                                    r.width(), r.height(),
                                    aStyleName, mCurrentStyle.style.toString(), aBeamLevel, previewType);
                        }
                        return;
                    }
                }

                // Default path: the decoration is shown, the remembered style is dropped and the
                // engine is prepared from the style name alone.
                mShowDeco = true;
                mCurrentStyle = null;
                if (mCameraDevice != null) {
                    Rect r = mCameraDevice.getPreviewRect();
                    if  (r != null) {
                        mRendererManagerProxy.prepareEngine(mActivity,
                                r.width(), r.height(),
                                aStyleName, aBeamLevel, previewType);
                    }
                }

            }
        }
    }


    @Override
    public void faceBeautySchedulerPause(FaceBeautyScheduler.OnPausedListener onPausedListener) {
        if(mCameraDevice != null) {
            // setBeam passes null, so no listener is told when the pause completes.
            mCameraDevice.faceBeautySchedulerPause(onPausedListener);
        }
    }

    @Override
    public void faceBeautySchedulerResume() {
        if(mCameraDevice != null) {
            mCameraDevice.faceBeautySchedulerResume();
        }
    }


    /**
     * Switch between the main and the front camera.
     */
    private void switchCamera() {
        if (mCameraDevice != null) {
            CapturingMode currentCapturingMode = mSharedPref.getCurrentPreference().capturingMode;
            CapturingMode nextCapturingMode;
            // MAIN becomes FRONT and FRONT becomes MAIN; any other mode falls back to MAIN.
            switch (currentCapturingMode) {
                case MAIN:
                    nextCapturingMode = CapturingMode.FRONT;
                    break;
                case FRONT:
                    nextCapturingMode = CapturingMode.MAIN;
                    break;
                default:
                    nextCapturingMode = CapturingMode.MAIN;
                    break;
            }
            // Enters the switching state before the camera is released, so events that arrive
            // during the reopen go to StateCameraSwitching.
            changeTo(new StateCameraSwitching());
            mNextCapturingMode = nextCapturingMode;
            // Callbacks stop before the camera instance is released, and the preference takes the
            // new mode before any reopen.
            mCameraDevice.stopPreviewCallback();
            mCameraDevice.releaseCameraInstance();
            mSharedPref.changeCapturingMode(nextCapturingMode);
            // The reopen is requested here only when the device reports that it needs a retry.
            if (mCameraDevice.needRetryOpenCamera()) {
                mCameraDevice.requestStartCameraOpen(mActivity, mNextCapturingMode.cameraId);
            }

            // The view finder rechecks its surface size for the new camera.
            mViewFinder.checkSurfaceSize();

            mSharedPref.changeCapturingMode(nextCapturingMode);
        }
    }

    /**
     * Callback to receive result of Camera API open process.
     *
     * @param params the camera parameters
     * @param capturingMode the selected capturing mode
     */
    @Override
    public void onDeviceOpened(Camera.Parameters params, CapturingMode capturingMode) {
        // Preferences are initialized from the opened camera's parameters and take the capturing
        // mode that was opened.
        mSharedPref.initialize(params);
        mSharedPref.changeCapturingMode(capturingMode);
        boolean needResolutionUpdate = false;
        // A resolution update is requested only when the saved ratio isn't the default and is
        // 16:9. A non-default 16:9 gives true; any other saved ratio gives false.
        if (mSharedPref.getCurrentPreference().resolution.get() !=
                ResolutionRatio.getDefaultValue()) {
            if (mSharedPref.getCurrentPreference().resolution.get() ==
                    ResolutionRatio.ASPECT_RATIO_169) {
                needResolutionUpdate = true;
            }
        }
        mSharedPref.getCurrentPreference().updateResolution(needResolutionUpdate);
        if (mCameraDevice != null) {
            mSharedPref.getCurrentPreference().apply(mCameraDevice, true);
        }
        // Double-tap detection starts after each open; setBackCoverTapping may stop it again.
        mViewFinder.startDoubleTapGestureDetect();
    }

    /**
     * Getter for the current capture state.
     *
     * @return the current capture state
     */
    @Override
    public CaptureState getCurrentState() {
        return mCurrentState.getCaptureState();
    }

    @Override
    public void prepareSelfTimer(SelfTimer value) {
        // The timer takes the duration in milliseconds and the sound type from the setting.
        mSelftimer.update(value.getDurationInMillisecond(), value.getSoundType());
    }

    @Override
    public void setBackCoverTapping(DoubleTap value) {
        // Back-cover tapping is detected only when the setting is ON and the open camera has id 1;
        // otherwise detection stops.
        if (value != DoubleTap.ON || mCameraDevice == null
                || mCameraDevice.getCameraId() != 1) {
            mViewFinder.stopDoubleTapGestureDetect();
        } else {
            mViewFinder.startDoubleTapGestureDetect();
        }
    }


    @Override
    public void configBeam(Beam value) {
        mCurrentBeam = value;
    }

    private Beam mCurrentBeam;

    public boolean hasCatchlight() {
        // Any beam other than NONE counts as a catchlight. A null beam, before configBeam has run,
        // also counts, because null isn't NONE.
        return mCurrentBeam == Beam.NONE ? false : true;
    }

    @Override
    public void setBeam(Beam value) {
        // Reads the saved style name, with an empty string when none is saved. The engine restarts
        // with the preference's beam while the scheduler is paused, and remainDecoStatus true
        // keeps a hidden-deco style. mStyleEngineCB redraws the decoration once the engine is
        // ready.
        mCurrentStyleName = mSharedPref.getParamSharedPrefWrapper().getParamFromSP(
                FACEBEAUTY_STYLE_SELECTED.name(), "");

        // The scheduler pauses around the engine restart and resumes right after startEngine
        // returns.
        faceBeautySchedulerPause(null);
        stopEngine();
        startEngine(mCurrentStyleName, mSharedPref.getCurrentPreference().beam.get().value(), 1, mStyleEngineCB, true);

        faceBeautySchedulerResume();
    }

    private void startSelfTimer() {
        // The view finder is marked running and switched to its self-timer view.
        mSelftimer.start();
        mViewFinder.setSelfTimerRunning(true);
        mViewFinder.changeToPhotoSelftimerView();
    }

    private void cancelSelfTimer() {
        // Stops the timer, clears the running flag and turns the photo light back on.
        mSelftimer.stop();
        mViewFinder.setSelfTimerRunning(false);
        restoreLightSetting();
    }

    private void finishSelfTimer() {
        // Lets the timer finish its run; the capture follows through EVENT_SELFTIMER_CAPTURE.
        mSelftimer.finish();
    }

    private void consumeSelfTimer() {
        // The timer has already run out, so only the running flag and the light are restored.
        mViewFinder.setSelfTimerRunning(false);
        restoreLightSetting();
    }

    private void restoreLightSetting() {
        // Undoes the photo light suspension done after a shot or while the timer runs.
        if (mCameraDevice != null) {
            mCameraDevice.resumePhotoLight();
        }
    }

    /**
     * Build a sequence list of the corresponding style which is used by the GL engine.
     * Need to be called as soon as style has been selected.
     *
     * @return list of strings
     */
    private List<String> buildEngineSequence() {
        LinkedList<String> seq = new LinkedList<String>();

        // The selected style and the per-style instruction map both come from the renderer's face
        // beauty parameters, not from mCurrentStyleName.
        EffectParameterMap parameterMap = StateMachineController.this.getEffectParameters(EffectMode.FACEBEAUTY);
        Map<String, List<Instruction>> map =
                (Map<String, List<Instruction>>) parameterMap
                        .get(FACEBEAUTY_STYLE_ENGINE_SEQUENCE);
        String selectedStyle = (String) parameterMap
                .get(FACEBEAUTY_STYLE_SELECTED);
        List<Instruction> lst;
        // SoftSkin takes its instructions from mSoftSkinStyle. Other styles look up the map by
        // name, and a missing entry leaves the sequence empty.
        if ("SoftSkin".equals(selectedStyle)) {
            lst = getEffectSequence(mSoftSkinStyle);
        } else {
            lst = map.get(selectedStyle);
        }
        // Two scans per instruction: whether any colour filter is a defocus adjuster, and whether
        // a FaceEffect category appears.
        boolean hasDefocus = false;
        boolean hasFacueEffect = false;
        if (lst != null) {
            for (int i = 0; i < lst.size(); i++) {
                Instruction instruction = lst.get(i);
                if (instruction instanceof ColorFilter) {
                    ColorFilter color = (ColorFilter) instruction;
                    for (int j = 0; color.filters != null && j < color.filters.length; j++) {
                        // One defocus adjuster among a ColorFilter's filters is enough; the inner
                        // loop stops at it.
                        if (ColorFilter.DEFOCUS_ADJUSTER.equals(color.filters[j].type)) {
                            hasDefocus = true;
                            break;
                        }
                    }
                }
                // Instructions without a category add nothing to the sequence.
                String category = lst.get(i).category;
                if (category != null) {
                    seq.add(category);
                    if (category.equals(FaceEffect.class.getSimpleName()))
                        hasFacueEffect = true;
                }

            }
            // A catchlight requires a face effect at the head of the sequence when the style has
            // none.
            boolean aHasCatch = hasCatchlight();
            if (aHasCatch && !hasFacueEffect)  {
                // must be read first
                seq.addFirst(FaceEffect.class.getSimpleName());
                hasFacueEffect = true;
            }
        }

        // Defocus needs a face effect ahead of it. A ColorFilter with category c and a defocus
        // filter becomes [c, FaceEffect, DefocusEffect] without a catchlight, and [FaceEffect, c,
        // DefocusEffect] with one.
        if (hasDefocus) {
            if (!hasFacueEffect) {
                seq.add(FaceEffect.class.getSimpleName());
            }
            seq.add(DefocusEffect.class.getSimpleName());
        }

        return seq;
    }

    public List<String> getStyleSequence() {
        return mCurrentStyleSequence;
    }

    private void clearDeco() {
        if (mActivity != null) {
            // Clearing the background removes the overlay; StatePause calls this.
            View v = mActivity.findViewById(R.id.deco_view);
            if (v != null) {
                v.setBackground(null);
            }
        }
    }

    private void setDeco(int orientation) {
        if (mRendererManagerProxy != null && mActivity != null) {
            // Marks the decoration as attached, so orientation changes redraw it.
            mDecoAttached = true;
            View v = mActivity.findViewById(R.id.deco_view);
            Bitmap bmp;
            // Index 0 stays in place for ratios other than the three handled below.
            int index = 0;
            PreviewControl pctl = PreviewControl.getInstance();
            if (pctl != null) {
                ResolutionRatio ratio = pctl.getRatio();
                if (ratio == ResolutionRatio.ASPECT_RATIO_169) {
                    // This picks the snapshot index from the preview ratio and the orientation:
                    // 16:9 gives 3 portrait / 2 landscape, 4:3 gives 1 / 0, 1:1 gives 5 / 4, and
                    // any other ratio keeps 0. orientation is compared with
                    // Configuration.ORIENTATION_PORTRAIT, so callers pass a Configuration
                    // orientation constant, not degrees.
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        index = DecoFrame.PORTRAIT_169;
                    } else {
                        index = DecoFrame.LANDSCAPE_169;
                    }
                } else if (ratio == ResolutionRatio.ASPECT_RATIO_43) {
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        index = DecoFrame.PORTRAIT_43;
                    } else {
                        index = DecoFrame.LANDSCAPE_43;
                    }
                } else if (ratio == ResolutionRatio.ASPECT_RATIO_11) {
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        index = DecoFrame.PORTRAIT_11;
                    } else {
                        index = DecoFrame.LANDSCAPE_11;
                    }
                }
                int w, h;

                // In landscape the view's width and height swap roles.
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    h = v.getHeight();
                } else {
                    h = v.getWidth();
                }
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    w = v.getWidth();
                } else {
                    w = v.getHeight();
                }

                // The snapshot for the chosen index comes from the engine proxy.
                bmp = mRendererManagerProxy.getFrameSnapshot(index);

                // A missing or recycled snapshot clears the background instead of drawing an
                // unusable bitmap.
                if (bmp != null && !bmp.isRecycled()) {
                    // Portrait snapshots are rotated by -90 degrees to match the view.
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(-90);

                        Bitmap rotatedImage = Bitmap.createBitmap(bmp, 0, 0,
                                bmp.getWidth(), bmp.getHeight(), matrix, false);
                        bmp = rotatedImage;
                    } else {
                        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), null, false);
                    }
                    BitmapDrawable aBitmapDrawable = new BitmapDrawable(mActivity.getResources(), bmp);
                    v.setBackground(aBitmapDrawable);
                } else {
                    v.setBackground(null);
                }
                // Visibility follows mShowDeco, even when the background was cleared.
                v.setVisibility(mShowDeco ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    @Override
    public void setOrientation(int aOrientation) {
        // Only a real change is applied, so repeated calls with the same orientation do nothing.
        if (mOrientation != aOrientation) {
            mOrientation = aOrientation;
            // The decoration redraws only after setDeco has attached it at least once since the
            // last engine start.
            if (mDecoAttached) {
                setDeco(mOrientation);
            }
        }
    }

    @Override
    public void setVoiceGuideEngine(VoiceGuideEngine engine) {
        mVoiceGuideEngine = engine;
    }


    @Override
    public byte[] getScaledBuffer(byte[] fullSized) {
        // Delegates without a null check; the renderer must be set.
        return mRenderer.getScaledBuffer(fullSized);
    }

    /**
     * Get full size buffer from scaled buffer.
     *
     * @param scaledBuffer scaled buffer
     * @return full size buffer
     */
    @Override
    public byte[] getFullSizeBuffer(byte[] scaledBuffer) {
        // Converts a scaled buffer back to the full-size one the camera queue expects.
        return mRenderer.getFullSizeBuffer(scaledBuffer);
    }

    /**
     * Shared loading indicator, added to the preview overlay container once and then toggled.
     */
    private ProgressBar mStartUpLoadingIndicator;
    private FrameLayout.LayoutParams mStartUpLoadingIndicatorParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER);


    @Override
    public void setFaceParameter(int facepartNumber, int value) {
        // Fetches the proxy on each call, so it reaches the engine instance current at that
        // moment.
        mRendererManagerProxy = RendererManagerProxy.getInstance(mActivity);
        if (mRendererManagerProxy != null) {
            mRendererManagerProxy.setFaceParameter(facepartNumber, value);
        }
    }

    private List<Instruction> getEffectSequence(Style style) {
        List<Instruction> seq = new ArrayList<Instruction>();
        // Keeps the FaceEffect and ColorFilter instructions in their original order, selected by
        // category. Other categories and instructions without a category are dropped.
        for (Instruction i : style.instructions) {
                if (i.category != null
                        && i.category.equals(FaceEffect.class.getSimpleName())) {
                    FaceEffect faceEffectPack = (FaceEffect) i;
                    seq.add(faceEffectPack);
                } else
                if (i.category != null && i.category.equals(ColorFilter.class.getSimpleName())) {
                    ColorFilter colorFilter = (ColorFilter) i;
                    seq.add(colorFilter);
                }
        }
        return seq;
    }

    /**
     * Built in the constructor with one FaceEffect. settingsChanged edits its smoothness.
     */
    private Style mSoftSkinStyle;

    private void settingsChanged(EffectParameterMap parameters) {
        // One change is handled per call, in priority order: a non-empty selected style restarts
        // the engine, otherwise a soft skin level updates smoothness, otherwise a
        // collection-manager request opens it.
        Object styleName = parameters.get(FACEBEAUTY_STYLE_SELECTED);
        Object softSkinLevel = parameters.get(FACEBEAUTY_STYLE_SOFTSKIN_LEVEL);
        Object startCollection = parameters.get(FACEBEAUTY_START_COLLECTION_MANAGER);
        // The name is stored, the sequence rebuilt and the name saved in preferences before the
        // restart, so the ready callback compares against this newest name.
        if (styleName != null && !TextUtils.isEmpty(((String) styleName))) {
            // A style has been selected.
            mCurrentStyleName = (String) styleName;
            mCurrentStyleSequence = buildEngineSequence();
            // save string to shared preferences
            mSharedPref.getParamSharedPrefWrapper().setParamToSP(
                    FACEBEAUTY_STYLE_SELECTED.name(), mCurrentStyleName);
            // Preview and scheduler pause here; the ready callback from restartEngine resumes
            // both.
            pauseEffectedPreview();
            faceBeautySchedulerPause(null);
            restartEngine(mCurrentStyleName);
        } else if (softSkinLevel != null) {
            // Keeps the SoftSkin style in step, so the next SoftSkin engine start uses the new
            // level, while setFaceParameter applies it to the running engine at once.
            if (mSoftSkinStyle != null) {
                // Soft skin level changed; update the soft skin style
                Instruction fe = mSoftSkinStyle.instructions[0];
                if (fe instanceof FaceEffect) {
                    ((FaceEffect) fe).face.smoothnessLevel = (Integer) softSkinLevel;
                }
            }
            // The level is passed as the skin-soft face part to the engine.
            setFaceParameter(RendererManagerProxy.FACE_PART.SKIN_SOFT_LEVEL.toInt(), (Integer) softSkinLevel);

        } else if (startCollection != null && mActivity != null) {
            // Opening the collection manager requires an activity.
            mActivity.startCollectionManager();
        }

    }

    private static boolean createDirIfNotExist(String path) {
        boolean ret = true;
        File file = new File(path);
        // True when the folder already exists or mkdirs creates it; failure is logged and returns
        // false.
        if (!file.exists() && !file.mkdirs()) {
            CameraLogger.e(TAG, "Failed to create folder: " + file.getPath());
            ret = false;
        }
        return ret;
    }

    private static String generatePath(String... pathSegments) {
        // Plain concatenation; callers insert File.separator themselves.
        StringBuilder builder = new StringBuilder();
        for (String segment : pathSegments) {
            builder.append(segment);
        }
        return builder.toString();
    }

    private void showProgressBar() {
        if (mActivity != null) {
            FrameLayout v = ((FrameLayout) mActivity.findViewById(R.id.preview_overlay_container));
            if (v != null) {
                // Attached only when it has no parent yet, then made visible; later calls only
                // change visibility.
                if (mStartUpLoadingIndicator.getParent() == null) {
                    v.addView(mStartUpLoadingIndicator, mStartUpLoadingIndicatorParams);
                    mStartUpLoadingIndicator.setVisibility(View.VISIBLE);
                } else {
                    mStartUpLoadingIndicator.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void hideProgressBar() {
        if (mActivity != null) {
            FrameLayout v = ((FrameLayout) mActivity.findViewById(R.id.preview_overlay_container));
            if (v != null) {
                if (mStartUpLoadingIndicator != null) {
                    // Only hides the indicator; it stays attached for the next shot.
                    mStartUpLoadingIndicator.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Whether the decoration is visible. startEngine sets it per style, and takePicture records it
     * in the JSON description.
     */
    private boolean mShowDeco = true;

    /**
     * Style name from preferences or from the latest selection; it is empty when no style was
     * saved.
     */
    private String mCurrentStyleName;
    /**
     * Engine sequence built for the current style; getStyleSequence exposes it.
     */
    private List<String> mCurrentStyleSequence;

    private void restartEngine(String aStyleName) {
        // Stops the running engine before preparing the new style.
        stopEngine();
        // The style this restart was made for; the ready callback compares it with the current
        // name.
        mEngineStyleName = aStyleName;
        startEngine(aStyleName, mSharedPref.getCurrentPreference().beam.get().value(), 1, new IStyleEngineCB() {
                    @Override
                    public void callBack(boolean isStart, String index, String styleName) {

                    }

                    @Override
                    public void renderFinish() {

                    }

                    @Override
                    public void callBack(boolean isReady) {
                        // Only a ready report with an activity present resumes anything.
                        if (isReady == true && mActivity != null) {

                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Another style was selected meanwhile; start again with it.
                                    if (!(mCurrentStyleName.equals(mEngineStyleName))) {
                                        restartEngine(mCurrentStyleName);
                                        return;
                                    }
                                    // The newest style is ready: the decoration is drawn, then the
                                    // scheduler and preview paused by settingsChanged resume.
                                    setDeco(mOrientation);
                                    faceBeautySchedulerResume();
                                    resumeEffectedPreview();
                                }
                            });
                        }
                    }
                }, false);
    }

    /**
     * Style the pending engine start was made for, compared in restartEngine's ready callback.
     */
    private String mEngineStyleName;

    /**
     * Ready callback used on resume, on camera prepare and on beam change. It only redraws the
     * decoration, on the UI thread.
     */
    private IStyleEngineCB mStyleEngineCB = new IStyleEngineCB() {

        @Override
        public void callBack(boolean isStart, String index, String styleName) {}

        @Override
        public void callBack(boolean isReady) {
            // Redraws the decoration once the engine is ready and the activity still exists.
            if (isReady == true && mActivity != null) {

                 mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setDeco(mOrientation);
                    }
                 });
            }
        }

        @Override
        public void renderFinish() {

        }
    };

    /**
     * Get back the current screen orientation.
     *
     * @return current screen orienation
     */
    @Override
    public int getOrientation() {
        return mOrientation;
    }

    /**
     * Check if this device can use smooth zoom mode.
     * This type of zoom uses camera's smooth zoom feature.
     *
     * @return true if the camera supports the function, false otherwise
     */
    private boolean isSmoothZoomEnabled() {

        boolean result = false;
        // Never available in the front capturing mode. Otherwise it is as the cached camera
        // parameters report, and false without them.
        boolean isFrontCamera =
                mSharedPref.getCurrentPreference().capturingMode == CapturingMode.FRONT;
        if (!isFrontCamera && mCameraDevice != null) {
            Camera.Parameters parameters = mCameraDevice.getLatestCachedParameters();
            if (parameters != null) {
                result = parameters.isSmoothZoomSupported();
            }
        }

        return result;
    }

    /**
     * ======= Abstract State Class =======
     * Base class of all states; every event handler does nothing by default.
     */
    private class State {

        /**
         * Each subclass sets its capture state in its constructor. Listeners and the public query
         * methods read it.
         */
        protected CaptureState mCaptureState = CaptureState.STATE_NONE;

        public void entry() {
            // no-op
        }

        public void exit() {
            // no-op
        }

        @Override
        public String toString() {
            // Falls back to STATE_NONE's name when the capture state is null.
            return mCaptureState == null ? CaptureState.STATE_NONE.toString()
                    : mCaptureState.toString();
        }

        public boolean isMenuAvailable() {
            return false;
        }

        public boolean isRecording() {
            return false;
        }

        public CaptureState getCaptureState() {
            return mCaptureState;
        }

        public void handleInitialize(Object... objects) {
            // no-op
        }

        public void handleResume(Object... objects) {
            // no-op
        }

        public void handlePause(Object... objects) {
            // no-op
        }

        public void handleFinalize(Object... objects) {
            // no-op
        }

        public void handleOnEvfPrepared(Object... objects) {
            // no-op
        }

        public void handleOnEvfPreparationFailed(Object... objects) {
            // no-op
        }

        public void handleOnInitialAutoFocusDone(Object... objects) {
            // no-op
        }

        public void handleOnAutoFocusDone(Object... objects) {
            // no-op
        }

        public void handleOnShutterDone(Object... objects) {
            // no-op
        }

        public void handleOnTakePictureDone(Object... objects) {
            // no-op
        }

        public void handleOnStoreRequested(Object... objects) {
            // no-op
        }

        public void handleOnStoreCompleted(Object... objects) {
            // no-op
        }

        public void handleKeyFocusDown(Object... objects) {
            // no-op
        }

        public void handleKeyFocusUp(Object... objects) {
            // no-op
        }

        public void handleKeyBack(Object... objects) {
            // no-op
        }

        public void handleKeyCapture(Object... objects) {
            // no-op
        }

        public void handleKeyZoomInDown(Object... objects) {
            // no-op
        }

        public void handleKeyZoomOutDown(Object... objects) {
            // no-op
        }

        public void handleKeyZoomUp(Object... objects) {
            // no-op
        }

        public void handleCaptureButtonTouch(Object... objects) {
            // no-op
        }

        public void handleCaptureButtonRelease(Object... objects) {
            // no-op
        }

        public void handleCaptureButtonCancel(Object... objects) {
            // no-op
        }

        public void handleRecordButtonRelease(Object... objects) {
            // no-op
        }

        public void handleStartAfSearchInTouch(Object... objects) {
            // no-op
        }

        public void handleStartAfSearchInTouchStop(Object... objects) {
            // no-op
        }

        public void handleUIComponentDisplayed(Object... objects) {
            // no-op
        }

        public void handleUIComponentHidden(Object... objects) {
            // no-op
        }

        public void handleStorageError(Object... objects) {
            // no-op
        }

        public void handleStorageMounted(Object... objects) {
            // no-op
        }

        public void handleOnPhotoStackInitialized(Object... objects) {
            // no-op
        }

        public void handleChangeSelectedFace(Object... objects) {
            // no-op
        }

        public void handleOnSceneModeChanged(Object... objects) {
            // no-op
        }

        public void handleOnFaceDetected(Object... objects) {
            // no-op
        }

        public void handleSetFocusPosition(Object... objects) {
            // no-op
        }

        public void handleCameraDevicePrepared(Object... objects) {
            // no-op
        }

        public void handleCameraDeviceChange(Object... objects) {
            // no-op
        }

        public void handleRequestNextFrameBuffer(Object... objects) {
            // no-op
        }

        public void handleSettingsChanged(Object... objects) {
            // no-op
        }

        public void handleOnEffectRecordStarted(Object... objects) {
            // no-op
        }

        public void handleOnEffectSelectorRequested(Object... objects) {
            // no-op
        }

        public void handleOnEffectSelected(Object... objects) {
            // no-op
        }

        public void handleOnRecordingProgressCheckPoint(Object... objects) {
            // no-op
        }

        public void handleStartRecordingSoundFinished(Object... objects) {
            // no-op
        }

        public void handleOnSwitchCamera(Object... objects) {
            // no-op
        }

        public void handleSelfTimerStart(Object... objects) {
            // no-op
        }

        public void handleSelfTimerCountdown(Object... objects) {
            // no-op
        }

        public void handleSelfTimerCancel(Object... objects) {
            // no-op
        }

        public void handleSelfTimerFinish(Object... objects) {
            // no-op
        }

        public void handleSelfTimerCapture(Object... objects) {
            // no-op
        }

        public void handleBackCoverTappingCapture(Object... objects) {
            // no-op
        }
    }

    /**
     * State Name : STATE_NONE
     * Transition: STATE_NONE -> STATE_INITIALIZE -> STATE_RESUME.
     */
    private class StateNone extends State {

        public StateNone() {
            super();
            // Initial state; only initialization leaves it.
            mCaptureState = CaptureState.STATE_NONE;
        }

        @Override
        public void handleInitialize(Object... objects) {
            // The event objects are passed on to the listeners of the new state.
            changeTo(new StateInitialize(), objects);
        }
    }

    /**
     * State Name : STATE_INITIALIZE
     */
    private class StateInitialize extends State {

        public StateInitialize() {
            super();
            mCaptureState = CaptureState.STATE_INITIALIZE;
        }

        @Override
        public void handleResume(Object... objects) {
            // Resume starts the wait for the device and the surface.
            changeTo(new StateResume(), objects);
        }
    }

    /**
     * State Name : STATE_RESUME
     * Waits for both the camera device and the surface to be prepared,
     * then starts the live view finder.
     */
    private class StateResume extends State {

        /**
         * Live view starts only after both the device open succeeded and the surface is prepared,
         * in whichever order these arrive.
         */
        private boolean mIsDeviceOpenAlreadyPrepared = false;
        private boolean mIsSurfaceAlreadyPrepared = false;

        public StateResume() {
            super();
            mCaptureState = CaptureState.STATE_RESUME;
        }

        @Override
        public void handleOnEvfPrepared(Object... objects) {
            onSurfacePrepared(objects);
        }

        @Override
        public void handleOnEvfPreparationFailed(Object... objects) {
            /** Nop. No way to recover now. */
        }

        private void onSurfacePrepared(Object... objects) {
            // objects[0] must be the GLRendererAccessor; it stays in the controller until release.
            mGLRendererAccessor = (GLRendererAccessor) objects[0];
            if (mCameraDevice != null && mCameraDevice.getCameraId() == 1) {
                setSurfaceMirror(true);
            }

            // The effect mode is reloaded when preferences are present.
            if (mSharedPref != null) {
                loadCurrentEffectMode();
            }

            // Marks the surface side ready, then tries to start live view.
            mIsSurfaceAlreadyPrepared = true;
            requestStartLiveViewFinder();
        }

        @Override
        public void handleCameraDeviceChange(Object... objects) {
            if (mActivity != null && mCameraDevice != null) {
                CameraDevice.CameraOpenResult cameraOpenResult = (CameraDevice.CameraOpenResult) objects[0];
                // On CHANGE the camera is reopened with the preference's camera id, and the
                // surface size is rechecked.
                switch (cameraOpenResult) {
                    case CHANGE:
                        mCameraDevice.releaseCameraInstance();
                        mCameraDevice.requestStartCameraOpen(mActivity,
                                mSharedPref.getCurrentPreference().capturingMode.cameraId);
                        mViewFinder.checkSurfaceSize();
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void handleCameraDevicePrepared(Object... objects) {
            CameraDevice.CameraOpenResult cameraOpenResult = (CameraDevice.CameraOpenResult) objects[0];
            // SUCCESS marks the device side ready. FAIL and DISABLED show a message and go to the
            // warning state.
            switch (cameraOpenResult) {
                case SUCCESS:
                    mIsDeviceOpenAlreadyPrepared = true;
                    requestStartLiveViewFinder();
                    break;
                case FAIL:
                    CameraLogger.errorLogForNonUserVariant(TAG,
                            "[CameraNotAvailable] CameraOpenResult: FAIL");
                    if (mActivity != null) {
                        mActivity.getMessagePopup().showDeviceErrorMessage();
                    }
                    // No recovery from a failed open: the warning state only allows menus and
                    // settings.
                    changeTo(new StatePhotoWarning(), (Object[]) null);
                    break;

                case DISABLED:
                    if (mActivity != null) {
                        mActivity.getMessagePopup().showCameraDisabledMessage();
                    }
                    changeTo(new StatePhotoWarning(), (Object[]) null);
                    break;
                default:
                    break;
            }
        }

        private void requestStartLiveViewFinder() {
            // Runs only after both readiness flags are set, whichever event arrives second.
            if (mIsDeviceOpenAlreadyPrepared && mIsSurfaceAlreadyPrepared) {
                boolean result = startLiveViewFinderOnResume();
                if (result) {
                    MeasurePerformance.
                            measureTime(MeasurePerformance.PerformanceIds.LAUNCH, false);
                    MeasurePerformance.
                            measureTime(MeasurePerformance.PerformanceIds.LAUNCH_TO_DISPATCH_DRAW, true);
                    // Update ui to sync effect.
                    mViewFinder.sendViewUpdateEvent(ViewUpdateEvent.EVENT_REQUEST_UPDATE_VIEW_FOR_CURRENT_EFFECT,
                            (Object[]) null);

                    // PreviewControl is rebuilt for the current resolution and orientation before
                    // the first frame request.
                    if (mActivity != null) {
                        PreviewControl.create(mSharedPref.
                                getCurrentPreference().resolution.get(), mOrientation, mActivity);
                    }

                    // Requests the first large frame in the current effect mode, then opens the
                    // effect selector.
                    mGLRendererAccessor.requestLargeFrame(null, mCurrentEffectMode);
                    mGLRendererAccessor.requestToOpenEffectSelector();
                    // Standby is entered with the effect selector as the parameter passed to the
                    // listeners.
                    changeTo(new StatePhotoStandby(false), ViewFinderVisuals.UiComponentKind.EFFECT_SELECTOR);
                    // The saved style name is read again, with an empty string when none is saved,
                    // and the engine restarts with the preference's beam.
                    mCurrentStyleName = mSharedPref.getParamSharedPrefWrapper().getParamFromSP(
                            FACEBEAUTY_STYLE_SELECTED.name(), "");
                    // Stopping first releases any engine left from before the pause.
                    stopEngine();
                    startEngine(mCurrentStyleName, mSharedPref.getCurrentPreference().beam.get().value(), 1, mStyleEngineCB, true);
                }
            }
        }

        private void tryToStartLiveViewFinder() {
            // Starts the view finder now if the dummy surface exists; otherwise the listener
            // starts it when the surface becomes available.
            SurfaceTexture surface = mViewFinder.getDummySurfaceTexture();
            if (surface != null) {
                if (mCameraDevice != null) {
                    mCameraDevice.startLiveViewFinder(surface);
                }
            } else {
                // The listener starts the view finder once and then unregisters itself.
                mViewFinder.setSurfaceTextureListener(mSurfaceTextureListener);
            }
        }

        private boolean startLiveViewFinderOnResume() {
            boolean result = false;

            MeasurePerformance.
                    measureTime(MeasurePerformance.PerformanceIds.RESUME_TO_LAUNCH, false);
            MeasurePerformance.
                    measureTime(MeasurePerformance.PerformanceIds.LAUNCH, true);
            // A renderer already prepared only needs preview restarted.
            if (mRenderer.isPrepared()) {
                // Renderer is already prepared.
                startEffectedPreview();
                tryToStartLiveViewFinder();
                result = true;
            } else {
                if (mCameraDevice == null) {
                    result = false;
                } else {
                    Rect previewRect = mCameraDevice.getPreviewRect();
                    if (previewRect == null) {
                        result = false;
                    } else {
                        if (mActivity != null) {
                            // The renderer is prepared with the preview and picture rects, the
                            // effect mode, preferences and the rendering-requested callback.
                            mRenderer.prepareStartLiveArtFilterViewFinder(mActivity, mGLRendererAccessor,
                                    previewRect, mCameraDevice.getPictureRect(), getRequestedEffectMode(),
                                    mSharedPref, new NotifyRenderingRequestedCallback());
                        }
                        startEffectedPreview();
                        tryToStartLiveViewFinder();

                        // Only FACEBEAUTY and NOEFFECT get a GLEffectCapturer. Any other
                        // EffectMode value throws, so a new mode needs a case here.
                        for (EffectMode effectMode : EffectMode.values()) {
                            switch (effectMode) {
                                case FACEBEAUTY:
                                case NOEFFECT:
                                    EffectCapturer effectCapturer = new GLEffectCapturer();
                                    EffectCapturerPack capturerPack = new EffectCapturerPack(
                                            effectCapturer);
                                    mEffectCapturerPacks.put(effectMode, capturerPack);
                                    break;
                                default:
                                    throw new IllegalArgumentException(
                                            "Maybe lack of implementation.");
                            }
                        }
                        result = true;
                    }
                }
            }

            return result;
        }

        @Override
        public void handlePause(Object... objects) {
            if (mCameraDevice != null) {
                // Cancels a camera open still in progress before pausing.
                mCameraDevice.cancelCameraOpen();
            }
            changeTo(new StatePause(), objects);
        }

        private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                // no-op
            }
            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                // no-op
            }
            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returns false, so the texture view doesn't release the surface itself.
                return false;
            }

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Starts the view finder once the surface is available, then stops listening.
                if (mCameraDevice != null && mViewFinder != null) {
                    mCameraDevice.startLiveViewFinder(mViewFinder.getDummySurfaceTexture());
                    mViewFinder.setSurfaceTextureListener(null);
                }
            }
        };
    }

    public Camera.Parameters getCameraParameters() {
        return mCameraDevice != null ? mCameraDevice.getLatestCachedParameters() : null;
    }

    /**
     * State Name : STATE_CAMERA_SWITCHING
     * Waits until the switched camera and its view finder are prepared.
     */
    private class StateCameraSwitching extends State {

        public StateCameraSwitching() {
            super();
            mCaptureState = CaptureState.STATE_CAMERA_SWITCHING;
        }

        @Override
        public void handleOnEvfPrepared(Object... objects) {
            // Additional device functions and lazy initialization run before preview starts again.
            if (mCameraDevice != null) {
                mCameraDevice.prepareAdditionalFunctions();
            }
            if (mActivity != null) {
                // Lets the activity run its deferred setup tasks once the view finder for the new
                // camera is up.
                mActivity.requestPostLazyInitializationTaskExecute();
            }
            // Buffered callbacks restart for the new camera.
            startEffectedPreview();
            SurfaceTexture surface = mViewFinder.getDummySurfaceTexture();
            if (surface != null) {
                if (mCameraDevice != null) {
                    mCameraDevice.startLiveViewFinder(surface);
                }

                if (mActivity != null) {
                    PreviewControl.create(mSharedPref.getCurrentPreference().resolution.get(), mOrientation, mActivity);
                }
                mViewFinder.sendViewUpdateEvent(ViewUpdateEvent.EVENT_UPDATE_PREVIEW_MASK, (Object[]) null);
                // The shortcuts follow the new camera, as after a resume.
                mViewFinder.sendViewUpdateEvent(
                        ViewUpdateEvent.EVENT_REQUEST_UPDATE_VIEW_FOR_CURRENT_EFFECT);
                // Standby with extension features once the view finder runs on the new camera.
                changeTo(new StatePhotoStandby(true));
            } else {
                // Without a surface, the listener starts the view finder later, and no state
                // change follows from it.
                mViewFinder.setSurfaceTextureListener(mSurfaceTextureListener);
            }
        }

        @Override
        public void handleOnEvfPreparationFailed(Object... objects) {
            if (mCameraDevice != null && mActivity != null) {
                // A failed preparation reopens the camera set in preferences.
                mCameraDevice.requestStartCameraOpen(mActivity,
                        mSharedPref.getCurrentPreference().capturingMode.cameraId);
            }
        }

        @Override
        public void handlePause(Object... objects) {
            changeTo(new StatePause(), objects);
        }

        @Override
        public void handleResume(Object... objects) {
            changeTo(new StateResume(), objects);
        }

        @Override
        public void handleCameraDevicePrepared(Object... objects) {
            // Camera id 1 gets the mirrored surface.
            if (mCameraDevice != null && mCameraDevice.getCameraId() == 1) {
                setSurfaceMirror(true);
            } else {
                setSurfaceMirror(false);
            }
            // Restarting with the preference's beam rebuilds the engine for the new camera.
            setBeam(mSharedPref.getCurrentPreference().beam.get());

         }

        private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                // no-op
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
                    int width, int height) {
                // no-op
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return false;
            }

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                if (mCameraDevice != null && mViewFinder != null) {
                    mCameraDevice.startLiveViewFinder(mViewFinder.getDummySurfaceTexture());
                    mViewFinder.setSurfaceTextureListener(null);
                }
            }
        };
    }


    /**
     * State Name : STATE_PAUSE
     * Stops recording and preview and releases the effect capturers.
     */
    private class StatePause extends State {

        public StatePause() {
            super();
            mCaptureState = CaptureState.STATE_PAUSE;
            // All pause work runs in the constructor, that is, before changeTo calls the previous
            // state's exit.
            doStopRecording();
            stopEffectedPreview();

            // The view finder stops after the preview callbacks.
            if (mCameraDevice != null) {
                mCameraDevice.stopLiveViewFinder();
            }
            if (mSharedPref != null) {
                // The effect mode name is saved under LATEST_EFFECT.
                mSharedPref.getParamSharedPrefWrapper().setParamToSP(
                        "LATEST_EFFECT", getRequestedEffectMode().name());
            }

            // The capturers are released and the map cleared. startLiveViewFinderOnResume fills it
            // again when the renderer has to be prepared.
            for (EffectCapturerPack eachPack : mEffectCapturerPacks.values()) {
                eachPack.release();
            }
            mEffectCapturerPacks.clear();

            // Preferences are suspended after the capturers are released.
            if (mSharedPref != null) {
                mSharedPref.suspend();
            }
            // A running self timer is cancelled, which also turns the light back on.
            if (mViewFinder.isSelfTimerRunning()) {
                cancelSelfTimer();
            }

            // The decoration background is cleared while paused.
            clearDeco();
        }

        @Override
        public void handleResume(Object... objects) {
            changeTo(new StateResume(), objects);
        }

        @Override
        public void handleFinalize(Object... objects) {
            changeTo(new StateFinalize(), objects);
        }
    }

    /**
     * State Name : STATE_FINALIZE
     * : Clean up all the callers used in this app.
     */
    private class StateFinalize extends State {

        public StateFinalize() {
            super();
            mCaptureState = CaptureState.STATE_FINALIZE;
            // Releases everything from the constructor; no events are handled afterwards.
            release();
        }
    }


    /**
     * State Name : STATE_PHOTO_UI_COMPONENT_DISPLAYING
     * : A UI component such as a dialog or a setting menu is displayed.
     */
    private class StatePhotoUIComponentDisplaying extends State {

        public StatePhotoUIComponentDisplaying() {
            super();
            mCaptureState = CaptureState.STATE_PHOTO_UI_COMPONENT_DISPLAYING;
        }

        @Override
        public boolean isMenuAvailable() {
            // Menus stay available while a UI component is shown.
            return true;
        }

        @Override
        public void handleUIComponentDisplayed(Object... objects) {
            // Another display request refreshes the setting dialog.
            mViewFinder.sendViewUpdateEvent(ViewUpdateEvent.EVENT_UPDATE_DIALOG,
                    ViewFinderVisuals.UiComponentKind.SETTING_DIALOG);
        }

        @Override
        public void handleUIComponentHidden(Object... objects) {
            // StatePhotoStore turned feeding off when the dialog opened; it is turned back on
            // before standby.
            if (mCameraDevice != null) {
                mCameraDevice.setFeedToEngine(true);
            }

            changeTo(new StatePhotoStandby(true), objects);
        }

        @Override
        public void handleSettingsChanged(Object... objects) {
            // Parameters reach the renderer only while it is rendering; otherwise they are
            // dropped.
            if (mRenderer.isNowRendering()) {
                EffectParameterMap parameters = (EffectParameterMap) objects[0];
                mRenderer.setEffectParameter(parameters);
            }
        }

        @Override
        public void handlePause(Object... objects) {
            changeTo(new StatePause(), objects);
        }

        @Override
        public void handleStorageMounted(Object... objects) {
            mViewFinder.sendViewUpdateEvent(ViewUpdateEvent.EVENT_UPDATE_DIALOG,
                    ViewFinderVisuals.UiComponentKind.SETTING_DIALOG);
        }
    }

    /**
     * State Name : STATE_PHOTO_STORE.
     */
    private class StatePhotoStore extends State {

        public StatePhotoStore() {
            super();
            mCaptureState = CaptureState.STATE_PHOTO_STORE;
        }

        @Override
        public void handleUIComponentDisplayed(Object... objects) {
            /** Note:
             *  Preview callback will be stopped until dialog is hidden. */
            if (mCameraDevice != null) {
                // Feeding to the engine stops while the dialog is open.
                mCameraDevice.setFeedToEngine(false);
            }

            changeTo(new StatePhotoUIComponentDisplaying(), objects);
        }

        @Override
        public void handleOnStoreCompleted(Object... objects) {
            StoreDataResult result = (StoreDataResult) objects[0];

            // Restarts the preview callbacks stopped before the shot.
            resumeEffectedPreview();

            // One-shot launches stay in this state after the store.
            if (!mActivity.isOneShot()) {
                SettingPreference sp = mSharedPref.getCurrentPreference();
                // With auto review off the state returns to standby. EDIT opens the editor; other
                // modes open the review window and return to standby if it can't be opened.
                if (sp.photoAutoReview.get() != PhotoAutoReview.OFF) {
                    Uri uri = result.uri;
                    PhotoSavingRequest savingRequest = (PhotoSavingRequest) result.savingRequest;

                    if (sp.photoAutoReview.get() == PhotoAutoReview.EDIT) {
                        launchEditor(uri, savingRequest);
                    } else {
                        // Standby follows at once if the review window doesn't open.
                        if (!((ViewFinderVisuals) mViewFinder).openReviewWindow(
                                uri, savingRequest)) {
                            changeTo(new StatePhotoStandby(true), (Object[]) null);
                        }
                    }
                } else {
                    changeTo(new StatePhotoStandby(true), (Object[]) null);
                }
            }
        }

        @Override
        public void handlePause(Object... objects) {
            changeTo(new StatePause(), objects);
        }

        @Override
        public void handleStorageError(Object... objects) {
            resumeEffectedPreview();
            changeTo(new StatePhotoStorageError(), objects);
        }
    }

    private void launchEditor(Uri uri, SavingRequest savingRequest) {
        if (mActivity != null) {
            // Standby follows when no editor can handle the file, or when the review window
            // doesn't open.
            boolean editorAvailable
                    = AutoReviewWindow.isEditorAvailable(mActivity, uri, savingRequest.common.mimeType);
            if (!editorAvailable) {
                changeTo(new StatePhotoStandby(true), (Object[]) null);
                return;
            } else {
                // The review window is opened for the editor path as well.
                if (!((ViewFinderVisuals) mViewFinder).openReviewWindow(
                        uri, savingRequest)) {
                    changeTo(new StatePhotoStandby(true), (Object[]) null);
                }
            }
        }
    }

    /**
     * State Name : STATE_PHOTO_CAPTURE.
     */
    private class StatePhotoCapture extends State {

        public StatePhotoCapture() {
            super();
            mCaptureState = CaptureState.STATE_PHOTO_CAPTURE;
        }

        @Override
        public void handleOnShutterDone(Object... objects) {
            final PhotoSavingRequest photoSavingRequest =
                    (PhotoSavingRequest) objects[0];

            // Keeps the request in the capturer for the current mode, which also reserves the
            // stack frame.
            mEffectCapturerPacks.get(getRequestedEffectMode()).getEffectCapturer()
                    .onShutterDone(photoSavingRequest);

            // Stop the wave indicator.
            mViewFinder.sendViewUpdateEvent(ViewUpdateEvent.EVENT_REQUEST_STOP_WAVE_INDICATOT);
        }

        @Override
        public void handleOnTakePictureDone(Object... objects) {
            final PhotoSavingRequest photoSavingRequest =
                    (PhotoSavingRequest) objects[0];
            if (mActivity != null) {
                Context ctx = mActivity.getApplicationContext();
                // Analytics records the style, the beam, the decoration (only once attached), the
                // orientation and the ratio of the shot.
                AnalyticsHelper.applyStyleInPortrait(ctx, mCurrentStyleName);
                boolean hasMagicBeam = !Beam.NONE.equals(mCurrentBeam);
                AnalyticsHelper.magicBeamOfShot(ctx, hasMagicBeam);
                // The decoration is reported only after setDeco has attached it.
                if (mDecoAttached) {
                    AnalyticsHelper.decoOfShot(ctx, mShowDeco);
                }
                // True when the orientation equals Configuration.ORIENTATION_PORTRAIT.
                boolean result = mOrientation == Configuration.ORIENTATION_PORTRAIT;
                AnalyticsHelper.orientationOfShot(ctx, result);
                // Unknown ratios are reported as "unknown".
                if (PreviewControl.getInstance() != null) {
                    String vName = "unknown";
                    ResolutionRatio ratio = PreviewControl.getInstance().getRatio();
                    if (ResolutionRatio.ASPECT_RATIO_11.equals(ratio)) {
                        vName = "1:1";
                    } else if (ResolutionRatio.ASPECT_RATIO_169.equals(ratio)) {
                        vName = "16:9";
                    } else if (ResolutionRatio.ASPECT_RATIO_43.equals(ratio)) {
                        vName = "4:3";
                    }

                    AnalyticsHelper.ratioOfShot(ctx, vName);
                }
            }
            // The bytes come from the request, where onTakePictureDone attached them.
            mEffectCapturerPacks.get(getRequestedEffectMode()).getEffectCapturer()
                    .onTakePictureDone(photoSavingRequest.getImageData(), photoSavingRequest);

        }

        @Override
        public void handleOnStoreRequested(Object... objects) {
            // The effected store task's event moves on to the store state.
            changeTo(new StatePhotoStore());
        }

        @Override
        public void handlePause(Object... objects) {
            changeTo(new StatePause(), objects);
        }

        @Override
        public void handleStorageError(Object... objects) {
            resumeEffectedPreview();
            changeTo(new StatePhotoStorageError(), objects);
        }

    }

    /**
     * State Name : STATE_PHOTO_CAPTURE_WAIT_FOR_AF_DONE
     * : Takes the picture as soon as auto focus is done.
     */
    private class StatePhotoCaptureWaitForAfDone extends State {

        public StatePhotoCaptureWaitForAfDone() {
            super();
            mCaptureState = CaptureState.STATE_PHOTO_CAPTURE_WAIT_FOR_AF_DONE;
        }

        @Override
        public void handleOnAutoFocusDone(Object... objects) {
            // The sound depends on objects[0], the focus result.
            requestPlayAutoFocusSuccessSound((Boolean) objects[0]);
            // Passes through the focus-done state so that listeners see it before the capture.
            changeTo(new StatePhotoAfDone(), objects);

            // Start STATE_PHOTO_CAPTURE.
            mEffectCapturerPacks.get(getRequestedEffectMode()).getEffectCapturer().prepare();
            // The picture is taken without waiting for further input, then the state moves to
            // capture.
            takePicture();
            changeTo(new StatePhotoCapture(), objects);
        }

        @Override
        public void handlePause(Object... objects) {
            // The focus mode is reset while pausing.
            cancelAutoFocus(true);
            changeTo(new StatePause(), objects);
        }
    }

    /**
     * State Name : STATE_PHOTO_STANDBY.
     */
    private class StatePhotoStandby extends StateZoomable {

        public StatePhotoStandby(boolean withExtensionFeatures) {
            super();
            mCaptureState = CaptureState.STATE_PHOTO_STANDBY;

            // Extension features restart only when asked to.
            if (withExtensionFeatures) {
                if (mCameraDevice != null) {
                    mCameraDevice.startExtensionFeatures();
                }
            }
            if (mActivity != null) {
                // Restart the auto-off timer.
                mActivity.disableAutoOffTimer();
                mActivity.enableAutoOffTimer();
            }

            // The photo light comes back on in standby.
            if (mCameraDevice != null) {
                mCameraDevice.resumePhotoLight();
            }

            // The effect selector closes on each standby construction; StateResume reopens it
            // before entering standby.
            mGLRendererAccessor.requestToCloseEffectSelector();
        }

        @Override
        public void entry() {
            // Resumes rendering paused in onTakePictureDone.
            if (mGLRendererAccessor != null) {
                mGLRendererAccessor.resumeRender();
            }

            // Storage is checked only once the head-up display is ready; if storage isn't ready, a
            // storage error is sent.
            if (mViewFinder.isHeadUpDesplayReady()) {
                if (mActivity != null) {
                    mActivity.getStorageManager().updateRemain(0, false);
                    if (!mActivity.getStorageManager().isReady()) {
                        sendEvent(TransitterEvent.EVENT_STORAGE_ERROR, (Object[]) null);
                    }
                }
            }
        }

        @Override
        public boolean isMenuAvailable() {
            return true;
        }

        @Override
        public void handleOnPhotoStackInitialized(Object... objects) {
            // The photo stack controller is kept for later saving requests.
            mContentsController = (ContentsViewController) objects[0];
        }

        @Override
        public void handleUIComponentDisplayed(Object... objects) {
            changeTo(new StatePhotoUIComponentDisplaying(), objects);
        }

        @Override
        public void handleKeyFocusDown(Object... objects) {
            // A running self timer stops, but its mode is kept.
            if (mViewFinder.isSelfTimerRunning()) {
                // Cancel timer, but keep mode.
                mSelftimer.stop();
                restoreLightSetting();
            }

            // Focus starts only while rendering and when the activity's remaining-space check
            // passes.
            if (mRenderer.isNowRendering()) {
                if (mActivity.updateRemain()) {
                    autoFocus();
                    changeTo(new StatePhotoAfSearch(), objects);
                }
            }
        }

        @Override
        public void handleCaptureButtonTouch(Object... objects) {
            if (mViewFinder.isSelfTimerRunning()) {
                // Cancel timer, but keep mode.
                mSelftimer.stop();
                restoreLightSetting();
            }

            if (mRenderer.isNowRendering()) {
                // The same checks as for the focus key; the touch path then waits in the touch
                // search state.
                if (mActivity.updateRemain()) {
                    autoFocus();
                    changeTo(new StatePhotoAfSearchInTouch(false), objects);
                }
            }
        }

        @Override
        public void handlePause(Object... objects) {
            // Pauses, then resets the view finder's self-timer display.
            changeTo(new StatePause(), objects);
            if (mViewFinder != null) {
                mViewFinder.cancelSelftimer();
            }
        }

        @Override
        public void handleOnAutoFocusDone(Object... objects) {
            // A late focus result in standby only cancels the focus.
            cancelAutoFocus(false);
        }

        @Override
        public void handleOnInitialAutoFocusDone(Object... objects) {
            // The initial focus result is cancelled the same way.
            cancelAutoFocus(false);
        }

        @Override
        public void handleStorageError(Object... objects) {
            changeTo(new StatePhotoStorageError(), objects);
        }

        @Override
        public void handleOnSceneModeChanged(Object... objects) {
            mViewFinder.sendViewUpdateEvent(ViewUpdateEvent.EVENT_ON_DETECTED_SCENE_CHANGED,
                    objects[0]);
        }

        @Override
        public void handleOnFaceDetected(Object... objects) {
            mViewFinder.sendViewUpdateEvent(ViewUpdateEvent.EVENT_ON_FACE_DETECTED, objects[0]);
        }

        @Override
        public void handleSetFocusPosition(Object... objects) {
            // objects[2] is a Boolean flag; only true moves focus to the PointF at objects[1] and
            // updates the view with objects[0].
            if ((Boolean) objects[2]) {
                if (mCameraDevice != null) {
                    mCameraDevice.stopExtensionFeatures();
                    mCameraDevice.setFocusPosition((PointF) objects[1]);
                }

                mViewFinder.sendViewUpdateEvent(ViewUpdateEvent.EVENT_ON_FOCUS_POSITION_SELECTED,
                        objects[0], objects[2]);
            }
        }

        @Override
        public void handleSettingsChanged(Object... objects) {
            // Parameters apply only while rendering; settingsChanged then handles the style, level
            // or collection request.
            if (mRenderer.isNowRendering()) {
                EffectParameterMap parameters = (EffectParameterMap) objects[0];
                mRenderer.setEffectParameter(parameters);
                settingsChanged(parameters);
            }

        }

        @Override
        public void handleRecordButtonRelease(Object... objects) {
            // Recording needs audio resources; otherwise an error is shown and nothing starts.
            if (!AudioResourceChecker.isAudioResourceAvailableCheckImmediately(mActivity)) {
                mActivity.getMessagePopup().showOk(R.string.cam_strings_error_video_rec_txt,
                        R.string.cam_strings_error_dialog_title_txt, true,
                        R.string.cam_strings_ok_txt,
                        null, null);
                return;
            }
            // Starts only when no writer exists and remaining space passes.
            if (mVideoWriter == null && mActivity.updateRemain()) {
                MeasurePerformance
                        .measureTime(MeasurePerformance.PerformanceIds.RECORDING_START, true);

                // The starting state waits for the recording sound before starting the writer.
                changeTo(new StateVideoRecordingStarting());

                playShutterSound();
                MeasurePerformance
                        .measureTime(MeasurePerformance.PerformanceIds.RECORDING_START, false);
                MeasurePerformance.outResult();
            }
        }

        @Override
        public void handleOnEffectSelectorRequested(Object... objects) {
            // Reopens the selector, then re-enters standby with the selector parameter.
            mGLRendererAccessor.requestToOpenEffectSelector();
            changeTo(new StatePhotoStandby(false),
                    ViewFinderVisuals.UiComponentKind.EFFECT_SELECTOR);
        }

        @Override
        protected State getStateAfterZoom() {
            // Zooming returns to standby with extension features.
            return new StatePhotoStandby(true);
        }
        @Override
        protected Object getParameterForStateAfterZoom() {
            return ViewFinderVisuals.UiComponentKind.ZOOM_BAR;
        }

        @Override
        public void handleOnSwitchCamera(Object... objects) {
            // Only standby and storage-error states switch cameras.
            switchCamera();
        }

        @Override
        public void handleCameraDevicePrepared(Object... objects) {
            if (mCameraDevice != null && mCameraDevice.getCameraId() == 1) {
                setSurfaceMirror(true);
            } else {
                setSurfaceMirror(false);
            }
            // Redraws the decoration, then restarts the engine with the preference's beam.
            setDeco(mOrientation);
            setBeam(mSharedPref.getCurrentPreference().beam.get());
        }

        @Override
        public void handleSelfTimerStart(Object... objects) {
            startSelfTimer();
        }

        @Override
        public void handleSelfTimerCountdown(Object... objects) {
            mSelftimer.countdown((Integer) objects[0]);
        }

        @Override
        public void handleSelfTimerCancel(Object... objects) {
            cancelSelfTimer();
            // The countdown view stops and the idle view returns, as on a pause.
            mViewFinder.cancelSelftimer();
        }

        @Override
        public void handleSelfTimerFinish(Object... objects) {
            finishSelfTimer();
        }

        @Override
        public void handleSelfTimerCapture(Object... objects) {
            // Synthesizes touch and release through nested sendEvent calls. The touch moves to the
            // touch search state, and the release then reaches that state and goes on to wait for
            // focus. If the touch was refused, the release reaches standby and is ignored.
            consumeSelfTimer();
            // Start tap photo capture
            sendEvent(TransitterEvent.EVENT_CAPTURE_BUTTON_TOUCH, false);
            sendEvent(TransitterEvent.EVENT_CAPTURE_BUTTON_RELEASE,
                    TouchEventSource.SELF_TIMER);
        }

        @Override
        public void handleBackCoverTappingCapture(Object... objects) {
            // Same synthetic touch and release, with the back-cover source for analytics.
            sendEvent(TransitterEvent.EVENT_CAPTURE_BUTTON_TOUCH, false);
            sendEvent(TransitterEvent.EVENT_CAPTURE_BUTTON_RELEASE,
                    TouchEventSource.BACK_COVER_TAPPING);
        }
    }

    /**
     * Entered when the camera can't be opened or is disabled; only menus, settings and pause are
     * handled.
     */
    private class StatePhotoWarning extends State {

        public StatePhotoWarning() {
            super();
            mCaptureState = CaptureState.STATE_PHOTO_WARNING;
        }

        @Override
        public boolean isMenuAvailable() {
            return true;
        }

        @Override
        public void handleUIComponentDisplayed(Object... objects) {
            changeTo(new StatePhotoUIComponentDisplaying(), objects);
        }

        @Override
        public void handlePause(Object... objects) {
            changeTo(new StatePause(), objects);
        }

        @Override
        public void handleSettingsChanged(Object... objects) {
            if (mRenderer.isNowRendering()) {
                EffectParameterMap parameters = (EffectParameterMap) objects[0];
                mRenderer.setEffectParameter(parameters);
            }
        }
    }

    /**
     * Storage isn't usable; a mounted event returns to standby.
     */
    private class StatePhotoStorageError extends State {

        public StatePhotoStorageError() {
            super();
            mCaptureState = CaptureState.STATE_PHOTO_STORAGE_ERROR;
        }

        @Override
        public boolean isMenuAvailable() {
            return true;
        }

        @Override
        public void handleUIComponentDisplayed(Object... objects) {
            changeTo(new StatePhotoUIComponentDisplaying(), objects);
        }

        @Override
        public void handleStorageMounted(Object... objects) {
            // Returns to standby with extension features once storage is mounted.
            changeTo(new StatePhotoStandby(true), objects);
        }

        @Override
        public void handlePause(Object... objects) {
            changeTo(new StatePause(), objects);
        }

        @Override
        public void handleSettingsChanged(Object... objects) {
            if (mRenderer.isNowRendering()) {
                EffectParameterMap parameters = (EffectParameterMap) objects[0];
                mRenderer.setEffectParameter(parameters);
            }
        }

        @Override
        public void handleOnSwitchCamera(Object... objects) {
            // A camera switch is allowed even with storage unavailable.
            switchCamera();
        }
    }


    // ========================================================================
    // ============= STATE_VIDEO_RECORDING_PROGRESS definition ================
    // ========================================================================

    private class StateVideoRecordingStarting extends State {

        public StateVideoRecordingStarting() {
            super();
            mCaptureState = CaptureState.STATE_VIDEO_RECORDING_STARTING;
        }

        @Override
        public void handleStartRecordingSoundFinished(Object... objects) {
            // Audio is checked again after the sound. If it is available, sound is muted and
            // recording starts; otherwise an error is shown and the state returns to standby.
            if (AudioResourceChecker.isAudioResourceAvailableCheckImmediately(mActivity)) {
                muteSystemSound();
                doStartRecording();
                changeTo(new StateVideoRecording());
            } else {
                mActivity.getMessagePopup().showOk(R.string.cam_strings_error_video_rec_txt,
                        R.string.cam_strings_error_dialog_title_txt,
                        true, R.string.cam_strings_ok_txt,
                        null, null);
                // Returns to standby without extension features.
                changeTo(new StatePhotoStandby(false));
            }

        }

        @Override
        public void handleStorageError(Object... objects) {
            changeTo(new StatePhotoStorageError(), objects);
        }

        @Override
        public void handlePause(Object... objects) {
            changeTo(new StatePause(), objects);
        }
    }

    /**
     * State Name : STATE_VIDEO_RECORDING
     * : The state is dealing with recording status.
     */
    private class StateVideoRecording extends StateZoomable {

        /**
         * Set by the second constructor or when the writer reports start; before then a stop is
         * only remembered.
         */
        private boolean mIsAlreadyRecordStarted = false;
        /**
         * A stop was requested. It runs immediately if recording has started, otherwise when
         * EVENT_ON_EFFECT_RECORD_STARTED arrives.
         */
        private boolean mIsStopRecordRequired = false;
        /**
         * isRecording reports true until the store event for the video sets this.
         */
        private boolean mIsRecordingEnded = true;

        public StateVideoRecording() {
            super();
            mCaptureState = CaptureState.STATE_VIDEO_RECORDING;
            // A new recording state reopens the screenshot gate.
            mIsTakePictureStartedInRecording = false;
            mIsRecordingEnded = false;
        }

        public StateVideoRecording(boolean isAlreadyRecordStarted) {
            super();
            mCaptureState = CaptureState.STATE_VIDEO_RECORDING;
            mIsTakePictureStartedInRecording = false;
            mIsAlreadyRecordStarted = isAlreadyRecordStarted;
            mIsRecordingEnded = false;
        }

        @Override
        public boolean isRecording() {
            // True until the video's store is requested.
            return !mIsRecordingEnded;
        }

        @Override
        public void handleKeyBack(Object... objects) {
            // Back stops recording instead of leaving.
            requestStopRecording();
        }

        @Override
        public void handleRecordButtonRelease(Object... objects) {
            MeasurePerformance
                    .measureTime(MeasurePerformance.PerformanceIds.RECORDING_STOP, true);
            requestStopRecording();
            MeasurePerformance
                    .measureTime(MeasurePerformance.PerformanceIds.RECORDING_STOP, false);
            MeasurePerformance.outResult();
        }

        @Override
        public void handleCaptureButtonTouch(Object... objects) {
            if (mRenderer.isNowRendering()) {
                // At most one screenshot runs at a time; the gate reopens when its store
                // completes.
                if (!mIsTakePictureStartedInRecording) {
                    mIsTakePictureStartedInRecording = true;
                    takeScreenShot();
                }
            }
        }

        @Override
        public void handleKeyCapture(Object... objects) {
            if (mRenderer.isNowRendering()) {
                if (!mIsTakePictureStartedInRecording) {
                    mIsTakePictureStartedInRecording = true;
                    takeScreenShot();
                }
            }

        }

        @Override
        public void handleOnEffectRecordStarted(Object... objects) {
            // Carries out a stop requested before the encoder was running.
            mIsAlreadyRecordStarted = true;
            if (mIsStopRecordRequired) {
                doStopRecording();
            }
        }

        @Override
        public void handleOnEffectSelectorRequested(Object... objects) {
            // The selector opens only after start and when no stop is pending.
            if (mIsAlreadyRecordStarted && !mIsStopRecordRequired) {
                mGLRendererAccessor.requestToOpenEffectSelector();
                changeTo(new StateVideoEffectSelectorDuringRecording()
                        , ViewFinderVisuals.UiComponentKind.EFFECT_SELECTOR);
            }
        }

        @Override
        public void handleStorageError(Object... objects) {
            // Stops recording; it moves to the storage error state only when storage can't be
            // read.
            doStopRecording();
            if (!mActivity.getStorageManager().isReadable()) {
                changeTo(new StatePhotoStorageError(), objects);
            }
        }

        @Override
        public void handleOnStoreRequested(Object... objects) {
            // Marks the recording ended, so isRecording turns false.
            mIsRecordingEnded = true;
        }

        @Override
        public void handleUIComponentDisplayed(Object... objects) {
            changeTo(new StatePhotoUIComponentDisplaying(), objects);
        }
        @Override
        public void handleOnStoreCompleted(Object... objects) {
            StoreDataResult result = (StoreDataResult) objects[0];
            SettingPreference sp = mSharedPref.getCurrentPreference();
            Uri uri = result.uri;
            SavingRequest savingRequest = result.savingRequest;

            if (savingRequest.common.mimeType != "image/jpeg") {
                // Video results with auto review: EDIT opens the editor, other modes open the
                // review window. A failure to open, an ActivityNotFoundException, or auto review
                // off returns to standby.
                if (sp.videoAutoReview.get() != VideoAutoReview.OFF) {
                    try {
                        if (sp.videoAutoReview.get() == VideoAutoReview.EDIT) {
                            launchEditor(uri, savingRequest);
                        } else {
                            if (!((ViewFinderVisuals)mViewFinder).openReviewWindow(
                                            uri, savingRequest)) {
                                changeTo(new StatePhotoStandby(true), (Object[]) null);
                            }
                        }
                    } catch (ActivityNotFoundException e) {
                        CameraLogger.e(TAG, "openReviewWindow: failed.", e);
                        changeTo(new StatePhotoStandby(true), (Object[]) null);
                    }
                } else {
                    changeTo(new StatePhotoStandby(true), (Object[]) null);
                }
            }
        }

        @Override
        public void handlePause(Object... objects) {
            changeTo(new StatePause(), objects);
        }

        @Override
        public void handleSettingsChanged(Object... objects) {
            if (mRenderer.isNowRendering()) {
                EffectParameterMap parameters = (EffectParameterMap) objects[0];
                mRenderer.setEffectParameter(parameters);
            }
        }

        @Override
        public void handleOnRecordingProgressCheckPoint(Object... objects) {
            updateRecordingProgress();
        }

        /**
         * The stop is remembered and runs at once only if the writer has already started.
         */
        private void requestStopRecording() {
            mIsStopRecordRequired = true;
            if (mIsAlreadyRecordStarted) {
                doStopRecording();
            }
        }

        @Override
        protected State getStateAfterZoom() {
            // Zooming returns to a recording state that counts as already started.
            return new StateVideoRecording(true);
        }
        @Override
        protected Object getParameterForStateAfterZoom() {
            return ViewFinderVisuals.UiComponentKind.ZOOM_BAR;
        }
    }

    /**
     * State Name : STATE_VIDEO_EFFECT_SELECTOR_DURING_RECORDING
     */
    private class StateVideoEffectSelectorDuringRecording extends StateZoomable {

        public StateVideoEffectSelectorDuringRecording() {
            super();
            mCaptureState = CaptureState.STATE_VIDEO_EFFECT_SELECTOR_DURING_RECORDING;
        }

        @Override
        public void handleOnEffectSelected(Object... objects) {
            // Switches the effect mode for the running recording.
            changeCurrentEffectModeTo((EffectMode) objects[0]);
        }

        @Override
        public void handleUIComponentHidden(Object... objects) {
            // Closing the selector returns to recording as already started.
            mGLRendererAccessor.requestToCloseEffectSelector();
            changeTo(new StateVideoRecording(true), objects);
        }

        @Override
        public void handlePause(Object... objects) {
            changeTo(new StatePause(), objects);
        }

        @Override
        public void handleOnRecordingProgressCheckPoint(Object... objects) {
            updateRecordingProgress();
        }

        @Override
        protected State getStateAfterZoom() {
            return new  StateVideoEffectSelectorDuringRecording();
        }
        @Override
        protected Object getParameterForStateAfterZoom() {
            return ViewFinderVisuals.UiComponentKind.EFFECT_SELECTOR;
        }

        @Override
        public void handleStorageError(Object... objects) {
            // Returns to recording, then re-sends the error so that state stops recording.
            changeTo(new StateVideoRecording(true), objects);
            sendEvent(TransitterEvent.EVENT_STORAGE_ERROR);
        }
    }

    /**
     * State Name : STATE_PHOTO_AF_DONE
     * : Focus is achieved after a focus key press.
     */
    private class StatePhotoAfDone extends State {

        public StatePhotoAfDone() {
            super();
            mCaptureState = CaptureState.STATE_PHOTO_AF_DONE;
        }

        @Override
        public void handleKeyCapture(Object... objects) {
            // Start STATE_PHOTO_CAPTURE.
            mEffectCapturerPacks.get(getRequestedEffectMode()).getEffectCapturer().prepare();
            // The shot starts on the capture key once focus is done.
            takePicture();
            changeTo(new StatePhotoCapture(), objects);
        }

        @Override
        public void handleKeyFocusUp(Object... objects) {
            // Releasing the focus key cancels focus and the self timer and returns to standby.
            cancelAutoFocus(false);
            cancelSelfTimer();
            changeTo(new StatePhotoStandby(true), objects);
        }

        @Override
        public void handlePause(Object... objects) {
            cancelAutoFocus(false);
            changeTo(new StatePause(), objects);
        }
    }

    /**
     * State Name : STATE_PHOTO_AF_DONE_IN_TOUCH
     * : Focus is achieved while the capture button is touched.
     */
    private class StatePhotoAfDoneInTouch extends State {

        public StatePhotoAfDoneInTouch() {
            super();
            mCaptureState = CaptureState.STATE_PHOTO_AF_DONE_IN_TOUCH;
        }

        @Override
        public void handleCaptureButtonRelease(Object... objects) {
            // Start STATE_PHOTO_CAPTURE.
            mEffectCapturerPacks.get(getRequestedEffectMode()).getEffectCapturer().prepare();
            // Releasing the touch after focus takes the picture.
            takePicture();
            changeTo(new StatePhotoCapture(), objects);
        }

        @Override
        public void handleCaptureButtonCancel(Object... objects) {
            // Cancel resets focus mode and returns to standby.
            cancelAutoFocus(true);
            changeTo(new StatePhotoStandby(true), objects);
        }

        @Override
        public void handleStartAfSearchInTouch(Object... objects) {
            // A new touch search cancels the current focus and starts over, marked as already
            // cancelled.
            cancelAutoFocus(false);
            changeTo(new StatePhotoAfSearchInTouch(true), objects);
        }

        @Override
        public void handlePause(Object... objects) {
            cancelAutoFocus(true);
            changeTo(new StatePause(), objects);
        }
    }

    /**
     * State Name : STATE_PHOTO_AF_SEARCH
     * : Auto focus started by the focus key is in progress.
     */
    private class StatePhotoAfSearch extends State {

        public StatePhotoAfSearch() {
            super();
            mCaptureState = CaptureState.STATE_PHOTO_AF_SEARCH;
        }

        @Override
        public void entry() {
            // Entering focus search resets the view finder's self-timer display.
            if (mViewFinder != null) {
                mViewFinder.cancelSelftimer();
            }
        }

        @Override
        public void handleOnAutoFocusDone(Object... objects) {
            // The focus result moves on to focus done, with the sound when focus succeeded.
            requestPlayAutoFocusSuccessSound((Boolean) objects[0]);
            changeTo(new StatePhotoAfDone(), objects);
        }

        @Override
        public void handleOnInitialAutoFocusDone(Object... objects) {
            // The initial focus result is treated the same way.
            requestPlayAutoFocusSuccessSound((Boolean) objects[0]);
            changeTo(new StatePhotoAfDone(), objects);
        }

        @Override
        public void handleKeyFocusUp(Object... objects) {
            // Releasing the focus key stops the search and returns to standby.
            cancelAutoFocus(false);
            cancelSelfTimer();
            changeTo(new StatePhotoStandby(true), objects);
        }

        @Override
        public void handleKeyCapture(Object... objects) {
            // The capture key during the search waits for focus, then shoots.
            changeTo(new StatePhotoCaptureWaitForAfDone(), objects);
        }

        @Override
        public void handlePause(Object... objects) {
            cancelAutoFocus(false);
            changeTo(new StatePause(), objects);
        }

    }

    /**
     * State Name : STATE_PHOTO_AF_SEARCH_IN_TOUCH
     * : Auto focus started by touching the capture button is in progress.
     */
    private class StatePhotoAfSearchInTouch extends State {

        /**
         * True when focus was cancelled by a drag or cancel; a later stop or release restarts
         * focus.
         */
        private boolean mIsAutoFocusAlreadyCanceled;

        public StatePhotoAfSearchInTouch(boolean isAutoFocusAlreadyCanceled) {
            super();
            mCaptureState = CaptureState.STATE_PHOTO_AF_SEARCH_IN_TOUCH;
            mIsAutoFocusAlreadyCanceled = isAutoFocusAlreadyCanceled;
        }

        @Override
        public void entry() {
            if (mViewFinder != null) {
                mViewFinder.cancelSelftimer();
            }
        }

        @Override
        public void handleOnAutoFocusDone(Object... objects) {
            requestPlayAutoFocusSuccessSound((Boolean) objects[0]);
            changeTo(new StatePhotoAfDoneInTouch(), objects);
        }

        @Override
        public void handleCaptureButtonCancel(Object... objects) {
            // Focus is cancelled once, with focus mode reset, before standby.
            if (!mIsAutoFocusAlreadyCanceled) {
                cancelAutoFocus(true);
                mIsAutoFocusAlreadyCanceled = true;
            }

            changeTo(new StatePhotoStandby(true), objects);
        }

        @Override
        public void handleStartAfSearchInTouch(Object... objects) {
            // Focus is cancelled once before dragging starts.
            if (!mIsAutoFocusAlreadyCanceled) {
                cancelAutoFocus(false);
                mIsAutoFocusAlreadyCanceled = true;
            }

            changeTo(new StatePhotoAfSearchInTouchDraggingFocusPosition(), objects);
        }

        @Override
        public void handleStartAfSearchInTouchStop(Object... objects) {
            // Restarts focus if it was cancelled.
            if (mIsAutoFocusAlreadyCanceled) {
                autoFocus();
                mIsAutoFocusAlreadyCanceled = false;
            }
        }

        @Override
        public void handleCaptureButtonRelease(Object... objects) {
            // Moves to waiting for focus first, then restarts focus if needed, so the result
            // reaches the waiting state.
            changeTo(new StatePhotoCaptureWaitForAfDone(), objects);
            if (mIsAutoFocusAlreadyCanceled) {
                autoFocus();
                mIsAutoFocusAlreadyCanceled = false;
            }
        }

        @Override
        public void handlePause(Object... objects) {
            if (!mIsAutoFocusAlreadyCanceled) {
                cancelAutoFocus(true);
                mIsAutoFocusAlreadyCanceled = true;
            }

            changeTo(new StatePause(), objects);
        }

        @Override
        public void handleSetFocusPosition(Object... objects) {
            // The device moves focus only after focus was cancelled; the view updates in every
            // case.
            if (mIsAutoFocusAlreadyCanceled) {
                if (mCameraDevice != null) {
                    mCameraDevice.setFocusPosition((PointF) objects[1]);
                }
            }

            mViewFinder.sendViewUpdateEvent(ViewUpdateEvent.EVENT_ON_FOCUS_POSITION_SELECTED,
                    objects[0], objects[2]);
        }
    }

    /**
     * State Name : STATE_PHOTO_AF_SEARCH_IN_TOUCH_DRAGGING_FOCUS_POSITION
     * : The focus position is being dragged; entered only from AF SEARCH IN TOUCH state.
     */
    private class StatePhotoAfSearchInTouchDraggingFocusPosition extends State {

        public StatePhotoAfSearchInTouchDraggingFocusPosition() {
            super();
            mCaptureState = CaptureState.STATE_PHOTO_AF_SEARCH_IN_TOUCH_DRAGGING_FOCUS_POSITION;
        }

        @Override
        public void handleStartAfSearchInTouchStop(Object... objects) {
            // The drag ended, so focus restarts from the touch search state.
            autoFocus();
            changeTo(new StatePhotoAfSearchInTouch(false), objects);
        }

        @Override
        public void handleCaptureButtonCancel(Object... objects) {
            if (mCameraDevice != null) {
                // Resets focus mode before returning to standby.
                mCameraDevice.resetFocusMode();
            }

            changeTo(new StatePhotoStandby(true), objects);
        }

        @Override
        public void handleCaptureButtonRelease(Object... objects) {
            // Enters the waiting state before focus starts, so its result triggers the shot.
            changeTo(new StatePhotoCaptureWaitForAfDone(), objects);
            autoFocus();
        }

        @Override
        public void handlePause(Object... objects) {
            if (mCameraDevice != null) {
                mCameraDevice.resetFocusMode();
            }

            changeTo(new StatePause(), objects);
        }

        @Override
        public void handleSetFocusPosition(Object... objects) {
            if (mCameraDevice != null) {
                // Dragging moves focus to the PointF at objects[1].
                mCameraDevice.setFocusPosition((PointF) objects[1]);
            }

            mViewFinder.sendViewUpdateEvent(ViewUpdateEvent.EVENT_ON_FOCUS_POSITION_SELECTED,
                    objects[0], objects[2]);
        }
    }

    /**
     * Base class for states that can zoom. Subclasses name the state and parameter to return to
     * when the zoom ends.
     */
    private abstract class StateZoomable extends State {

        private StateZoomable() {
        }

        @Override
        public void handleKeyZoomInDown(Object... objects) {
            // Zoom keys are ignored while the self timer runs.
            if (mViewFinder == null || !mViewFinder.isSelfTimerRunning()) {
                if (isSmoothZoomEnabled()) {
                    // getStateAfterZoom builds the return state now, so its constructor runs as
                    // zooming starts. For StatePhotoStandby(true) this restarts extension features
                    // and closes the effect selector.
                    changeTo(new StateZooming(getStateAfterZoom(), getParameterForStateAfterZoom()), objects);
                    doZoomIn();
                } else {
                    if (mActivity != null) {
                        mActivity.getMessagePopup().showZoomHelpMessage(false);
                    }
                }
            }
        }

        @Override
        public void handleKeyZoomOutDown(Object... objects) {
            if (mViewFinder == null || !mViewFinder.isSelfTimerRunning()) {
                if (isSmoothZoomEnabled()) {
                    changeTo(new StateZooming(getStateAfterZoom(), getParameterForStateAfterZoom()), objects);
                    doZoomOut();
                } else {
                    if (mActivity != null) {
                        mActivity.getMessagePopup().showZoomHelpMessage(false);
                    }
                }
            }
        }

        /**
         * Subclasses name the state to return to after zooming.
         */
        protected abstract State getStateAfterZoom();

        protected abstract Object getParameterForStateAfterZoom();
    }

    /**
     * State Name : ZOOMING
     * : Returns to the given state when zooming stops.
     */
    private class StateZooming extends State {

        /**
         * The return state was built when zooming began and is entered when the zoom key is
         * released.
         */
        private final State mNextState;
        private final Object mNextStateParameter;
        public StateZooming(State nextState, Object nextStateParameter) {
            super();
            mCaptureState = CaptureState.STATE_ZOOMING;
            mNextState = nextState;
            mNextStateParameter = nextStateParameter;
        }

        @Override
        public void handleKeyZoomUp(Object... objects) {
            doStopZoom();
            // The stored parameter is passed to listeners when present, otherwise the key event's
            // objects.
            if (mNextStateParameter != null) {
                changeTo(mNextState, mNextStateParameter);
            } else {
                changeTo(mNextState, objects);
            }
        }

        @Override
        public void handleOnRecordingProgressCheckPoint(Object... objects) {
            if (!mIsStopRecRequired) {
                updateRecordingProgress();
            }
        }

        @Override
        public void handlePause(Object... objects) {
            // Returns to the stored state, then re-sends the pause so that state runs its own
            // pause handling.
            changeTo(mNextState, mNextStateParameter);
            sendEvent(TransitterEvent.EVENT_PAUSE);
        }

        @Override
        public void handleStorageError(Object... objects) {
            // Storage errors are handled the same way: return first, then re-send.
            changeTo(mNextState, mNextStateParameter);
            sendEvent(TransitterEvent.EVENT_STORAGE_ERROR);
        }
        @Override
        public boolean isRecording() {
            // Reports recording as the state it will return to does.
            return mNextState.isRecording();
        }
    }

    /**
     * Marks rendering as requested and requests the next effected frame.
     */
    private class NotifyRenderingRequestedCallback implements OnRenderingRequestedCallback {
        @Override
        public void onRenderingRequested(EffectMode effect) {
            if (mCameraDevice != null && mRenderer != null) {
                // The flag is set under the controller lock that the render gate uses.
                synchronized (StateMachineController.this) {
                    mIsRenderingAlreadyRequested = true;
                }
                requestNextFrameAndEffectRender(null);
            }
        }
    }
}
