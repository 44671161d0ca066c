/*
 * Lists the flash choices, each tying a menu icon and title to a flash-mode string of the legacy
 * camera API. Every value reports Parameters.FLASH as its key, so one holder of that key can hold
 * any of them.
 */
package com.velnenor.android.addoncamera.styleportrait.setting.parameters;

import android.hardware.Camera;

import com.velnenor.android.addoncamera.styleportrait.R;
import com.velnenor.android.addoncamera.styleportrait.setting.ParameterValue;
import com.velnenor.android.addoncamera.styleportrait.setting.Parameters;

/**
 * The flash setting and the camera flash mode of each value.
 */
public enum Flash implements ParameterValue {
    AUTO(R.drawable.cam_flash_auto_icn, R.string.cam_strings_settings_auto_txt,
            Camera.Parameters.FLASH_MODE_AUTO),
    OFF(R.drawable.cam_flash_off_icn, R.string.cam_strings_settings_off_txt,
            Camera.Parameters.FLASH_MODE_OFF),
    /**
     * Lit on maps to torch mode, a steady light rather than a flash at capture. It reuses the
     * title text of the flash setting itself.
     */
    LED_ON(R.drawable.cam_flash_torch_icn, R.string.cam_strings_flash_torch_txt,
            Camera.Parameters.FLASH_MODE_TORCH);

    private final int mIconId;
    private final int mTextId;
    private final String mCameraValue;

    Flash(int iconId, int textId, String cameraValue) {
        mIconId = iconId;
        mTextId = textId;
        mCameraValue = cameraValue;
    }

    @Override
    public Parameters key() {
        return Parameters.FLASH;
    }

    @Override
    public int iconId() {
        return mIconId;
    }

    @Override
    public int textId() {
        return mTextId;
    }

    /** The flash mode to set in the camera parameters. */
    public String cameraParameterValue() {
        return mCameraValue;
    }
}
