/*
 * Feeds a pane container with GridPaneItemView children, pairing each PaneData (picture, zoom,
 * offset) with the ImageElement that gives its layout rectangle. getView creates or reuses a view,
 * sizes it to the element's rectangle and binds the pane data to it. It also passes a callback
 * that writes the user's zoom and move changes back into the same PaneData list. getLocation
 * reports each element's rectangle and id to the container, and getLocationIndex maps a touch
 * point to an element index. Until setPositionAndData supplies the position list, getCount is 0.
 */
package com.velnenor.styleeditor.collage.grid.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velnenor.movablepanes.paneview.PaneAdapter;
import com.velnenor.movablepanes.paneview.PaneLocation;
import com.velnenor.styleeditor.collage.ImageElement;
import com.velnenor.styleeditor.collage.grid.GridPaneItemView;

import java.util.List;

/**
 * Adapter for handling grid collage data/pictures.
 */
public class GridCollageAdapter extends BaseAdapter implements PaneAdapter {

    private static final String TAG = GridCollageAdapter.class.getSimpleName();
    private static final boolean DEBUG = false;

    static final int Z_ORDER_DEFAULT = 1;

    private Context mContext;
    private List<PaneData> mPaneModel;
    private List<ImageElement> mPosition;
    /**
     * Once clearForScreenshot sets it, every later bind passes it to the view; the shown code
     * never clears it.
     */
    private boolean mFlagForScreenshot = false;

    /**
     * Bounds used only by getLocationIndex to reject points outside the collage.
     */
    private int mWidth;
    private int mHeight;

    /**
     * Views report the user's changes through this interface; the index is a position in the
     * pane-data list.
     */
    public interface UpdatePaneDataCallback {
        void onScale(float scale, int position);

        void onMove(float left, float top, int position, boolean needAdjustLeftAndTopByDefault);
    }

    public GridCollageAdapter(Context c, List<PaneData> paneModel, int w, int h) {
        mContext = c;
        mPaneModel = paneModel;
        mWidth = w;
        mHeight = h;
    }

    /**
     * Both lists are indexed by the same position, so they must be kept in matching order.
     */
    public void setPositionAndData(List<ImageElement> position, List<PaneData> data) {
        this.mPosition = position;
        this.mPaneModel = data;
    }

    @Override
    public int getCount() {
        // The count is the smaller of the two list sizes, so every position has both data and
        // layout; e.g. 4 data items and 3 positions give 3.
        if (mPaneModel == null || mPosition == null) {
            return 0;
        }

        if (mPaneModel.size() > mPosition.size()) {
            return mPosition.size();
        }

        return mPaneModel.size();
    }

    @Override
    public PaneData getItem(int position) {
        if (position >= 0 && position < getCount()) {
            return mPaneModel.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids come from PaneData's unique counter; Long.MIN_VALUE marks an out-of-range position.
        return (position >= 0 && position < getCount()) ? mPaneModel.get(position).getId() : Long.MIN_VALUE;
    }

    /**
     * Creates views and initiates them for rendering in PaneView.
     *
     * @param position Position to get PaneData from.
     * @param convertView to use for rendering.
     * @param parent of the view.
     * @return configured view to use.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        // Only a GridPaneItemView can be reused; anything else is replaced by a new view sized to
        // the element rectangle, truncated to int.
        if (convertView == null || !(convertView instanceof GridPaneItemView)) {
            v = new GridPaneItemView(mContext, (int) mPosition.get(position).getPositionRectF().width(), (int) mPosition.get(position).getPositionRectF().height());
        } else {
            v = convertView;
            ((GridPaneItemView) v).updateWAndH((int) mPosition.get(position).getPositionRectF().width(), (int) mPosition.get(position).getPositionRectF().height());
        }
        v.setTag(v);
        // Binding happens for both new and reused views, so a reused view never keeps the previous
        // pane's bitmap or offsets.
        bindPaneView(position, (GridPaneItemView) v, mPosition.get(position));
        return v;
    }

    /**
     * Sets up view for use in PaneView.
     *
     * @param pane Position for PaneData.
     * @param view View to use.
     */
    protected void bindPaneView(int pane, GridPaneItemView view, ImageElement imgElement) {
        // Positions past the shorter list are left unbound.
        if (pane < getCount()) {
            PaneData data = mPaneModel.get(pane);
            view.setPaneDataCallback(mUpdatePaneDataCallback);
            view.setImageElement(imgElement);
            // The stored scale and offsets are handed over together with the flag that says
            // whether the view should still place the picture at its default position.
            view.setBitmap(data.getBitmap(), data.getDataType(), data.getScaleFactor(),
                    data.getLeft(), data.getTop(), data.needUpdateDefaultLeftAndTop());
            view.setFlagForScreenshot(mFlagForScreenshot);
            view.invalidate();
        }
    }

    /**
     * Reads mPaneModel at call time, so after setPositionAndData the changes go into the new list.
     */
    private UpdatePaneDataCallback mUpdatePaneDataCallback = new UpdatePaneDataCallback() {
        @Override
        public void onScale(float scale, int paneIndex) {
            mPaneModel.get(paneIndex).setScaleFactor(scale);
        }

        @Override
        public void onMove(float left, float top, int paneIndex, boolean needAdjustLeftAndTopByDefault) {
            mPaneModel.get(paneIndex).setLeftAndTop(left, top, needAdjustLeftAndTopByDefault);
        }
    };

    @Override
    public void getLocation(int position, PaneLocation outLoc) {
        // The float rectangle is truncated to whole pixels for the container.
        outLoc.drawRect.left = (int) mPosition.get(position).getPositionRectF().left;
        outLoc.drawRect.top = (int) mPosition.get(position).getPositionRectF().top;
        outLoc.drawRect.right = (int) mPosition.get(position).getPositionRectF().right;
        outLoc.drawRect.bottom = (int) mPosition.get(position).getPositionRectF().bottom;
        // The element id doubles as the z order.
        outLoc.zOrder = mPosition.get(position).getId();
        outLoc.containRegion.set(mPosition.get(position).getContainRegion());
        // Always pane 0, matching the single pane reported by getNumberOfPanes.
        outLoc.pane = 0;
    }

    @Override
    public int getNumberOfPanes() {
        return 1;
    }

    @Override
    public boolean isInteractive(int position) {
        return false;
    }

    /**
     * Returns the index of the element that contains the point and has the smallest id, or -1.
     * Edges count as inside: x equal to mWidth is accepted. Example: elements 0 (id 5) and 2 (id
     * 3) both contain the point, so 2 is returned.
     */
    public int getLocationIndex(int x, int y) {
        if ((x < 0) || (x > mWidth) || (y < 0) || (y > mHeight)) {
            return -1;
        }

        int ret = -1;
        int minId = -1;

        for (int i = 0; i < mPosition.size(); i++) {
            if (mPosition.get(i).containsWithNoOffset(x, y)
                    && ((mPosition.get(i).getId() < minId) || (minId == -1))) {
                ret = i;
                minId = mPosition.get(i).getId();
            }
        }

        return ret;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Keeps the hit-test bounds in step when the collage is resized.
     */
    public void updateWAndH(int w, int h) {
        mWidth = w;
        mHeight = h;
    }

    /**
     * Takes effect on the next bind of each view, not on views already shown.
     */
    public void clearForScreenshot() {
        mFlagForScreenshot = true;
    }
}
