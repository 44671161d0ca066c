/*
 * Lists the two choices of the GEO_TAG common setting, each with its display string; every
 * constant reports GEO_TAG as its key.
 */
package com.sonyericsson.cameracommon.commonsetting.values;

import com.sonyericsson.cameracommon.R;
import com.sonyericsson.cameracommon.commonsetting.CommonSettingKey;
import com.sonyericsson.cameracommon.commonsetting.CommonSettingValue;

/**
 * The values of the common setting GEO_TAG.
 */
public enum Geotag implements CommonSettingValue {
    /**
     * CommonSettings stores these constant names, so renaming one makes a stored choice fall back
     * to OFF.
     */
    ON(R.string.cam_strings_settings_on_txt),
    OFF(R.string.cam_strings_settings_off_txt);

    private final int mTextId;

    Geotag(int textId) {
        mTextId = textId;
    }

    @Override
    public CommonSettingKey getCommonSettingKey() {
        return CommonSettingKey.GEO_TAG;
    }

    @Override
    public int getTextId() {
        return mTextId;
    }
}
