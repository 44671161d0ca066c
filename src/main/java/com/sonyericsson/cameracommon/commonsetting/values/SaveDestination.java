/*
 * Lists the two choices of the SAVE_DESTINATION common setting, each with its display string;
 * every constant reports SAVE_DESTINATION as its key.
 */
package com.sonyericsson.cameracommon.commonsetting.values;

import com.sonyericsson.cameracommon.R;
import com.sonyericsson.cameracommon.commonsetting.CommonSettingKey;
import com.sonyericsson.cameracommon.commonsetting.CommonSettingValue;

/**
 * The values of the common setting SAVE_DESTINATION.
 */
public enum SaveDestination implements CommonSettingValue {
    /**
     * CommonSettings stores these constant names, so renaming one makes a stored choice fall back
     * to EMMC, the default.
     */
    EMMC(R.string.cam_strings_save_destination_ims_txt),
    SDCARD(R.string.cam_strings_save_destination_sd_txt);

    private final int mTextId;

    SaveDestination(int textId) {
        mTextId = textId;
    }

    @Override
    public CommonSettingKey getCommonSettingKey() {
        return CommonSettingKey.SAVE_DESTINATION;
    }

    @Override
    public int getTextId() {
        return mTextId;
    }
}
