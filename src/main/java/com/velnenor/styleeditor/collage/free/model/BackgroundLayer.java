/*
 * A layer that draws exactly as the base layer does but reports itself as unselectable. Touch
 * hit-testing that skips unselectable layers therefore never picks it, and both constructors pass
 * their arguments straight to the base layer.
 */
package com.velnenor.styleeditor.collage.free.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class BackgroundLayer extends Layer {

    private static final String TAG = BackgroundLayer.class.getSimpleName();
    private static final boolean DEBUG = false;

    public BackgroundLayer(int id, int width, int height) {
        super(id, width, height);
    }

    public BackgroundLayer(Bitmap original, float x, float y, float angle, float scaleFactor, int id,
            int targetWidth, int targetHeight) {
        super(original, x, y, angle, scaleFactor, id, targetWidth, targetHeight);
    }

    @Override
    public void draw(Canvas canvas, Paint bitmapPaint) {
        super.draw(canvas, bitmapPaint);
    }

    /**
     * Returning false keeps the collage view's down-event search from ever selecting the
     * background, so touches fall through to image layers or clear the selection.
     */
    @Override
    public boolean isSelectable() {
        return false;
    }

}
