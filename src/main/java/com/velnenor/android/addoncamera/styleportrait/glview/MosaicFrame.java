/*
 * Drives a mosaic shader by supplying a pattern number, a mosaic size and the viewfinder's width
 * and aspect ratio as uniforms. The viewfinder geometry is read once in the constructor and kept
 * for the life of the object. Pattern and size arrive later through setParameters. setupParameter
 * runs the parent's uniform setup first, then uploads all four stored values.
 */
package com.velnenor.android.addoncamera.styleportrait.glview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.view.View;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition;
import com.sonyericsson.cameracommon.viewfinder.LayoutDependencyResolver;

import java.util.Set;

/**
 * Mosaic Frame
 */
public class MosaicFrame extends ExtendedYuvFrame {

    public static final String GLSL_FIELD_ID_UNIFORM_MOSAIC_PATTERN = "uMosaicPattern";
    public static final String GLSL_FIELD_ID_UNIFORM_MOSAIC_SIZE = "uMosaicSize";
    public static final String GLSL_FIELD_ID_UNIFORM_VIEWFINDER_WIDTH = "uViewFinderWidth";
    public static final String GLSL_FIELD_ID_UNIFORM_ASPECT_RATIO = "uAspectRatio";
    /**
     * This pattern is used until MOSAIC_PATTERN is supplied. It is uploaded as an integer uniform.
     */
    public static final int GLSL_FIELD_ID_UNIFORM_MOSAIC_PATTERN_DEFAULT = 1;

    private int mPattern = GLSL_FIELD_ID_UNIFORM_MOSAIC_PATTERN_DEFAULT;
    /**
     * Starts at 0 until MOSAIC_SIZE is supplied.
     */
    private float mSize;
    private float mViewFinderWidth;
    private float mAspectRatio;

    /**
     * Instantiates a new mosaic frame.
     *
     * @param context
     *            the context
     * @param rootView
     *            the root view
     */
    public MosaicFrame(final Context context, final View rootView) {
        super(context, rootView);
        // The context is cast to Activity, so constructing with any other Context throws
        // ClassCastException.
        final Rect rect = LayoutDependencyResolver.getViewFinderSize((Activity) context);
        mViewFinderWidth = rect.width();
        // Width is divided by height in float, so a 1920 by 1080 viewfinder gives about 1.778. A
        // height of 0 gives Infinity or NaN, which is passed on as is.
        mAspectRatio = (float) rect.width() / (float) rect.height();
    }

    /**
     * Sets the pattern.
     *
     * @param aPattern
     *            the new pattern
     */
    public void setPattern(final float aPattern) {
        // The float is truncated toward zero, so 2.7 becomes pattern 2 and -0.5 becomes 0.
        mPattern = (int) aPattern;
    }

    /**
     * Sets the size.
     *
     * @param aSize
     *            the new size
     */
    public void setSize(final float aSize) {
        mSize = aSize;
    }

    @Override
    protected void setupParameter(final int shaderProgramObject) {
        super.setupParameter(shaderProgramObject);

        int pattern = GLES20.glGetUniformLocation(shaderProgramObject, GLSL_FIELD_ID_UNIFORM_MOSAIC_PATTERN);
        // glUniform1i matches an int uniform. All four uploads go to the program currently in use.
        GLES20.glUniform1i(pattern, mPattern);

        int size = GLES20.glGetUniformLocation(shaderProgramObject, GLSL_FIELD_ID_UNIFORM_MOSAIC_SIZE);
        GLES20.glUniform1f(size, mSize);

        int viewFinderWidth = GLES20.glGetUniformLocation(shaderProgramObject, GLSL_FIELD_ID_UNIFORM_VIEWFINDER_WIDTH);
        GLES20.glUniform1f(viewFinderWidth, mViewFinderWidth);

        int aspectRatio = GLES20.glGetUniformLocation(shaderProgramObject, GLSL_FIELD_ID_UNIFORM_ASPECT_RATIO);
        GLES20.glUniform1f(aspectRatio, mAspectRatio);
    }

    @Override
    public void setParameters(final EffectParameterDefinition.EffectParameterMap parameters) {
        // Other keys are ignored. Each handled value must be a non-null Float or the cast and
        // unboxing throw.
        Set<EffectParameterDefinition.EffectParameterKey> keys = parameters.keySet();
        for (EffectParameterDefinition.EffectParameterKey key : keys) {
            switch (key) {
                case MOSAIC_PATTERN: {
                    setPattern((Float) parameters.get(key));
                    break;
                }
                case MOSAIC_SIZE: {
                    setSize((Float) parameters.get(key));
                    break;
                }
                default:
                    break;
            }
        }
    }
}
