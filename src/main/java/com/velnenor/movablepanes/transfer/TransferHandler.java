package com.velnenor.movablepanes.transfer;

import android.view.View;

import com.velnenor.movablepanes.animation.Renderer;

/**
 * A TransferHandler handles transfer operations between transfer targets.
 * A TransferHandler is generally associated with some kind of dragging.
 */
public interface TransferHandler {

    /**
     * Starts transferring a view. The handler will handle the future movement
     * of the view until dropFinished is called.
     * @param source The source where the item came from.
     * @param data The data object describing the view. This object will be passed down to the relevant TransferTarget when dropping.
     * @param view The view that will be transferred. This view should be placed in a state suitable to be placed on top of the background,
     * i.e. any animation states have been cleared before calling transferView.
     * @param originatingView The view where the touch event originates from.
     * @return A renderer that gives the animation states for the view.
     */
    public Renderer transferView(TransferSource source, Object data, View view, View originatingView);

    /**
     * Cancels the current transfer.
     */
    public void cancelTransfer();

}
