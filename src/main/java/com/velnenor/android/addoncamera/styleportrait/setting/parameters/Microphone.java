package com.velnenor.android.addoncamera.styleportrait.setting.parameters;

import com.velnenor.android.addoncamera.styleportrait.R;
import com.velnenor.android.addoncamera.styleportrait.setting.ParameterValue;
import com.velnenor.android.addoncamera.styleportrait.setting.Parameters;

/**
 * Initialize the Microphone values for the Setting Item
 *
 */
public enum Microphone implements ParameterValue {
    /**
     * Both states reuse the shared on/off strings. There is no icon, so iconId() always returns
     * -1, and bool() is the only state flag.
     */
    ON(true, R.string.cam_strings_settings_on_txt),
    OFF(false, R.string.cam_strings_settings_off_txt);

    private final boolean mBool;
    private final int mTextId;

    Microphone(boolean bool, int textId) {
        mBool = bool;
        mTextId = textId;
    }

    @Override
    public Parameters key() {
        return Parameters.MICROPHONE;
    }

    @Override
    public int iconId() {
        return -1;
    }

    @Override
    public int textId() {
        return mTextId;
    }

    /**
     * @return Check if the microphone is set to enabled or disabled.
     */
    public boolean bool() {
        return mBool;
    }

    /**
     * @return The default value of the microphone option
     */
    public static Microphone getDefaultValue() {
        return ON;
    }
}
