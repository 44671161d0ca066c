package com.sonyericsson.cameracommon.setting.dialogitem;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.sonyericsson.cameracommon.setting.dialog.SettingAdapter;
import com.sonyericsson.cameracommon.setting.settingitem.SettingItem;

/**
 * Makes the view of a setting entry by its dialog item type: 0 a shortcut icon, 1 a value with its
 * icon, 2 a value, 3 a menu entry with its current value, 4 a switch, 8 a row of the values,
 * 9 a switch with a level bar.
 */
public class SettingDialogItemFactory {
    public static final int SHORTCUT = 0;
    public static final int ICON_VALUE = 1;
    public static final int TEXT_VALUE = 2;
    public static final int MENU = 3;
    public static final int SWITCH = 4;
    public static final int VALUE_ROW = 8;
    public static final int SWITCH_WITH_VALUE = 9;

    public SettingDialogItem create(Context context, SettingItem item) {
        switch (item.getDialogItemType()) {
            case SHORTCUT:
                return new IconItem(context, item);
            case SWITCH:
                return new SwitchItem(context, item);
            case VALUE_ROW:
                return new ValueRowItem(context, item);
            case SWITCH_WITH_VALUE:
                return new SettingCategorySwitchWithValue(context, item);
            case MENU:
                return new TextItem(context, item, true);
            case ICON_VALUE:
            case TEXT_VALUE:
            default:
                return new TextItem(context, item, false);
        }
    }

    private static String text(Context context, int textId) {
        return textId > 0 ? context.getString(textId) : "";
    }

    private static View.OnClickListener selecting(final SettingItem item) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.select();
            }
        };
    }

    /** A shortcut: the icon alone. */
    private static class IconItem extends SettingDialogItem {
        private final ImageView mView;

        IconItem(Context context, SettingItem item) {
            super(item);
            mView = new ImageView(context);
            if (item.getIconId() > 0) {
                mView.setImageResource(item.getIconId());
            }
            mView.setMinimumWidth(96);
            mView.setMinimumHeight(96);
            if (item.getTextId() > 0) {
                mView.setContentDescription(context.getString(item.getTextId()));
            }
            mView.setOnClickListener(selecting(item));
        }

        @Override
        public View getView() {
            return mView;
        }

        @Override
        public void update(ViewGroup parentView, SettingAdapter.ItemLayoutParams params) {
            changeDrawableState(params).apply();
        }
    }

    /** A value, or a menu entry showing its current value. */
    private static class TextItem extends SettingDialogItem {
        private final TextView mView;

        TextItem(Context context, SettingItem item, boolean withValue) {
            super(item);
            mView = new TextView(context);
            mView.setMinHeight(96);
            mView.setGravity(Gravity.CENTER_VERTICAL);
            mView.setPadding(24, 0, 24, 0);
            String label = text(context, item.getTextId());
            SettingItem selected = withValue ? item.getSelectedChild() : null;
            if (selected != null && selected.getTextId() > 0) {
                label = label + ": " + context.getString(selected.getTextId());
            }
            mView.setText(label);
            if (item.getIconId() > 0) {
                mView.setCompoundDrawablesWithIntrinsicBounds(item.getIconId(), 0, 0, 0);
            }
            mView.setOnClickListener(selecting(item));
        }

        @Override
        public View getView() {
            return mView;
        }

        @Override
        public void update(ViewGroup parentView, SettingAdapter.ItemLayoutParams params) {
            changeDrawableState(params).apply();
        }
    }

    /** A switch: on selects the first value, off the other one. */
    private static class SwitchItem extends SettingDialogItem {
        private final Switch mView;

        SwitchItem(Context context, final SettingItem item) {
            super(item);
            mView = new Switch(context);
            mView.setMinHeight(96);
            mView.setText(text(context, item.getTextId()));
            SettingItem selected = item.getSelectedChild();
            mView.setChecked(!item.getChildren().isEmpty()
                    && selected == item.getChildren().get(0));
            mView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int index = isChecked ? 0 : 1;
                    if (item.getChildren().size() > index) {
                        for (SettingItem child : item.getChildren()) {
                            child.setSelected(false);
                        }
                        item.getChildren().get(index).select();
                    }
                }
            });
        }

        @Override
        public View getView() {
            return mView;
        }

        @Override
        public void update(ViewGroup parentView, SettingAdapter.ItemLayoutParams params) {
            changeDrawableState(params).apply();
        }
    }

    /** The title over a row of the values; a tap selects one. */
    private static class ValueRowItem extends SettingDialogItem {
        private final LinearLayout mView;

        ValueRowItem(Context context, SettingItem item) {
            super(item);
            mView = new LinearLayout(context);
            mView.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(context);
            title.setText(text(context, item.getTextId()));
            mView.addView(title);
            LinearLayout row = new LinearLayout(context);
            for (SettingItem child : item.getChildren()) {
                View value;
                if (child.getIconId() > 0) {
                    ImageView icon = new ImageView(context);
                    icon.setImageResource(child.getIconId());
                    value = icon;
                } else {
                    TextView label = new TextView(context);
                    label.setText(text(context, child.getTextId()));
                    value = label;
                }
                value.setSelected(child.isSelected());
                value.setActivated(child.isSelected());
                value.setOnClickListener(selecting(child));
                row.addView(value, new LinearLayout.LayoutParams(0, 96, 1f));
            }
            mView.addView(row);
        }

        @Override
        public View getView() {
            return mView;
        }

        @Override
        public void update(ViewGroup parentView, SettingAdapter.ItemLayoutParams params) {
            changeDrawableState(params).apply();
        }
    }
}
