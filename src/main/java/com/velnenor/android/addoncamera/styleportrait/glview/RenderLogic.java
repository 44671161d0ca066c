package com.velnenor.android.addoncamera.styleportrait.glview;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectMode;
import com.velnenor.cameracommon.opengl.FrameData;

/**
 * Holds a frame data together with the effect mode to render it with.
 */
public class RenderLogic {

    /**frameData */
    private FrameData mFrameData = null;

    /**effectMode */
    private EffectMode mEffectMode = null;

    /**
     * Clear the held data.
     */
    public synchronized void clear() {
        mFrameData = null;
        mEffectMode = null;
    }

    /**
     * Set the logic.
     * 
     * @param frameData The frameData
     * @param effectMode The effectMode
     */
    public synchronized void set(final FrameData frameData, final EffectMode effectMode) {
        // Both fields are replaced under one lock, so isValid never sees a frame paired with
        // another call's effect mode.
        mFrameData = frameData;
        mEffectMode = effectMode;
    }

    /**
     * Returns a validate.
     * 
     * @return boolean value of validate.
     */
    public synchronized boolean isValid() {
        // True only after set() with two non-null values and no clear() since then.
        return (mFrameData != null && mEffectMode != null);
    }

    /**
     * Get the frameData.
     * 
     * @return The frameData
     */
    public FrameData getFrameData() {
        return mFrameData;
    }

    /**
     * Get the effectMode
     * 
     * @return The effectMode
     */
    public EffectMode getEffectMode() {
        return mEffectMode;
    }
}
