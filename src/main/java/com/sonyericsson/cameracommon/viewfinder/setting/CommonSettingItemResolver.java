/*
 * Builds setting adapters for the common settings held by the BaseActivity. The menu adapter has
 * one entry per selectable key, each carrying its values as children and the mOpenValues executor.
 * Executing that entry opens a value dialog built by generateItemAdapter(key). Executing a value
 * stores it, closes the top dialog and reports the value to the SettingUi. The selected mark of
 * each value is taken from the current setting when its adapter is built.
 */
package com.sonyericsson.cameracommon.viewfinder.setting;

import android.app.Activity;

import com.sonyericsson.cameracommon.activity.BaseActivity;
import com.sonyericsson.cameracommon.commonsetting.CommonSettingKey;
import com.sonyericsson.cameracommon.commonsetting.CommonSettingValue;
import com.sonyericsson.cameracommon.commonsetting.CommonSettings;
import com.sonyericsson.cameracommon.setting.dialog.SettingAdapter;
import com.sonyericsson.cameracommon.setting.dialogitem.SettingDialogItemFactory;
import com.sonyericsson.cameracommon.setting.executor.SettingExecutorInterface;
import com.sonyericsson.cameracommon.setting.settingitem.SettingItemBuilder;
import com.sonyericsson.cameracommon.setting.settingitem.TypedSettingItem;

/**
 * The entries of the common settings: one menu entry per key that opens its values; choosing a
 * value stores it and tells the setting UI.
 */
public class CommonSettingItemResolver {
    private final Activity mActivity;
    private final SettingUi mSettingUi;
    private final CommonSettingKey[] mKeys;

    public CommonSettingItemResolver(Activity activity, SettingUi settingUi,
            CommonSettingKey[] keys) {
        mActivity = activity;
        mSettingUi = settingUi;
        mKeys = keys;
    }

    private CommonSettings settings() {
        // The cast requires the activity to be a BaseActivity; any other activity makes every
        // build or change throw ClassCastException.
        return ((BaseActivity) mActivity).getCommonSettings();
    }

    private final SettingExecutorInterface<CommonSettingKey> mOpenValues =
            new SettingExecutorInterface<CommonSettingKey>() {
        @Override
        public void onExecute(TypedSettingItem<CommonSettingKey> item) {
            // The menu entry is unmarked before the value dialog opens. The dialog is tagged with
            // the key, which is how SettingUi.findCommonSettingKeyShownBySettingDialog finds it.
            item.setSelected(false);
            mSettingUi.openValueDialog(generateItemAdapter(item.getData()),
                    item.getData().getTextId(), item.getData());
        }
    };

    private final SettingExecutorInterface<CommonSettingValue> mChangeValue =
            new SettingExecutorInterface<CommonSettingValue>() {
        @Override
        public void onExecute(TypedSettingItem<CommonSettingValue> item) {
            // The value is stored before the dialog closes and before onSettingChanged runs, so
            // the hook already sees the new value in the settings.
            settings().set(item.getData());
            mSettingUi.closeCurrentDialog();
            mSettingUi.onSettingChanged(item.getData());
        }
    };

    /** One menu entry per selectable key. */
    public SettingAdapter generateItemAdapter() {
        SettingAdapter adapter = new SettingAdapter(mActivity);
        CommonSettings settings = settings();
        for (CommonSettingKey key : mKeys) {
            // A key that is not selectable gets no menu entry at all.
            if (!settings.isSelectable(key)) {
                continue;
            }
            SettingItemBuilder<CommonSettingKey> builder = SettingItemBuilder.build(key)
                    .textId(key.getTextId())
                    .dialogItemType(SettingDialogItemFactory.MENU)
                    .executor(mOpenValues);
            for (CommonSettingValue value : key.getValues()) {
                // Values are compared by identity with the current value. For example, a key with
                // three values whose current value is the second marks only the second.
                builder.item(valueItem(value, settings.get(key) == value));
            }
            adapter.add(builder.commit());
        }
        return adapter;
    }

    /** The values of the key. */
    public SettingAdapter generateItemAdapter(CommonSettingKey key) {
        SettingAdapter adapter = new SettingAdapter(mActivity);
        CommonSettingValue current = settings().get(key);
        for (CommonSettingValue value : key.getValues()) {
            adapter.add(valueItem(value, value == current));
        }
        return adapter;
    }

    private com.sonyericsson.cameracommon.setting.settingitem.SettingItem valueItem(
            CommonSettingValue value, boolean selected) {
        return SettingItemBuilder.build(value)
                .textId(value.getTextId())
                .dialogItemType(SettingDialogItemFactory.TEXT_VALUE)
                .selected(selected)
                .executor(mChangeValue)
                .commit();
    }
}
