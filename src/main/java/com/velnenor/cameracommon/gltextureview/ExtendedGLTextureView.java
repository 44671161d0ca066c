package com.velnenor.cameracommon.gltextureview;

import android.content.Context;

/**
 * A GLTextureView that knows the frame rate it is driven at and whether it draws a translucent
 * surface over what lies under it.
 */
public class ExtendedGLTextureView extends GLTextureView {
    private final int mFps;

    public ExtendedGLTextureView(Context context, boolean isTranslucent, int fps) {
        super(context);
        mFps = fps;
        setOpaque(!isTranslucent);
    }

    public int getFps() {
        return mFps;
    }
}
