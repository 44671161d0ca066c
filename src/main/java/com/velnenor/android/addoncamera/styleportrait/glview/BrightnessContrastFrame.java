/*
 * Feeds a brightness level and a contrast level into a shader program as two float uniforms.
 * setParameters picks the two values out of an effect parameter map and stores them.
 * setupParameter later lets the parent class set its own uniforms first, then looks up and uploads
 * the stored values, so a change takes effect on the next setupParameter call.
 */
package com.velnenor.android.addoncamera.styleportrait.glview;

import android.content.Context;
import android.opengl.GLES20;
import android.view.View;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition;

import java.util.Set;

/**
 * Brightness and Contrast Frame
 */
public class BrightnessContrastFrame extends ExtendedYuvFrame {

    public static final String GLSL_FIELD_ID_UNIFORM_BRIGHTNESS = "uBrightness";
    public static final String GLSL_FIELD_ID_UNIFORM_CONTRAST = "uContrast";

    /**
     * Both levels are 0 until set. No range is checked here, so whatever float arrives is passed
     * to the shader unchanged.
     */
    private float mBrightness;
    private float mContrast;

    /**
     * Instantiates a new brightness contrast frame.
     *
     * @param context
     *            the context
     * @param rootView
     *            the root view
     */
    public BrightnessContrastFrame(final Context context, final View rootView) {
        super(context, rootView);
    }

    /**
     * Sets the brightness.
     *
     * @param aLevel
     *            the new brightness
     */
    public void setBrightness(final float aLevel) {
        mBrightness = aLevel;
    }

    /**
     * Sets the contrast.
     *
     * @param aLevel
     *            the new contrast
     */
    public void setContrast(final float aLevel) {
        mContrast = aLevel;
    }

    @Override
    protected void setupParameter(final int shaderProgramObject) {
        // Parent uniforms come first. glUniform writes into the program currently in use, so this
        // must run while shaderProgramObject is current.
        super.setupParameter(shaderProgramObject);

        // If the shader has no uBrightness uniform, the location is -1 and GL ignores the upload,
        // so a missing name fails silently.
        int brightness = GLES20.glGetUniformLocation(shaderProgramObject, GLSL_FIELD_ID_UNIFORM_BRIGHTNESS);
        GLES20.glUniform1f(brightness, mBrightness);

        int contrast = GLES20.glGetUniformLocation(shaderProgramObject, GLSL_FIELD_ID_UNIFORM_CONTRAST);
        GLES20.glUniform1f(contrast, mContrast);
    }

    @Override
    public void setParameters(final EffectParameterDefinition.EffectParameterMap parameters) {
        // Keys other than the two brightness and contrast keys are skipped. Each value is cast to
        // Float and unboxed, so a null value throws NullPointerException and a non-Float value
        // throws ClassCastException.
        Set<EffectParameterDefinition.EffectParameterKey> keys = parameters.keySet();
        for (EffectParameterDefinition.EffectParameterKey key : keys) {
            switch (key) {
                case BRIGHTNESSCONTRAST_BRIGHTNESS: {
                    setBrightness((Float) parameters.get(key));
                    break;
                }
                case BRIGHTNESSCONTRAST_CONTRAST: {
                    setContrast((Float) parameters.get(key));
                    break;
                }
                default:
                    break;
            }
        }
    }
}
