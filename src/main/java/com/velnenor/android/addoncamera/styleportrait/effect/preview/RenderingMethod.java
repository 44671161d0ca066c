/*
 * The contract for a renderer that draws an effect into a FrameData. Its parameters and skip count
 * can be set between frames, and release ends its use.
 */
package com.velnenor.android.addoncamera.styleportrait.effect.preview;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectMode;
import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition;
import com.velnenor.cameracommon.opengl.FrameData;

public interface RenderingMethod {

    public void render(EffectMode effect, FrameData outBuffer);

    public void setRendererParameters(EffectMode effect, EffectParameterDefinition.EffectParameterMap parameters);

    public void release();

    /**
     * Sets how many upcoming frames to skip.
     */
    public void setSkipFrameCount(final int count);

}
