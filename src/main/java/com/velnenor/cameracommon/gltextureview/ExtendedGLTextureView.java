package com.velnenor.cameracommon.gltextureview;

import android.content.Context;

/**
 * A GLTextureView that draws a translucent surface over what lies under it, or an opaque one.
 * The frame rate it is driven at is set by whoever requests its renders.
 */
public class ExtendedGLTextureView extends GLTextureView {
    public ExtendedGLTextureView(Context context, boolean isTranslucent, int fps) {
        super(context);
        setOpaque(!isTranslucent);
    }
}
