/*
 * Shows the effect-processed camera preview on a texture view that acts as its own OpenGL ES
 * renderer and, while recording, also draws each frame to a video encoder surface. Callers hand in
 * frames through requestLargeFrame, which stores them in a RenderLogic. On each draw callback, the
 * renderer of the chosen effect draws that YUV frame into an offscreen framebuffer, and the
 * framebuffer texture is then copied to the screen and, while recording, to the encoder under a
 * static lock. GL objects come from createEffectRendererPack and prepareGlEffectEngine and are
 * torn down when the surface is destroyed. Surface events are relayed to an outside callback on
 * the UI thread. Between onResume and onPause, a single background thread ticks the animation
 * controllers at the frame rate.
 */
package com.velnenor.android.addoncamera.styleportrait.glview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.util.Log;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectMode;
import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition;
import com.sonyericsson.android.addoncamera.artfilter.effect.EffectRendererPack;
import com.sonyericsson.cameracommon.utility.CameraLogger;
import com.sonyericsson.cameracommon.utility.MeasurePerformance;
import com.velnenor.android.addoncamera.styleportrait.StylePortraitCameraActivity;
import com.velnenor.android.addoncamera.styleportrait.effect.renderer.EffectRenderer;
import com.velnenor.cameracommon.gltextureview.EGLController;
import com.velnenor.cameracommon.gltextureview.ExtendedGLTextureView;
import com.velnenor.cameracommon.gltextureview.GLTextureView;
import com.velnenor.cameracommon.opengl.CopiedFrame;
import com.velnenor.cameracommon.opengl.FrameData;
import com.velnenor.cameracommon.opengl.FramebufferController;
import com.velnenor.cameracommon.opengl.RgbFrame;
import com.velnenor.cameracommon.opengl.ShaderProgramFactory;
import com.velnenor.cameracommon.opengl.SimpleFrame;
import com.velnenor.cameracommon.opengl.TransitionControllerUtil;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Texture view that renders the effected camera preview with OpenGL ES and
 * also feeds the frames to the video encoder while recording.
 */
public class GLFxSurface extends ExtendedGLTextureView implements
        GLTextureView.SurfaceStateCallback, GLTextureView.Renderer, GLRendererAccessor {
    /**
     * Delay in milliseconds, after a flick has stopped by friction, before the scroll bar fade-out
     * task is posted.
     */
    private static final int SCROLL_BAR_TIMEOUT = 1000;
    private static final boolean IS_CYCLIC_EFFECT_SCROLL = false;
    /**
     * The near plane is at 1 and the far plane at 3, and the eye sits at z = 2, so the z = 0 plane
     * where frames are drawn lies midway between the clip planes.
     */
    private static final float NEAR_CLIP = 1.0f;
    private static final float FAR_CLIP = NEAR_CLIP + 2.0f;
    private static final float EYE_POSITION = NEAR_CLIP + 1.0f;
    /**
     * Stroke width in pixels for the edge lines. Because the lines are drawn exactly on y = 0 and
     * y = height, about half of each stroke falls outside the bitmap.
     */
    private static final float SMOOTH_EDGE_STROKE_WIDTH = 6;
    private static final String TAG = GLFxSurface.class.getSimpleName();
    private static final boolean IS_DEBUG = false;

    /**
     * Builds one line holding the wall-clock time, the tag, the current thread and the event text,
     * and writes it at error level under the "TraceLog" log tag.
     */
    private static void logDebug(final String event) {
        final StringBuilder builder = new StringBuilder();
        builder.append("[TIME=").append(System.currentTimeMillis()).append("] ");
        builder.append("[TAG=").append(TAG).append("] ");
        builder.append("[THREAD=").append(Thread.currentThread()).append("] ");
        builder.append("[EVENT=").append(event).append("]");
        Log.e("TraceLog", builder.toString());
    }

    /**
     * Definition of each frame shader program.
     */
    public enum FrameShaderProgram {
        /**
         * Each constant builds its own GL program through the factory. createAllFrameShaderProgram
         * calls every constant once and stores the program ids by constant in
         * mFrameShaderProgramMap.
         */
        YUV {
            @Override
            int createShaderProgram(final Context context) {
                return ShaderProgramFactory.createYuvFrameShaderProgram(context);
            }
        },
        RGB {
            @Override
            int createShaderProgram(Context context) {
                return ShaderProgramFactory.createRgbFrameShaderProgram(context);
            }
        },
        SIMPLE {
            @Override
            int createShaderProgram(final Context context) {
                return ShaderProgramFactory.createSimpleFrameShaderProgram(context);
            }
        };
        /* package */abstract int createShaderProgram(final Context context);
    }

    /**
     * The value is 15 or 30 depending on a static check in the activity. It sets the base view's
     * frame rate, the sleep of the animation loop and the flick repost delay, which is 1000 / 30 =
     * 33 ms or 1000 / 15 = 66 ms after integer division.
     */
    private static final int REQUIRED_FPS = (StylePortraitCameraActivity.is8994()) ? 15 : 30;

    /**
     * These matrices are static, so every instance shares them. The static block below fills them
     * once and nothing in this class writes them afterwards.
     */
    private static final float[] EYE_SIGHT_MATRIX = new float[16];
    private static final float[] PERSPECTIVE_PROJECTION_MATRIX = new float[16];
    private static final float[] PARALLEL_PROJECTION_MATRIX = new float[16];

    static {
        // The camera sits at (0, 0, 2), looks at the origin and has +y as up.
        Matrix.setLookAtM(EYE_SIGHT_MATRIX, 0, 0, 0, EYE_POSITION, 0f, 0f, 0f, 0f, 1.0f, 0.0f);
        // Orthographic box spanning -1 to 1 in x and y, with depth 0 to 200.
        Matrix.orthoM(PARALLEL_PROJECTION_MATRIX, 0, -1.0f,
                1.0f,
                -1.0f,
                1.0f,
                0.0f,
                200.0f);
        // At the near plane (distance 1) the frustum is 0.5 wide on each side. At the drawing
        // plane (distance 2 from the eye) this doubles to 1.0, so that plane shows exactly -1 to
        // 1, the normalized range used by the size helpers.
        Matrix.frustumM(PERSPECTIVE_PROJECTION_MATRIX, 0,
                -0.5f,
                0.5f,
                -0.5f,
                0.5f,
                NEAR_CLIP,
                FAR_CLIP);
    }

    /**
     * A fully transparent frame using the SIMPLE program. prepareGlEffectEngine passes it to every
     * effect pack, so it must be created first, by createEffectRendererPack.
     */
    private SimpleFrame mDummyFrameForStencil;
    /**
     * A static lock, shared by all instances. It guards mVideoEncoderEglController, mIsRecording
     * and mIsVideoFrameRendererReleaseRequired between the recording calls and the render thread.
     */
    private static final Object mFrameEncoderLock = new Object();

    /**
     * GL program ids keyed by shader kind. createAllFrameShaderProgram fills it;
     * releaseGlEglRelatedInstances deletes every id and empties the map.
     */
    private Map<FrameShaderProgram, Integer> mFrameShaderProgramMap;

    /**
     * Rendering is performed only while this flag is true.
     */
    public boolean mNormalStatus;

    private RgbFrame mLargeFrameTopAndBottomEdge;
    private int mShaderProgramForLargeFrameTopAndBottomEdge;
    /**
     * Set by setCreateEffectRendererPackScheduled and cleared when the surface is destroyed.
     * doRender draws nothing unless both this flag and mIssetupRelatedToSurfaceSize are true.
     */
    private boolean mIsEffectRenderPackCreating = false;
    /**
     * Set by setupRelatedToSurfaceSize and reset to false in releaseGlEglRelatedInstances.
     */
    private boolean mIssetupRelatedToSurfaceSize = false;

    /**
     * Holds the latest full-size frame and its effect mode. isReadyToRender checks that it is
     * valid before anything is drawn.
     */
    private RenderLogic mLargeFrameRenderLogic = new RenderLogic();
    /**
     * One RenderLogic per effect mode for the selector thumbnails. onResume adds any missing
     * entries and onPause empties the map, both through requestAction. In between,
     * requestSmallFrame drops frames for modes that have no entry.
     */
    private Map<EffectMode, RenderLogic> mSelectorFrameRenderLogics = new ConcurrentHashMap<EffectMode, RenderLogic>();

    /**
     * Created in the constructor with no Looper argument, so it posts to the constructing thread's
     * looper. Surface notifications and flick and fade tasks run there.
     */
    private Handler mUiThreadHandler = new Handler();

    private ByteBuffer mLastYBuf;

    /**
     * One full-size effect pack per effect mode. createEffectRendererPack fills it only while it
     * is empty, and doRender looks up the pack for the current large-frame mode.
     */
    private final Map<EffectMode, EffectRendererPack> mLargeEffectRenderers =
            new ConcurrentHashMap<EffectMode, EffectRendererPack>();

    private int mRgbShader;

    private RgbFrame mScrollBar;
    private float mScrollBarPosY;
    private TransitionControllerUtil.ServoControlAlphaBlendor mScrollBarFader;
    private RgbFrame mLargeFrameBottomFade;
    private RgbFrame mLargeFrameTopFade;
    private RgbFrame mSelectorLeftFade;
    private float mFadeLengthOnGL;
    private RgbFrame mSelectorCloseIcon;
    private float mSelectorCloseIconWidthOnGL;
    private TransitionControllerUtil.ServoControlTranslator mSelectorCloseIconToggler;
    private TransitionControllerUtil.ServoControlRotator mLargeFrameRotator;
    private TransitionControllerUtil.ServoControlTranslator mEffectSelectorToggler;

    private int mMaxSmallFrameCount;
    private SelectorFrameFoundation mSelectorFrameFoundation;
    private SelectorFrameImage mSelectorFrameImage;

    /**
     * Recording state and the video encoder target, changed under mFrameEncoderLock.
     */
    private boolean mIsRecording = false;
    /**
     * Set by stopVideoFrameRendering. The next doRender that finds a valid controller releases it
     * and clears the reference instead of drawing to it.
     */
    private boolean mIsVideoFrameRendererReleaseRequired = false;
    private EGLController mVideoEncoderEglController = null;
    /**
     * Outside listener for surface events. The callbacks of this class relay events to it on the
     * UI handler.
     */
    private GLTextureView.SurfaceStateCallback mLifeCycleCallback = null;

    public interface SetupRelatedToSurfaceSizeCallback {
        /**
         * Called when the setup related to the surface size has completed.
         */
        void onSetupCompleted();
    }

    /**
     * Passed to the selector x-position lookup in hitTestOnEffectSelector. Nothing in this class
     * changes it from 0.
     */
    private float mNavigationBarMargin = 0.0f;

    /**
     * Previous requested orientation from OS.
     */
    private int mRequestedOrientation = 2;
    /**
     * Storage for requested orientation from OS when recording.
     */
    private int mRequestedOrientationCacheDuringRecording = 2;
    /**
     * Current orientation.
     */
    private int mUiOrientation = 2;

    private AnimationRenderControlTask mRenderControlTask;
    private ExecutorService mAnimationControlExecutor;

    /**
     * Offscreen render target the size of the view. The effect renderer draws into it; its texture
     * is then copied to the screen and to the encoder.
     */
    private FramebufferController mFramebuffer;
    private CopiedFrame mEffectedFramebufferRenderer;
    private int mEffectedFramebufferRendererShader;
    /**
     * Reset in onPause, so the launch and startup measurements are taken again at the first real
     * frame after each resume.
     */
    private boolean mIsFirstFrameRendered;

    private final ScrollBarFadeOutTask mScrollBarFadeOutTask = new ScrollBarFadeOutTask();
    private float mSelectorScrollerPositionOffsetLast = 0.0f;
    private float mSelectorScrollerPositionOffset = 0.0f;
    private EffectMode mSelectorCenterEffectLast = null;
    private EffectMode mSelectorCenterEffect = null;

    private TransitionControllerUtil.FrictionModel mFlickFrictionModel;
    private long mLastDraggedTimestamp = 0L;
    private float mLastGLYPos = 0.0f;
    private float mCurVeloc = 0;

    /**
     * A single instance that reposts itself on the UI handler while the flick friction model is
     * still moving.
     */
    private final FlickEmulationTask mFlickEmulator = new FlickEmulationTask();

    public GLFxSurface(final Context context) {
        // The base constructor receives REQUIRED_FPS as the frame rate for this view.
        super(context, true, REQUIRED_FPS);
        mFrameShaderProgramMap = new HashMap<FrameShaderProgram, Integer>();
        mNormalStatus = true;

        mScrollBar = null;
        mScrollBarPosY = 0.0f;
        mLargeFrameTopAndBottomEdge = null;
        mRgbShader = 0;
        mScrollBarFader = null;
        mLargeFrameBottomFade = null;
        mLargeFrameTopFade = null;
        mSelectorLeftFade = null;
        mFadeLengthOnGL = 0.0f;
        mSelectorCloseIcon = null;
        mSelectorCloseIconWidthOnGL = 0f;
        mSelectorCloseIconToggler = null;
        mLastYBuf = null;

        // selectors
        mMaxSmallFrameCount = 0;
        mSelectorFrameFoundation = null;
        mSelectorFrameImage = null;

        mLargeFrameRotator = null;
        mEffectSelectorToggler = null;

        mFramebuffer = null;
        mEffectedFramebufferRenderer = null;
        mEffectedFramebufferRendererShader = 0;
        mIsFirstFrameRendered = false;

        mFlickFrictionModel = null;
        // The calls go through super because this class overrides both setters: setRenderer
        // throws, and setSurfaceStateCallback only stores the outside listener.
        super.setSurfaceStateCallback(this);
        super.setRenderer(this);
    }

    /**
     * Not to be used directly; this view is always its own renderer.
     */
    @Override
    public void setRenderer(final GLTextureView.Renderer renderer) {
        // Any outside call fails at once, so the base view only ever uses this instance as its
        // renderer.
        throw new IllegalAccessError("Do not use this directly.");
    }

    /**
     * Stores the callback that is notified of surface state changes on the UI thread.
     */
    @Override
    public void setSurfaceStateCallback(final GLTextureView.SurfaceStateCallback callback) {
        // Only stores the listener. The base view keeps calling this instance, which forwards each
        // event to the listener through NotifySurfaceStateTask.
        mLifeCycleCallback = callback;
    }

    /**
     * Set orientation.
     *
     * @param orientation Previous rotation from OS.
     */
    public void setUiOrientation(final int orientation) {
        // While recording, only the cache is updated. This leaves mRequestedOrientation, which
        // doRender passes to the effect renderer, fixed until stopVideoFrameRendering copies the
        // cached value back.
        mUiOrientation = orientation;
        if (mIsRecording) {
            mRequestedOrientationCacheDuringRecording = orientation;
        } else {
            mRequestedOrientation = orientation;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Creates a RenderLogic for each effect mode that has none, so requestSmallFrame can
        // accept thumbnails again after onPause emptied the map.
        requestAction(new Runnable() {
            @Override
            public void run() {
                for (final EffectMode eachEffect : EffectMode.values()) {
                    if (!mSelectorFrameRenderLogics.containsKey(eachEffect)) {
                        mSelectorFrameRenderLogics.put(eachEffect, new RenderLogic());
                    }
                }
            }
        });
        // A new single-thread executor and loop task are made on each resume, because onPause
        // shuts down and discards the previous ones.
        mAnimationControlExecutor = Executors.newSingleThreadExecutor();
        mRenderControlTask = new AnimationRenderControlTask();
        mAnimationControlExecutor.execute(mRenderControlTask);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the frame data held by valid render logics. The large logic is cleared but
        // kept, while the selector map is emptied so that onResume rebuilds it.
        requestAction(new Runnable() {
            @Override
            public void run() {
                if (mLargeFrameRenderLogic != null) {
                    if (mLargeFrameRenderLogic.isValid()) {
                        mLargeFrameRenderLogic.getFrameData().release();
                    }
                    mLargeFrameRenderLogic.clear();
                }
                for (final RenderLogic logic : mSelectorFrameRenderLogics.values()) {
                    if (logic.isValid()) {
                        logic.getFrameData().release();
                    }
                }
                mSelectorFrameRenderLogics.clear();
            }
        });
        // Requests a draw pass after the cleanup action has been queued.
        requestRender();
        if (mRenderControlTask != null) {
            // release only clears the loop's flag, so the loop ends after its current sleep;
            // shutdown then lets the executor's thread finish.
            mRenderControlTask.release();
            mRenderControlTask = null;
        }
        if (mAnimationControlExecutor != null) {
            mAnimationControlExecutor.shutdown();
            mAnimationControlExecutor = null;
        }
        mIsFirstFrameRendered = false;
    }

    /**
     * The method to release the callback listener.
     * @see GLTextureView.SurfaceStateCallback
     */
    public void release() {
        mLifeCycleCallback = null;
    }

    @Override
    public void onDrawFrame() {
        // When no valid large frame is ready, the surface is cleared to the fixed background gray
        // instead of drawing.
        if (isReadyToRender()) {
            render();
            if (!mIsFirstFrameRendered) {
                // Both startup measurements are taken only on the first frame actually rendered
                // after construction or resume.
                MeasurePerformance.measureTime(MeasurePerformance.PerformanceIds.LAUNCH_TO_DISPATCH_DRAW, false);
                MeasurePerformance.measureTime(MeasurePerformance.PerformanceIds.STARTUP_TIME, false);
                mIsFirstFrameRendered = true;
            }
        } else {
            clearSurface();
        }
    }

    /**
     * Also polled by AnimationRenderControlTask on its own thread to decide whether to advance the
     * animation controllers.
     */
    private boolean isReadyToRender() {
        return isReady()
                && mLargeFrameRenderLogic.isValid();
    }

    @Override
    public void onSurfaceCreated() {
        if (mLifeCycleCallback != null) {
            // The task holds the listener as it was at post time, so calling release() afterwards
            // does not cancel notifications already posted.
            mUiThreadHandler.post(new NotifySurfaceStateTask(NotifySurfaceStateTask.NotifyType.CREATED, getWidth(), getHeight(), mLifeCycleCallback));
        }
    }

    @Override
    public void onSurfaceChanged(final int width,
            final int height) {
        if (mLifeCycleCallback != null) {
            mUiThreadHandler.post(new NotifySurfaceStateTask(NotifySurfaceStateTask.NotifyType.CHANGED, width, height, mLifeCycleCallback));
        }
    }

    private void createAllFrameShaderProgram() {
        for (final FrameShaderProgram program : FrameShaderProgram.values()) {
            mFrameShaderProgramMap.put(program, program.createShaderProgram(getContext()));
        }
    }

    /**
     * @see GLFxSurface#createAllFrameShaderProgram()
     */
    public void createEffectRendererPack() {
        // Programs are compiled on every call, but the effect packs are built only when the map is
        // empty, so a repeated call does not add packs.
        createAllFrameShaderProgram();
        mDummyFrameForStencil = new SimpleFrame(getContext(), this);
        mDummyFrameForStencil.setShaderProgram(mFrameShaderProgramMap.get(FrameShaderProgram.SIMPLE));
        // Zero alpha on every channel keeps this stencil frame invisible when drawn.
        mDummyFrameForStencil.setColor(0f, 0f, 0f, 0f);
        if (mLargeEffectRenderers.isEmpty()) {
            for (final EffectMode eachEffect : EffectMode.values()) {
                final EffectRendererPack largeEachPack = EffectRendererPack
                        .createEffectRendererPack(eachEffect,
                        getContext(),
                        this,
                        null,
                        mFrameShaderProgramMap,
                        false);
                mLargeEffectRenderers.put(eachEffect, largeEachPack);
            }
        }
    }

    public void setCreateEffectRendererPackScheduled() {
        mIsEffectRenderPackCreating = true;
    }

    public boolean isEffectRenderPackCreating() {
        return mIsEffectRenderPackCreating;
    }

    public void setupRelatedToSurfaceSize(final SetupRelatedToSurfaceSizeCallback listener) {
        if (listener != null) {
            // The listener runs synchronously, before the flag is set, so inside onSetupCompleted
            // the flag still reads false.
            listener.onSetupCompleted();
        }
        mIssetupRelatedToSurfaceSize = true;
    }

    private void setupLargeFrameTopAndBottomEdge() {
        // The mask is a transparent bitmap the size of the view, with black anti-aliased lines
        // along its top and bottom edges. It is turned into an RgbFrame with its own RGB program
        // and then recycled.
        final Bitmap maskBmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(maskBmp);
        canvas.drawARGB(0, 0, 0, 0);
        final Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(SMOOTH_EDGE_STROKE_WIDTH);
        canvas.drawLine(0, 0, getWidth(), 0, paint);
        canvas.drawLine(0, getHeight(), getWidth(), getHeight(), paint);
        mLargeFrameTopAndBottomEdge = new RgbFrame(getContext(), this, maskBmp);
        maskBmp.recycle();
        mShaderProgramForLargeFrameTopAndBottomEdge = ShaderProgramFactory.createRgbFrameShaderProgram(getContext());
        mLargeFrameTopAndBottomEdge.setShaderProgram(mShaderProgramForLargeFrameTopAndBottomEdge);
    }

    private void setupDynamicConfig(final int width,
            final int height) {
        setDefaultGlViewPort(width, height);
    }

    /**
     * Makes a square viewport whose side is the longer view dimension, centered so that the
     * overflow is cut evenly. For 1080x1920 the offset is (1920 - 1080) / 2 = 420, giving a
     * viewport at (-420, 0) of size 1920x1920. GL -1 to 1 therefore spans the longer side.
     */
    public static void setDefaultGlViewPort(final int width, final int height) {
        if (height < width) {
            final int originalPointOffset = (width - height) / 2;
            GLES20.glViewport(0, originalPointOffset * -1, width, width);
        } else {
            final int originalPointOffset = (height - width) / 2;
            GLES20.glViewport(originalPointOffset * -1, 0, height, height);
        }
    }

    /**
     * Returns the GL width visible through the square viewport. For a 1080x1920 portrait view this
     * is 2 * 1080 / 1920 = 1.125; for landscape it is the full 2.
     */
    private float getNormalizedWidth() {
        if (getHeight() >= getWidth()) {
            return 2.0f * getWidth() / getHeight();
        } else {
            return 2.0f;
        }
    }

    /**
     * The height counterpart: 2 * height / width when landscape, otherwise 2.
     */
    private float getNormalizedHeight() {
        if (getHeight() < getWidth()) {
            return 2.0f * getHeight() / getWidth();
        } else {
            return 2.0f;
        }
    }

    @Override
    public void onSurfaceDestroyed() {
        // GL objects are released on the calling thread before the listener is notified. The
        // notification carries a size of 0 by 0.
        releaseGlEglRelatedInstances();
        if (mLifeCycleCallback != null) {
            mUiThreadHandler.post(new NotifySurfaceStateTask(NotifySurfaceStateTask.NotifyType.DESTROYED, 0, 0, mLifeCycleCallback));
        }
    }

    private void releaseGlEglRelatedInstances() {
        if (mDummyFrameForStencil != null) {
            mDummyFrameForStencil.release();
            mDummyFrameForStencil = null;
        }
        for (final int shader : mFrameShaderProgramMap.values()) {
            ShaderProgramFactory.deleteShaderProgram(shader);
        }
        mFrameShaderProgramMap.clear();
        for (final EffectRendererPack eachPack : mLargeEffectRenderers.values()) {
            eachPack.release();
        }
        mLargeEffectRenderers.clear();
        // Clearing this flag stops doRender from drawing until the packs are created and scheduled
        // again.
        mIsEffectRenderPackCreating = false;
        if (mSelectorFrameFoundation != null) {
            mSelectorFrameFoundation.release();
        }
        mSelectorFrameFoundation = null;
        if (mSelectorFrameImage != null) {
            mSelectorFrameImage.release();
        }
        mSelectorFrameImage = null;
        if (mScrollBar != null) {
            mScrollBar.release();
        }
        mScrollBar = null;
        mScrollBarFader = null;
        if (mLargeFrameBottomFade != null) {
            mLargeFrameBottomFade.release();
        }
        mLargeFrameBottomFade = null;
        if (mLargeFrameTopFade != null) {
            mLargeFrameTopFade.release();
        }
        mLargeFrameTopFade = null;
        if (mSelectorLeftFade != null) {
            mSelectorLeftFade.release();
        }
        mSelectorLeftFade = null;
        if (mSelectorCloseIcon != null) {
            mSelectorCloseIcon.release();
            mSelectorCloseIcon = null;
        }
        mSelectorCloseIconToggler = null;
        ShaderProgramFactory.deleteShaderProgram(mRgbShader);
        mRgbShader = 0;
        if (mLastYBuf != null) {
            mLastYBuf.clear();
            mLastYBuf = null;
        }
        mLargeFrameRotator = null;
        mEffectSelectorToggler = null;
        if (mFramebuffer != null) {
            mFramebuffer.release();
            mFramebuffer = null;
        }
        if (mEffectedFramebufferRenderer != null) {
            mEffectedFramebufferRenderer.release();
        }
        mEffectedFramebufferRenderer = null;
        // Along with the cleared creation flag, this keeps doRender idle until
        // setupRelatedToSurfaceSize is called again.
        mIssetupRelatedToSurfaceSize = false;
        ShaderProgramFactory.deleteShaderProgram(mEffectedFramebufferRendererShader);
        mEffectedFramebufferRendererShader = 0;
    }

    @Override
    public void requestLargeFrame(final FrameData frameData, final EffectMode effect) {
        // Frames that arrive while the view is not ready are dropped rather than stored.
        if (isReady()) {
            mLargeFrameRenderLogic.set(frameData, effect);
        }
    }

    @Override
    public void requestSmallFrame(final FrameData frameData, final EffectMode effect) {
        if (isReady()) {
            // The lookup is null for modes not filled since the last onResume, and such frames are
            // dropped.
            final RenderLogic logic = mSelectorFrameRenderLogics.get(effect);
            if (logic != null) {
                logic.set(frameData, effect);
            }
        }
    }

    private void render() {
        // Drawing happens only while mNormalStatus is true. The blend and depth state is turned on
        // around doRender and turned off afterwards.
        if (mNormalStatus) {
            if (!enableGlobalFunctions()) {
                CameraLogger.e(TAG, "render():[Enable functions failed.]");
            } else {
                doRender();
                if (!disableGlobalFunctions()) {
                    CameraLogger.e(TAG, "render():[Disable functions failed.]");
                }
            }
        }
    }

    private boolean enableGlobalFunctions() {
        GLES20.glEnable(GLES20.GL_BLEND);
        // Standard alpha blending: each pixel becomes source * alpha + destination * (1 - alpha).
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        return true;
    }

    private boolean disableGlobalFunctions() {
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        return true;
    }

    private void clearSurface() {
        GLES20.glClearColor(0.12890625f, 0.12890625f, 0.12890625f, 1.0f);
        // Clears depth and stencil as well as color, so nothing from the previous pass affects the
        // depth test.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);
    }

    /**
     * Returns a new array holding projection * view. Multiplying by the identity first changes
     * nothing, so the result is PERSPECTIVE_PROJECTION_MATRIX * EYE_SIGHT_MATRIX.
     */
    private float[] getPerspectiveProjectionRootGlobalMatrix() {
        final float[] rootGM = new float[16];
        Matrix.setIdentityM(rootGM, 0);
        Matrix.multiplyMM(rootGM, 0, EYE_SIGHT_MATRIX, 0, rootGM, 0);
        Matrix.multiplyMM(rootGM, 0, PERSPECTIVE_PROJECTION_MATRIX, 0, rootGM, 0);
        return rootGM;
    }

    private float[] getParallelProjectionRootGlobalMatrix() {
        float[] rootGM = new float[16];
        Matrix.setIdentityM(rootGM, 0);
        Matrix.multiplyMM(rootGM, 0, EYE_SIGHT_MATRIX, 0, rootGM, 0);
        Matrix.multiplyMM(rootGM, 0, PARALLEL_PROJECTION_MATRIX, 0, rootGM, 0);
        return rootGM;
    }

    private static boolean isNearySameByteBuffer(final ByteBuffer one, final ByteBuffer two) {
        boolean result = true;
        final int blocks = 10;
        for (int i = 0; i < blocks; i = i + (one.array().length / blocks)) {
            if (one.array()[i] != two.array()[i]) {
                result = false;
                break;
            }
        }
        return result;
    }

    private void doRender() {
        clearSurface();

        final float[] perspectiveRootGM = getPerspectiveProjectionRootGlobalMatrix();
        // Drawing needs the packs to be scheduled and the size-dependent setup to be done. If
        // either flag is false, the cleared surface is left as it is.
        if(mIsEffectRenderPackCreating
                && mIssetupRelatedToSurfaceSize
                && mLargeFrameRenderLogic != null) {

            // Runs on every frame, finalizing the textures of each effect pack other than the one
            // now shown.
            for (final EffectMode effect : EffectMode.values()) {
                if (effect != mLargeFrameRenderLogic.getEffectMode() && mLargeEffectRenderers.containsKey(effect)) {
                    // Finalize the textures of the effects not in use.
                    mLargeEffectRenderers.get(effect).getPreviewEffectRenderer().finalizeTextures();
                }
            }

            if (mLargeFrameRenderLogic.getFrameData() != null) {
                final ByteBuffer yBuf = mLargeFrameRenderLogic.getFrameData().getBufferY();
                if (yBuf != null) {
                    boolean isLargeFrameRenderingSkipRequired = false;
                    switch(mLargeFrameRenderLogic.getEffectMode()) {
                    // Every mode falls through to the default branch, so the large frame is always
                    // rendered into the framebuffer.
                    default:                 isLargeFrameRenderingSkipRequired = false; break;
                    }
                    if (!isLargeFrameRenderingSkipRequired) {
                        mLastYBuf = yBuf;

                        final EffectRenderer largeRenderer = mLargeEffectRenderers
                                .get(mLargeFrameRenderLogic.getEffectMode())
                                .getPreviewEffectRenderer();
                        // Uploads the Y and interleaved VU planes, along with the frame size, to
                        // the current effect's renderer.
                        largeRenderer.setTextureYvu(mLargeFrameRenderLogic.getFrameData().getFrameWidth(),
                                mLargeFrameRenderLogic.getFrameData().getFrameHeight(),
                                mLargeFrameRenderLogic.getFrameData().getBufferY(),
                                mLargeFrameRenderLogic.getFrameData().getBufferVu());
                        largeRenderer.setOrientation(mRequestedOrientation);
                        // The effect is drawn offscreen. The framebuffer is cleared and given the
                        // square viewport first, so the effect fills it the same way it would fill
                        // the screen.
                        mFramebuffer.bind();
                        clearSurface();
                        setDefaultGlViewPort(getWidth(), getHeight());
                        largeRenderer.setGlobalMatrix(perspectiveRootGM);
                        // Scaling y by -1 flips the image vertically. A frame angle of 180 adds a
                        // half turn (pi radians) about the y axis.
                        largeRenderer.scale(1.0f, -1f, 1.0f);
                        if (mLargeFrameRenderLogic.getFrameData().getAngle() == 180) {
                            largeRenderer.rotate(0f, (float) Math.PI, 0f);
                        }
                        largeRenderer.render();
                        mFramebuffer.unbind();
                        // The viewport is reset after unbinding so the screen copy below uses the
                        // same square mapping.
                        setDefaultGlViewPort(getWidth(), getHeight());
                    }

                    mEffectedFramebufferRenderer.setGlobalMatrix(perspectiveRootGM);
                    mEffectedFramebufferRenderer.translate(1.0f, 0, 0);
                    mEffectedFramebufferRenderer.translate(-1.0f, 0, 0);
                    // The framebuffer texture is drawn to the screen through the copy renderer
                    // using the perspective root matrix.
                    mEffectedFramebufferRenderer.setInputTexture(mFramebuffer.getTexture());
                    mEffectedFramebufferRenderer.setAlignXYAxisCoordinates();
                    mEffectedFramebufferRenderer.render();

                    // Encoder work is done under the static lock so that start and stop calls
                    // cannot swap the controller during a frame. glFinish waits for the encoder
                    // frame to complete before the controller is disabled.
                    synchronized (mFrameEncoderLock) {
                        if (mVideoEncoderEglController != null) {
                            if (mVideoEncoderEglController.isValid()) {
                                if (mIsVideoFrameRendererReleaseRequired) {
                                    mVideoEncoderEglController.release();
                                    mVideoEncoderEglController = null;
                                } else {
                                    mVideoEncoderEglController.enable();
                                    renderVideoFrame();
                                    mVideoEncoderEglController.onDrawFrameFinished();
                                    GLES20.glFlush();
                                    GLES20.glFinish();
                                    mVideoEncoderEglController.disable();
                                }
                            }
                            // Called whenever a controller was present, after either the release
                            // branch or the draw branch.
                            recoverEglContext();
                        }
                    }
                }
            }
        }
    }

    private float getSelectorFrameWidth() {
        // The selector frame is 3/11 of the normalized dimension. A normalized height of 2 gives
        // 6/11, about 0.545 GL units.
        return getNormalizedWidth() * (3.0f / 11.0f);
    }

    private float getSelectorFrameHeight() {
        return getNormalizedHeight() * (3.0f / 11.0f);
    }

    private void renderVideoFrame() {
        if (!enableGlobalFunctions()) {
            CameraLogger.e(TAG, "renderVideoFrame():[Enable functions failed.]");
        } else {
            // The encoder surface is cleared and the same framebuffer texture is drawn with
            // screen-normalized coordinates, not the aligned coordinates used for the on-screen
            // copy.
            clearSurface();
            final float[] rootGM = getPerspectiveProjectionRootGlobalMatrix();
            mEffectedFramebufferRenderer.setGlobalMatrix(rootGM);
            mEffectedFramebufferRenderer.setInputTexture(mFramebuffer.getTexture());
            mEffectedFramebufferRenderer.setNormalizedXYAxisToScreen();
            mEffectedFramebufferRenderer.render();
            if (!disableGlobalFunctions()) {
                CameraLogger.e(TAG, "renderVideoFrame():[Disable functions failed.]");
            }
        }
    }

    @Override
    public void startVideoFrameRendering(final EGLController videoEncoderEglController) {
        synchronized (mFrameEncoderLock) {
            // Clearing the release flag keeps a release still pending from an earlier stop from
            // discarding the new controller.
            mVideoEncoderEglController = videoEncoderEglController;
            mIsRecording = true;
            mIsVideoFrameRendererReleaseRequired = false;
        }
    }

    @Override
    public void stopVideoFrameRendering() {
        synchronized (mFrameEncoderLock) {
            // Only marks the controller for release; the release itself happens in the next
            // doRender. The orientation cache is restored outside the lock.
            mIsVideoFrameRendererReleaseRequired = true;
            mIsRecording = false;
        }
        mRequestedOrientation = mRequestedOrientationCacheDuringRecording;
    }

    @Override
    public Bitmap getGLTextureViewBitmap() {
        return getBitmap();
    }

    @Override
    public void setParameters(final EffectMode effect, final EffectParameterDefinition.EffectParameterMap parameters) {
        // Nothing happens for a null effect or for a mode with no pack.
        if (mLargeEffectRenderers != null && effect != null && mLargeEffectRenderers.get(effect) != null) {
            mLargeEffectRenderers.get(effect).setParameters(parameters);
        }
    }

    @Override
    public void requestToOpenEffectSelector() {
    }

    private boolean isTopAlign(final EffectMode mode) {
        // topMarginCount is the number of whole frames that fit between the center and the top
        // edge. With height 2 and frame 0.545, (1 - 0.273) / 0.545 = 1.33, which truncates to 1,
        // so modes at most one step from the first in sort order count as top-aligned.
        final int diff = Math.abs(EffectMode.getDiffIndexOfEffectMode(mode, EffectMode.SORT_ORDER[0]));
        final int topMarginCount = (int) ((getNormalizedHeight() / 2 - getSelectorFrameHeight() / 2) / getSelectorFrameHeight());
        return diff <= topMarginCount;
    }

    private boolean isBottomAlign(final EffectMode mode) {
        // Mirrors isTopAlign, measuring from the last mode in sort order.
        final int diff = Math.abs(EffectMode.getDiffIndexOfEffectMode(mode, EffectMode.SORT_ORDER[EffectMode.SORT_ORDER.length - 1]));
        final int bottomMarginCount = (int) ((getNormalizedHeight() / 2 - getSelectorFrameHeight() / 2) / getSelectorFrameHeight());
        return diff <= bottomMarginCount;
    }

    @Override
    public void requestToCloseEffectSelector() {
    }

    @Override
    public void onEffectSelectorDragStarted(final Point touchPoint) {
    }

    @Override
    public void onEffectSelectorDragged(final float diffPosYOnScreenPixel) {
    }

    private boolean checkOverScrolled(final float nextOffset) {
        return false;
    }

    private float getScrollBarPositionY() {
        return 0.0f;
    }

    private float getMaxUpScrolledOffset() {
        return 0.0f;
    }

    private float getMaxDownScrolledOffset() {
        return 0.0f;
    }

    private float getCurrentVeloc(final float diffPosYOnScreenPixel) {
        // Returns pixels per second, with the movement limited to the layout's maximum distance.
        // For example, 30 px in 20 ms gives 30 / 0.02 = 1500. The timestamp is updated on every
        // call, and a zero interval returns 0 instead of dividing.
        float velocity = 0.0f;
        final long curTime = System.currentTimeMillis();
        final long diffTime = curTime - mLastDraggedTimestamp;
        mLastDraggedTimestamp = curTime; // Update
        if (diffTime != 0L) {
            // Adjust the velocity for a pre-defined max distance.
            float actDistance = diffPosYOnScreenPixel - mLastGLYPos;
            final float maxDistance = LayoutDef.SelectorFrameScroller.getMaxDistanceOnPixel(getHeight());
            if (maxDistance < Math.abs(actDistance)) {
                if (actDistance < 0) {
                    actDistance = -1 * maxDistance;
                } else {
                    actDistance = maxDistance;
                }
            }
            velocity = actDistance / (diffTime / 1000.0f);
        }
        return velocity;
    }

    @Override
    public void onEffectSelectorDragFinished() {
    }

    private void finishFlickScroll() {
    }

    private class FlickEmulationTask implements Runnable {

        @Override
        public void run() {
            // Each run feeds the model's current distance into the drag handler and reposts every
            // 1000 / REQUIRED_FPS ms. Once the model stops, a fade-out of the scroll bar is
            // scheduled instead.
            if (mSelectorFrameFoundation != null) {
                onEffectSelectorDragged(mFlickFrictionModel.getCurrentDistance());
                if (mFlickFrictionModel != null && !mFlickFrictionModel.isStopped()) {
                    mUiThreadHandler.postDelayed(mFlickEmulator, 1000 / REQUIRED_FPS);
                } else if (mScrollBarFader != null) {
                    // Scrolling has stopped by friction.
                    mUiThreadHandler.postDelayed(mScrollBarFadeOutTask, SCROLL_BAR_TIMEOUT);
                }
            }
        }
    }

    private class ScrollBarFadeOutTask implements Runnable {
        @Override
        public void run() {
            if (mScrollBarFader != null) {
                // Sets the fader's target alpha to 0 so it fades the scroll bar out.
                mScrollBarFader.updateTargetAlpha(0);
            }
        }
    }

    private EffectMode getPointedEffectMode(final Point tapPoint) {
        // Convert screen pixel top-left origin to GL normalized centered origin.
        final float posOnGL = ((getHeight() / 2.0f) - tapPoint.y)
                / getHeight() * getNormalizedHeight();
        // The GL y value is measured against the scroll offset, then moved one frame height at a
        // time until it lies within half a frame of a slot center. For a 1920 px view, a tap at y
        // = 480 gives (960 - 480) / 1920 * 2 = 0.5. Since 0.5 > 0.273, diffIndex becomes -1 and
        // the remainder -0.045 stops the loop, so positions above the center map to lower indices.
        float diffFromCenter = posOnGL - mSelectorScrollerPositionOffset;
        int diffIndex = 0;
        if (0 < diffFromCenter) {
            while (getSelectorFrameHeight() / 2.0f < diffFromCenter) {
                diffIndex--;
                diffFromCenter = diffFromCenter - getSelectorFrameHeight();
            }
        } else {
            while (diffFromCenter < -1 * getSelectorFrameHeight() / 2.0f) {
                diffIndex++;
                diffFromCenter = diffFromCenter + getSelectorFrameHeight();
            }
        }
        final int centerIndex = EffectMode.getEffectModeIndex(mSelectorCenterEffect);
        return EffectMode.getEffectModeFromIndex(centerIndex + diffIndex, false);
    }

    private class AnimationRenderControlTask implements Runnable {
        /**
         * Volatile, so the flag cleared by release() from another thread is seen by the loop.
         */
        private volatile boolean mIsAlive = true;

        public void release() {
            mIsAlive = false;
        }

        @Override
        public void run() {
            // Polls once per frame interval and advances the rotator and togglers only while a
            // valid frame is ready. An interrupt is printed and the loop carries on; only
            // release() ends it.
            while (mIsAlive) {
                if (isReadyToRender()) {
                    if (mLargeFrameRotator != null) {
                        mLargeFrameRotator.update();
                    }
                    if (mEffectSelectorToggler != null) {
                        mEffectSelectorToggler.update();
                    }
                    if (mSelectorCloseIconToggler != null) {
                        mSelectorCloseIconToggler.update();
                    }
                }
                try {
                    Thread.sleep(1000 / REQUIRED_FPS);
                } catch (final InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    private static class NotifySurfaceStateTask implements Runnable {
        enum NotifyType {
            CREATED,
            CHANGED,
            DESTROYED
        }
        /**
         * An immutable snapshot of the event type and size, delivered to the captured listener on
         * the UI thread.
         */
        private final NotifyType mType;
        private final int mWidth;
        private final int mHeight;
        private GLTextureView.SurfaceStateCallback mCallback;

        public NotifySurfaceStateTask(final NotifyType type,
                final int width, final int height, final GLTextureView.SurfaceStateCallback callback) {
            mType = type;
            mWidth = width;
            mHeight = height;
            mCallback = callback;
        }

        @Override
        public void run() {
            switch (mType) {
            case CREATED:
                mCallback.onSurfaceCreated();
                break;
            case CHANGED:
                mCallback.onSurfaceChanged(mWidth, mHeight);
                break;
            case DESTROYED:
                mCallback.onSurfaceDestroyed();
                break;
            default:
                break;
            }
        }
    }

    /**
     * The method to tap on the current setting of the selected view to get a
     * touched effect mode.
     *
     * @param tapPoint
     *            The touched point on the screen.
     * @return The selected effect mode.
     */
    @Override
    public EffectMode getSelectedEffectMode(final Point tapPoint) {
        // Convert screen pixel top-left origin to GL normalized centered origin.
        final float posOnGL = ((getHeight() / 2.0f) - tapPoint.y)
                / getHeight() * getNormalizedHeight();
        // Uses the same slot arithmetic as getPointedEffectMode, and also tells the selector
        // foundation which mode was picked when it exists.
        float diffFromCenter = posOnGL - mSelectorScrollerPositionOffset;
        int diffIndex = 0;
        if (0 < diffFromCenter) {
            while (getSelectorFrameHeight() / 2.0f < diffFromCenter) {
                diffIndex--;
                diffFromCenter = diffFromCenter - getSelectorFrameHeight();
            }
        } else {
            while (diffFromCenter < -1 * getSelectorFrameHeight() / 2.0f) {
                diffIndex++;
                diffFromCenter = diffFromCenter + getSelectorFrameHeight();
            }
        }
        final int centerIndex = EffectMode.getEffectModeIndex(mSelectorCenterEffect);
        final EffectMode selected = EffectMode.getEffectModeFromIndex(centerIndex + diffIndex, false);
        // mSelectorFrameFoundation may be null here, for example after the surface is
        // destroyed.
        if (mSelectorFrameFoundation != null) {
            mSelectorFrameFoundation.updateSelectedEffect(selected);
        }
        return selected;
    }

    /**
     * @param tapPoint The touched point on the screen.
     * @return If the tapped point hit the effect selector bar, returns true, otherwise, returns false.
     */
    @Override
    public boolean hitTestOnEffectSelector(final Point tapPoint) {
        // Converts the tap x to GL units. For a 1080 px width with normalized width 1.125, x =
        // 1000 gives (1000 - 540) / 1080 * 1.125 ≈ 0.479. Only x is tested, so any tap to the
        // right of the selector's left edge hits, whatever its y.
        final float posXOnGL = ((tapPoint.x - getWidth() / 2.0f) / getWidth() * getNormalizedWidth());
        final float selectorLeft = LayoutDef.SelectorFrameScroller.getShowPosX(mNavigationBarMargin)
                - getSelectorFrameWidth() / 2.0f;
        return selectorLeft < posXOnGL;
    }

    public void prepareGlEffectEngine(final Rect previewRect,
            final int smallFrameRatio) {
        // The framebuffer and the copy renderer are sized to the current view, so this must run
        // after the view has its final size.
        mFramebuffer = new FramebufferController(getWidth(), getHeight());
        mEffectedFramebufferRenderer = new CopiedFrame(getContext(), this);
        mEffectedFramebufferRendererShader = ShaderProgramFactory.createCopyFrameShaderProgram(getContext());
        mEffectedFramebufferRenderer.setShaderProgram(mEffectedFramebufferRendererShader);

        if (!mLargeEffectRenderers.isEmpty()) {
            for (final EffectMode eachEffect : EffectMode.values()) {
                // Calls get for every mode whenever the map is non-empty, relying on
                // createEffectRendererPack having filled all modes together. It also passes the
                // stencil frame created there.
                mLargeEffectRenderers.get(eachEffect).prepare(this, getWidth(), getHeight(), mDummyFrameForStencil);
            }
        }
    }

    @Override
    public void getGLTextureViewBitmap(final Bitmap bitmap) {
        getBitmap(bitmap);
    }

    @Override
    public void pauseRender() {
        // Only sets the base view's mPauseRender field; resumeRender clears it.
        mPauseRender = true;
    }

    @Override
    public void resumeRender() {
        mPauseRender = false;
    }
}
