package com.velnenor.android.addoncamera.styleportrait.effect.preview.supported;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectEngine;
import com.sonyericsson.android.addoncamera.artfilter.effect.EffectMode;
import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition;
import com.sonyericsson.android.addoncamera.artfilter.effect.ImageFormatConvertor;
import com.velnenor.android.addoncamera.styleportrait.effect.preview.DoEffectTask;
import com.velnenor.android.addoncamera.styleportrait.effect.preview.OnRenderingFinishedCallback;
import com.velnenor.android.addoncamera.styleportrait.effect.preview.OnRenderingRequestedCallback;
import com.velnenor.android.addoncamera.styleportrait.effect.preview.PreviewEffector;
import com.velnenor.android.addoncamera.styleportrait.effect.preview.RenderingMethod;
import com.velnenor.android.addoncamera.styleportrait.effect.preview.RingFrameDataBuffer;
import com.velnenor.android.addoncamera.styleportrait.glview.GLRendererAccessor;
import com.velnenor.cameracommon.opengl.FrameData;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the effect for one preview frame at a time on a single worker thread. mIsReadyToRender is
 * false from the time a frame is submitted until onPreviewEffectFinished runs.
 */
public class NativePreviewEffector implements PreviewEffector, PreviewEffector.OnPreviewEffectFinishedCallback,
        OnRenderingFinishedCallback {

    /** The input image format to use in effect engine */
    private static final String EFFECT_ENGINE_INPUT_IMAGE_FORMAT = "YVU420_SEMIPLANAR";

    /** The output image format to use in effect engine */
    private static final String EFFECT_ENGINE_OUTPUT_IMAGE_FORMAT = "YVU420_SEMIPLANAR";

    /** The image format to use in Android platform */
    private static final String PLATFORM_IMAGE_FORMAT = "YVU420_SEMIPLANAR";

    /** The timeout for waiting to finish rendering thread. */
    private static final int RENDERING_THREAD_FINISH_WAIT_TIMEOUT = 1000;

    /** The Executor to run rendering task on another thread. */
    private ExecutorService mEffectTaskExecutor = null;

    /** The Future to run rendering task on another thread. */
    private Future<?> mEffectTaskFuture = null;

    /** The native method which is used for preview effecting. */
    private RenderingMethod mRenderingMethod = null;

    /**
     * The callback for requesting to render apply-effected preview image to
     * target View.
     */
    private OnRenderingRequestedCallback mOnRenderingRequestedCallback = null;

    /** The flag whether the instance is already released. */
    private boolean mIsAlreadyReleased = false;

    /** The flag whether the frame effect is already suspended in progress. */
    private boolean mIsAlreadySuspended = false;

    /**
     * The flag whether this effector is ready for next frame rendering.<br>
     * For example, if the process of previous frame is not yet finished, the
     * value is set to false. If that is finished, the value will be true.
     */
    private boolean mIsReadyToRender = true;

    /** The effect engine for applying effect onto YUV image */
    private EffectEngine mPreviewFxEngine = null;

    /** The width pixel of preview image */
    private int mPreviewWidth = 0;

    /** The height pixel of preview image */
    private int mPreviewHeight = 0;

    /** The designed count for skipping dequeue frame */
    private int mFrameSkipCount = 0;

    /** The renderer accessor for rendering the image. */
    private GLRendererAccessor mGLAccessor = null;

    /** The image format convertor. */
    private ImageFormatConvertor mImgConvertor = null;

    /** The style of this effect. */
    private final EffectMode mEffect;

    /** The Buffer Ring which is the output image of rendering image. */
    private RingFrameDataBuffer mOutputBufferRing;

    /**
     * <code>DummyDoEffectTask</code> is the <code>Runnable</code> interface
     * implementation. The task skips effecting and only requests rendering.
     */
    private class DummyDoEffectTask implements Runnable {

        @Override
        public void run() {
            mIsReadyToRender = true;
            final OnRenderingRequestedCallback callback = mOnRenderingRequestedCallback;
            if (callback != null) {
                callback.onRenderingRequested(mEffect);
            }
        }

    }

    /**
     * Constructor.
     *
     * @param effect the style of this effect.
     * @param previewRect the dimension of preview image
     * @param outputRingBuf the Buffer Ring which is the output image of
     *            rendering image.
     * @param renderingMethod the native method which is used for preview
     *            effecting.
     * @param callback the callback for requesting to render apply-effected
     *            preview image to target View.
     * @param glAccessor the renderer accessor for rendering the image.
     * @param imgConvertor the image format convertor.
     */
    public NativePreviewEffector(final EffectMode effect, final Rect previewRect,
            final RingFrameDataBuffer outputRingBuf, final RenderingMethod renderingMethod,
            final OnRenderingRequestedCallback callback, final GLRendererAccessor glAccessor,
            final ImageFormatConvertor imgConvertor) {
        mOnRenderingRequestedCallback = callback;
        mEffect = effect;
        mOutputBufferRing = outputRingBuf;
        mGLAccessor = glAccessor;
        mImgConvertor = imgConvertor;
        // The single-thread executor runs submitted tasks one at a time, in submission order. Its
        // thread comes from EffectThreadFactory, so it runs at maximum priority.
        mEffectTaskExecutor = Executors.newSingleThreadExecutor(new EffectThreadFactory());
        initialize(previewRect, renderingMethod);
    }

    /**
     * Initialize.
     *
     * @param previewRect the dimension of preview image
     * @param renderingMethod the method to use for preview effecting. Using
     *            this parameter, switch the method to use at the time of
     *            initialization.
     */
    private synchronized void initialize(final Rect previewRect,
            final RenderingMethod renderingMethod) {
        // Width and height are stored even when no engine is set, because getEffectedFrameRect
        // depends on them.
        mRenderingMethod = renderingMethod;
        mPreviewWidth = previewRect.width();
        mPreviewHeight = previewRect.height();
        // Without an engine, only the method and the size change.
        if (mPreviewFxEngine != null) {
            mPreviewFxEngine.initialize(EFFECT_ENGINE_INPUT_IMAGE_FORMAT,
                    EFFECT_ENGINE_OUTPUT_IMAGE_FORMAT, mPreviewWidth, mPreviewHeight);
        }
    }

    @Override
    public void release() {
        synchronized (this) {
            // The flag is set first and under the same lock, so any later renderNextEffectedFrame
            // call returns without submitting work.
            mIsAlreadyReleased = true;
            // stopRendering is synchronized on this same object, so this nested call re-enters the
            // lock instead of blocking.
            stopRendering();
            mEffectTaskExecutor.shutdown();
            if (mPreviewFxEngine != null) {
                mPreviewFxEngine.finish();
                mPreviewFxEngine = null;
            }
            mRenderingMethod = null;
            mOutputBufferRing = null;
            mGLAccessor = null;
        }
        mOnRenderingRequestedCallback = null;
    }

    @Override
    public synchronized Bitmap getCurrentPreviewEffctedImage() {
        // Only valid before release(), which sets mGLAccessor to null.
        return mGLAccessor.getGLTextureViewBitmap();
    }

    @Override
    public synchronized void setFrameSkipCount(final int frameSkipCount) {
        mFrameSkipCount = frameSkipCount;
    }

    @Override
    public boolean isReady() {
        // Set false when a frame is submitted and set back to true only in
        // onPreviewEffectFinished.
        return mIsReadyToRender;
    }

    @Override
    public synchronized void renderNextEffectedFrame(final FrameData frame) {
        if (mIsAlreadyReleased) {
            return;
        }
        mIsReadyToRender = false; // not ready while processing
        // Clearing the suspension here lets rendering resume with the next frame after
        // stopRendering.
        mIsAlreadySuspended = false;

        Runnable effectTask;
        // While the skip count is positive, each frame uses up one count and only requests a
        // redraw, without running the engine. For example, a count of 2 skips the next two frames
        // and effects the third.
        if (mFrameSkipCount > 0) {
            mFrameSkipCount--;
            effectTask = new DummyDoEffectTask();
        } else {
            // Both buffers must be array-backed, because ByteBuffer.array() throws otherwise. The
            // output goes into the ring's current slot, and the ring only advances after the
            // effect finishes.
            effectTask = new DoEffectTask(mPreviewFxEngine, frame
                    .getBufferYvu().array(), mOutputBufferRing.getCurrent()
                    .getBufferYvu().array(), mImgConvertor, this);
        }
        // Only the most recent Future is kept, so stopRendering can cancel it.
        mEffectTaskFuture = mEffectTaskExecutor.submit(effectTask);
    }

    @Override
    public void onPreviewEffectFinished() {
        final OnRenderingRequestedCallback callback;
        synchronized (this) {
            // Readiness is restored even when suspended, so a stopped effector still accepts the
            // next frame.
            mIsReadyToRender = true;
            // After stopRendering, the finished result is dropped: the ring does not advance and
            // no render is requested.
            if (!isRenderingThreadAlive()) {
                return;
            }
            // The ring advances before the render request is made.
            mOutputBufferRing.increment();
            callback = mOnRenderingRequestedCallback;
        }
        // The request is made outside the lock, which a pause takes in the other order.
        if (callback != null) {
            callback.onRenderingRequested(mEffect);
        }
    }

    @Override
    public synchronized boolean isRenderingThreadAlive() {
        return !mIsAlreadySuspended;
    }

    @Override
    public synchronized void stopRendering() {
        mIsAlreadySuspended = true;
        if (mEffectTaskFuture != null) {
            // cancel(true) interrupts the task if it is running and prevents it from starting if
            // it is still queued.
            mEffectTaskFuture.cancel(true);
            mEffectTaskFuture = null;
        }
    }

    @Override
    public synchronized void setEngineParameters(final EffectMode effectMode,
            final int[] parameters) {
        if (mPreviewFxEngine != null) {
            // The engine takes the effect key as the EffectMode name string.
            mPreviewFxEngine.setEffectParam(effectMode.toString(), parameters);
        }
    }

    @Override
    public void setRendererParameters(final EffectMode effectMode,
            final EffectParameterDefinition.EffectParameterMap parameters) {
        // Not synchronized. mRenderingMethod is null after release().
        mRenderingMethod.setRendererParameters(effectMode, parameters);
    }

    @Override
    public synchronized RgbColorContainer getRgbColorsOnPreviewFrame(
            final int x, final int y, final int sizeRadius) {
        // All three values stay 0 when no engine is set, so the result is then (0, 0, 0).
        final int[] colors = new int[3]; // r, g, b order
        if (mPreviewFxEngine != null) {
            mPreviewFxEngine.fetchRgbColorLevelOnPreviewFrame(x, y,
                    sizeRadius, colors);
        }
        return new RgbColorContainer(colors[0], colors[1], colors[2]);
    }

    @Override
    public synchronized Rect getEffectedFrameRect() {
        // The rectangle is 0x0 until initialize has set the preview size.
        return new Rect(0, 0, mPreviewWidth, mPreviewHeight);
    }

    @Override
    public void onRenderingFinished() {
        /*
         * Do nothing. No post processing is needed at native preview effect.
         */
    }

    /**
     * Thread Factory class for effect task.
     */
    private static class EffectThreadFactory implements ThreadFactory {

        @Override
        public Thread newThread(final Runnable task) {
            final Thread effectThread = new Thread(task);
            effectThread.setPriority(Thread.MAX_PRIORITY);
            return effectThread;
        }
    }
}
