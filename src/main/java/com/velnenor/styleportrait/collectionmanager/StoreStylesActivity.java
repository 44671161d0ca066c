/*
 * Shows the store's downloadable portrait styles in a three-column grid. The activity only sets
 * the orientation and action bar and inflates its layout. The fragment, once its view exists,
 * either starts a background task or shows an error straight away. The task syncs the store
 * channel through StoreSync, reads the channel's list 0 from the provider into items, and hands
 * them to showResult on the main thread, which hides the progress view and chooses between the
 * grid and a prompt. Leaving the view cancels the task so a late result is not shown.
 */
package com.velnenor.styleportrait.collectionmanager;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnenor.sonyselect.api.sync.StoreSync;
import com.velnenor.styleportrait.collectionmanager.adapter.StoreStylesAdapter;
import com.velnenor.styleportrait.collectionmanager.sonyselectsdkhelper.StoreStyleItem;
import com.velnenor.styleportrait.collectionmanager.utils.Utils;

/**
 * Lists the styles the store offers for download, as the store's sync leaves them in the Sony Select
 * provider.
 */
public class StoreStylesActivity extends Activity {

    /** The authority the Sony Select provider is declared with. */
    public static final String AUTHORITY = "com.velnenor.android.addoncamera.styleportrait.sonyselect";

    /** The store channel of portrait styles. */
    public static final String CHANNEL = "portrait";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Normal layouts are locked to portrait and the sw800dp layouts follow the sensor; any
        // other layout type keeps the default orientation.
        int type = Utils.getLayoutType(this);
        if (type == Utils.LAYOUT_TYPE_NORMAL) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (type == Utils.LAYOUT_TYPE_SW800DP || type == Utils.LAYOUT_TYPE_SW800DP_LAND) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.style_collection_download_styles_txt);
        setContentView(R.layout.activity_download);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The store list: syncs the store, then shows the items of the channel's first non-empty list.
     */
    public static class StoreStylesFragment extends Fragment {

        private StoreStylesAdapter mAdapter;

        private View mProgress;

        private TextView mPrompt;

        /**
         * Kept so that onDestroyView can cancel a task that is still running.
         */
        private LoadTask mTask;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_download_styles, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            RecyclerView list = (RecyclerView) view.findViewById(R.id.style_list_online);
            mProgress = view.findViewById(R.id.progress_bar);
            mPrompt = (TextView) view.findViewById(R.id.txt_no_styles_prompt);
            // The adapter starts with no items; showResult fills it once the task ends or, when
            // offline, straight away.
            mAdapter = new StoreStylesAdapter(this, null);
            list.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            list.setAdapter(mAdapter);
            if (Utils.isNetworkConnected(getActivity())) {
                // Passing the application context lets the background query run without holding on
                // to the activity.
                mTask = new LoadTask(getActivity().getApplicationContext());
                mTask.execute();
            } else {
                // Being offline is treated like an unreachable store, so the server-error prompt
                // shows.
                showResult(null);
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // A style installed meanwhile loses its download badge.
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            if (mTask != null) {
                // cancel(false) lets a running query finish but stops onPostExecute from running,
                // so showResult never touches views that were just torn down.
                mTask.cancel(false);
            }
        }

        /** null items: the store couldn't be reached. */
        private void showResult(StoreStyleItem[] items) {
            mProgress.setVisibility(View.GONE);
            mAdapter.setItems(items);
            // A null array shows the server-error text and an empty one the no-styles text; the
            // adapter receives the items in both cases.
            if (items == null || items.length == 0) {
                mPrompt.setText(items == null ? R.string.style_collection_server_error_txt
                        : R.string.style_collection_no_style_available_txt);
                mPrompt.setVisibility(View.VISIBLE);
            } else {
                mPrompt.setVisibility(View.GONE);
            }
        }

        private class LoadTask extends AsyncTask<Void, Void, StoreStyleItem[]> {

            private final Context mContext;

            LoadTask(Context context) {
                mContext = context;
            }

            @Override
            protected StoreStyleItem[] doInBackground(Void... params) {
                // A failed sync yields null, which showResult reports as a server error rather
                // than as an empty store.
                if (!StoreSync.sync(mContext, AUTHORITY, CHANNEL)) {
                    return null;
                }
                Uri uri = Uri.parse("content://" + AUTHORITY + "/item/channel/" + Uri.encode(CHANNEL) + "/list/0");
                Cursor c = mContext.getContentResolver().query(uri, null, null, null, null);
                if (c == null) {
                    return null;
                }
                try {
                    // The array is sized from the cursor's count and filled row by row, with each
                    // StoreStyleItem reading the current row. The finally block closes the cursor
                    // even if building an item throws.
                    StoreStyleItem[] items = new StoreStyleItem[c.getCount()];
                    for (int i = 0; c.moveToNext(); i++) {
                        items[i] = new StoreStyleItem(c);
                    }
                    return items;
                } finally {
                    c.close();
                }
            }

            @Override
            protected void onPostExecute(StoreStyleItem[] items) {
                // A null activity means the fragment was detached while the task ran, so there are
                // no views to update.
                if (getActivity() != null) {
                    showResult(items);
                }
            }
        }
    }
}
