/*
 * Applies a preview effect through a RenderingMethod on one background thread, driven by a request
 * loop. Each renderNextEffectedFrame call submits a task, real or dummy during frame skipping, to
 * the single-thread executor. When the task finishes, it calls OnRenderingRequestedCallback to ask
 * for the next frame, unless rendering has been stopped. Volatile flags carry the ready and
 * stopped states between the caller and the render thread. The last frame's raw YVU bytes are kept
 * so getRgbColorsOnPreviewFrame can sample one pixel's color.
 */
package com.velnenor.android.addoncamera.styleportrait.effect.preview.supported;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectMode;
import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition;
import com.velnenor.android.addoncamera.styleportrait.effect.preview.DoGLEffectRenderTask;
import com.velnenor.android.addoncamera.styleportrait.effect.preview.OnRenderingFinishedCallback;
import com.velnenor.android.addoncamera.styleportrait.effect.preview.OnRenderingRequestedCallback;
import com.velnenor.android.addoncamera.styleportrait.effect.preview.PreviewEffector;
import com.velnenor.android.addoncamera.styleportrait.effect.preview.RenderingMethod;
import com.velnenor.cameracommon.opengl.FrameData;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class GLPreviewEffector implements PreviewEffector, OnRenderingFinishedCallback {

    private static final String TAG = GLPreviewEffector.class.getSimpleName();
    private RenderingMethod mRenderingMethod = null;

    private OnRenderingRequestedCallback mOnRenderingRequestedCallback = null;
    private final EffectMode mEffect;
    private boolean mIsAlreadyReleased = false;
    /**
     * Set by stopRendering and cleared by each new frame. While set, finished or skipped frames do
     * not ask for another frame.
     */
    private volatile boolean mIsAlreadySuspended = false;

    /**
     * False from submission until a real render finishes.
     */
    private volatile boolean mIsReadyToRender = true;
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;
    /**
     * Count of upcoming frames replaced by DummyDoGLEffectRenderTask. Each submitted frame lowers
     * it by one.
     */
    private int mFrameSkipCount = 0;
    private static final int RENDERING_THREAD_FINISH_WAIT_TIMEOUT = 1000;
    /**
     * One thread, so render tasks run one at a time in submission order.
     */
    private final ExecutorService mRenderingTaskExecutor = Executors
            .newSingleThreadExecutor();
    private Future<?> mEffectRenderTaskFuture = null;

    /**
     * Raw bytes of the last submitted frame, read by the color sampler.
     */
    private byte [] mFrame;

    public GLPreviewEffector(final EffectMode effect, final Rect previewRect,
            final RenderingMethod renderingMethod,
            final OnRenderingRequestedCallback renderingRequestedcallback) {

        mOnRenderingRequestedCallback = renderingRequestedcallback;
        mEffect = effect;
        initialize(previewRect, renderingMethod);
    }

    private synchronized void initialize(final Rect previewRect, final RenderingMethod renderingMethod) {
        mRenderingMethod = renderingMethod;
        mPreviewWidth = previewRect.width();
        mPreviewHeight = previewRect.height();
    }

    @Override
    public void release() {
        // stopRendering is synchronized on the same monitor, and Java locks are reentrant, so
        // calling it here does not block. Setting the released flag before shutdown makes
        // renderNextEffectedFrame stop submitting, since submitting to a shut-down executor throws
        // RejectedExecutionException.
        synchronized (this) {
            mIsAlreadyReleased = true;
            stopRendering();
            mRenderingTaskExecutor.shutdown();
            mRenderingMethod = null;
            mFrame = null;
        }
        // Cleared outside the lock. The tasks copy this field into a local before checking and
        // calling it, so each sees either the callback or null.
        mOnRenderingRequestedCallback = null;
    }

    @Override
    public synchronized Bitmap getCurrentPreviewEffctedImage() {
        throw new UnsupportedOperationException("GLPreviewEffector does not support.");
    }

    @Override
    public void setEngineParameters(final EffectMode effect, final int[] parameters) {
        // GLPreviewEffector does not use EffectEngine.
    }

    @Override
    public void setRendererParameters(final EffectMode effect, final EffectParameterDefinition.EffectParameterMap parameters) {
        // Delegates directly. After release this field is null.
        mRenderingMethod.setRendererParameters(effect, parameters);
    }

    @Override
    public synchronized void setFrameSkipCount(final int count) {
        mFrameSkipCount = count;
    }

    @Override
    public synchronized Rect getEffectedFrameRect() {
        return new Rect(0, 0, mPreviewWidth, mPreviewHeight);
    }

    @Override
    public boolean isReady() {
        return mIsReadyToRender;
    }

    @Override
    public synchronized void renderNextEffectedFrame(final FrameData frame) {
        // Frames arriving after release are ignored.
        if (!mIsAlreadyReleased) {
            mFrame = frame.getBufferYvu().array();
            mIsReadyToRender = false;
            // A new frame resumes a stopped loop.
            mIsAlreadySuspended = false;
            Runnable renderTask;
            // With a count of 2, the next two frames run the dummy task. The third is rendered.
            if (mFrameSkipCount > 0) {
                mFrameSkipCount--;
                renderTask = new DummyDoGLEffectRenderTask();
            } else {
                // Passing this as the finish callback closes the loop through onRenderingFinished.
                renderTask = new DoGLEffectRenderTask(frame, mRenderingMethod, mEffect, this);
            }
            mEffectRenderTaskFuture = mRenderingTaskExecutor.submit(renderTask);
        }
    }

    @Override
    public void onRenderingFinished() {
        mIsReadyToRender = true;
        final OnRenderingRequestedCallback callback = mOnRenderingRequestedCallback;
        if (!mIsAlreadySuspended && callback != null) {
            callback.onRenderingRequested(mEffect);
        }
    }

    @Override
    public synchronized boolean isRenderingThreadAlive() {
        return !mIsAlreadySuspended;
    }

    @Override
    public synchronized void stopRendering() {
        // Cancel with interrupt removes a pending task, or interrupts one that is already running.
        mIsAlreadySuspended = true;
        if (mEffectRenderTaskFuture != null) {
            mEffectRenderTaskFuture.cancel(true);
            mEffectRenderTaskFuture = null;
        }
    }

    private class DummyDoGLEffectRenderTask implements Runnable {

        @Override
        public void run() {
            final OnRenderingRequestedCallback callback = mOnRenderingRequestedCallback;
            if (!mIsAlreadySuspended && callback != null) {
                callback.onRenderingRequested(mEffect);
            }
        }
    }

    @Override
    public synchronized RgbColorContainer getRgbColorsOnPreviewFrame(final int draggedPointX,
            final int draggedPointY, final int frameDiff) {
        RgbColorContainer cont = null;

        // Returns null until a frame has been submitted, and again after release.
        if (mFrame == null) {
            return cont;
        }

        //
        // Convert from YUV to RGB.
        //
        final int x = draggedPointX;
        final int y = draggedPointY;
        // Reads a Y plane of width*height bytes, followed by interleaved V,U pairs at half
        // vertical resolution. For 640x480 at x=101 and y=51, Y is at 51*640+101 = 32741. The
        // chroma pair starts at 25*640+100+307200 = 323300 for V, with U at 323301. Coordinates
        // are not bounds-checked.
        final int pY = (mFrame[y * mPreviewWidth + x]) & 0xff;
        final int pV = (mFrame[(y / 2) * mPreviewWidth + ((x >> 1) << 1) + mPreviewWidth
                * mPreviewHeight]) & 0xff;
        final int pU = (mFrame[(y / 2) * mPreviewWidth + ((x >> 1) << 1) + mPreviewWidth
                * mPreviewHeight + 1]) & 0xff;

        // Chroma is centered at 128. Each product is shifted right by 20, which divides by
        // 1048576, so the constants are fixed-point factors at that scale.
        final int vFix = pV - 128;
        final int uFix = pU - 128;
        final int r = adjustValue(pY + ((vFix * 1471152) >> 20));
        final int g = adjustValue(pY + ((uFix * -360710 + vFix * -748683) >> 20));
        final int b = adjustValue(pY + ((uFix * 1855979) >> 20));
        cont = new RgbColorContainer(r, g, b);

        return cont;
    }

    /**
     * Clamps to a byte range: -12 becomes 0, 300 becomes 255, and 0..255 passes unchanged.
     */
    private int adjustValue(final int value) {
        int fixValue;
        fixValue = value;

        if (value < 0) {
            fixValue = 0;
        } else if (value > ((1 << 8) -1)  /*255*/ ) {
            fixValue = ((1 << 8) -1) /*255*/;
        }
        return fixValue;
    }
}
