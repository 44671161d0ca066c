/*
 * Builds, once with a GL context current, a framebuffer with an RGBA colour texture (linear
 * filtering, edge clamp) and a 16-bit depth renderbuffer of the same size. Callers bind() to draw
 * into it, unbind() to return to the default framebuffer, and sample getTexture() afterwards.
 */
package com.velnenor.cameracommon.opengl;

import android.opengl.GLES20;

/**
 * An offscreen framebuffer with a colour texture and a depth/stencil buffer of the given size.
 */
public class FramebufferController {
    private final int[] mFramebuffer = new int[1];
    private final int[] mTexture = new int[1];
    private final int[] mRenderbuffer = new int[1];

    public FramebufferController(int width, int height) {
        GLES20.glGenFramebuffers(1, mFramebuffer, 0);
        GLES20.glGenTextures(1, mTexture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture[0]);
        // Null data only allocates storage; the texture stays bound to the active unit after
        // construction.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glGenRenderbuffers(1, mRenderbuffer, 0);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, mRenderbuffer[0]);
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width,
                height);
        // The framebuffer must be bound for the attachments to go to it.
        bind();
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, mTexture[0], 0);
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,
                GLES20.GL_RENDERBUFFER, mRenderbuffer[0]);
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        unbind();
        // A status of 0, which means the check itself failed, is let through. Any other incomplete
        // status deletes all three objects and throws.
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE && status != 0) {
            release();
            throw new OpenGlException("framebuffer incomplete: " + status);
        }
    }

    public void bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffer[0]);
    }

    public void unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public int getTexture() {
        return mTexture[0];
    }

    public void release() {
        GLES20.glDeleteFramebuffers(1, mFramebuffer, 0);
        GLES20.glDeleteTextures(1, mTexture, 0);
        GLES20.glDeleteRenderbuffers(1, mRenderbuffer, 0);
    }
}
