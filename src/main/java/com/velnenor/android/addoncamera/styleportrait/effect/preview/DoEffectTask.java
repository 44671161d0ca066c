/*
 * A Runnable that carries an effect engine, a format converter, source and target frame buffers
 * and a finish callback. When run, it only tells the callback, if one was given, that the preview
 * effect is done.
 */
package com.velnenor.android.addoncamera.styleportrait.effect.preview;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectEngine;
import com.sonyericsson.android.addoncamera.artfilter.effect.ImageFormatConvertor;

public class DoEffectTask implements Runnable {
    private final EffectEngine mPreviewFxEngine;
    private final ImageFormatConvertor mImgConvertor;
    private final byte[] mOriginalFrameBuffer;
    private final byte[] mEffectedFrameBuffer;
    private final PreviewEffector.OnPreviewEffectFinishedCallback mOnEffectFinishedCallback;

    public DoEffectTask(final EffectEngine previewFxEngine, final byte[] originalFrameBuffer, final byte[] effectedFrameBuffer, final ImageFormatConvertor imgConvertor,
            final PreviewEffector.OnPreviewEffectFinishedCallback callback) {
        mPreviewFxEngine = previewFxEngine;
        mOriginalFrameBuffer = originalFrameBuffer;
        mEffectedFrameBuffer = effectedFrameBuffer;
        mImgConvertor = imgConvertor;
        mOnEffectFinishedCallback = callback;
    }

    @Override
    public void run() {
        // The callback is optional: with null, run returns without doing anything.
        if (mOnEffectFinishedCallback != null) {
            mOnEffectFinishedCallback.onPreviewEffectFinished();
        }
    }
}
