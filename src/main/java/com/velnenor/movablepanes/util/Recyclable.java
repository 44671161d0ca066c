package com.velnenor.movablepanes.util;

/**
 * Objects that implement the state and behaviour of Recyclable indicate that
 * they own resources that need to be "recycled" when they are no longer used.
 *
 */
public interface Recyclable {
    /**
     * Called when the owner of this resource is done with it and will no longer
     * use it.
     */
    public void recycle();
}
