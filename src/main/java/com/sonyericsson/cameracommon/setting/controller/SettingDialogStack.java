package com.sonyericsson.cameracommon.setting.controller;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sonyericsson.cameracommon.setting.dialog.SettingAdapter;
import com.sonyericsson.cameracommon.setting.dialog.SettingTabs;

import java.util.ArrayList;
import java.util.List;

/**
 * The shortcut tray and the stack of setting dialogs over the view finder: a shortcut or the menu
 * opens a dialog, an entry of it may open a value dialog on top.
 */
public class SettingDialogStack implements SettingDialogController {

    /** Hears that a tab of the menu dialog was chosen. */
    public interface OnTabSelectedListener {
        void onTabSelected(SettingTabs.Tab tab);
    }

    private static class Dialog {
        final Object tag;
        final LinearLayout view;
        final LinearLayout list;
        final TextView title;

        Dialog(Object tag, LinearLayout view, LinearLayout list, TextView title) {
            this.tag = tag;
            this.view = view;
            this.list = list;
            this.title = title;
        }
    }

    private final Activity mActivity;
    private final SettingDialogListener mListener;
    private final ViewGroup mShortcutContainer;
    private final FrameLayout mDialogContainer;
    private final ListView mShortcutList;
    private final List<Dialog> mDialogs = new ArrayList<Dialog>();
    private SettingTabs.Tab mSelectedTab;
    private OnTabSelectedListener mTabListener;

    public SettingDialogStack(Activity activity, SettingDialogListener listener,
            ViewGroup shortcutContainer, FrameLayout dialogContainer, ListView shortcutList) {
        mActivity = activity;
        mListener = listener;
        mShortcutContainer = shortcutContainer;
        mDialogContainer = dialogContainer;
        mShortcutList = shortcutList;
        shortcutContainer.addView(shortcutList, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mTabListener = listener;
    }

    /**
     * A list fills all the width it may have, so the tray is given its widest entry's width: it
     * leaves the preview beside it to the view finder's gestures.
     */
    public void setShortcutItems(SettingAdapter adapter) {
        mShortcutList.setAdapter(adapter);
        int width = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View entry = adapter.getView(i, null, mShortcutList);
            entry.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            width = Math.max(width, entry.getMeasuredWidth());
        }
        mShortcutList.getLayoutParams().width = width + mShortcutList.getPaddingLeft()
                + mShortcutList.getPaddingRight();
        mShortcutList.requestLayout();
    }

    public void showShortcutTray() {
        mShortcutContainer.setVisibility(View.VISIBLE);
        mShortcutList.setVisibility(View.VISIBLE);
    }

    public void hideShortcutTray() {
        mShortcutList.setVisibility(View.INVISIBLE);
    }

    private Dialog push(Object tag, int titleId) {
        boolean alreadyOpened = !mDialogs.isEmpty();
        LinearLayout view = new LinearLayout(mActivity);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(0xE0202020);
        view.setClickable(true);
        TextView title = new TextView(mActivity);
        title.setTextColor(0xFFFFFFFF);
        if (titleId > 0) {
            title.setText(titleId);
        }
        view.addView(title);
        LinearLayout list = new LinearLayout(mActivity);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(mActivity);
        scroll.addView(list);
        Dialog dialog = new Dialog(tag, view, list, title);
        mDialogs.add(dialog);
        mDialogContainer.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.addView(scroll);
        mDialogContainer.setVisibility(View.VISIBLE);
        mListener.onOpenSettingDialog(this, alreadyOpened, false);
        return dialog;
    }

    private static void fill(Dialog dialog, SettingAdapter adapter) {
        dialog.list.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            dialog.list.addView(adapter.getView(i, null, dialog.list));
        }
    }

    /** A dialog with the entries of a shortcut; any other dialog closes first. */
    public void openShortcutDialog(SettingAdapter adapter, int titleId, Object tag) {
        closeAll(false);
        fill(push(tag, titleId), adapter);
    }

    /** The menu dialog with its tabs; the entries are those of the selected tab. */
    public void openMenuDialog(SettingAdapter adapter, SettingTabs.Tab[] tabs,
            SettingTabs.Tab selected, Object tag, int maxItemCount) {
        closeAll(false);
        mSelectedTab = selected;
        Dialog dialog = push(tag, 0);
        LinearLayout tabRow = new LinearLayout(mActivity);
        for (final SettingTabs.Tab tab : tabs) {
            Button button = new Button(mActivity);
            button.setText(tab.getTextId());
            button.setSelected(tab == selected);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectedTab = tab;
                    if (mTabListener != null) {
                        mTabListener.onTabSelected(tab);
                    }
                }
            });
            tabRow.addView(button);
        }
        dialog.view.addView(tabRow, 1);
        dialog.list.setMinimumHeight(maxItemCount * 96);
        fill(dialog, adapter);
    }

    /** A dialog of values on top of the current one. */
    public void openValueDialog(SettingAdapter adapter, int titleId, Object tag) {
        fill(push(tag, titleId), adapter);
    }

    /** Shows new entries in the bottom (menu or shortcut) dialog. */
    public void updateMenuItems(SettingAdapter adapter) {
        if (!mDialogs.isEmpty()) {
            fill(mDialogs.get(0), adapter);
        }
    }

    /** Shows new entries in the value dialog on top of the menu. */
    public void updateSettingItems(SettingAdapter adapter) {
        if (mDialogs.size() > 1) {
            fill(mDialogs.get(mDialogs.size() - 1), adapter);
        }
    }

    public SettingTabs.Tab getSelectedTab() {
        return mDialogs.isEmpty() ? null : mSelectedTab;
    }

    /** The tag of the dialog on top, or null. */
    public Object getCurrentTag() {
        return mDialogs.isEmpty() ? null : mDialogs.get(mDialogs.size() - 1).tag;
    }

    /** True when the bottom dialog was opened with the tag. */
    public boolean isOpened(Object tag) {
        return !mDialogs.isEmpty() && mDialogs.get(0).tag.equals(tag);
    }

    public boolean isDialogOpened() {
        return !mDialogs.isEmpty();
    }

    @Override
    public void closeCurrentDialog() {
        if (!mDialogs.isEmpty()) {
            Dialog dialog = mDialogs.remove(mDialogs.size() - 1);
            mDialogContainer.removeView(dialog.view);
            mListener.onCloseSettingDialog(this, mDialogs.isEmpty());
        }
    }

    public void closeDialogs() {
        closeAll(true);
    }

    private void closeAll(boolean notify) {
        if (mDialogs.isEmpty()) {
            return;
        }
        for (Dialog dialog : mDialogs) {
            mDialogContainer.removeView(dialog.view);
        }
        mDialogs.clear();
        mSelectedTab = null;
        if (notify) {
            mListener.onCloseSettingDialog(this, true);
        }
    }

    public void clearShortcutSelected() {
        mShortcutList.clearChoices();
        for (int i = 0; i < mShortcutList.getChildCount(); i++) {
            mShortcutList.getChildAt(i).setSelected(false);
        }
    }
}
