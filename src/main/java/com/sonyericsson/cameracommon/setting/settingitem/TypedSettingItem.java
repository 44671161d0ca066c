package com.sonyericsson.cameracommon.setting.settingitem;

import com.sonyericsson.cameracommon.setting.executor.SettingExecutorInterface;

/**
 * A setting entry that carries a value of type T; selecting it hands it to its executor.
 */
public class TypedSettingItem<T> extends SettingItem {
    private final T mData;
    SettingExecutorInterface<T> mExecutor;

    TypedSettingItem(T data) {
        mData = data;
    }

    public T getData() {
        return mData;
    }

    @Override
    public void select() {
        setSelected(true);
        if (mExecutor != null) {
            mExecutor.onExecute(this);
        }
    }
}
