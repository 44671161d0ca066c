package com.velnenor.android.addoncamera.styleportrait.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The area of the view finder items where the capture happens; it takes no touches once
 * released.
 */
public class CaptureArea extends View {
    public CaptureArea(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void release() {
        setOnTouchListener(null);
        setOnClickListener(null);
        setClickable(false);
    }
}
