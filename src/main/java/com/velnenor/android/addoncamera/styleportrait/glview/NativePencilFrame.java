/*
 * Passes a single level to a pencil-style shader as the uLevel uniform, storing it inverted so the
 * shader receives one minus the incoming value. setParameters reads the level from the
 * COLORFILTER_SEPIAN key, and setupParameter uploads it after the parent's uniforms.
 */
package com.velnenor.android.addoncamera.styleportrait.glview;

import android.content.Context;
import android.opengl.GLES20;
import android.view.View;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition;

import java.util.Set;

/**
 * Native Pencil Frame
 */
public class NativePencilFrame extends ExtendedYuvFrame {

    private static final String GLSL_FIELD_ID_LEVEL = "uLevel";

    /**
     * 1.0 is what an incoming level of 0 produces after inversion.
     */
    private float mLevel = 1.0f;

    /**
     * Instantiates a new native pencil frame.
     *
     * @param context
     *            the context
     * @param rootView
     *            the root view
     */
    public NativePencilFrame(final Context context, final View rootView) {
        super(context, rootView);
    }

    /**
     * Sets the level.
     *
     * @param aLevel
     *            the new level
     */
    public void setLevel(final float aLevel) {
        // The level is inverted, so an incoming 0.3 is stored as 0.7 and 1.0 as 0.0. Values
        // outside 0..1 are not clamped, so 1.5 becomes -0.5.
        mLevel = 1.0f - aLevel;
    }

    @Override
    protected void setupParameter(final int shaderProgramObject) {
        super.setupParameter(shaderProgramObject);

        int level = GLES20.glGetUniformLocation(shaderProgramObject, GLSL_FIELD_ID_LEVEL);
        GLES20.glUniform1f(level, mLevel);
    }

    @Override
    public void setParameters(final EffectParameterDefinition.EffectParameterMap parameters) {
        Set<EffectParameterDefinition.EffectParameterKey> keys = parameters.keySet();
        // Only COLORFILTER_SEPIAN is read. Its value must be a non-null Float or the cast and
        // unboxing throw.
        for (EffectParameterDefinition.EffectParameterKey key : keys) {
            switch (key) {
                case COLORFILTER_SEPIAN: {
                    setLevel((Float) parameters.get(key));
                    break;
                }
                default:
                    break;
            }
        }
    }
}
