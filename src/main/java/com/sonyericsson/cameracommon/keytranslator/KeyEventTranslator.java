/*
 * Maps Android key codes to the camera's key functions. Down and up events translate the same way,
 * and the two volume keys take their meaning from the stored VOLUME_KEY setting.
 */
package com.sonyericsson.cameracommon.keytranslator;

import android.view.KeyEvent;

import com.sonyericsson.cameracommon.commonsetting.CommonSettingKey;
import com.sonyericsson.cameracommon.commonsetting.CommonSettings;
import com.sonyericsson.cameracommon.commonsetting.values.VolumeKey;

/**
 * Translates key codes into the camera's key functions; the volume keys follow the VOLUME_KEY
 * common setting.
 */
public class KeyEventTranslator {

    public enum TranslatedKeyCode {
        VOLUME,
        SHUTTER,
        FOCUS_AND_SHUTTER_UP_KEY,
        FOCUS_AND_SHUTTER_DOWN_KEY,
        ENTER,
        FOCUS,
        ZOOM,
        MENU,
        /**
         * Returned for the search key, unlike NONE, which covers every code not listed.
         */
        IGNORED,
        BACK,
        /** A key without a camera function. */
        NONE
    }

    private final CommonSettings mCommonSettings;

    public KeyEventTranslator(CommonSettings commonSettings) {
        mCommonSettings = commonSettings;
    }

    /**
     * Down and up use the same table, so a key's function changes between press and release only
     * if the VOLUME_KEY setting changes in between.
     */
    public TranslatedKeyCode translateKeyCodeOnDown(int keyCode) {
        return translate(keyCode);
    }

    public TranslatedKeyCode translateKeyCodeOnUp(int keyCode) {
        return translate(keyCode);
    }

    private TranslatedKeyCode translate(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return translateVolumeKey(keyCode);
            case KeyEvent.KEYCODE_CAMERA:
                return TranslatedKeyCode.SHUTTER;
            case KeyEvent.KEYCODE_FOCUS:
                return TranslatedKeyCode.FOCUS;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                return TranslatedKeyCode.ENTER;
            case KeyEvent.KEYCODE_MENU:
                return TranslatedKeyCode.MENU;
            case KeyEvent.KEYCODE_SEARCH:
                return TranslatedKeyCode.IGNORED;
            case KeyEvent.KEYCODE_BACK:
                return TranslatedKeyCode.BACK;
            default:
                return TranslatedKeyCode.NONE;
        }
    }

    private TranslatedKeyCode translateVolumeKey(int keyCode) {
        // Without settings the volume keys zoom, matching the setting's default. The cast holds
        // because every value and the default of VOLUME_KEY are VolumeKey constants.
        VolumeKey setting = mCommonSettings == null ? VolumeKey.ZOOM
                : (VolumeKey) mCommonSettings.get(CommonSettingKey.VOLUME_KEY);
        switch (setting) {
            case VOLUME:
                return TranslatedKeyCode.VOLUME;
            case SHUTTER:
                // In shutter mode the two volume keys stay distinct: KEYCODE_VOLUME_UP gives
                // FOCUS_AND_SHUTTER_UP_KEY and KEYCODE_VOLUME_DOWN gives the down variant.
                return keyCode == KeyEvent.KEYCODE_VOLUME_UP
                        ? TranslatedKeyCode.FOCUS_AND_SHUTTER_UP_KEY
                        : TranslatedKeyCode.FOCUS_AND_SHUTTER_DOWN_KEY;
            case ZOOM:
            default:
                return TranslatedKeyCode.ZOOM;
        }
    }
}
