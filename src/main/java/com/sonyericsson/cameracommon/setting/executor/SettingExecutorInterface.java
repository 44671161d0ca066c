package com.sonyericsson.cameracommon.setting.executor;

import com.sonyericsson.cameracommon.setting.settingitem.TypedSettingItem;

/**
 * What selecting a setting entry does.
 */
public interface SettingExecutorInterface<T> {
    void onExecute(TypedSettingItem<T> item);
}
