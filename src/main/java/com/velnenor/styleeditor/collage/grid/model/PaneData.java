/*
 * Carries the state of one collage pane: picture, content type, zoom factor and left/top offset,
 * which the adapter passes to the view and the view updates through the adapter's callback. Ids
 * come from a static counter that every constructor advances by one. recycleId restarts the
 * counter at 0, so instances created afterwards get the same ids again.
 */
package com.velnenor.styleeditor.collage.grid.model;

import android.graphics.Bitmap;

/**
 * Source data used for rendering contents of a pane in PaneView. Contains picture data, zoom and offset for rendering.
 */
public class PaneData {
    /**
     * Shared by all instances; holds the id the next instance will get.
     */
    private static int sUniqueIdCounter;
    private final long mUniqueId;

    private Bitmap mBitmap;
    private PaneDataType mDataType;
    /**
     * Zoom and offset default to 1 and (0, 0) until the view reports a change.
     */
    private float mScaleFactor = 1.0f;
    private float mLeft = 0;
    private float mTop = 0;
    /**
     * While true, the stored offsets are a default that the view may replace with its own
     * placement.
     */
    private boolean mNeedAdjustLeftAndTopByDefault = true;

    public static enum PaneDataType {
        PICTURE,
        CROSS,
        EMPTY
    }

    public PaneData(Bitmap bitmap, PaneDataType dataType) {
        mBitmap = bitmap;
        mDataType = dataType;
        mUniqueId = sUniqueIdCounter;
        addUniqueIdCounter();
    }

    public PaneData(PaneDataType dataType) {
        mUniqueId = sUniqueIdCounter;
        mDataType = dataType;
        addUniqueIdCounter();
    }

    /**
     * Public, so callers can also skip an id without creating an instance.
     */
    public static void addUniqueIdCounter() {
        sUniqueIdCounter++;
    }

    public long getId() {
        return mUniqueId;
    }

    /**
     * Instances created later get ids 0, 1, 2 and so on again, possibly equal to ids still in use.
     */
    public static void recycleId() {
        sUniqueIdCounter = 0;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public PaneDataType getDataType() {
        return mDataType;
    }

    public float getScaleFactor() {
        return mScaleFactor;
    }

    public void setScaleFactor(float scaleFactor) {
        this.mScaleFactor = scaleFactor;
    }

    public float getLeft() {
        return mLeft;
    }

    /**
     * The offsets and the default-placement flag are always stored together, so a move can also
     * mark the offsets as final.
     */
    public void setLeftAndTop(float left, float top, boolean needAdjustLeftAndTopByDefault) {
        this.mLeft = left;
        this.mTop = top;
        this.mNeedAdjustLeftAndTopByDefault = needAdjustLeftAndTopByDefault;
    }

    public float getTop() {
        return mTop;
    }

    public boolean needUpdateDefaultLeftAndTop() {
        return mNeedAdjustLeftAndTopByDefault;
    }
}
