package com.sonyericsson.cameracommon.setting.executor;

import com.sonyericsson.cameracommon.setting.settingitem.TypedSettingItem;

/**
 * Changes a setting to the value of the selected entry.
 */
public interface SettingChangerInterface<T> {
    void changeValue(TypedSettingItem<T> item);
}
