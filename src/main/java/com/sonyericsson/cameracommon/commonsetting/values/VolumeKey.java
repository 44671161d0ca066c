/*
 * Lists the three choices of the VOLUME_KEY common setting; every constant reports VOLUME_KEY as
 * its key, and KeyEventTranslator maps each one to a key function.
 */
package com.sonyericsson.cameracommon.commonsetting.values;

import com.sonyericsson.cameracommon.R;
import com.sonyericsson.cameracommon.commonsetting.CommonSettingKey;
import com.sonyericsson.cameracommon.commonsetting.CommonSettingValue;

/**
 * The values of the common setting VOLUME_KEY.
 */
public enum VolumeKey implements CommonSettingValue {
    /**
     * ZOOM is the default, and KeyEventTranslator also uses it when it has no settings.
     */
    ZOOM(R.string.cam_strings_volumekey_zoom_txt),
    VOLUME(R.string.cam_strings_volumekey_volume_txt),
    SHUTTER(R.string.cam_strings_volumekey_shutter_txt);

    private final int mTextId;

    VolumeKey(int textId) {
        mTextId = textId;
    }

    @Override
    public CommonSettingKey getCommonSettingKey() {
        return CommonSettingKey.VOLUME_KEY;
    }

    @Override
    public int getTextId() {
        return mTextId;
    }
}
