package com.velnenor.android.addoncamera.styleportrait.glview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * A surface view for a camera preview shown without the GL view.
 */
public class SurfaceViewX extends SurfaceView {
    public SurfaceViewX(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
