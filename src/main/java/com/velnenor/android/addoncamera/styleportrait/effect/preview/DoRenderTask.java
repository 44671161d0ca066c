/*
 * A Runnable that draws one frame by calling render on the RenderingMethod with the effect and
 * output buffer, then notifies the finish callback. A null method or a null callback is skipped on
 * its own.
 */
package com.velnenor.android.addoncamera.styleportrait.effect.preview;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectMode;
import com.velnenor.cameracommon.opengl.FrameData;

public class DoRenderTask implements Runnable {

    private static final String TAG = DoRenderTask.class.getSimpleName();

    private final FrameData mRendererBuf;
    private final EffectMode mEffect;
    private final RenderingMethod mRenderingMethod;
    private final OnRenderingFinishedCallback mOnRenderingFinishedCallback;

    public DoRenderTask(final FrameData rendererBuf, final RenderingMethod renderingMethod,
            final EffectMode effect, final OnRenderingFinishedCallback callback) {
        mRendererBuf = rendererBuf;
        mRenderingMethod = renderingMethod;
        mEffect = effect;
        mOnRenderingFinishedCallback = callback;
    }

    @Override
    public void run() {
        if (mRenderingMethod != null) {
            mRenderingMethod.render(mEffect, mRendererBuf);
        }
        // This comes after render, so the listener is told only once the buffer holds the finished
        // frame.
        if (mOnRenderingFinishedCallback != null) {
            mOnRenderingFinishedCallback.onRenderingFinished();
        }

    }

}
