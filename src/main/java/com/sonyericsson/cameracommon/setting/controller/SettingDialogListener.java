package com.sonyericsson.cameracommon.setting.controller;

/**
 * Hears of setting dialogs opening and closing.
 */
public interface SettingDialogListener {
    void onCloseSettingDialog(SettingDialogStack sender, boolean isAllClosed);

    void onOpenSettingDialog(SettingDialogStack sender, boolean isAlreadyOpened,
            boolean isAnimation);
}
