/*
 * Converts a stored hue value into a colour matrix for the hue filter. The AdjusterValues
 * constructor recentres the input, and applyParameters builds a ColorSpaceMatrix from it and
 * passes that matrix to SomcFiltersEngine. setParameter must succeed before applyParameters or
 * toFloat are called.
 */
package com.velnenor.styleportrait.engine.parameter.filter;

import com.velnenor.styleportrait.engine.colorfilter.ColorSpaceMatrix;
import com.velnenor.styleportrait.engine.colorfilter.SomcFiltersEngine;
import com.velnenor.styleportrait.engine.parameter.AbstractAdjuster;

/**
 * Parameter setting for colorfilter engine.<br>
 */
public final class LowHueAdjuster extends AbstractAdjuster {

    private AdjusterValues mAdjusterValues;

    /**
     * Holds the hue shift in degrees, centred on zero.<br>
     */
    public static class AdjusterValues {
        public float mStrength;

        public AdjusterValues(int stregth) {
            // Recentres the input by 180 so that 180 means no shift: 0 gives -180, 180 gives 0 and
            // 360 gives 180.
            mStrength = stregth - 180.0F;
        }
    }

    @Override
    public void setDefault() {
    }

    @Override
    public void setParameter(final Object parameter) {
        // A null parameter also fails instanceof and throws.
        if (!(parameter instanceof AdjusterValues)) {
            throw new RuntimeException("Cannot set AdjusterValues by the parameter"
                    + "for LowHue Adjuster");
        }
        mAdjusterValues = (AdjusterValues) parameter;
    }

    @Override
    public void applyParameters() {
        ColorSpaceMatrix cmatrix = new ColorSpaceMatrix();
        // Resets the new matrix to identity before setHue applies the shift.
        cmatrix.identity();
        cmatrix.setHue(mAdjusterValues.mStrength);
        SomcFiltersEngine.setHueParameter(cmatrix.getMatrix());
    }

    @Override
    public int getEngineId() {
        return SomcFiltersEngine.KEY_HUE;
    }

    @Override
    public float toFloat() {
        // Returns the recentred value, so an input of 200 reads back as 20.
        return mAdjusterValues.mStrength;
    }

    @Override
    public int toInt() {
        // not used
        return 0;
    }
}
