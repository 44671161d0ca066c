package com.velnenor.android.addoncamera.styleportrait.review;

import com.sonyericsson.cameracommon.rotatableview.RotatableDialog;

/**
 * An interface of the listener that is notified of the selection of the menu
 * button.
 */
public interface OnSelectedReviewMenuButtonListener {

    public void onSelected(ReviewMenuButton button);

    /**
     * Variant of onSelected that also passes a RotatableDialog along with the selected button.
     */
    public void onSelected(ReviewMenuButton button, RotatableDialog dialog);
}
