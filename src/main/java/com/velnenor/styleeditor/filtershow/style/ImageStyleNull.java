/*
 * Style filter that, on each apply, sets its unset style slots to -1 before handing off to the
 * base render, whatever the beauty mode.
 */
package com.velnenor.styleeditor.filtershow.style;

import android.content.Context;
import android.graphics.Bitmap;

import com.velnenor.styleeditor.filtershow.filters.ImageFilter;

public class ImageStyleNull extends ImageStyleFilter {
    public ImageStyleNull(Context context, int index, String name) {
        super(context, index, name);
    }

    public ImageFilter clone() throws CloneNotSupportedException {
        return super.clone();
    }
    
    public boolean isNil() {
        return false;
    }

    public Bitmap apply(Bitmap bitmap, float scaleFactor, boolean highQuality) {
        updateStyle();
        return super.apply(bitmap, scaleFactor, highQuality);
    }
    
    public void updateStyle() {

        int styleId = mStyleLists[0] <= 0 ? -1 : mStyleLists[0];
        // As in the base class, an unset second slot becomes -1 only when more than one face
        // rectangle is set.
        int opStyleId = mStyleLists[1] <= 0 && mFaceRects.length > 1 ? -1 : mStyleLists[1];
        setStyleLists(styleId, opStyleId);
    }   
}
