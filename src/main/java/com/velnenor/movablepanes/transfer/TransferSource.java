package com.velnenor.movablepanes.transfer;

import android.view.View;

import com.velnenor.movablepanes.animation.Renderer;

/**
 * A TransferSource is an interface that needs to be implemented by objects that allow taking part in a transfer operation.
 */
public interface TransferSource {

    /**
     * Tells the source that an item has been dropped. Used for removing the item from the source.
     */
    public void onTransferCompleted();

    /**
     * Tells the source that the transfer was canceled. It is strongly recommended to return a renderer to show the item.
     * @param data The "tag" object associated with the item that initiated the transfer.
     * @param view The view that is transferred.
     * @param previousRenderer The renderer used to place the view before the transfer operation was started.
     * @return A renderer that is used to move the view back. This is typically the previousRenderer
     * if the transfer operation was canceled on the spot, or an animation to return to the source if dragging to some other location.
     */
    public Renderer onTransferCanceled(Object data, View view, Renderer previousRenderer);

}
