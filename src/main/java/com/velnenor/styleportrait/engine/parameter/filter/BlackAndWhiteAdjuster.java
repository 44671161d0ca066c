/*
 * Turns one stored value into an RGB triple for the black-and-white filter. setParameter keeps an
 * AdjusterValues, and applyParameters reads it and sends the colour components to
 * SomcFiltersEngine under KEY_BW. setParameter must succeed before applyParameters or toFloat,
 * which otherwise read a null field.
 */
package com.velnenor.styleportrait.engine.parameter.filter;

import android.graphics.Color;

import com.velnenor.styleportrait.engine.colorfilter.SomcFiltersEngine;
import com.velnenor.styleportrait.engine.parameter.AbstractAdjuster;

/**
 * Parameter setting for colorfilter engine.<br>
 */
public final class BlackAndWhiteAdjuster extends AbstractAdjuster {

    private AdjusterValues mAdjusterValues;

    /**
     * Holds the strength value for the adjuster.<br>
     */
    public static class AdjusterValues {
        public float mStrength;

        public AdjusterValues(int stregth) {
            mStrength = stregth;
        }
    }

    @Override
    public void setDefault() {
    }

    @Override
    public void setParameter(final Object parameter) {
        // A null argument also fails instanceof, so it throws the same exception instead of
        // clearing the stored values.
        if (!(parameter instanceof AdjusterValues)) {
            throw new RuntimeException("Cannot set AdjusterValues by the parameter"
                    + "for BlackAndWhiteAdjuster");
        }
        mAdjusterValues = (AdjusterValues) parameter;
    }

    @Override
    public void applyParameters() {
        // The strength is used as hue; the resulting color's RGB components go to the engine.
        float[] hsv = {
                mAdjusterValues.mStrength, 1.0f, 1.0f};

        int color = Color.HSVToColor(hsv);

        // Each component is shifted into the top byte and back down; the arithmetic shift
        // sign-extends, so the mask trims it to 0..255. For hue 120 the colour is 0xFF00FF00,
        // giving red 0, green 255 and blue 0.
        int red = ((color << 8) >> 24) & 0xff;
        int green = ((color << 16) >> 24) & 0xff;
        int blue = ((color << 24) >> 24) & 0xff;
        int rgb[] = {
                red, green, blue
        };

        SomcFiltersEngine.setBWparameter(rgb);
    }

    @Override
    public int getEngineId() {
        return SomcFiltersEngine.KEY_BW;
    }

    @Override
    public float toFloat() {
        return mAdjusterValues.mStrength;
    }

    @Override
    public int toInt() {
        // not used
        return 0;
    }
}
