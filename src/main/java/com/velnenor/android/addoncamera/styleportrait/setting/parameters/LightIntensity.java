package com.velnenor.android.addoncamera.styleportrait.setting.parameters;

import com.velnenor.android.addoncamera.styleportrait.R;
import com.velnenor.android.addoncamera.styleportrait.setting.ParameterValue;
import com.velnenor.android.addoncamera.styleportrait.setting.Parameters;

/**
 * The implementation of the light intensity option
 */
public enum LightIntensity implements ParameterValue {
    /**
     * Constants run from brightest to off. duty() is the PWM duty, 12 down to 9 for FOUR to ONE.
     * OFF pairs bool false with duty -1, which no lit level uses.
     */
    FOUR(12, true, R.string.cam_strings_settings_on_txt),
    THREE(11, true, R.string.cam_strings_settings_on_txt),
    TWO(10, true, R.string.cam_strings_settings_on_txt),
    ONE(9, true, R.string.cam_strings_settings_on_txt),
    OFF(-1, false, R.string.cam_strings_settings_off_txt);

    private final int mDuty;
    private final boolean mBool;
    private final int mTextId;

    LightIntensity(int duty, boolean bool, int textId) {
        mDuty = duty;
        mBool = bool;
        mTextId = textId;
    }

    @Override
    public Parameters key() {
        // The key is TORCH_INTENSITY, which is not a name matching this enum.
        return Parameters.TORCH_INTENSITY;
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
     * @return Whether the light is on or off.
     */
    public boolean bool() {
        return mBool;
    }

    /**
     * @return The duty of the PWM
     */
    public int duty() {
        return mDuty;
    }

    /**
     * @return The default value of the light intensity option.
     */
    public static LightIntensity getDefaultValue() {
        return OFF;
    }
}
