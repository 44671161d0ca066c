package com.sonyericsson.cameracommon.capturefeedback.contextview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The layer over the preview where the capture feedback is drawn; it takes no touches.
 */
public class GLSurfaceContextView extends View {
    public GLSurfaceContextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(false);
        setFocusable(false);
    }
}
