/*
 * Sets up an old-film shader through uniforms for a soft tint colour, a monochrome flag, a
 * luminance boost, an orientation flag, an aspect ratio and a lens shading gain. setupParameter
 * calls the parent first and then one helper per uniform. The tint, monochrome flag and luminance
 * boost are sent as their field initializers set them. The aspect ratio comes from the inherited
 * getHeightNorm and the orientation from setOrientation. The lens shading gain wanders randomly
 * from call to call, which gives a frame-to-frame flicker.
 */
package com.velnenor.android.addoncamera.styleportrait.glview;

import android.content.Context;
import android.content.res.Configuration;
import android.opengl.GLES20;
import android.view.View;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition;

import java.util.Set;

/**
 * OldFilm Frame
 */
public class OldFilmFrame extends ExtendedYuvFrame {

    /**
     * 2 equals Configuration.ORIENTATION_LANDSCAPE, so until setOrientation is called the shader
     * receives orientation 0.
     */
    private int mOrientation = 2;
    private float mSoftLightR = 0f;
    private float mSoftLightG = 0f;
    private float mSoftLightB = 0f;
    private int mIsMonotonizedRequired = 0;
    private float mLuminanceBoost = 1.0f;
    /**
     * This is the base gain. The uploaded value is this plus mLensShadingFluctuation.
     */
    private float mLensShadingEffectGain = 1.0f;
    private float mLensShadingFluctuation = 0.0f;

    /**
     * These bounds keep the uploaded gain within 0.7..1.3 for a base of 1.0.
     */
    private static final float MAX_LENS_SHADING_FLUCTUATION = 0.3f;
    private static final float MIN_LENS_SHADING_FLUCTUATION = -0.3f;

    /**
     * Instantiates a new old film frame.
     *
     * @param context
     *            the context
     * @param rootView
     *            the root view
     */
    public OldFilmFrame(final Context context, final View rootView) {
        super(context, rootView);
    }

    @Override
    public void setupParameter(final int shaderProgram) {
        super.setupParameter(shaderProgram);
        setupSoftColorRgb(shaderProgram);
        setupMonotonizeRequiredFlag(shaderProgram);
        setupLuminanceBoost(shaderProgram);
        setupOrientation(shaderProgram);
        setupAspectRatio(shaderProgram);
        setupLensShadingEffectGain(shaderProgram);
    }

    /**
     * Sets the orientation.
     *
     * @param orientation
     *            the new orientation
     */
    public void setOrientation(final int orientation) {
        mOrientation = orientation;
    }

    private void setupSoftColorRgb(final int shaderProgramObject) {
        int softColorRgb = GLES20.glGetUniformLocation(shaderProgramObject, "uSoftColorRgb");
        GLES20.glUniform3f(softColorRgb, mSoftLightR, mSoftLightG, mSoftLightB);
    }

    private void setupMonotonizeRequiredFlag(final int shaderProgramObject) {
        int monotonizeRequired = GLES20.glGetUniformLocation(shaderProgramObject, "uIsMonotonizeRequired");
        GLES20.glUniform1i(monotonizeRequired, mIsMonotonizedRequired);
    }

    private void setupLuminanceBoost(final int shaderProgramObject) {
        int luminaanceBoost = GLES20.glGetUniformLocation(shaderProgramObject, "uLuminanceBoost");
        GLES20.glUniform1f(luminaanceBoost, mLuminanceBoost);
    }

    private void setupOrientation(final int shaderProgramObject) {
        int orientatiton = GLES20.glGetUniformLocation(shaderProgramObject, "uOrientation");
        // Only ORIENTATION_PORTRAIT maps to 1. Landscape, undefined or any other value maps to 0.
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            GLES20.glUniform1i(orientatiton, 1);
        } else {
            GLES20.glUniform1i(orientatiton, 0);
        }
    }

    private void setupAspectRatio(final int shaderProgramObject) {
        int heightAspectRatioBasedOnWidth = GLES20.glGetUniformLocation(shaderProgramObject,
                "uHeightAspectRatioBasedOnWidth");
        // The value comes from the inherited getHeightNorm, unchanged.
        GLES20.glUniform1f(heightAspectRatioBasedOnWidth, getHeightNorm());
    }

    private void setupLensShadingEffectGain(final int shaderProgramObject) {
        // Each call adds a random step in [-0.0625, 0.0625), making a bounded random walk. For
        // example, from 0.28 a step of 0.05 gives 0.33, which is clamped to 0.3, so the gain sent
        // is 1.3.
        mLensShadingFluctuation += ((float) Math.random() - 0.5f) / 8.0f;
        if (mLensShadingFluctuation < MIN_LENS_SHADING_FLUCTUATION) {
            mLensShadingFluctuation = MIN_LENS_SHADING_FLUCTUATION;
        }
        if (MAX_LENS_SHADING_FLUCTUATION < mLensShadingFluctuation) {
            mLensShadingFluctuation = MAX_LENS_SHADING_FLUCTUATION;
        }

        int lensShadingEffectGain = GLES20.glGetUniformLocation(shaderProgramObject, "uLensShadingEffectGain");
        // The stored field keeps only the base gain. The fluctuation is added at upload time, so
        // the base never drifts.
        GLES20.glUniform1f(lensShadingEffectGain, mLensShadingEffectGain + mLensShadingFluctuation);
    }

    @Override
    public void setParameters(final EffectParameterDefinition.EffectParameterMap parameters) {
        // Every key falls to the default case, so the parameter map has no effect on this frame's
        // uniforms.
        Set<EffectParameterDefinition.EffectParameterKey> keys = parameters.keySet();
        for (EffectParameterDefinition.EffectParameterKey key : keys) {
            switch (key) {
                default:
                    break;
            }
        }
    }
}
