/*
 * Bridges an entry's executor to a setting changer: when the entry is selected, the entry itself,
 * with its typed data, goes straight to changeValue.
 */
package com.sonyericsson.cameracommon.setting.executor;

import com.sonyericsson.cameracommon.setting.settingitem.TypedSettingItem;

/**
 * Selecting the entry changes the setting to its value.
 */
public class SettingChangeExecutor<T> implements SettingExecutorInterface<T> {
    private final SettingChangerInterface<T> mChanger;

    public SettingChangeExecutor(SettingChangerInterface<T> changer) {
        mChanger = changer;
    }

    @Override
    public void onExecute(TypedSettingItem<T> settingItem) {
        mChanger.changeValue(settingItem);
    }
}
