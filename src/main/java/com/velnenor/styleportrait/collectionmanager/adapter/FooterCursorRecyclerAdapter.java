/*
 * Adds a fixed number of footer rows after the cursor rows of CursorRecyclerAdapter and gives the
 * last cursor row its own view type. getItemCount, getItemViewType, onCreateViewHolder and
 * onBindViewHolder agree on three type values, and subclasses supply the holders through the three
 * abstract methods.
 */
package com.velnenor.styleportrait.collectionmanager.adapter;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Cursor recycler view adapter with footer view.
 */
public abstract class FooterCursorRecyclerAdapter extends CursorRecyclerAdapter {
    private static final String TAG = FooterCursorRecyclerAdapter.class.getSimpleName();
    private static final boolean DEBUG = false;

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    protected static final int TYPE_LAST_ITEM = 2;

    private final int mFooterCount;

    public FooterCursorRecyclerAdapter(Cursor cursor, final int footerCount) {
        super(cursor);
        mFooterCount = footerCount;
    }

    @Override
    public int getItemCount() {
        // An empty cursor shows no footers either. Five rows with mFooterCount 1 give a count of
        // 6.
        return (super.getItemCount() > 0) ? super.getItemCount() + mFooterCount : 0;
    }

    @Override
    public int getItemViewType(int position) {
        int allItemsCount = getItemCount();
        // With 6 items and one footer, position 4 is TYPE_LAST_ITEM, positions 0 to 3 are
        // TYPE_ITEM and position 5 is TYPE_FOOTER.
        if (position == allItemsCount - 1 - mFooterCount) {
            return TYPE_LAST_ITEM;
        } else if (position < super.getItemCount()) {
            return TYPE_ITEM;
        } else {
            return TYPE_FOOTER;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        if (type == TYPE_ITEM || type == TYPE_LAST_ITEM) {
            return onCreateViewHolderNormal(viewGroup, type);
        } else if (type == TYPE_FOOTER) {
            return onCreateViewHolderFooter(viewGroup);
        } else {
            // Any other type value has no holder.
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_ITEM || holder.getItemViewType() == TYPE_LAST_ITEM) {
            // Cursor rows are bound by the base class; footer positions never reach it.
            super.onBindViewHolder(holder, position);
        } else if (holder.getItemViewType() == TYPE_FOOTER) {
            onBindViewHolderFooter(holder, position);
        }
    }

    public abstract RecyclerView.ViewHolder onCreateViewHolderNormal(ViewGroup viewGroup, int type);

    public abstract RecyclerView.ViewHolder onCreateViewHolderFooter(ViewGroup viewGroup);

    public abstract void onBindViewHolderFooter(RecyclerView.ViewHolder holder, final int position);
}
