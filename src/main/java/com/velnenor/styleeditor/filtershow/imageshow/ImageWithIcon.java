/*
 * Draws an optional icon bitmap, set through setIcon, on top of what the superclass draws for the
 * small filter view.
 */
package com.velnenor.styleeditor.filtershow.imageshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/*
 * This class is used to draw small filtered images
 */
public class ImageWithIcon extends ImageSmallFilter {

    private Bitmap bitmap;
    private final Rect mDestination = new Rect();

    public ImageWithIcon(Context context) {
        super(context);
    }

    public void setIcon(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            // The view width is used for both the right and bottom edges, inset by mMargin at top
            // and right: width 100 with margin 5 gives (0,5)-(95,100).
            mDestination.set(0, mMargin, getWidth() - mMargin, getWidth());
            drawImage(canvas, bitmap, mDestination);
        }
    }
}
