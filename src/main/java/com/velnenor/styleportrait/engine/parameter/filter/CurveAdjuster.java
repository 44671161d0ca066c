package com.velnenor.styleportrait.engine.parameter.filter;

import com.velnenor.styleportrait.engine.colorfilter.SomcFiltersEngine;
import com.velnenor.styleportrait.engine.parameter.AbstractAdjuster;

/**
 * Parameter setting for curve engine.<br>
 */
public final class CurveAdjuster extends AbstractAdjuster {
    private AdjusterValues mAdjusterValues;

    /**
     * Holds the red, green, blue and RGB gradient curves.<br>
     */
    public static class AdjusterValues {
        /**
         * The arrays are kept by reference, so later changes to a caller's array reach the engine
         * on the next apply.
         */
        public int[] mRedGradient = null;
        public int[] mGreenGradient = null;
        public int[] mBlueGradient = null;
        public int[] mRgbGradient = null;

        public AdjusterValues(int[] redGradient, int[] greenGradient, int[] blueGradient,
                int[] rgbGradient) {
            mRedGradient = redGradient;
            mGreenGradient = greenGradient;
            mBlueGradient = blueGradient;
            mRgbGradient = rgbGradient;
        }
    }

    @Override
    public void setDefault() {
    }

    @Override
    public void setParameter(final Object parameter) {
        // Null and any other type are rejected with a RuntimeException, and the previous values
        // stay in place.
        if (!(parameter instanceof AdjusterValues)) {
            throw new RuntimeException("Cannot set AdjusterValues by the parameter"
                    + "for Curve Adjuster");
        }
        mAdjusterValues = (AdjusterValues) parameter;
    }

    @Override
    public void applyParameters() {
        // Passes the curves in RGB, red, green, blue order, as setCurveParameter declares. Null
        // gradients go through unchanged.
        // This throws NullPointerException if setParameter has not yet succeeded.
        SomcFiltersEngine.setCurveParameter(mAdjusterValues.mRgbGradient,
                mAdjusterValues.mRedGradient, mAdjusterValues.mGreenGradient,
                mAdjusterValues.mBlueGradient);
    }

    @Override
    public int getEngineId() {
        return SomcFiltersEngine.KEY_CURVE;
    }

    @Override
    public float toFloat() {
        // not used
        return 0;
    }

    @Override
    public int toInt() {
        // not used
        return 0;
    }
}
