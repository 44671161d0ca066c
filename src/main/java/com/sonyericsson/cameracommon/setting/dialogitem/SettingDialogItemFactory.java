/*
 * Chooses a SettingDialogItem subclass from an entry's dialog item type and builds its whole view
 * in the constructor. Taps on a view call select on the entry or on one of its children, which for
 * a TypedSettingItem marks it selected and runs its executor. SettingAdapter then calls update,
 * which mirrors the entry's selected flag onto the view.
 */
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
        // Types 1 and 2 share the plain text item, and any unknown type also falls through to it;
        // only type 3 adds the current value to the label.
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
        // Resource ids of 0 or less, such as the -1 that SettingItem starts with, give an empty
        // label instead of a resource lookup.
        return textId > 0 ? context.getString(textId) : "";
    }

    private static View.OnClickListener selecting(final SettingItem item) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a TypedSettingItem this sets the selected flag and then runs its executor,
                // if it has one.
                item.select();
            }
        };
    }

    /** An entry of one view, shown selected when its item is. */
    private abstract static class ViewItem extends SettingDialogItem {
        /**
         * Each subclass constructor assigns this, so getView returns null until construction has
         * finished.
         */
        protected View mView;

        ViewItem(SettingItem item) {
            super(item);
        }

        @Override
        public View getView() {
            return mView;
        }

        @Override
        public void update(ViewGroup parentView, SettingAdapter.ItemLayoutParams params) {
            // No divider is passed to the state, so only the selected and activated flags are
            // applied; the parent view is not used.
            changeDrawableState(params).apply();
        }
    }

    /** A shortcut: the icon alone. */
    private static class IconItem extends ViewItem {
        IconItem(Context context, SettingItem item) {
            super(item);
            ImageView icon = new ImageView(context);
            if (item.getIconId() > 0) {
                icon.setImageResource(item.getIconId());
            }
            // The minimum size keeps an entry without an icon at least 96 by 96, including when
            // the shortcut tray measures it unconstrained.
            icon.setMinimumWidth(96);
            icon.setMinimumHeight(96);
            if (item.getTextId() > 0) {
                // The icon has no visible text, so the entry's text serves as its content
                // description.
                icon.setContentDescription(context.getString(item.getTextId()));
            }
            icon.setOnClickListener(selecting(item));
            mView = icon;
        }
    }

    /** A value, or a menu entry showing its current value. */
    private static class TextItem extends ViewItem {
        TextItem(Context context, SettingItem item, boolean withValue) {
            super(item);
            TextView entry = new TextView(context);
            entry.setMinHeight(96);
            entry.setGravity(Gravity.CENTER_VERTICAL);
            entry.setPadding(24, 0, 24, 0);
            String label = text(context, item.getTextId());
            // Only menu entries look up a selected child; for example, a label "Size" with a
            // selected child "Large" reads "Size: Large".
            SettingItem selected = withValue ? item.getSelectedChild() : null;
            // With no selected child, or one without text, the label stays as the entry's own
            // text.
            if (selected != null && selected.getTextId() > 0) {
                label = label + ": " + context.getString(selected.getTextId());
            }
            entry.setText(label);
            if (item.getIconId() > 0) {
                entry.setCompoundDrawablesWithIntrinsicBounds(item.getIconId(), 0, 0, 0);
            }
            entry.setOnClickListener(selecting(item));
            mView = entry;
        }
    }

    /** A switch: on selects the first value, off the other one. */
    private static class SwitchItem extends ViewItem {
        SwitchItem(Context context, final SettingItem item) {
            super(item);
            Switch toggle = new Switch(context);
            toggle.setMinHeight(96);
            toggle.setText(text(context, item.getTextId()));
            SettingItem selected = item.getSelectedChild();
            // The switch is on only when the first child is selected, and off when there are no
            // children. It is set before the listener is attached, so this initial state does not
            // select anything.
            toggle.setChecked(!item.getChildren().isEmpty()
                    && selected == item.getChildren().get(0));
            toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // On selects child 0 and off selects child 1. When there is no child at that
                    // index, for example switching off with a single child, the toggle changes
                    // nothing.
                    int index = isChecked ? 0 : 1;
                    if (item.getChildren().size() > index) {
                        // select only sets its own child's flag, so every sibling is cleared first
                        // to leave exactly one selected.
                        for (SettingItem child : item.getChildren()) {
                            child.setSelected(false);
                        }
                        item.getChildren().get(index).select();
                    }
                }
            });
            mView = toggle;
        }
    }

    /** The title over a row of the values; a tap selects one. */
    private static class ValueRowItem extends ViewItem {
        ValueRowItem(Context context, SettingItem item) {
            super(item);
            LinearLayout view = new LinearLayout(context);
            view.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(context);
            title.setText(text(context, item.getTextId()));
            view.addView(title);
            LinearLayout row = new LinearLayout(context);
            for (SettingItem child : item.getChildren()) {
                View value;
                // A child with an icon shows the icon; otherwise it shows its text.
                if (child.getIconId() > 0) {
                    ImageView icon = new ImageView(context);
                    icon.setImageResource(child.getIconId());
                    value = icon;
                } else {
                    TextView label = new TextView(context);
                    label.setText(text(context, child.getTextId()));
                    value = label;
                }
                // This reflects the selection at the time the view was built; refilling the dialog
                // is what shows a newer choice.
                value.setSelected(child.isSelected());
                value.setActivated(child.isSelected());
                value.setOnClickListener(selecting(child));
                // A width of 0 with weight 1 gives each child an equal share of the row, so three
                // children take a third each.
                row.addView(value, new LinearLayout.LayoutParams(0, 96, 1f));
            }
            view.addView(row);
            mView = view;
        }
    }
}
