package com.sonyericsson.cameracommon.viewfinder.setting;

import android.app.Activity;

import com.sonyericsson.cameracommon.setting.dialog.SettingAdapter;
import com.sonyericsson.cameracommon.setting.dialogitem.SettingDialogItemFactory;
import com.sonyericsson.cameracommon.setting.executor.SettingChangeExecutor;
import com.sonyericsson.cameracommon.setting.executor.SettingChangerInterface;
import com.sonyericsson.cameracommon.setting.executor.SettingExecutorInterface;
import com.sonyericsson.cameracommon.setting.settingitem.SettingItem;
import com.sonyericsson.cameracommon.setting.settingitem.TypedSettingItem;

/**
 * Makes the executors of the mode's setting entries: a menu entry opens the dialog of its values;
 * a value changes the setting (and closes its list when that is a dialog of values).
 */
public class SettingExecutorFactory<K, V> {
    private final Activity mActivity;
    private final SettingUi mSettingUi;
    private final SettingChangerInterface<V> mChanger;

    public SettingExecutorFactory(Activity activity, SettingUi settingUi,
            SettingChangerInterface<V> changer) {
        mActivity = activity;
        mSettingUi = settingUi;
        mChanger = changer;
    }

    public SettingExecutorInterface<K> getOpenValueSelectDialogExecutor(final K key,
            final SettingDialogItemFactory factory) {
        return new SettingExecutorInterface<K>() {
            @Override
            public void onExecute(TypedSettingItem<K> item) {
                item.setSelected(false);
                SettingAdapter adapter = new SettingAdapter(mActivity);
                for (SettingItem child : item.getChildren()) {
                    adapter.add(child);
                }
                mSettingUi.openValueDialog(adapter, item.getTextId(), key);
            }
        };
    }

    /** The executor of a value whose entry is of the given dialog item type. */
    public SettingExecutorInterface<V> getChangeValueExecutor(final int itemType) {
        return new SettingChangeExecutor<V>(mChanger) {
            @Override
            public void onExecute(TypedSettingItem<V> item) {
                super.onExecute(item);
                if (itemType != SettingDialogItemFactory.SWITCH
                        && itemType != SettingDialogItemFactory.VALUE_ROW
                        && itemType != SettingDialogItemFactory.SWITCH_WITH_VALUE) {
                    mSettingUi.closeCurrentDialog();
                }
            }
        };
    }
}
