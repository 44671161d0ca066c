package com.sonyericsson.cameracommon.setting.settingitem;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a setting dialog or of the shortcut tray: an icon and a text, how it is shown,
 * whether it is selected, the entries under it, and what selecting it does.
 */
public abstract class SettingItem {
    int mIconId = -1;
    int mTextId = -1;
    int mDialogItemType;
    boolean mSelected;
    final List<SettingItem> mChildren = new ArrayList<SettingItem>();

    public int getIconId() {
        return mIconId;
    }

    public int getTextId() {
        return mTextId;
    }

    public int getDialogItemType() {
        return mDialogItemType;
    }

    public List<SettingItem> getChildren() {
        return mChildren;
    }

    /** The selected child, or null. */
    public SettingItem getSelectedChild() {
        for (SettingItem child : mChildren) {
            if (child.isSelected()) {
                return child;
            }
        }
        return null;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    /** Selects this entry and runs what it does. */
    public abstract void select();
}
