package com.velnenor.movablepanes.paneview;

import android.graphics.Rect;
import android.graphics.Region;

import com.velnenor.movablepanes.util.Recyclable;

import java.util.ArrayList;

/**
 * Represents the location of a pane in the PaneView.
 */
public class PaneLocation implements Recyclable {

    /**
     * A single pool shared by all instances, with no size limit and no locking. obtain and recycle
     * are expected on one thread.
     */
    private static ArrayList<PaneLocation> mRecycledLocations =
            new ArrayList<PaneLocation>();

    /** Which rect to draw the view in. */
    public Rect drawRect = new Rect();
    /** The region that corresponds exactly to drawRect. Not always a rectangle. */
    public Region containRegion = new Region();
    /** The pane index. */
    public int pane;
    /** The z order of the pane. */
    public int zOrder;

    /**
     * Obtains a PaneLocation from a pool. If there is no PaneLocation available it will
     * create a new one.
     *
     * @return The PaneLocation, recycled or new.
     */
    public static PaneLocation obtain() {
        PaneLocation result;
        if (mRecycledLocations.isEmpty()) {
            result = new PaneLocation();
        } else {
            // Taking from the end avoids shifting the list.
            result = mRecycledLocations.remove(mRecycledLocations.size() - 1);
        }
        return result;
    }

    /**
     * Creates an empty location; use {@link #obtain()} instead.
     */
    private PaneLocation() {
    }

    /**
     * Copies values from another location to this one.
     *
     * @param location The location whose values are copied into this location.
     */
    public void set(PaneLocation location) {
        this.pane = location.pane;
        this.zOrder = location.zOrder;
        this.containRegion.set(location.containRegion);
        this.drawRect.set(location.drawRect);
    }

    @Override
    public void recycle() {
        // zOrder is not cleared, so an obtained location may carry an old value. Callers must set
        // it.
        drawRect.setEmpty();
        containRegion.setEmpty();
        pane = 0;
        // Recycle each instance only once. A second add would let two obtain calls return the same
        // object.
        mRecycledLocations.add(this);
    }

    @Override
    public int hashCode() {
        // Throws, so instances cannot be keys in hash-based maps or sets.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        PaneLocation other = (PaneLocation) obj;
        // Only drawRect and pane are compared; zOrder and containRegion do not affect equality.
        if (drawRect == null) {
            if (other.drawRect != null) {
                return false;
            }
        } else if (!drawRect.equals(other.drawRect)) {
            return false;
        }
        if (pane != other.pane) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "Pane " + pane + " - " + drawRect;
    }

}
