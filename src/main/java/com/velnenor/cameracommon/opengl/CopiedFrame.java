package com.velnenor.cameracommon.opengl;

import android.content.Context;
import android.opengl.Matrix;
import android.view.View;

/**
 * A texture (such as a framebuffer's) drawn again, aligned to the axes of the view or filling the
 * whole target.
 */
public class CopiedFrame extends RenderBase {
    private int mInputTexture;

    public CopiedFrame(Context context, View rootView) {
        super(context, rootView);
    }

    public void setInputTexture(int texture) {
        mInputTexture = texture;
    }

    /** Fits the quad to the view's aspect on the x and y axes. */
    public void setAlignXYAxisCoordinates() {
        float aspect = mRootView.getHeight() == 0 ? 1f
                : (float) mRootView.getWidth() / mRootView.getHeight();
        scale(aspect, 1f, 1f);
    }

    /** Fills the whole target, whatever the global matrix was. */
    public void setNormalizedXYAxisToScreen() {
        Matrix.setIdentityM(mGlobalMatrix, 0);
        Matrix.setIdentityM(mSequencedLocalMatrix, 0);
    }

    @Override
    public void render() {
        if (mProgram == 0 || mInputTexture == 0) {
            return;
        }
        android.opengl.GLES20.glUseProgram(mProgram);
        bindTexture(0, mInputTexture, mProgram, "uTexture");
        drawQuad();
    }
}
