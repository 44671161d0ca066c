/*
 * A listener asked to supply another frame for the given effect.
 */
package com.velnenor.android.addoncamera.styleportrait.effect.preview;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectMode;

public interface OnRenderingRequestedCallback {
    public void onRenderingRequested(EffectMode effect);
}
