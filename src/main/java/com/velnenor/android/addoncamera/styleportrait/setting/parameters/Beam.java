/*
 * Enumerates the beam setting as ParameterValue constants under the BEAM key. Each constant pairs
 * a drawable resource with an integer from -1 for NONE up to 3 for HEART, and NONE is the default.
 */
package com.velnenor.android.addoncamera.styleportrait.setting.parameters;

import com.velnenor.android.addoncamera.styleportrait.R;
import com.velnenor.android.addoncamera.styleportrait.setting.ParameterValue;
import com.velnenor.android.addoncamera.styleportrait.setting.Parameters;

/**
 * The implementation of the "beam" option.
 *
 */
public enum Beam implements ParameterValue {
    /**
     * NONE's -1 sits below the 0 to 3 range used by the other constants, so value() can tell it
     * apart from any drawn beam.
     */
    NONE(R.drawable.ic_beam_landscape_none, -1),
    MANGAFREEN(R.drawable.ic_beam_landscape_normal, 0),
    MANGA(R.drawable.ic_beam_landscape_manga, 1),
    LINERING(R.drawable.ic_beam_landscape_linering, 2),
    HEART(R.drawable.ic_beam_landscape_heart, 3);

    private final int mIconId;
    private final int mValue;

    Beam(int iconId, int value) {
        mIconId = iconId;
        mValue = value;
    }

    @Override
    public Parameters key() {
        return Parameters.BEAM;
    }

    @Override
    public int iconId() {
        return mIconId;
    }

    @Override
    public int textId() {
        // The same -1 is returned for every constant, so only the icon differs from one beam value
        // to another.
        return -1;
    }

    /**
     * @return The value of the beam
     */
    public int value() {
        return mValue;
    }

    /**
     * @return The default value of the beam option.
     */
    public static Beam getDefaultValue() {
        return NONE;
    }
}
