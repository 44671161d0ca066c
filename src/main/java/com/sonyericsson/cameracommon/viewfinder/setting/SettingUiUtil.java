/*
 * Opens the settings menu dialog on a chosen tab, then selects the adapter item bound to one
 * setting key, so the user lands on that setting's choices. The menu tag given at construction
 * goes with each open.
 */
package com.sonyericsson.cameracommon.viewfinder.setting;

import com.sonyericsson.cameracommon.commonsetting.CommonSettingKey;
import com.sonyericsson.cameracommon.setting.dialog.SettingAdapter;
import com.sonyericsson.cameracommon.setting.dialog.SettingTabs;
import com.sonyericsson.cameracommon.setting.settingitem.SettingItem;
import com.sonyericsson.cameracommon.setting.settingitem.TypedSettingItem;

/**
 * Opens the menu dialog straight at one setting.
 */
public class SettingUiUtil {
    private final SettingUi mSettingUi;
    private final Object mMenuTag;

    public SettingUiUtil(SettingUi settingUi, Object menuTag) {
        mSettingUi = settingUi;
        mMenuTag = menuTag;
    }

    /** Opens the menu at the tab and the value dialog of the key. */
    public void openMenuDialogAndSelectItem(SettingAdapter adapter, CommonSettingKey key,
            SettingTabs.Tab[] tabs, SettingTabs.Tab tab, int maxItemCount) {
        mSettingUi.openMenuDialog(adapter, tabs, tab, mMenuTag, maxItemCount);
        // Runs only after the dialog is open. Data is matched by identity and the first match
        // wins; with no match the dialog stays on the tab.
        for (SettingItem item : adapter.getItems()) {
            if (item instanceof TypedSettingItem && ((TypedSettingItem<?>) item).getData() == key) {
                item.select();
                break;
            }
        }
    }
}
