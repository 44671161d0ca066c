package com.sonyericsson.cameracommon.setting.executor;

import com.sonyericsson.cameracommon.setting.controller.SettingDialogController;
import com.sonyericsson.cameracommon.setting.settingitem.TypedSettingItem;

/**
 * A setting executor for close dialog after change setting.
 *
 */
public class SettingChangeAndCloseExecutor<T> extends SettingChangeExecutor<T> {

    private final SettingDialogController mSettingDialogController;

    /**
     * Constructor.
     *
     * @param changer Setting value change helper
     * @param settingDialogController Setting dialog controller
     */
    public SettingChangeAndCloseExecutor(
            final SettingChangerInterface<T> changer,
            SettingDialogController settingDialogController) {
        super(changer);
        mSettingDialogController = settingDialogController;
    }

    /**
     * Applies the change through the parent first, then closes the dialog, so the dialog closes
     * only after the new value has been handed to the changer.
     */
    @Override
    public void onExecute(final TypedSettingItem<T> settingItem) {
        super.onExecute(settingItem);
        mSettingDialogController.closeCurrentDialog();
    }
}
