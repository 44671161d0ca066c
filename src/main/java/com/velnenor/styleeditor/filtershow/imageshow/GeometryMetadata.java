package com.velnenor.styleeditor.filtershow.imageshow;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Crop and rotation of a photo as filters see it. The editor has no geometry tools, so the crop
 * is the whole photo and the photo is never turned.
 */
public class GeometryMetadata {

    public GeometryMetadata() {
    }

    public GeometryMetadata(GeometryMetadata other) {
    }

    public RectF getCropBounds(Bitmap bitmap) {
        return new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    public boolean hasSwitchedWidthHeight() {
        return false;
    }

    /**
     * Maps the photo of the given size into display space, where its centre lands on
     * displayCenter.
     */
    public Matrix buildTotalXform(int width, int height, float[] displayCenter) {
        Matrix matrix = new Matrix();
        matrix.setTranslate(displayCenter[0] - width / 2.0f, displayCenter[1] - height / 2.0f);
        return matrix;
    }
}
