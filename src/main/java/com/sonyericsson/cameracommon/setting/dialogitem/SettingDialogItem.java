package com.sonyericsson.cameracommon.setting.dialogitem;

import android.view.View;
import android.view.ViewGroup;

import com.sonyericsson.cameracommon.setting.dialog.SettingAdapter;
import com.sonyericsson.cameracommon.setting.settingitem.SettingItem;

/**
 * The view of one setting entry in a list.
 */
public abstract class SettingDialogItem {
    private final SettingItem mItem;

    public SettingDialogItem(SettingItem item) {
        mItem = item;
    }

    public SettingItem getItem() {
        return mItem;
    }

    public abstract View getView();

    public abstract void update(ViewGroup parentView, SettingAdapter.ItemLayoutParams params);

    /** Sets the selected state of the view and the divider under it. */
    protected DrawableState changeDrawableState(SettingAdapter.ItemLayoutParams params) {
        return new DrawableState(params);
    }

    /** The state of an entry's view: selected, and a divider unless it is the last. */
    public class DrawableState {
        private final SettingAdapter.ItemLayoutParams mParams;
        private View mDivider;

        DrawableState(SettingAdapter.ItemLayoutParams params) {
            mParams = params;
        }

        public DrawableState dividerHorizontal(View divider) {
            mDivider = divider;
            return this;
        }

        public void apply() {
            View view = getView();
            if (view != null) {
                view.setSelected(mItem.isSelected());
                view.setActivated(mItem.isSelected());
            }
            if (mDivider != null) {
                mDivider.setVisibility(mParams.isLast() ? View.GONE : View.VISIBLE);
            }
        }
    }
}
