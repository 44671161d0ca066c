/*
 * Sets up an EGL display, context and window surface for a given Surface, sharing objects with a
 * given context. Any setup failure leaves it invalid, and then enable(), onDrawFrameFinished() and
 * disable() do nothing. A frame is made by calling enable(), drawing, onDrawFrameFinished() and
 * disable() on one thread; disable() puts back whatever was current before enable().
 */
package com.velnenor.cameracommon.gltextureview;

import android.view.Surface;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * An EGL window surface for a Surface (such as an encoder's input), sharing the textures of a
 * given context, that a renderer can draw into between enable() and disable().
 */
public class EGLController {
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private EGL10 mEgl;
    private EGLDisplay mDisplay;
    private EGLContext mContext;
    private EGLSurface mSurface;
    private EGLDisplay mSavedDisplay;
    private EGLContext mSavedContext;
    private EGLSurface mSavedDrawSurface;
    private EGLSurface mSavedReadSurface;

    public EGLController(EGLContext sharedContext, Surface surface) {
        try {
            mEgl = (EGL10) EGLContext.getEGL();
            mDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            // An initialization failure returns with no context, so isValid() stays false.
            if (mDisplay == null || !mEgl.eglInitialize(mDisplay, new int[2])) {
                return;
            }
            // Asks for 8 bits per colour, an ES 2 renderable config and the Android recordable
            // flag, which marks configs that a video encoder's input surface can take.
            int[] attribs = {
                    EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                    EGL_RECORDABLE_ANDROID, 1, EGL10.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            if (!mEgl.eglChooseConfig(mDisplay, attribs, configs, 1, count) || count[0] == 0) {
                return;
            }
            // Passing the shared context makes its textures usable here; without one, the context
            // stands alone. The attribute list asks for client version 2.
            mContext = mEgl.eglCreateContext(mDisplay, configs[0],
                    sharedContext == null ? EGL10.EGL_NO_CONTEXT : sharedContext,
                    new int[] {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
            mSurface = mEgl.eglCreateWindowSurface(mDisplay, configs[0], surface, null);
        } catch (RuntimeException | LinkageError e) {
            // A context made before the failure is destroyed, and both handles are nulled so the
            // object reads as invalid.
            if (mContext != null && mContext != EGL10.EGL_NO_CONTEXT) {
                mEgl.eglDestroyContext(mDisplay, mContext);
            }
            mContext = null;
            mSurface = null;
        }
    }

    public boolean isValid() {
        return mContext != null && mContext != EGL10.EGL_NO_CONTEXT
                && mSurface != null && mSurface != EGL10.EGL_NO_SURFACE;
    }

    /** Makes this surface the target of drawing; disable() restores the previous one. */
    public void enable() {
        if (!isValid()) {
            return;
        }
        // Saves the thread's current display, context, and draw and read surfaces so disable() can
        // put them back.
        mSavedDisplay = mEgl.eglGetCurrentDisplay();
        mSavedContext = mEgl.eglGetCurrentContext();
        mSavedDrawSurface = mEgl.eglGetCurrentSurface(EGL10.EGL_DRAW);
        mSavedReadSurface = mEgl.eglGetCurrentSurface(EGL10.EGL_READ);
        mEgl.eglMakeCurrent(mDisplay, mSurface, mSurface, mContext);
    }

    /** Hands the drawn frame to the surface. */
    public void onDrawFrameFinished() {
        if (isValid()) {
            mEgl.eglSwapBuffers(mDisplay, mSurface);
        }
    }

    public void disable() {
        // Without a saved context, as when enable() never ran, nothing is restored and this
        // surface stays current.
        if (isValid() && mSavedContext != null) {
            mEgl.eglMakeCurrent(mSavedDisplay, mSavedDrawSurface, mSavedReadSurface,
                    mSavedContext);
        }
    }

    public void release() {
        // With no display nothing is destroyed, but both handles are still nulled, so later calls
        // see an invalid object.
        if (mEgl != null && mDisplay != null) {
            if (mSurface != null) {
                mEgl.eglDestroySurface(mDisplay, mSurface);
            }
            if (mContext != null) {
                mEgl.eglDestroyContext(mDisplay, mContext);
            }
        }
        mSurface = null;
        mContext = null;
    }
}
