/*
 * Supplies an exposure value to a shader as the uEvValue float uniform, on top of the uniforms
 * UnNormedYuvFrame sets. setParameters takes the value from the NOSTALGY_EV key and setEv stores
 * it. setupParameter uploads it after calling the parent, so a new value applies from the next
 * setupParameter call.
 */
package com.velnenor.android.addoncamera.styleportrait.glview;

import android.content.Context;
import android.opengl.GLES20;
import android.view.View;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition;

import java.util.Set;

/**
 * Nostalgy Frame
 */
public class NostalgyFrame extends UnNormedYuvFrame {

    public static final String GLSL_FIELD_ID_UNIFORM_EV = "uEvValue";

    /**
     * Stays 0 until NOSTALGY_EV is supplied. No range is checked.
     */
    private float mEvValue = 0.0f;

    /**
     * Instantiates a new nostalgy frame.
     *
     * @param context
     *            the context
     * @param rootView
     *            the root view
     */
    public NostalgyFrame(final Context context, final View rootView) {
        super(context, rootView);
    }

    /**
     * Sets the ev.
     *
     * @param value
     *            the new ev
     */
    public void setEv(final float value) {
        mEvValue = value;
    }

    @Override
    protected void setupParameter(final int shaderProgramObject) {
        super.setupParameter(shaderProgramObject);

        int uniformEv = GLES20.glGetUniformLocation(shaderProgramObject, GLSL_FIELD_ID_UNIFORM_EV);
        // If the uniform is missing, its location is -1, which GL ignores. The upload targets the
        // program currently in use.
        GLES20.glUniform1f(uniformEv, mEvValue);
    }

    @Override
    public void setParameters(final EffectParameterDefinition.EffectParameterMap parameters) {
        // Other keys are skipped. The value must be a non-null Float or the cast and unboxing
        // throw.
        Set<EffectParameterDefinition.EffectParameterKey> keys = parameters.keySet();
        for (EffectParameterDefinition.EffectParameterKey key : keys) {
            switch (key) {
                case NOSTALGY_EV: {
                    setEv((Float) parameters.get(key));
                    break;
                }
                default:
                    break;
            }
        }
    }
}
