/*
 * Callbacks fired when the review window opens and when it closes.
 */
package com.velnenor.android.addoncamera.styleportrait.review;

public interface ReviewWindowListener {
    public void onReviewWindowOpen();

    public void onReviewWindowClose();
}
