/*
 * A listener that a render task calls once its frame has been drawn.
 */
package com.velnenor.android.addoncamera.styleportrait.effect.preview;

public interface OnRenderingFinishedCallback {
    public void onRenderingFinished();
}
