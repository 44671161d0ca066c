/*
 * Binds a cursor of style records to grid cells and turns taps into favorite or delete actions;
 * FooterCursorRecyclerAdapter adds the footer rows. The PanelViewHost is shared state. Its stat
 * value decides at bind time which overlay icons show and at tap time what a tap does, and a long
 * press switches it to DELETE. Favorites are written back through StyleRecordWrapper and reported
 * to the FavCounter, which must be set with initFavCounter before the first tap on a non-favorite
 * style.
 */
package com.velnenor.styleportrait.collectionmanager.adapter;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.velnenor.styleportrait.collectionmanager.dialog.AlertDialogFragment;
import com.velnenor.styleportrait.collectionmanager.installer.AddonInstaller;
import com.velnenor.styleportrait.collectionmanager.utils.Utils;
import com.velnenor.styleportrait.neo.addonapi.addon.style.StyleRecord;
import com.velnenor.styleportrait.neo.addonapi.addon.style.StyleRecordWrapper;
import com.velnenor.styleportrait.neo.analytics.AnalyticsHelper;
import com.squareup.picasso.Picasso;

/**
 * Recycler view cursor adapter for all styles.
 */
public class AllStylesAdapter extends FooterCursorRecyclerAdapter implements AnalyticsHelper.CountFavStyle {
    private static final String TAG = "AllStylesAdapter";
    private static final boolean DEBUG = false;

    /**
     * Set through initFavCounter rather than the constructor, so it stays null until the host
     * calls that method.
     */
    private AnalyticsHelper.FavCounter mFavCounter;

    private Picasso mPicasso;

    private PanelViewHost mPanelViewHost;

    private Context mContext;

    public AllStylesAdapter(Context context, Cursor cursor, PanelViewHost panelViewHost, int footerCount) {
        super(cursor, footerCount);
        // The application context is kept so the adapter holds no activity. Work tied to an
        // activity, such as showing the dialog or starting the uninstaller, goes through
        // mPanelViewHost instead.
        mContext = context.getApplicationContext();
        mPanelViewHost = panelViewHost;
        mPicasso = panelViewHost.getPicasso();
    }

    @Override
    public void initFavCounter(AnalyticsHelper.FavCounter fc) {
        mFavCounter = fc;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolderNormal(ViewGroup viewGroup, int type) {
        View view = null;
        // The last cursor row gets its own layout, except in the sw800dp landscape layout, where
        // it uses the same layout as every other row.
        if (type == TYPE_LAST_ITEM && Utils.getLayoutType(mContext) != Utils.LAYOUT_TYPE_SW800DP_LAND) {
            view = View.inflate(mContext, R.layout.style_item_all_last_item, null);
        } else {
            view = View.inflate(mContext, R.layout.style_item_all, null);
        }
        return new ViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolderFooter(ViewGroup viewGroup) {
        View view = View.inflate(mContext, R.layout.footer_view, null);
        return new FooterViewHolder(view);
    }

    /**
     * Footers carry no data, so there is nothing to bind.
     */
    @Override
    public void onBindViewHolderFooter(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public void onBindViewHolderCursor(RecyclerView.ViewHolder holder, Cursor cursor) {
        // Only TYPE_ITEM and TYPE_LAST_ITEM holders reach here, and onCreateViewHolderNormal
        // builds both as ViewHolder, so the cast holds.
        ViewHolder vh = (ViewHolder) holder;
        vh.loadData(cursor);
    }

    /**
     * Holds one style cell. loadData resets its content, icons and listeners each time the cell is
     * reused for another cursor row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        ImageView preview;

        ImageView starFav;

        ImageView lockView;

        ImageView deleteIcon;

        ImageView gradient;

        public ViewHolder(View itemView) {
            super(itemView);
            findAllViewsById(itemView);
        }

        private void findAllViewsById(View view) {
            title = (TextView)view.findViewById(R.id.title);
            preview = (ImageView)view.findViewById(R.id.preview);
            starFav = (ImageView)view.findViewById(R.id.star_fav);
            lockView = (ImageView)view.findViewById(R.id.lock);
            deleteIcon = (ImageView)view.findViewById(R.id.delete);
            gradient = (ImageView)view.findViewById(R.id.gradient);
        }

        public void loadData(Cursor cursor) {
            // StyleRecord reads the row the cursor is on now, so sr is a snapshot that the
            // listeners below keep after the cursor moves on.
            final StyleRecord sr = new StyleRecord(cursor);
            title.setText(sr.title);
            mPicasso.load(Uri.withAppendedPath(Uri.parse("style://localhost"), sr.preview)).into(preview);

            // In DELETE state only deletable styles show the delete icon; in any other state it is
            // hidden.
            if (mPanelViewHost.getStat() == StyleListFragment.STAT.DELETE) {
                if (sr.deleteable) {
                    deleteIcon.setVisibility(View.VISIBLE);
                } else {
                    deleteIcon.setVisibility(View.GONE);
                }
            } else {
                deleteIcon.setVisibility(View.GONE);
            }
            // Star and gradient never show together. A favorite outside DELETE state shows the
            // star without the gradient, and every other case shows the gradient.
            if (mPanelViewHost.getStat() != StyleListFragment.STAT.DELETE && sr.favorite) {
                starFav.setVisibility(View.VISIBLE);
                gradient.setVisibility(View.GONE);
            } else {
                starFav.setVisibility(View.GONE);
                gradient.setVisibility(View.VISIBLE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The state is read when the tap happens, not when the cell was bound, so a
                    // tap follows the host's current mode.
                    if (mPanelViewHost.getStat() == StyleListFragment.STAT.NORMAL) {
                        if (sr.favorite) {
                            // favorite already, do nothing
                        } else {
                            // MAX_FAV_COUNT (13) is the favorite limit, checked against the host's
                            // current count. The same constant is formatted into the "list is
                            // full" toast.
                            if (mPanelViewHost.getFavItemCount() < Utils.MAX_FAV_COUNT) {
                                // This branch runs only when favorite was false, so the toggle
                                // sets it to true. The new value is stored in the row with this
                                // _id before the toast and the analytics count.
                                sr.favorite = sr.favorite ? false : true;
                                StyleRecordWrapper.update(mContext, sr._id).put("favorite", sr.favorite).commit();
                                StyleListFragment.showToast(mContext, R.string.style_collection_toast_add_to_viewfinder_txt,
                                        Toast.LENGTH_SHORT);

                                // mFavCounter is used without a null check, so initFavCounter must
                                // have run before this tap.
                                mFavCounter.countFavStyle(sr.name, sr.favorite);
                            } else {
                                // The limit value is the format argument of the full-list message.
                                String ss = mContext.getString(R.string.style_collection_toast_list_is_full_txt, Utils.MAX_FAV_COUNT);
                                StyleListFragment.showToast(mContext, ss, Toast.LENGTH_SHORT);
                            }
                        }
                    } else if (mPanelViewHost.getStat() == StyleListFragment.STAT.DELETE) {
                        // Styles that are not deletable ignore taps in DELETE state, which matches
                        // their hidden delete icon.
                        if (sr.deleteable) {
                            deleteStyle(sr);
                        }
                    }
                }

            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long press on any cell switches the host into DELETE mode. Returning true
                    // consumes the event, so no normal click follows it.
                    mPanelViewHost.setStat(StyleListFragment.STAT.DELETE);
                    return true;
                }
            });
        }

        private void deleteStyle(final StyleRecord sr) {
            // Without a package name there is nothing to remove, so the tap does nothing.
            if (sr.pkg == null || sr.pkg.isEmpty()) {
                return;
            }

            // Packages whose name contains custompkg are removed from the style database by
            // AddonInstaller after the user confirms. Any other package goes to the system
            // uninstaller.
            if (sr.pkg.contains("custompkg")) {
                //delete custom style
                String message = mContext.getString(R.string.style_collection_delete_style_dialog_txt);
                String negativeBtnText = mContext.getString(R.string.style_collection_delete_confirm_dialog_btn_cancel_txt);
                String positiveBtnText = mContext.getString(R.string.style_collection_delete_confirm_dialog_btn_delete_txt);
                // The cancel button only closes the dialog; the positive button calls
                // removeStyleInDb with the style's package name.
                DialogFragment df = AlertDialogFragment.newInstance(
                        sr.preview, sr.title, message,
                        negativeBtnText, positiveBtnText,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //nothing to do
                            }
                        },
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AddonInstaller.removeStyleInDb(mContext, sr.pkg);
                            }
                        });
                df.show(mPanelViewHost.getFragmentManager(), "dialog");
            } else {
                //delete inbuilt style
                Uri uri = Uri.parse("package:" + sr.pkg);
                Intent intent = new Intent(Intent.ACTION_DELETE, uri);
                Activity activity = mPanelViewHost.getActivity();
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Empty holder for footer rows, which only show their layout.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
