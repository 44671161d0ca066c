/*
 * Tints the image with a colour chosen by hue, passing it to a shader as three float channels plus
 * an overlay alpha. setHue stores the hue and marks the colour stale. setupParameter then converts
 * the hue to RGB through hueToRGB and uploads red, green, blue and alpha as uniforms. The flag
 * keeps the HSV conversion from running again when the hue has not changed, while the alpha needs
 * no conversion and is uploaded as stored.
 */
package com.velnenor.android.addoncamera.styleportrait.glview;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES20;
import android.view.View;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition;

import java.util.Set;

/**
 * Hue Saturation Frame
 */
public class HueSaturationFrame extends ExtendedYuvFrame {

    public static final String GLSL_FIELD_ID_UNIFORM_ADD_RED = "uAddRed";
    public static final String GLSL_FIELD_ID_UNIFORM_ADD_GREEN = "uAddGreen";
    public static final String GLSL_FIELD_ID_UNIFORM_ADD_BLUE = "uAddBlue";
    public static final String GLSL_FIELD_ID_UNIFORM_OVERLAY_ALPHA = "uOverlayAlpha";

    public static final float DEFAULT_SATURATION = 1.0f;
    private float mHue;
    private float mOverlayAlpha;

    /**
     * These starting channel values are overwritten on the first setupParameter call, because
     * mChangeParameter starts true and mHue starts at 0.
     */
    private float mRed = 0.2f;
    private float mGreen = 0.5f;
    private float mBlue = 0.5f;

    /**
     * True means mHue changed since the last conversion. Only setHue sets it and only hueToRGB
     * clears it.
     */
    private boolean mChangeParameter = true;

    /**
     * Instantiates a new hue saturation frame.
     *
     * @param context
     *            the context
     * @param rootView
     *            the root view
     */
    public HueSaturationFrame(final Context context, final View rootView) {
        super(context, rootView);
    }

    /**
     * Sets the hue.
     *
     * @param aLevel
     *            the new hue
     */
    public void setHue(final float aLevel) {
        mHue = aLevel;
        mChangeParameter = true;
    }

    /**
     * Sets the overlay alpha.
     *
     * @param alpha
     *            the new overlay alpha
     */
    public void setOverlayAlpha(final float alpha) {
        // Leaves mChangeParameter alone because the alpha is uploaded directly rather than
        // derived.
        mOverlayAlpha = alpha;
    }

    private void hueToRGB() {
        if (mChangeParameter) {
            // Hue is in degrees as Color.HSVToColor expects, with full saturation and value fixed
            // at half. For hue 0 the colour is red at half value, so mRed comes out near 0.5 and
            // mGreen and mBlue are 0.
            float[] hsv = {mHue, DEFAULT_SATURATION, .5f};
            int color = Color.HSVToColor(hsv);
            // Dividing each 0..255 channel by 255 gives the 0..1 range the float uniforms take.
            mRed = Color.red(color) / 255.0f;
            mGreen = Color.green(color) / 255.0f;
            mBlue = Color.blue(color) / 255.0f;
            mChangeParameter = false;
        }
    }

    @Override
    protected void setupParameter(final int shaderProgramObject) {
        super.setupParameter(shaderProgramObject);

        // The conversion must come before the uploads so they carry the colour for the current
        // hue.
        hueToRGB();

        int red = GLES20.glGetUniformLocation(shaderProgramObject, GLSL_FIELD_ID_UNIFORM_ADD_RED);
        GLES20.glUniform1f(red, mRed);

        int green = GLES20.glGetUniformLocation(shaderProgramObject, GLSL_FIELD_ID_UNIFORM_ADD_GREEN);
        GLES20.glUniform1f(green, mGreen);

        int blue = GLES20.glGetUniformLocation(shaderProgramObject, GLSL_FIELD_ID_UNIFORM_ADD_BLUE);
        GLES20.glUniform1f(blue, mBlue);

        int overlayAlpha = GLES20.glGetUniformLocation(shaderProgramObject, GLSL_FIELD_ID_UNIFORM_OVERLAY_ALPHA);
        GLES20.glUniform1f(overlayAlpha, mOverlayAlpha);
    }

    @Override
    public void setParameters(final EffectParameterDefinition.EffectParameterMap parameters) {
        // Unknown keys are ignored. Values must be non-null Float or the cast and unboxing throw.
        Set<EffectParameterDefinition.EffectParameterKey> keys = parameters.keySet();
        for (EffectParameterDefinition.EffectParameterKey key : keys) {
            switch (key) {
                case HUESATURATION_HUE: {
                    setHue((Float) parameters.get(key));
                    break;
                }
                case HUESATURATION_ALPHA: {
                    setOverlayAlpha((Float) parameters.get(key));
                    break;
                }
                default:
                    break;
            }
        }
    }
}
