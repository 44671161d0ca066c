/*
 * Hands one stored strength to the sharpness setting of SomcFiltersEngine. setParameter keeps an
 * AdjusterValues, and applyParameters passes its strength through unchanged. applyParameters and
 * toFloat both read the stored values, so setParameter must succeed before either is called.
 */
package com.velnenor.styleportrait.engine.parameter.filter;

import com.velnenor.styleportrait.engine.colorfilter.SomcFiltersEngine;
import com.velnenor.styleportrait.engine.parameter.AbstractAdjuster;

/**
 * Parameter setting for colorfilter engine.<br>
 */
public final class SharpnessAdjuster extends AbstractAdjuster {

    private AdjusterValues mAdjusterValues;

    /**
     * Holds the strength value for the adjuster.<br>
     */
    public static class AdjusterValues {
        public float mStrength;

        /**
         * The int strength is widened to float exactly as given; no range is checked here.
         */
        public AdjusterValues(int stregth) {
            mStrength = stregth;
        }
    }

    @Override
    public void setDefault() {
    }

    @Override
    public void setParameter(final Object parameter) {
        // A null parameter also fails instanceof, so it throws rather than clearing the stored
        // values.
        if (!(parameter instanceof AdjusterValues)) {
            throw new RuntimeException("Cannot set AdjusterValues by the parameter"
                    + "for Sharpness Adjuster");
        }
        mAdjusterValues = (AdjusterValues) parameter;
    }

    @Override
    public void applyParameters() {
        SomcFiltersEngine.setSharpParameter(mAdjusterValues.mStrength);
    }

    @Override
    public int getEngineId() {
        return SomcFiltersEngine.KEY_SHARP;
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
