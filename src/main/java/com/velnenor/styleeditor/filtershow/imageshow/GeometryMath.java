package com.velnenor.styleeditor.filtershow.imageshow;

import android.graphics.Rect;
import android.graphics.RectF;

public final class GeometryMath {

    private GeometryMath() {
    }

    /**
     * Rounds each edge to the nearest whole pixel.
     */
    public static Rect roundNearest(RectF r) {
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right),
                Math.round(r.bottom));
    }
}
