package com.velnenor.android.addoncamera.styleportrait.setting.parameters;

import com.velnenor.android.addoncamera.styleportrait.setting.ParameterValue;
import com.velnenor.android.addoncamera.styleportrait.setting.Parameters;

/**
 * The implementation of the facing option
 *
 */
public enum Facing implements ParameterValue {
    /**
     * Facing has neither icon nor text, so iconId() and textId() both return -1. Only bool()
     * carries the state.
     */
    ON(true),
    OFF(false);

    private final boolean mBool;

    Facing(boolean bool) {
        mBool = bool;
    }

    @Override
    public Parameters key() {
        return Parameters.FACING;
    }

    @Override
    public int iconId() {
        return -1;
    }

    @Override
    public int textId() {
        return -1;
    }

    /**
     * @return Is the facing option set to enabled or disabled.
     */
    public boolean bool() {
        return mBool;
    }

    /**
     * @return The default value of the facing option.
     */
    public static Facing getDefaultValue() {
        return ON;
    }
}
