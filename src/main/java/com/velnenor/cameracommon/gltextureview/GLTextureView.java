package com.velnenor.cameracommon.gltextureview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.TextureView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * A TextureView drawn with OpenGL ES 2 on its own render thread. Once the view's surface is
 * available the thread sets up EGL on it, tells the surface state callback (on the render thread)
 * and, for each requestRender(), calls the renderer there and shows the frame. requestAction()
 * runs work on the render thread, before or after the surface exists.
 */
public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    /** Draws one frame on the render thread. */
    public interface Renderer {
        void onDrawFrame();
    }

    /** Hears of the surface on the render thread. */
    public interface SurfaceStateCallback {
        void onSurfaceCreated();

        void onSurfaceChanged(int width, int height);

        void onSurfaceDestroyed();
    }

    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;

    private final HandlerThread mRenderThread;
    private final Handler mRenderHandler;
    private Renderer mRenderer;
    private SurfaceStateCallback mSurfaceStateCallback;
    private volatile boolean mIsReady;
    private volatile boolean mIsPaused;
    private volatile boolean mIsRenderRequested;
    private SurfaceTexture mSurfaceTexture;
    protected volatile boolean mPauseRender = false;

    private EGL10 mEgl;
    private EGLDisplay mEglDisplay;
    private EGLContext mEglContext;
    private EGLSurface mEglSurface;

    public GLTextureView(Context context) {
        super(context);
        mRenderThread = new HandlerThread("GLRenderThread");
        mRenderThread.start();
        mRenderHandler = new Handler(mRenderThread.getLooper());
        setSurfaceTextureListener(this);
        setOpaque(false);
    }

    public void setRenderer(Renderer renderer) {
        mRenderer = renderer;
    }

    public void setSurfaceStateCallback(SurfaceStateCallback callback) {
        mSurfaceStateCallback = callback;
    }

    /** Drawing goes on (requestRender() draws again). */
    public void onResume() {
        mIsPaused = false;
    }

    /** Drawing stops; actions still run. */
    public void onPause() {
        mIsPaused = true;
    }

    /** Runs the action on the render thread. */
    public void requestAction(Runnable action) {
        mRenderHandler.post(action);
    }

    /** Draws a frame on the render thread (requests made while one waits count once). */
    public void requestRender() {
        if (mIsRenderRequested) {
            return;
        }
        mIsRenderRequested = true;
        mRenderHandler.post(new Runnable() {
            @Override
            public void run() {
                mIsRenderRequested = false;
                if (mIsReady && !mIsPaused && !mPauseRender && mRenderer != null) {
                    mRenderer.onDrawFrame();
                    swapBuffers();
                }
            }
        });
    }

    /** True while the surface exists (between its creation and destruction). */
    public boolean isReady() {
        return mIsReady;
    }

    /** The surface was handed to this view (by the window or by the host). */
    @Override
    public boolean isAvailable() {
        return super.isAvailable() || mSurfaceTexture != null;
    }

    public EGLContext getEGLContext() {
        return mEglContext;
    }

    /** Makes this view's context current again on the render thread (after drawing elsewhere). */
    public void recoverEglContext() {
        if (mEgl != null && mEglContext != null && mEglSurface != null) {
            try {
                mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);
            } catch (RuntimeException | LinkageError e) {
                // No EGL on this host.
            }
        }
    }

    private void setupEgl(SurfaceTexture surface) {
        try {
            mEgl = (EGL10) EGLContext.getEGL();
            mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            if (mEglDisplay == null || !mEgl.eglInitialize(mEglDisplay, new int[2])) {
                return;
            }
            int[] attribs = {
                    EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_STENCIL_SIZE, 8,
                    EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            if (!mEgl.eglChooseConfig(mEglDisplay, attribs, configs, 1, count) || count[0] == 0) {
                return;
            }
            mEglContext = mEgl.eglCreateContext(mEglDisplay, configs[0], EGL10.EGL_NO_CONTEXT,
                    new int[] {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
            mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, configs[0], surface, null);
            recoverEglContext();
        } catch (RuntimeException | LinkageError e) {
            mEglContext = null;
            mEglSurface = null;
        }
    }

    private void releaseEgl() {
        try {
            if (mEgl != null && mEglDisplay != null) {
                mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
                        EGL10.EGL_NO_CONTEXT);
                if (mEglSurface != null) {
                    mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
                }
                if (mEglContext != null) {
                    mEgl.eglDestroyContext(mEglDisplay, mEglContext);
                }
            }
        } catch (RuntimeException | LinkageError e) {
            // No EGL on this host.
        }
        mEglSurface = null;
        mEglContext = null;
    }

    private void swapBuffers() {
        if (mEgl != null && mEglSurface != null) {
            try {
                mEgl.eglSwapBuffers(mEglDisplay, mEglSurface);
            } catch (RuntimeException | LinkageError e) {
                // No EGL on this host.
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width,
            final int height) {
        mSurfaceTexture = surface;
        mRenderHandler.post(new Runnable() {
            @Override
            public void run() {
                setupEgl(surface);
                mIsReady = true;
                SurfaceStateCallback callback = mSurfaceStateCallback;
                if (callback != null) {
                    callback.onSurfaceCreated();
                    callback.onSurfaceChanged(width, height);
                }
            }
        });
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, final int width,
            final int height) {
        mRenderHandler.post(new Runnable() {
            @Override
            public void run() {
                SurfaceStateCallback callback = mSurfaceStateCallback;
                if (callback != null) {
                    callback.onSurfaceChanged(width, height);
                }
            }
        });
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        mSurfaceTexture = null;
        mRenderHandler.post(new Runnable() {
            @Override
            public void run() {
                mIsReady = false;
                SurfaceStateCallback callback = mSurfaceStateCallback;
                if (callback != null) {
                    callback.onSurfaceDestroyed();
                }
                releaseEgl();
            }
        });
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * The render thread ends once its queued work is done. The surface-destroyed notice comes
     * after this call, so the thread is told to quit on the next pass of the main loop, once the
     * teardown is queued.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        post(new Runnable() {
            @Override
            public void run() {
                mRenderThread.quitSafely();
            }
        });
    }
}
