/*
 * A Runnable that renders one effected preview frame on whatever thread runs it. It asks the
 * RenderingMethod to draw the given effect into the FrameData, then tells the finish listener.
 * GLPreviewEffector submits it to its single-thread executor and passes itself as the listener, so
 * each finish starts the request for the next frame.
 */
package com.velnenor.android.addoncamera.styleportrait.effect.preview;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectMode;
import com.velnenor.cameracommon.opengl.FrameData;

public class DoGLEffectRenderTask implements Runnable {

    private static final String TAG = DoGLEffectRenderTask.class.getSimpleName();

    private final FrameData mRenderBuffer;
    private final EffectMode mEffect;
    private final RenderingMethod mRenderingMethod;
    private final OnRenderingFinishedCallback mOnRenderingFinishedCallback;

    public DoGLEffectRenderTask(final FrameData renderBuffer,
                                final RenderingMethod renderingMethod,
                                final EffectMode effect,
                                final OnRenderingFinishedCallback renderFinishCallback) {
        mRenderBuffer = renderBuffer;
        mRenderingMethod = renderingMethod;
        mEffect = effect;
        mOnRenderingFinishedCallback = renderFinishCallback;
    }

    @Override
    public void run() {
        // A null renderer skips drawing but still reports the finish, so the caller's frame loop
        // keeps going.
        if (mRenderingMethod != null) {
            mRenderingMethod.render(mEffect, mRenderBuffer);
        }
        // This runs after render returns, so the listener sees the output buffer already written.
        // It must stay last, or the next frame could be requested while this one is still being
        // drawn.
        if (mOnRenderingFinishedCallback != null) {
            mOnRenderingFinishedCallback.onRenderingFinished();
        }
    }

}
