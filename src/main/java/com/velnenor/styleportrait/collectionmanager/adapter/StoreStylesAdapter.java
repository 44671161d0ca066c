/*
 * Shows an array of store style items, each with a title, a remote icon and a download marker.
 * onBindViewHolder checks whether each style's package is installed. Installed styles hide the
 * marker and get no click action, and the others open their downloadUrl with ACTION_VIEW from the
 * activity taken at construction. setItems swaps the array and refreshes the whole list.
 */
package com.velnenor.styleportrait.collectionmanager.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.styleportrait.collectionmanager.R;
import com.velnenor.styleportrait.collectionmanager.sonyselectsdkhelper.StoreStyleItem;
import com.velnenor.styleportrait.collectionmanager.utils.Utils;
import com.squareup.picasso.Picasso;

/**
 * Store style adapter
 */
public class StoreStylesAdapter extends RecyclerView.Adapter<StoreStylesAdapter.StoreViewHolder> {

    private Activity mActivity;
    private Context mContext;
    /**
     * May be null, in which case getItemCount reports 0.
     */
    private StoreStyleItem[] mItems = null;

    public StoreStylesAdapter(Fragment fragment, StoreStyleItem[] items) {
        // The fragment must be attached when the adapter is built, because its activity is read
        // here and later starts the download screen.
        mActivity = fragment.getActivity();
        mContext = mActivity.getApplicationContext();
        mItems = items;
    }

    @Override
    public StoreViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new StoreViewHolder(View.inflate(mContext, R.layout.style_item_store, null));
    }

    @Override
    public void onBindViewHolder(StoreStylesAdapter.StoreViewHolder vh, final int position) {
        vh.mTitle.setText(mItems[position].title);

        // The placeholder shows while the icon loads from iconUrl.
        Picasso
                .with(mContext)
                .load(mItems[position].iconUrl)
                .placeholder(R.drawable.download_style_placeholder)
                .into(vh.mPreview);

        // Installation is checked on every bind, so a style installed since its last bind loses
        // its marker and click action when the row is bound again.
        boolean installed = Utils.isStyleApkInstalled(mContext, mItems[position].packageName);
        vh.mDownloadable.setVisibility(installed ? View.GONE : View.VISIBLE);
        // Passing null removes any listener left from an earlier bind of this recycled view.
        vh.itemView.setOnClickListener(
                installed ?
                        null :
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                launchGooglePlay(mItems[position].downloadUrl);
                            }
                        });
    }

    @Override
    public int getItemCount() {
        return (mItems == null) ? 0 : mItems.length;
    }

    /**
     * Keeps the caller's array itself, so later changes to it show on the next bind.
     */
    public void setItems(StoreStyleItem[] items) {
        mItems = items;
        notifyDataSetChanged();
    }

    private void launchGooglePlay(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        mActivity.startActivity(intent);
    }

    public static class StoreViewHolder extends RecyclerView.ViewHolder {
        TextView mTitle; // style title
        ImageView mPreview; // style preview
        ImageView mDownloadable; // Indicate whether style is downloadable.

        public StoreViewHolder(View view) {
            super(view);
            mTitle = (TextView)view.findViewById(R.id.title);
            mPreview = (ImageView)view.findViewById(R.id.preview);
            mDownloadable = (ImageView)view.findViewById(R.id.downloadable);
        }
    }
}
