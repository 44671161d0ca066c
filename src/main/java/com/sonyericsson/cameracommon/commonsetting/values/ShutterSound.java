/*
 * Lists the two choices of the SHUTTER_SOUND common setting, each with its display string; every
 * constant reports SHUTTER_SOUND as its key.
 */
package com.sonyericsson.cameracommon.commonsetting.values;

import com.sonyericsson.cameracommon.R;
import com.sonyericsson.cameracommon.commonsetting.CommonSettingKey;
import com.sonyericsson.cameracommon.commonsetting.CommonSettingValue;

/**
 * The values of the common setting SHUTTER_SOUND.
 */
public enum ShutterSound implements CommonSettingValue {
    /**
     * CommonSettings stores these constant names, so renaming one makes a stored choice fall back
     * to ON, the default.
     */
    ON(R.string.cam_strings_settings_on_txt),
    OFF(R.string.cam_strings_settings_off_txt);

    private final int mTextId;

    ShutterSound(int textId) {
        mTextId = textId;
    }

    @Override
    public CommonSettingKey getCommonSettingKey() {
        return CommonSettingKey.SHUTTER_SOUND;
    }

    @Override
    public int getTextId() {
        return mTextId;
    }
}
