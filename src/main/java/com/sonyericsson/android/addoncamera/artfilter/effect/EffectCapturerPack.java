package com.sonyericsson.android.addoncamera.artfilter.effect;

import com.velnenor.android.addoncamera.styleportrait.effect.capturer.EffectCapturer;

/**
 * This class is used as a holder of a EffectCapturer.
 */
public final class EffectCapturerPack {
    // The effect capture
    public final EffectCapturer mEffectCapturer;

    /**
     * a constructor.
     * @param effectCapturer The created effect capture will be contained.
     */
    public EffectCapturerPack(final EffectCapturer effectCapturer) {
        // The field is public and final, so callers may read it directly or through
        // getEffectCapturer().
        mEffectCapturer = effectCapturer;
    }

    /**
     * Release this object.
     */
    public void release() {
        // Delegates to the capturer. The same capturer stays referenced after release.
        mEffectCapturer.release();
    }

    /**
     * Get Effect capture.
     * @return effect capture.
     */
    public EffectCapturer getEffectCapturer() {
        return mEffectCapturer;
    }

}
