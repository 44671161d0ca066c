/*
 * Holds the setting entries of one list and turns each into a view on request: SettingDialogStack
 * fills its dialogs and measures its shortcut tray by calling getView for every position, and
 * getView asks SettingDialogItemFactory for the dialog item that the entry's type selects. It then
 * hands that item the entry's place in the list, so the item can set its selected state and
 * divider before its view is returned.
 */
package com.sonyericsson.cameracommon.setting.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sonyericsson.cameracommon.setting.dialogitem.SettingDialogItem;
import com.sonyericsson.cameracommon.setting.dialogitem.SettingDialogItemFactory;
import com.sonyericsson.cameracommon.setting.settingitem.SettingItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of one setting list; each entry is shown by the dialog item its type asks for.
 */
public class SettingAdapter extends BaseAdapter {

    /** Where an entry sits in its list, for its background and divider. */
    public static class ItemLayoutParams {
        public final int position;
        public final int count;

        /**
         * Only getView builds these, with a position in 0..count-1.
         */
        public ItemLayoutParams(int position, int count) {
            this.position = position;
            this.count = count;
        }

        public boolean isLast() {
            // For example, with three entries only position 2 is last, so its divider is hidden.
            return position == count - 1;
        }
    }

    private final Context mContext;
    private final List<SettingItem> mItems = new ArrayList<SettingItem>();
    private final SettingDialogItemFactory mFactory = new SettingDialogItemFactory();

    public SettingAdapter(Context context) {
        mContext = context;
    }

    public void add(SettingItem item) {
        mItems.add(item);
        notifyDataSetChanged();
    }

    /**
     * This is the adapter's own list; add is the path that also notifies observers.
     */
    public List<SettingItem> getItems() {
        return mItems;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public SettingItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call builds a new dialog item and view, so a list refilled after a change shows
        // the entries' current state.
        SettingDialogItem dialogItem = mFactory.create(mContext, mItems.get(position));
        dialogItem.update(parent, new ItemLayoutParams(position, mItems.size()));
        return dialogItem.getView();
    }
}
