/*
 * Binds a cursor of favorite styles to cells whose delete icon takes a style out of the favorites.
 * getItemViewType labels the first, last and only cell by position. The ViewHolder constructor
 * turns that label into extra start or end padding, and loadData fills the cell from the current
 * row. Each removal is written through StyleRecordWrapper and reported to the FavCounter set by
 * initFavCounter.
 */
package com.velnenor.styleportrait.collectionmanager.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnenor.styleportrait.collectionmanager.PanelViewHost;
import com.velnenor.styleportrait.collectionmanager.R;
import com.velnenor.styleportrait.collectionmanager.StyleListFragment;
import com.velnenor.styleportrait.collectionmanager.utils.Utils;
import com.velnenor.styleportrait.neo.addonapi.addon.style.StyleRecord;
import com.velnenor.styleportrait.neo.addonapi.addon.style.StyleRecordWrapper;
import com.velnenor.styleportrait.neo.analytics.AnalyticsHelper;
import com.squareup.picasso.Picasso;

/**
 * Recycler view cursor adapter for favorite styles.
 */
public class FavStylesAdapter extends CursorRecyclerAdapter<FavStylesAdapter.ViewHolder> implements AnalyticsHelper.CountFavStyle {
    /**
     * The values 1 to 3 mark edge cells, and vindAllViewsById uses them to pick the padding.
     */
    private static final int TYPE_FIRST_ITEM = 1;

    private static final int TYPE_LAST_ITEM = 2;

    private static final int TYPE_UNIQUE_ITEM = 3;

    private Picasso mPicasso;

    private Context mContext;

    private PanelViewHost mPanelViewHost;
    /**
     * Null until initFavCounter is called; the delete click uses it without a check.
     */
    private AnalyticsHelper.FavCounter mFavCounter;

    public FavStylesAdapter(Context context, Cursor cursor, PanelViewHost panelViewHost) {
        super(cursor);
        mContext = context.getApplicationContext();
        mPicasso = panelViewHost.getPicasso();
        mPanelViewHost = panelViewHost;
    }

    @Override
    public void initFavCounter(AnalyticsHelper.FavCounter fc) {
        mFavCounter = fc;
    }

    @Override
    public void onBindViewHolderCursor(ViewHolder holder, Cursor cursor) {
        holder.loadData(cursor);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Every type inflates the same layout, and viewType only changes the padding.
        View view = View.inflate(mContext, R.layout.style_item_fav, null);
        return new ViewHolder(view, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        int itemViewType = TYPE_FIRST_ITEM;
        int allItemsNum = getItemCount();
        // Edge labels apply only outside the sw800dp landscape layout. With four items, position 0
        // is TYPE_FIRST_ITEM, 3 is TYPE_LAST_ITEM, and 1 and 2 take the base class value. A single
        // item is TYPE_UNIQUE_ITEM, so it gets padding on both sides.
        if (Utils.getLayoutType(mContext) != Utils.LAYOUT_TYPE_SW800DP_LAND) {
            if (allItemsNum == 1) {
                itemViewType = TYPE_UNIQUE_ITEM;
            } else if (position == 0) {
                itemViewType = TYPE_FIRST_ITEM;
            } else if (position == allItemsNum - 1) {
                itemViewType = TYPE_LAST_ITEM;
            } else {
                itemViewType = super.getItemViewType(position);
            }
        } else {
            // In sw800dp landscape every position takes the base class type, so edge padding is
            // added only if that value equals one of the three constants.
            itemViewType = super.getItemViewType(position);
        }
        return itemViewType;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        ImageView preview;

        ImageView deleteIcon;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            vindAllViewsById(itemView, viewType);
        }

        private void vindAllViewsById(View view, int viewType) {
            title = (TextView)view.findViewById(R.id.title);
            preview = (ImageView)view.findViewById(R.id.preview);
            deleteIcon = (ImageView)view.findViewById(R.id.delete);

            // fav_list_padding_lr replaces the start padding, the end padding or both on edge
            // cells. Top, bottom and the other side keep the layout's own values.
            int paddingSE = mContext.getResources().getDimensionPixelSize(R.dimen.fav_list_padding_lr);

            if (viewType == TYPE_UNIQUE_ITEM) {
                view.setPaddingRelative(paddingSE, view.getPaddingTop(), paddingSE, view.getPaddingBottom());
            } else if (viewType == TYPE_FIRST_ITEM) {
                view.setPaddingRelative(paddingSE, view.getPaddingTop(), view.getPaddingEnd(), view.getPaddingBottom());
            } else if (viewType == TYPE_LAST_ITEM) {
                view.setPaddingRelative(view.getPaddingStart(), view.getPaddingTop(), paddingSE, view.getPaddingBottom());
            }
        }

        public void loadData(Cursor cursor) {
            final StyleRecord sr = new StyleRecord(cursor);
            title.setText(sr.title);
            mPicasso.load(Uri.withAppendedPath(Uri.parse("style://localhost"), sr.preview)).into(preview);
            // The delete icon always shows in this list, unlike in the all-styles grid.
            deleteIcon.setVisibility(View.VISIBLE);
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For a favorite row the toggle sets favorite to false. The new value is
                    // stored by _id before the toast and the analytics call.
                    sr.favorite = sr.favorite ? false : true;
                    StyleRecordWrapper.update(mContext, sr._id).put("favorite", sr.favorite).commit();
                    StyleListFragment.showToast(mContext, R.string.style_collection_toast_remove_from_viewfinder_txt,
                            Toast.LENGTH_SHORT);
                    mFavCounter.countFavStyle(sr.name, sr.favorite);
                }
            });

        }
    }
}
