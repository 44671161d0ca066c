package com.sonyericsson.cameracommon.setting.controller;

/**
 * Closes the setting dialog on top.
 */
public interface SettingDialogController {
    void closeCurrentDialog();
}
