package com.velnenor.cameracommon.opengl;

import android.content.Context;
import android.opengl.GLES20;
import android.view.View;

import java.nio.ByteBuffer;

/**
 * A camera frame drawn from its Y and VU planes; the shader turns them into colours.
 */
public class YuvFrame extends RenderBase {
    private int mTextureY;
    private int mTextureVu;
    private int mWidth;
    private int mHeight;

    public YuvFrame(Context context, View rootView) {
        super(context, rootView);
    }

    /** Loads the planes of a frame of the size. */
    public void setTextureYvu(int width, int height, ByteBuffer y, ByteBuffer vu) {
        if (mTextureY == 0 || width != mWidth || height != mHeight) {
            finalizeTextures();
            mTextureY = createTexture();
            mTextureVu = createTexture();
            mWidth = width;
            mHeight = height;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureY);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, y);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureVu);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE_ALPHA, width / 2,
                height / 2, 0, GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_UNSIGNED_BYTE, vu);
    }

    /** Height against width of the frame (1 when none is loaded). */
    public float getHeightNorm() {
        return mWidth == 0 ? 1f : (float) mHeight / mWidth;
    }

    /** Sets the program's own uniforms before drawing; subclasses add theirs. */
    protected void setupParameter(int program) {
        bindTexture(0, mTextureY, program, "uTexY");
        bindTexture(1, mTextureVu, program, "uTexVu");
    }

    @Override
    public void render() {
        if (mTextureY == 0 || mProgram == 0) {
            return;
        }
        GLES20.glUseProgram(mProgram);
        setupParameter(mProgram);
        drawQuad();
    }

    public void finalizeTextures() {
        deleteTexture(mTextureY);
        deleteTexture(mTextureVu);
        mTextureY = 0;
        mTextureVu = 0;
    }

    @Override
    public void release() {
        finalizeTextures();
    }
}
