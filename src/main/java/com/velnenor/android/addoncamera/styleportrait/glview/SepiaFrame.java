/*
 * Adds a sepia level uniform to the YUV frame's shader setup. setParameters reads the
 * COLORFILTER_SEPIAN entry from an effect parameter map, and setLevel stores one minus that value.
 * setupParameter uploads the stored value to uLevel after the base class has set its own
 * parameters.
 */
package com.velnenor.android.addoncamera.styleportrait.glview;

import android.content.Context;
import android.opengl.GLES20;
import android.view.View;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition.EffectParameterKey;
import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition.EffectParameterMap;

import java.util.Set;

/**
 * Responsible for rendering the sepia effect.
 *
 */
public class SepiaFrame extends ExtendedYuvFrame {

    private static final String GLSL_FIELD_ID_LEVEL = "uLevel";

    /**
     * A default of 1.0 corresponds to an input level of 0.
     */
    private float mSepiaLevel = 1.0f;

    public SepiaFrame(Context context, View rootView) {
        super(context, rootView);
    }

    public void setLevel(float sepianLevel) {
        // The stored value is inverted; for example, an input of 0.25 is stored as 0.75.
        mSepiaLevel = 1.0f - sepianLevel;
    }

    @Override
    protected void setupParameter(int shader) {
        super.setupParameter(shader);

        int id = GLES20.glGetUniformLocation(shader, GLSL_FIELD_ID_LEVEL);
        GLES20.glUniform1f(id, mSepiaLevel);
    }

    @Override
    public void setParameters(EffectParameterMap parameters) {
        Set<EffectParameterKey> keySet = parameters.keySet();

        for (EffectParameterKey key : keySet) {
            switch (key) {
                case COLORFILTER_SEPIAN:
                    // The value must be a Float, or the cast throws; all other keys are ignored.
                    setLevel((Float) parameters.get(key));
                    break;
                default:
                    break;
            }
        }
    }

}
