package com.velnenor.android.addoncamera.styleportrait.glview;

import android.content.Context;
import android.view.View;

/**
 * A YUV frame whose quad is not normalised to the frame's aspect: it fills its matrix's square.
 */
public class UnNormedYuvFrame extends ExtendedYuvFrame {
    public UnNormedYuvFrame(final Context context, final View rootView) {
        super(context, rootView);
    }

    @Override
    public float getHeightNorm() {
        return 1f;
    }
}
