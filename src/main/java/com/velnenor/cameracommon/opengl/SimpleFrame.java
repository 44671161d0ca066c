/*
 * Draws the shared quad in one RGBA colour, sent to the program as uColor on each render.
 */
package com.velnenor.cameracommon.opengl;

import android.content.Context;
import android.opengl.GLES20;
import android.view.View;

/**
 * A quad of one colour.
 */
public class SimpleFrame extends RenderBase {
    /**
     * RGBA components, opaque black until setColor is called.
     */
    private final float[] mColor = {0f, 0f, 0f, 1f};

    public SimpleFrame(Context context, View rootView) {
        super(context, rootView);
    }

    /**
     * Takes effect on the next render, since the colour is sent on every render.
     */
    public void setColor(float r, float g, float b, float a) {
        mColor[0] = r;
        mColor[1] = g;
        mColor[2] = b;
        mColor[3] = a;
    }

    @Override
    public void render() {
        if (mProgram == 0) {
            return;
        }
        GLES20.glUseProgram(mProgram);
        GLES20.glUniform4fv(GLES20.glGetUniformLocation(mProgram, "uColor"), 1, mColor, 0);
        drawQuad();
    }
}
