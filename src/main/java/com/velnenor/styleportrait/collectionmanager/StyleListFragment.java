/*
 * Drives a screen that lists all styles in a grid and the favourite styles in a second panel. Each
 * panel is backed by a CursorLoader on the style content provider and by a RecyclerView adapter
 * that gets this fragment as its PanelViewHost. Load results flow through onLoadFinished into the
 * adapters and into a shared counter that feeds the favourites title. A NORMAL/DELETE mode is kept
 * across recreation and is switched by setStat, which hides or covers the favourites panel. Bus
 * events also launch camera or gallery picks whose results open a photo preview for the style
 * chosen in addStyle.
 */
package com.velnenor.styleportrait.collectionmanager;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velnenor.styleportrait.collectionmanager.adapter.AllStylesAdapter;
import com.velnenor.styleportrait.collectionmanager.adapter.FavStylesAdapter;
import com.velnenor.styleportrait.collectionmanager.utils.BusUtils;
import com.velnenor.styleportrait.collectionmanager.utils.Utils;
import com.velnenor.styleportrait.neo.addonapi.addon.style.StyleRecord;
import com.velnenor.styleportrait.neo.analytics.AnalyticsHelper;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

public class StyleListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, PanelViewHost {

    private static final String TAG = StyleListFragment.class.getSimpleName();

    private static final boolean DEBUG = false;

    private static final String DATA_STATE = "current_state";

    /**
     * Package the capture intent is bound to; if no activity there answers, consumeEvent drops the
     * request.
     */
    private static final String PACKAGE_NAME_CAMERA = "com.sonyericsson.android.camera";

    private static final String PACKAGE_NAME_ALBUM = "com.sonyericsson.album";

    private static final String STYLE_ID = "style_id";

    /**
     * Both request codes are passed to startActivityForResult and are handled the same way in
     * onActivityResult.
     */
    public static final int REQUEST_TAKE_PICTURE = 0;

    public static final int REQUEST_PICK_IMAGE = 1;

    /**
     * Style list enum.
     */
    public enum STAT {
        /**
         * NORMAL browses; DELETE hides the favourites panel on most layouts or covers it on the
         * large landscape layout, and back or home returns to NORMAL.
         */
        NORMAL, DELETE
    }

    /**
     * Set by addStyle and sent as the STYLE_ID extra with the image chosen later; it is -1 when
     * the create-style menu item started the flow.
     */
    private long styleId = -1;

    private STAT mStat = STAT.NORMAL;

    /**
     * Static, so both showToast overloads and all instances share one Toast; a new message
     * replaces the text of the current one instead of queueing another. It is cleared in onStop.
     */
    private static Toast mToast = null;

    protected View mAllStylesPanelView;

    protected View mFavStylesPanelView;

    /**
     * Only present in some layouts, so every use checks for null.
     */
    private View mFavListCover = null;

    protected RecyclerView mRecyclerViewAllStyles;

    protected RecyclerView mRecyclerViewFavStyles;

    protected TextView mPanelTitleCounter;

    private AllStylesAdapter mAdapterAllStyles;

    private FavStylesAdapter mAdapterFavStyles;

    private static final int LOADER_ID_STYLE_ALL = 0;

    private static final int LOADER_ID_STYLE_FAV = 1;

    private static final int ALL_STYLES_SPAN_COUNT = 4;

    private static final int FAV_STYLES_SPAN_COUNT = 2;

    private Picasso mPicasso;

    private StyleCounter mStyleCounter = new StyleCounter();

    /**
     * Holds the latest item count from each loader; -1 means that loader has not delivered yet or
     * was reset.
     */
    private static class StyleCounter {

        int favCount = -1;

        int allCount = -1;
    }

    /**
     * Created in onCreate, handed to both adapters in onViewCreated, and committed to analytics in
     * onDestroy.
     */
    private AnalyticsHelper.FavCounter mFavCounter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFavCounter = new AnalyticsHelper.FavCounter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The Picasso instance is built per view in onViewCreated with its own request handler, so
        // it is shut down here and nulled so that getPicasso returns null afterwards.
        if (mPicasso != null) {
            mPicasso.shutdown();
            mPicasso = null;
        }
        if (mFavCounter != null) {
            mFavCounter.commitAnalytics(getActivity());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so back-press and image-source events reach
        // consumeEvent only while the fragment is started.
        BusUtils.getBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        BusUtils.getBus().unregister(this);
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_style_list, null, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The action bar shows a title with an up arrow and no icon; setStat later sets the title
        // for each mode.
        final ActionBar acBar = getActivity().getActionBar();
        acBar.setDisplayShowCustomEnabled(false);
        acBar.setDisplayShowHomeEnabled(true);
        acBar.setDisplayHomeAsUpEnabled(true);
        acBar.setHomeButtonEnabled(true);
        acBar.setDisplayShowTitleEnabled(true);
        acBar.setIcon(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be found before the adapters and layout managers are attached below.
        finaAllViewsById(view);
        Context context = getActivity().getApplicationContext();
        // The custom handler lets adapters load images from style URIs through this instance.
        mPicasso = new Picasso.Builder(context).addRequestHandler(new StyleRequestHandler(context))
                .build();
        int layoutType = Utils.getLayoutType(getActivity());
        // Footer count is 0 for layout type 2 and 4 for any other layout type.
        int footerCount = (layoutType != Utils.LAYOUT_TYPE_SW800DP_LAND) ? 4 : 0;

        // ALL STYLES
        mAdapterAllStyles = new AllStylesAdapter(context, null, this, footerCount);
        mAdapterAllStyles.initFavCounter(mFavCounter);
        GridLayoutManager allStylesLayoutManager = new GridLayoutManager(context,
                ALL_STYLES_SPAN_COUNT);
        mRecyclerViewAllStyles.setLayoutManager(allStylesLayoutManager);
        mRecyclerViewAllStyles.setAdapter(mAdapterAllStyles);

        // FAV STYLES
        mAdapterFavStyles = new FavStylesAdapter(context, null, this);
        mAdapterFavStyles.initFavCounter(mFavCounter);
        RecyclerView.LayoutManager favStylesLayoutManager;
        // On the large landscape layout favourites show as a two-column grid, elsewhere as one
        // horizontal row.
        if (layoutType != Utils.LAYOUT_TYPE_SW800DP_LAND) {
            favStylesLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        } else {
            favStylesLayoutManager = new GridLayoutManager(context, FAV_STYLES_SPAN_COUNT);
        }
        mRecyclerViewFavStyles.setLayoutManager(favStylesLayoutManager);
        mRecyclerViewFavStyles.setAdapter(mAdapterFavStyles);
        // The restored mode is applied through setStat only after both adapters exist, since
        // setStat notifies them and changes panel visibility.
        if (null != savedInstanceState) {
            mStat = (STAT) savedInstanceState.getSerializable(DATA_STATE);
            if (null != mStat) {
                setStat(mStat);
            }
        }

        // initLoader reuses an existing loader after recreation, so onLoadFinished may be called
        // right away with data that is already loaded.
        getLoaderManager().initLoader(LOADER_ID_STYLE_ALL, null, this);
        getLoaderManager().initLoader(LOADER_ID_STYLE_FAV, null, this);
    }

    private void finaAllViewsById(View view) {
        mAllStylesPanelView = view.findViewById(R.id.all_style);
        mFavStylesPanelView = view.findViewById(R.id.style_in_viewfinder);
        mRecyclerViewAllStyles = (RecyclerView) view.findViewById(R.id.style_list_all);
        mRecyclerViewFavStyles = (RecyclerView) view.findViewById(R.id.style_list_fav);
        mPanelTitleCounter = (TextView) view.findViewById(R.id.fav_panel_title_counter);
        mFavListCover = view.findViewById(R.id.fav_list_cover);

        if (null != mFavListCover) {
            mFavListCover.setEnabled(true);
            mFavListCover.requestFocus();
            // Consuming every touch means that while the cover is visible in DELETE mode, the
            // favourites list beneath it receives no touches.
            mFavListCover.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(DATA_STATE, mStat);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Unknown ids match no case and return null.
        Loader<Cursor> loader = null;
        switch (id) {
            case LOADER_ID_STYLE_ALL:
                Uri allStylesUri = StyleRecord.CONTENT_URI;
                loader = new CursorLoader(getActivity(), allStylesUri, null, null, null, null);
                break;

            case LOADER_ID_STYLE_FAV:
                Uri favStylesUri = StyleRecord.CONTENT_URI;
                // Same URI as the all-styles loader, filtered to rows whose favorite column is
                // non-zero and ordered by favorite descending, then display_order.
                loader = new CursorLoader(getActivity(), favStylesUri, null, "favorite<>0",
                        null, "favorite desc, display_order");
                break;
            default:
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        switch (cursorLoader.getId()) {
            case LOADER_ID_STYLE_ALL:
                mAdapterAllStyles.swapCursor(cursor);
                // The count is read from the adapter after the swap, so it is whatever
                // getItemCount reports for the new cursor.
                mStyleCounter.allCount = mAdapterAllStyles.getItemCount();
                break;

            case LOADER_ID_STYLE_FAV:
                mAdapterFavStyles.swapCursor(cursor);
                mStyleCounter.favCount = mAdapterFavStyles.getItemCount();
                break;
            default:
                break;
        }
        updateStyleCounterTitle();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        switch (cursorLoader.getId()) {
            case LOADER_ID_STYLE_ALL:
                mAdapterAllStyles.swapCursor(null);
                // -1 marks the count unknown, so updateStyleCounterTitle leaves the title
                // unchanged until a new load arrives.
                mStyleCounter.allCount = -1;
                break;

            case LOADER_ID_STYLE_FAV:
                mAdapterFavStyles.swapCursor(null);
                mStyleCounter.favCount = -1;
                break;
            default:
                break;
        }
        updateStyleCounterTitle();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.style_activity, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        final int menuId = item.getItemId();
        // -1 tells addStyle that no existing style is chosen.
        if (menuId == R.id.mitem_create_style) {
            addStyle(-1);
            ret = true;
        } else if (menuId == R.id.mitem_download_style) {
            // The download item opens a different target depending on Utils.isChinaProduct: a
            // broadcast view intent in one case, the in-app store activity otherwise. Either way
            // the item is then passed to the superclass.
            boolean isInChina = Utils.isChinaProduct(getActivity());
            if (isInChina) {
                Uri uri = Uri.parse("sonyselectchina://com.velnenor.sonyselect/zone/portrait/first");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().sendBroadcast(intent);
            } else {
                Intent intent = new Intent(getActivity(), StoreStylesActivity.class);
                startActivity(intent);
            }
            ret = super.onOptionsItemSelected(item);
        } else if (menuId == android.R.id.home) {
            // Home leaves DELETE mode first; only a press in NORMAL closes the activity.
            if (STAT.DELETE == mStat) {
                setStat(STAT.NORMAL);
                ret = true;
            } else {
                getActivity().finish();
                ret = true;
            }
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result except cancelled is handled; the preview opens only when data is returned,
        // carrying its URI and the styleId set by addStyle.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case REQUEST_PICK_IMAGE:
                case REQUEST_TAKE_PICTURE:
                    if (data != null) {
                        Uri uri = data.getData();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setClass(getActivity(), PhotoPreviewActivity.class);
                        intent.setData(uri);
                        intent.putExtra(STYLE_ID, styleId);
                        startActivity(intent);
                    }
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void updateStyleCounterTitle() {
        // The title updates only once both loaders have reported, e.g. favCount 3 with allCount 20
        // gives "(3/" then MAX_FAV_COUNT then ")".
        if (mStyleCounter.favCount != -1 && mStyleCounter.allCount != -1) {
            int favCount = mStyleCounter.favCount;
            mPanelTitleCounter.setText("(" + favCount + "/" + Utils.MAX_FAV_COUNT + ")");
        }
    }

    public void addStyle(long id) {
        AddStyleDialog dialog = AddStyleDialog.newInstance();
        // Stored before the dialog is shown, so the id is ready when the image result comes back
        // through onActivityResult.
        styleId = id;
        dialog.show(getFragmentManager(), "AddStyleDialog");
    }

    @Override
    public View getAllStylesPanelView() {
        return mAllStylesPanelView;
    }

    @Override
    public View getFavStylesPanelView() {
        return mFavStylesPanelView;
    }

    @Override
    public STAT getStat() {
        return mStat;
    }

    @Override
    public void setStat(STAT stat) {
        // Both adapters are refreshed so every bound item is redrawn for the new mode.
        mStat = stat;
        mAdapterAllStyles.notifyDataSetChanged();
        mAdapterFavStyles.notifyDataSetChanged();

        final ActionBar acBar = getActivity().getActionBar();
        switch (stat) {
            case DELETE:
                // Layouts other than the large landscape one hide the whole favourites panel; the
                // large landscape one leaves it in place under the cover.
                if (Utils.getLayoutType(getActivity()) != Utils.LAYOUT_TYPE_SW800DP_LAND) {
                    mFavStylesPanelView.setVisibility(View.GONE);
                } else if (null != mFavListCover) {
                    mFavListCover.setVisibility(View.VISIBLE);
                }
                acBar.setTitle(R.string.style_collection_delete_txt);
                break;
            case NORMAL:
                if (Utils.getLayoutType(getActivity()) != Utils.LAYOUT_TYPE_SW800DP_LAND) {
                    mFavStylesPanelView.setVisibility(View.VISIBLE);
                } else if (null != mFavListCover) {
                    mFavListCover.setVisibility(View.GONE);
                }
                acBar.setTitle(R.string.style_collection_name_txt);
                break;
            default:
                break;
        }
    }

    @Override
    public Picasso getPicasso() {
        return mPicasso;
    }

    @Override
    public int getFavItemCount() {
        return mAdapterFavStyles.getItemCount();
    }

    @Subscribe
    public void consumeEvent(BusUtils.Event event) {
        // On back press, DELETE consumes it by returning to NORMAL and setting EVT_RET_BREAK;
        // NORMAL answers EVT_RET_CONTINUE so the sender can go on with its own handling.
        if (event.actCode == BusUtils.Event.EVT_ACT_ON_BACK_PRESS) {
            switch (mStat) {
                case DELETE:
                    setStat(STAT.NORMAL);
                    event.retCode = BusUtils.Event.EVT_RET_BREAK;
                    break;
                case NORMAL:
                    event.retCode = BusUtils.Event.EVT_RET_CONTINUE;
                    break;
                default:
                    break;
            }
        } else if (BusUtils.Event.EVT_ACT_ON_CHOOSE_IMAGE_SOURCE == event.actCode) {
            // actPara 0 asks for a camera capture and 1 for an image pick; other values do
            // nothing. If the target package has no matching activity, the exception is caught and
            // nothing starts.
            if (event.actPara == 0) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.setPackage(PACKAGE_NAME_CAMERA);
                try {
                    startActivityForResult(intent, REQUEST_TAKE_PICTURE);
                } catch (ActivityNotFoundException e) {
                }
            } else if (event.actPara == 1) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                intent.setPackage(PACKAGE_NAME_ALBUM);
                intent.setType("image/*");
                try {
                    startActivityForResult(intent, REQUEST_PICK_IMAGE);
                } catch (ActivityNotFoundException e) {
                }
            }
        }
    }

    /**
     * Reuses the shared Toast when one exists, taking this call's text but keeping the context and
     * duration it was first made with.
     */
    public static void showToast(Context context, int resId, int duration) {
        if (mToast == null) {
            mToast = Toast.makeText(context, resId, duration);
        } else {
            mToast.setText(resId);
        }
        mToast.show();
    }

    public static void showToast(Context context, String text, int duration) {
        if (mToast == null) {
            mToast = Toast.makeText(context, text, duration);
        } else {
            mToast.setText(text);
        }
        mToast.show();
    }
}
