package com.velnenor.android.addoncamera.styleportrait.view.selectablebuttons;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Single or multiple buttons container. State of each button is either
 * selected or not selected.
 */
public class SelectableButtons extends LinearLayout implements OnClickListener {

    /**
     * Listener interface which listens about clicks on buttons.
     */
    public interface OnClickButtonListener {
        /**
         * Called when a button is clicked.
         *
         * @param key Key object which is bound to the clicked button.
         */
        void onClickButton(Object key);
    }

    private OnClickButtonListener mOnClickButtonListener;

    private List<? extends Item> mItemList;

    /**
     * Constructor.
     *
     * @param context The context
     * @param attrs   attribute set
     */
    public SelectableButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Buttons are stacked top to bottom in the order of the item list.
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public void onClick(View view) {
        if (mOnClickButtonListener != null) {
            // The tag is the item value set in createItemView, so the listener receives that
            // value, not the view.
            mOnClickButtonListener.onClickButton(view.getTag());
        }
    }

    /**
     * Sets OnClickButtonListener.
     *
     * @param listener The listener
     */
    public void setOnClickButtonListener(OnClickButtonListener listener) {
        mOnClickButtonListener = listener;
    }

    /**
     * Sets items.
     *
     * @param itemList Items to be set.
     */
    public void setItems(List<? extends Item> itemList) {
        // The old buttons are removed before the list is replaced. A null list leaves the
        // container empty, and setItemsOrientation then does nothing.
        removeAllViews();
        mItemList = itemList;

        if (itemList != null) {
            for (Item item : itemList) {
                addView(createItemView(item), ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /**
     * Sets target button to selected state.
     *
     * @param key button identifier
     */
    public void setSelectedItem(Object key) {
        // Every button is cleared first, so at most one stays selected. An unknown key leaves none
        // selected. If values repeat, only the first view found with that tag is selected.
        for (int i = 0, max = getChildCount(); i < max; i++) {
            getChildAt(i).setSelected(false);
        }

        // find target
        View target = findViewWithTag(key);
        if (target != null) {
            target.setSelected(true);
        }
    }

    /**
     * Class of an item.
     */
    public static class Item {
        private final Object mValue;
        private final int mLandDrawableResId;
        private final int mPortDrawableResId;
        private final boolean mIsOrientationMovable;

        /**
         * Constructor
         *
         * @param value The value bound to the item.
         * @param landDrawbleId Drawable resource ID for landscape orientation.
         */
        public Item(Object value, int landDrawbleId) {
            this.mValue = value;
            this.mLandDrawableResId = landDrawbleId;
            // Single-icon items are never switched by setItemsOrientation, so this 0 is never
            // applied as a resource.
            this.mPortDrawableResId = 0;
            this.mIsOrientationMovable = false;
        }

        /**
         * Constructor
         *
         * @param value The value bound to the item.
         * @param landDrawbleId Drawable resource ID for landscape orientation.
         * @param portDrawableId Drawable resource ID for portrait orientation.
         */
        public Item(Object value, int landDrawbleId, int portDrawableId) {
            this.mValue = value;
            this.mLandDrawableResId = landDrawbleId;
            this.mPortDrawableResId = portDrawableId;
            this.mIsOrientationMovable = true;
        }
    }

    /*
     * Creates a item view (ImageView).
     */
    private View createItemView(Item item) {
        ImageView iconView = new ImageView(getContext());
        iconView.setTag(item.mValue);
        // Buttons always start with the landscape icon. Call setItemsOrientation to show portrait
        // icons.
        iconView.setImageResource(item.mLandDrawableResId);
        iconView.setOnClickListener(this);
        return iconView;
    }

    /**
     * Updates items' icons according to the orientation.
     *
     * @param orientation The screen orientation, either {@link Configuration#ORIENTATION_LANDSCAPE}
     *                      or {@link Configuration#ORIENTATION_PORTRAIT}.
     */
    public void setItemsOrientation(int orientation) {
        if (mItemList == null) {
            return;
        }

        for (Item item : mItemList) {
            if (item.mIsOrientationMovable) {
                // The cast holds because createItemView makes only ImageViews.
                ImageView itemView = (ImageView) findViewWithTag(item.mValue);
                // The selected state is read before the icon change and applied again afterwards,
                // so a selected button stays selected.
                boolean selected = itemView.isSelected();
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    itemView.setImageResource(item.mLandDrawableResId);
                } else {
                    itemView.setImageResource(item.mPortDrawableResId);
                }
                itemView.setSelected(selected);
            }
        }
    }
}
