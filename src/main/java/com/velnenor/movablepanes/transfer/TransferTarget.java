package com.velnenor.movablepanes.transfer;

import android.view.View;

import com.velnenor.movablepanes.animation.Renderer;

/**
 * A TransferTarget receives objects from TransferSource instances.
 */
public interface TransferTarget {

    /**
     * Implemented by TransferView, which passes itself to drop(). Its dropFinished is what ends
     * the transfer. Until a target calls it, the layout stays in transfer mode. It then keeps
     * intercepting every touch and ignoring it, because the finger has already been lifted.
     */
    public static interface DropListener {
        /**
         * Notifies the listener when a drop operation has finished
         * @param successful True if the drop was successful, false otherwise.
         */
        public void dropFinished(boolean successful);
    }

    /**
     * Gives a hint about a possible future drop operation.
     * @param data The tag object associated with the object to give hint about
     * @param view The view that is going to be dropped here
     * @param x the absolute x-coordinate of the drop event
     * @param y the absolute y-coordinate of the drop event
     * @param renderer Renderer describing what has happened to the dragged
     * view since it was picked up.
     */
    public boolean hint(Object data, View view, int x, int y, Renderer renderer);

    /**
     * Cancels any hint that has been given. This is the case when the future drop
     * operation will not take place after all, for instance when dragging an item
     * out from a panel.
     */
    public void cancelHint(Renderer renderer);

    /**
     * A drop operation. This must always lead to a call to dropFinished, either from
     * this function or a callback afterwards.
     * @param data The tag object associated with the dropped item
     * @param view The view that is being dropped
     * @param renderer Renderer describing what has happened to the dragged
     * view since it was picked up.
     * @param listener The listener that should be called when the drop operation has
     * been completed.
     */
    public void drop(Object data, View view, Renderer renderer, DropListener listener);

}
