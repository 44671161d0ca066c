/*
 * Lists the settings shared by the camera modes. Each constant binds a title string, the full set
 * of choices taken from a value enum, and the choice used when none is stored. CommonSettings
 * stores choices under the constant's name, so renaming a constant leaves earlier stored choices
 * unread.
 */
package com.sonyericsson.cameracommon.commonsetting;

import com.sonyericsson.cameracommon.R;
import com.sonyericsson.cameracommon.commonsetting.values.AutoUpload;
import com.sonyericsson.cameracommon.commonsetting.values.Geotag;
import com.sonyericsson.cameracommon.commonsetting.values.SaveDestination;
import com.sonyericsson.cameracommon.commonsetting.values.ShutterSound;
import com.sonyericsson.cameracommon.commonsetting.values.VolumeKey;

/**
 * The settings shared by every capturing mode, with their titles and values.
 */
public enum CommonSettingKey {
    GEO_TAG(R.string.cam_strings_geotagging_txt, Geotag.values(), Geotag.OFF),
    AUTO_UPLOAD(R.string.cam_strings_auto_upload_all_txt, AutoUpload.values(), AutoUpload.OFF),
    VOLUME_KEY(R.string.cam_strings_volumekey_txt, VolumeKey.values(), VolumeKey.ZOOM),
    SHUTTER_SOUND(R.string.cam_strings_camera_sound_txt, ShutterSound.values(), ShutterSound.ON),
    /**
     * Each default is one of its own key's values, so CommonSettings.get always returns a constant
     * of the matching enum, which lets callers such as KeyEventTranslator cast it.
     */
    SAVE_DESTINATION(R.string.cam_strings_save_destination_txt, SaveDestination.values(),
            SaveDestination.EMMC);

    private final int mTextId;
    private final CommonSettingValue[] mValues;
    private final CommonSettingValue mDefault;

    CommonSettingKey(int textId, CommonSettingValue[] values, CommonSettingValue defaultValue) {
        mTextId = textId;
        mValues = values;
        mDefault = defaultValue;
    }

    public int getTextId() {
        return mTextId;
    }

    public CommonSettingValue[] getValues() {
        return mValues;
    }

    public CommonSettingValue getDefaultValue() {
        return mDefault;
    }
}
