package com.velnenor.android.addoncamera.styleportrait.setting.parameters;

import com.velnenor.android.addoncamera.styleportrait.R;
import com.velnenor.android.addoncamera.styleportrait.setting.ParameterValue;
import com.velnenor.android.addoncamera.styleportrait.setting.Parameters;

/**
 * The implementation of the double tap setting option
 *
 */
public enum DoubleTap implements ParameterValue {
    /**
     * Only ON has an indicator drawable. OFF stores -1, so indicatorId() gives no real resource
     * for it.
     */
    ON(true, R.drawable.cam_vf_camera_back_cover_ready_idle_icn, R.string.cam_strings_settings_on_txt),
    OFF(false, -1, R.string.cam_strings_settings_off_txt);

    private final boolean mBool;
    private final int mIndicatorId;
    private final int mTextId;

    DoubleTap(boolean bool, int indicatorId, int textId) {
        mBool = bool;
        mIndicatorId = indicatorId;
        mTextId = textId;
    }

    @Override
    public Parameters key() {
        return Parameters.DOUBLE_TAP;
    }

    @Override
    public int iconId() {
        // Always -1: the on state is shown through indicatorId() and the on/off text, not through
        // the icon.
        return -1;
    }

    @Override
    public int textId() {
        return mTextId;
    }

    /**
     * @return Whether the double tap feature is set to on/off.
     */
    public boolean bool() {
        return mBool;
    }

    /**
     * @return The id of the indicator that should be shown.
     */
    public int indicatorId() {
        return mIndicatorId;
    }

    /**
     * @return The default value of the double tap feature.
     */
    public static DoubleTap getDefaultValue() {
        return ON;
    }
}
