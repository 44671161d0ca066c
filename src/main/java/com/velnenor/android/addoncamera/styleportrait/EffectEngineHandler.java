/*
 * Sets up and drives per-effect processing for a filtered live preview and for applying the
 * current effect to captured pictures. prepareStartLiveArtFilterViewFinder must run before the
 * frame and picture methods: it sizes the small preview, allocates the input, render and per-mode
 * output ring buffers, and builds one EffectLogicPack per EffectMode. Preview frames enter
 * renderNextEffectedFrame and go to the current mode's large effector. They come back through
 * LargeFrameRenderer, which copies each frame into the render ring and asks the GL renderer to
 * draw it. mCurrentEffect picks the pack for every frame, picture and parameter call.
 */
package com.velnenor.android.addoncamera.styleportrait;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectLogicPack;
import com.sonyericsson.android.addoncamera.artfilter.effect.EffectMode;
import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition;
import com.sonyericsson.android.addoncamera.artfilter.effect.ImageFormatConvertor;
import com.velnenor.android.addoncamera.styleportrait.controller.StateMachineController;
import com.velnenor.android.addoncamera.styleportrait.effect.adjuster.EffectAdjuster;
import com.velnenor.android.addoncamera.styleportrait.effect.picture.PictureEffector;
import com.velnenor.android.addoncamera.styleportrait.effect.preview.OnRenderingRequestedCallback;
import com.velnenor.android.addoncamera.styleportrait.effect.preview.PreviewEffector;
import com.velnenor.android.addoncamera.styleportrait.effect.preview.RenderingMethod;
import com.velnenor.android.addoncamera.styleportrait.effect.preview.RingBuffer;
import com.velnenor.android.addoncamera.styleportrait.effect.preview.RingFrameDataBuffer;
import com.velnenor.android.addoncamera.styleportrait.glview.GLRendererAccessor;
import com.velnenor.android.addoncamera.styleportrait.setting.SettingPreferenceManager;
import com.velnenor.cameracommon.opengl.FrameData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Handles Art Filter related engines including effectors, callback and buffers etc.
 */
public class EffectEngineHandler {
    @SuppressWarnings("unused")
    private static final String TAG = EffectEngineHandler.class.getSimpleName();

    /**
     * Minimum width and height in pixels that the small frame must keep for the default downscale
     * ratio of 4 to be used; see calcurateSmallFrameRatio.
     */
    private static final int ENGINE_ACCEPTABLE_MIN_SIZE = 64;
    private static final int ONESHOT_SMALL_FRAME_CULLED_OUT_RATIO = 1;
    private static final int DEFAULT_SMALL_FRAME_CULLED_OUT_RATIO = 4;
    private Context mContext;

    /**
     * The caller's callback from prepare. LargeFrameRenderingRequestedCallback forwards requests
     * to it, and release sets it back to null.
     */
    OnRenderingRequestedCallback mOnRenderingRequestedCallback = null;
    /**
     * Input frames sized for a full large preview frame in YVU420 semi-planar layout. The buffer
     * accessors below delegate to it and fall back to empty results while it is null.
     */
    private RingBuffer mInputFrameRingBuffer = null;
    // Ring buffers for output of EffectEngine, one per effect.
    private List<RingFrameDataBuffer> mOutputFrameRingBuffer = new ArrayList<RingFrameDataBuffer>();
    private Rect mLargePreviewRect = null;
    private Rect mSmallPreviewRect = null;
    private Rect mPictureRect = null;
    /**
     * One pack per EffectMode, filled by prepare and emptied by release. Lookups by mCurrentEffect
     * assume prepare has run, because their result is dereferenced without a null check except in
     * getEffectParameters.
     */
    private Map<EffectMode, EffectLogicPack> mEffectPacks =
        new ConcurrentHashMap<EffectMode, EffectLogicPack>();
    private ImageFormatConvertor mLargeImgConvertor = null;
    private ImageFormatConvertor mSmallImgConvertor = null;
    private EffectMode mCurrentEffect = null;
    private RenderingMethod mLargeFrameRenderDataInterface;
    private GLRendererAccessor mGLRenderer = null;
    /**
     * True between the end of prepare and the next release. Prepare sets it last, after every pack
     * exists.
     */
    private boolean mIsAlreadyPrepared = false;
    /**
     * Set by waitForFinishRendering and cleared by each renderNextEffectedFrame. While it is set,
     * large-frame rendering requests are not forwarded to the caller.
     */
    private boolean mIsStopRenderingRequired = false;
    /**
     * Set by the small-frame callback only once every pack's small effector is ready, and cleared
     * by the next renderNextEffectedFrame.
     */
    private boolean mAreAllSmallFramesRenderingRequested = true;
    /**
     * Either 4 or 1, chosen in prepare. The small preview is the large one divided by this value
     * in both dimensions.
     */
    private int mSmallFrameCulledOutRatio;
    /**
     * Frames handed to the GL renderer. renderNextEffectedFrame and LargeFrameRenderer.render each
     * fill the current slot and then advance the ring, and prepare sizes each slot at half the
     * large preview width and height.
     */
    private RingFrameDataBuffer mRenderRingBuffer;
    /**
     * Created once per handler and passed to every pack, so all modes report large-frame and
     * small-frame requests through the same two objects.
     */
    private final LargeFrameRenderingRequestedCallback mLargeFrameRenderingRequestedCallback =
        new LargeFrameRenderingRequestedCallback();
    private final SmallFrameRenderingRequestedCallback mSmallFrameRenderingRequestedCallback =
        new SmallFrameRenderingRequestedCallback();


    public EffectEngineHandler(final Context context) {
        mContext = context;
    }

    public Rect getLargePreviewRect() {
        return mLargePreviewRect;
    }

    public RenderingMethod getRenderingMethod() {
        return mLargeFrameRenderDataInterface;
    }

    /**
     * Frees, in this order, the renderer, every pack, the input ring, every output ring, both
     * convertors and the render ring, then nulls the references and clears the prepared flag.
     * Afterwards the buffer accessors return empty results and prepare can run again.
     * mCurrentEffect is kept.
     */
    public void release() {
        if (mLargeFrameRenderDataInterface != null) {
            mLargeFrameRenderDataInterface.release();
        }
        mLargeFrameRenderDataInterface = null;

        // Release each effect pack
        for (EffectLogicPack eachEffectPack : mEffectPacks.values()) {
            eachEffectPack.release();
        }
        mEffectPacks.clear();

        if (mInputFrameRingBuffer != null) {
            mInputFrameRingBuffer.release();
            mInputFrameRingBuffer = null;
        }

        for (final RingFrameDataBuffer eachBuf : mOutputFrameRingBuffer) {
            eachBuf.release();
        }
        mOutputFrameRingBuffer.clear();

        if (mLargeImgConvertor != null) {
            mLargeImgConvertor.release();
        }
        mLargeImgConvertor = null;
        if (mSmallImgConvertor != null) {
            mSmallImgConvertor.release();
        }
        mSmallImgConvertor = null;

        mGLRenderer = null;
        mOnRenderingRequestedCallback = null;
        mIsAlreadyPrepared = false;

        if (mRenderRingBuffer != null) {
            mRenderRingBuffer.release();
            mRenderRingBuffer = null;
        }
    }

    /**
     * Example: a 1920x1080 preview gives a ratio of 4, a 480x270 small rect, input buffers of
     * 1920*1080*3/2 = 3110400 bytes and render slots of 960x540. It also gives one 1920x1080
     * output ring per mode, holding that mode's output buffer count.
     */
    public void prepareStartLiveArtFilterViewFinder(
            final Context context,
            final GLRendererAccessor glRenderer,
            final Rect vanillaPreviewRect,
            final Rect pictureRect,
            final EffectMode effect,
            final SettingPreferenceManager sharedPref,
            final OnRenderingRequestedCallback renderingRequestedCallback) {
        mCurrentEffect = effect;
        mOnRenderingRequestedCallback = renderingRequestedCallback;

        // calcurate small frame ratio depending on vanillaPreviewRect
        mSmallFrameCulledOutRatio = calcurateSmallFrameRatio(vanillaPreviewRect);
        // Assigned before the small rect is computed, because that size is derived from it.
        mLargePreviewRect = vanillaPreviewRect;

        // calculate mSmallPreviewRect depends on mSmallFrameCulledOutRatio
        mSmallPreviewRect = new Rect(0, 0, mLargePreviewRect.width() / mSmallFrameCulledOutRatio,
                mLargePreviewRect.height() / mSmallFrameCulledOutRatio);

        mPictureRect = pictureRect;
        mGLRenderer = glRenderer;
        mLargeFrameRenderDataInterface = new LargeFrameRenderer(mGLRenderer);

        // allocate input frame buffers sized for YVU420 semi-planar frames
        int len = (mLargePreviewRect.width() * mLargePreviewRect.height() * 3) / 2;
        mInputFrameRingBuffer = new RingBuffer(PreviewEffector.INPUT_PREVIEW_RING_BUFFER_NUM, len, true);

        mRenderRingBuffer =
            new RingFrameDataBuffer(
                    EffectMode.getMaxBufferCount(), mLargePreviewRect.width() / 2,
                    mLargePreviewRect.height() / 2, FrameData.ImageFormat.YVU420_SEMIPLANAR);

        // create and set EffectPack instances
        for (final EffectMode eachEffect : EffectMode.values()) {
            // create and set RingFrameDataBuffer instance
            final RingFrameDataBuffer largeRingBuf =
                new RingFrameDataBuffer(eachEffect.getOutputBufferCount(),
                        mLargePreviewRect.width(), mLargePreviewRect.height(),
                        FrameData.ImageFormat.YVU420_SEMIPLANAR);

            // Output rings are appended in EffectMode.values() order, and each one is shared with
            // the pack built for the same mode.
            mOutputFrameRingBuffer.add(largeRingBuf);
            EffectLogicPack effectPack =
                EffectLogicPack.createEffectLogicPack(
                        eachEffect,
                        mLargePreviewRect,
                        mSmallPreviewRect,
                        largeRingBuf,
                        mLargeFrameRenderDataInterface,
                        null,
                        mLargeImgConvertor,
                        mSmallImgConvertor,
                        mLargeFrameRenderingRequestedCallback,
                        mSmallFrameRenderingRequestedCallback,
                        mPictureRect,
                        mGLRenderer,
                        sharedPref,
                        mContext);
            mEffectPacks.put(eachEffect, effectPack);
        }
        mIsAlreadyPrepared = true;
    }

    public boolean isPrepared() {
        return mIsAlreadyPrepared;
    }

    public void setCurrentEffectMode(final EffectMode effect) {
        mCurrentEffect = effect;
    }

    /**
     * Integer division decides the ratio. For 1280x720 the quotients are 320 and 180, both at
     * least 64, so the ratio is 4. For 200x150 the width gives 50, below 64, so the ratio is 1 and
     * the small frame equals the large one. Both dimensions must pass for 4.
     */
    public int calcurateSmallFrameRatio(final Rect previewRect) {
        if ((previewRect.width() / DEFAULT_SMALL_FRAME_CULLED_OUT_RATIO >= ENGINE_ACCEPTABLE_MIN_SIZE)
            && (previewRect.height() / DEFAULT_SMALL_FRAME_CULLED_OUT_RATIO >= ENGINE_ACCEPTABLE_MIN_SIZE)) {
            return DEFAULT_SMALL_FRAME_CULLED_OUT_RATIO;
        } else {
            return 1;
        }
    }

    /**
     * Clearing the stop flag first lets large-frame requests reach the caller again after
     * waitForFinishRendering. When the current large effector is not ready, the frame is dropped.
     * Otherwise it is copied into the current render slot, which must hold at least frame.length
     * bytes, passed to the effector, and the ring is advanced.
     */
    public void renderNextEffectedFrame(final byte[] frame) {
        mIsStopRenderingRequired = false;

        final PreviewEffector largeEffector =
            mEffectPacks.get(mCurrentEffect).getLargePreviewEffector();
        if (largeEffector.isReady()) {
            System.arraycopy(
                    frame, 0, mRenderRingBuffer.getCurrent().getBufferYvu().array(), 0,
                    frame.length);
            largeEffector.renderNextEffectedFrame(mRenderRingBuffer.getCurrent());
            mRenderRingBuffer.increment();
        }

        if (mAreAllSmallFramesRenderingRequested) {
            mAreAllSmallFramesRenderingRequested = false;
        }
    }


    /**
     * True when any pack's large or small effector still has a live rendering thread. Large
     * effectors are checked first, and packs without an effector of that kind are skipped.
     */
    public boolean isNowRendering() {
        for (final EffectLogicPack eachPack : mEffectPacks.values()) {
            final PreviewEffector large = eachPack.getLargePreviewEffector();
            if (large != null && large.isRenderingThreadAlive()) {
                return true;
            }
        }

        for (final EffectLogicPack eachPack : mEffectPacks.values()) {
            final PreviewEffector small = eachPack.getSmallPreviewEffector();
            if (small != null && small.isRenderingThreadAlive()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Raises the stop flag before stopping every pack's large effector, so requests arriving
     * meanwhile are no longer forwarded. It does not block; isNowRendering tells whether rendering
     * threads are still alive.
     */
    public void waitForFinishRendering() {
        mIsStopRenderingRequired = true;

        for (final EffectLogicPack eachPack : mEffectPacks.values()) {
            eachPack.getLargePreviewEffector().stopRendering();
        }

        for (final EffectLogicPack eachPack : mEffectPacks.values()) {
        }
    }

    /**
     * Hands the captured bytes and options to the current mode's picture effector; the result
     * arrives through the given callback.
     */
    public void requestOneShotEffectOnVanillaJpegPicture(final byte[] vanilla,
            final PictureEffector.OnPictureEffectFinishedCallback callback,
            final boolean mirrorLeftAndRight,
            final StateMachineController stateMachineController,
            final int rotate) {

        PictureEffector pictureEffector = mEffectPacks.get(mCurrentEffect).getPictureEffector();

        pictureEffector.requestOneShotEffectOnPicture(
                vanilla, callback, mirrorLeftAndRight, stateMachineController, rotate);
    }

    /**
     * Takes the current large effector's latest effected preview bitmap. When there is none yet,
     * no request is made and this method does not call the callback.
     */
    public void requestDoCreateTakenPictureFromPreviewFrame(
            final byte[] vanilla, final PictureEffector.OnPictureEffectFinishedCallback callback) {
        final PreviewEffector previewEffector =
            mEffectPacks.get(mCurrentEffect).getLargePreviewEffector();
        final Bitmap preview = previewEffector.getCurrentPreviewEffctedImage();

        if (preview != null) {
            final PictureEffector pictureEffector =
                mEffectPacks.get(mCurrentEffect).getPictureEffector();

            pictureEffector.requestDoCreateTakenPictureFromPreviewFrame(vanilla, callback, preview);
        }
    }

    /**
     * Same path as the method above, but with a caller-supplied bitmap, so no check for an
     * available preview is made.
     */
    public void requestOneShotCaptureWithBitmap(final byte[] vanilla,
            final PictureEffector.OnPictureEffectFinishedCallback callback, final Bitmap preview) {
        final PictureEffector pictureEffector =
            mEffectPacks.get(mCurrentEffect).getPictureEffector();

        pictureEffector.requestDoCreateTakenPictureFromPreviewFrame(vanilla, callback, preview);
    }

    /**
     * Returns an empty map when the mode has no pack yet or its pack has no adjuster, so callers
     * get a map instead of a failure in those cases.
     */
    public EffectParameterDefinition.EffectParameterMap getEffectParameters(final EffectMode effect) {
        if (mEffectPacks.get(effect) == null) {
            // need target effect initialization first
            return new EffectParameterDefinition.EffectParameterMap();
        }

        EffectAdjuster adjuster = mEffectPacks.get(effect).getEffectAdjuster();
        if (adjuster == null) {
            return new EffectParameterDefinition.EffectParameterMap();
        } else {
            return adjuster.getEffectParameters();
        }
    }

    /**
     * Applies only to the current mode and, unlike getEffectParameters, needs both that mode's
     * pack and its adjuster to exist.
     */
    public void setEffectParameter(final EffectParameterDefinition.EffectParameterMap newParameters) {
        EffectAdjuster adjuster = mEffectPacks.get(mCurrentEffect).getEffectAdjuster();
        adjuster.setParameter(newParameters);
    }

    /**
     * Gives the input ring's buffers, or a new empty list before prepare and after release.
     */
    public List<byte[]> getBuffers() {
        if (mInputFrameRingBuffer != null) {
            return mInputFrameRingBuffer.getBuffers();
        } else {
            return new ArrayList<byte[]>();
        }
    }

    /**
     * This method and getFullSizeBuffer convert through the input ring, and each returns an empty
     * array while the ring is null.
     */
    public byte[] getScaledBuffer(byte[] fullSizeBuffer) {
        if (mInputFrameRingBuffer != null) {
            return mInputFrameRingBuffer.getScaledBuffer(fullSizeBuffer);
        } else {
            return new byte[0];
        }
    }

    public byte[] getFullSizeBuffer(byte[] scaledSizeBuffer) {
        if (mInputFrameRingBuffer != null) {
            return mInputFrameRingBuffer.getFullSizeBuffer(scaledSizeBuffer);
        } else {
            return new byte[0];
        }
    }

    /**
     * Ignores the effect argument and returns at the first pack whose small effector is not ready,
     * so the flag is raised only when every pack's small effector is ready.
     */
    private class SmallFrameRenderingRequestedCallback implements OnRenderingRequestedCallback {
        @Override
        public void onRenderingRequested(final EffectMode effect) {
            for (EffectLogicPack eachPack : mEffectPacks.values()) {
                final PreviewEffector small = eachPack.getSmallPreviewEffector();
                if (!small.isReady()) {
                    return;
                }
            }

            mAreAllSmallFramesRenderingRequested = true;
        }
    }

    /**
     * Ignores the effect argument and checks the current mode's large effector instead. The
     * caller's callback runs only when that effector is ready and no stop has been requested.
     */
    private class LargeFrameRenderingRequestedCallback implements OnRenderingRequestedCallback {
        @Override
        public void onRenderingRequested(final EffectMode effect) {
            final PreviewEffector large =
                mEffectPacks.get(mCurrentEffect).getLargePreviewEffector();
            if (large.isReady()) {
                if (!mIsStopRenderingRequired) {
                    mOnRenderingRequestedCallback.onRenderingRequested(mCurrentEffect);
                }
            }
        }
    }

    /**
     * Base rendering method holding the GL renderer accessor. Parameter changes pass straight to
     * that renderer, and release drops the reference.
     */
    private abstract class GLFxSurfaceRenderer implements RenderingMethod {
        protected GLRendererAccessor mGLRenderer = null;

        public GLFxSurfaceRenderer(GLRendererAccessor glRenderer) {
            mGLRenderer = glRenderer;
        }

        @Override
        public void release() {
            mGLRenderer = null;
        }

        @Override
        public abstract void render(EffectMode effect, FrameData frameData);

        protected void checkFrameSkip() {
        }

        @Override
        public void setRendererParameters(EffectMode mode,
                EffectParameterDefinition.EffectParameterMap parameters) {
            mGLRenderer.setParameters(mode, parameters);
        }

        @Override
        public void setSkipFrameCount(int nextSkipFrameCount) {
        }
    }

    /**
     * Each render call copies the frame's bytes into the current render slot and carries over its
     * angle. It then asks the GL renderer to draw that slot for the given effect and advances the
     * ring, so the next frame uses the next slot.
     */
    private class LargeFrameRenderer extends GLFxSurfaceRenderer {
        public LargeFrameRenderer(GLRendererAccessor glRenderer) {
            super(glRenderer);
        }

        @Override
        public void render(EffectMode effect, FrameData frameData) {
            checkFrameSkip();

            System.arraycopy(
                    frameData.getBufferYvu().array(), 0, mRenderRingBuffer.getCurrent().getBufferYvu()
                            .array(), 0,
                    frameData.getFrameHeight() * frameData.getFrameWidth() * 3 / 2 + 7);
            mRenderRingBuffer.getCurrent().setAngle(frameData.getAngle());
            mGLRenderer.requestLargeFrame(mRenderRingBuffer.getCurrent(), effect);

            mRenderRingBuffer.increment();
        }
    }
}
