package com.sonyericsson.cameracommon.utility;

import com.sonyericsson.cameracommon.activity.BaseActivity;
import com.sonyericsson.cameracommon.commonsetting.CommonSettingKey;
import com.sonyericsson.cameracommon.commonsetting.values.ShutterSound;

/**
 * Resolves the configuration presets of the device: the shutter sound.
 */
public class PresetConfigurationResolver {
    private static final String SOUND_DIR = "/system/media/audio/camera/sound1/";

    /** True unless the common setting turns the shutter sound off. */
    public static boolean isShutterSoundEnabled(BaseActivity activity) {
        return activity.getCommonSettings().get(CommonSettingKey.SHUTTER_SOUND) != ShutterSound.OFF;
    }

    public static String getShutterSoundFilePath(boolean enabled) {
        return SOUND_DIR + (enabled ? "shutter.m4a" : "no_sound.m4a");
    }
}
