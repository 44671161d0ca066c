/*
 * Front for a SettingDialogStack: most methods forward to it, and setup routes tab selections to
 * the overridable onTabSelected before showing the shortcut tray. It owns a
 * CommonSettingItemResolver built around itself, so common-setting choices come back through
 * closeCurrentDialog and onSettingChanged. onTabSelected and onSettingChanged are empty here, and
 * subclasses fill them in. The sensor orientation is only stored and returned.
 */
package com.sonyericsson.cameracommon.viewfinder.setting;

import android.app.Activity;

import com.sonyericsson.cameracommon.commonsetting.CommonSettingKey;
import com.sonyericsson.cameracommon.commonsetting.CommonSettingValue;
import com.sonyericsson.cameracommon.setting.controller.SettingDialogStack;
import com.sonyericsson.cameracommon.setting.dialog.SettingAdapter;
import com.sonyericsson.cameracommon.setting.dialog.SettingTabs;

/**
 * The settings of the view finder: the shortcut tray, the shortcut dialogs and the menu dialog
 * with its tabs, the common settings among them.
 */
public class SettingUi {
    protected final Activity mActivity;
    protected final SettingDialogStack mDialogStack;
    protected final CommonSettingItemResolver mCommonItemResolver;
    /**
     * Only stored and returned here; no method of this class reads it.
     */
    private int mSensorOrientation;

    public SettingUi(Activity activity, SettingDialogStack dialogStack,
            CommonSettingKey[] commonKeys) {
        mActivity = activity;
        mDialogStack = dialogStack;
        // This is passed while still being constructed. The resolver only keeps the reference and
        // calls back later, when dialogs are used.
        mCommonItemResolver = new CommonSettingItemResolver(activity, this, commonKeys);
    }

    public void setup() {
        // The listener calls through SettingUi.this, so a subclass override of onTabSelected gets
        // the tab.
        mDialogStack.setOnTabSelectedListener(new SettingDialogStack.OnTabSelectedListener() {
            @Override
            public void onTabSelected(SettingTabs.Tab tab) {
                SettingUi.this.onTabSelected(tab);
            }
        });
        showShortcutTray();
    }

    public void onTabSelected(SettingTabs.Tab tab) {
    }

    /** A common setting was changed in a dialog. */
    public void onSettingChanged(CommonSettingValue value) {
    }

    public SettingTabs.Tab getSelectedTab() {
        return mDialogStack.getSelectedTab();
    }

    public void updateMenuItems(SettingAdapter adapter, boolean firstTab) {
        mDialogStack.updateMenuItems(adapter);
    }

    public void updateSettingItems(SettingAdapter adapter) {
        mDialogStack.updateSettingItems(adapter);
    }

    public void updateShortcutItems(SettingAdapter adapter) {
        mDialogStack.setShortcutItems(adapter);
    }

    /** The common setting whose value dialog is open on top, or null. */
    public CommonSettingKey findCommonSettingKeyShownBySettingDialog() {
        Object tag = mDialogStack.getCurrentTag();
        // Only a CommonSettingKey tag counts, so a dialog opened with any other tag, or none,
        // gives null.
        return tag instanceof CommonSettingKey ? (CommonSettingKey) tag : null;
    }

    public void openShortcutDialog(SettingAdapter adapter, int titleId, Object tag) {
        mDialogStack.openShortcutDialog(adapter, titleId, tag);
    }

    public void openMenuDialog(SettingAdapter adapter, SettingTabs.Tab[] tabs,
            SettingTabs.Tab selected, Object tag, int maxItemCount) {
        mDialogStack.openMenuDialog(adapter, tabs, selected, tag, maxItemCount);
    }

    public void openValueDialog(SettingAdapter adapter, int titleId, Object tag) {
        mDialogStack.openValueDialog(adapter, titleId, tag);
    }

    public void closeCurrentDialog() {
        mDialogStack.closeCurrentDialog();
    }

    /** Closes every dialog; the flag tells whether this is the user's doing (with animation). */
    public void closeDialogs(boolean isAnimation) {
        mDialogStack.closeDialogs();
    }

    public void clearShortcutSelected() {
        mDialogStack.clearShortcutSelected();
    }

    public void showShortcutTray() {
        mDialogStack.showShortcutTray();
    }

    public void hideShortcutTray() {
        mDialogStack.hideShortcutTray();
    }

    public boolean isOpened() {
        return mDialogStack.isDialogOpened();
    }

    public void setSensorOrientation(int orientation) {
        mSensorOrientation = orientation;
    }

    public int getSensorOrientation() {
        return mSensorOrientation;
    }
}
