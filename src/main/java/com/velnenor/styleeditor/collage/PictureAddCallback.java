package com.velnenor.styleeditor.collage;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Receives the user's chosen pictures once they are processed.
 */
public interface PictureAddCallback {
    /**
     * Called when the user has picked the required number of pictures and the
     * pictures
     * has been processed.
     * 
     * @param pictures
     *            - the list of pictures
     */
    public void onPictureAdded(List<Bitmap> pictures);
}
