package com.velnenor.android.addoncamera.styleportrait.effect.renderer.supported;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.View;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition;
import com.sonyericsson.android.addoncamera.artfilter.effect.GLEffectEngine;
import com.velnenor.android.addoncamera.styleportrait.effect.renderer.EffectRenderer;
import com.velnenor.android.addoncamera.styleportrait.glview.ExtendedYuvFrame;
import com.velnenor.android.addoncamera.styleportrait.glview.GLFxSurface;
import com.velnenor.cameracommon.opengl.FramebufferController;
import com.velnenor.cameracommon.opengl.ShaderProgramFactory;
import com.velnenor.cameracommon.opengl.SimpleFrame;

import java.nio.ByteBuffer;

/**
 * <code>GLEngineEffectRenderer</code> is a object for rendering with OpenGL ES
 * applies effect processing to YUV texture without using JNI.
 *
 * @see RenderBase
 */
public class GLEngineEffectRenderer extends EffectRenderer {
    private static final String TAG = GLEngineEffectRenderer.class.getSimpleName();
    /** The frame to be rendered. */
    private ExtendedYuvFrame mFrame;

    /** The effect engine for applying effect onto YUV texture. */
    protected final GLEffectEngine mGLEffectEngine;

    /** The frame buffer. */
    protected FramebufferController mFramebuffer = null;

    /** The MVP matrix. */
    protected float[] mMvpMatrix = new float[16];

    /** The texture width. */
    protected int mTextureWidth = 0;

    /** The texture height. */
    protected int mTextureHeight = 0;

    /** The preview width. */
    protected int mPreviewWidth = 0;

    /** The preview height. */
    protected int mPreviewHeight = 0;

    /** The parameter for filter engine. */
    protected int[] mEngineParams;

    /** The shader for frame rendering. */
    private int mFrameShader = 0;

    /**
     * Constructor.
     *
     * @param context The context instance.
     * @param rootView The root view which contains this RenderBase.
     * @param shaderProgramId The ID of the effect shader.
     * @param frame The frame to be rendered.
     * @param effectEngine The class which applies effect processing to YUV
     *            texture.
     */
    public GLEngineEffectRenderer(final Context context, final View rootView,
            final int shaderProgramId, final ExtendedYuvFrame frame,
            final GLEffectEngine effectEngine) {
        super(context, rootView);
        // The shader id is kept so release() can delete the program, which makes this renderer its
        // owner.
        mFrameShader = shaderProgramId;
        mFrame = frame;
        mGLEffectEngine = effectEngine;
        mFrame.setShaderProgram(mFrameShader);
        // Flips the frame vertically. The frame is drawn only into the framebuffer in
        // setTextureYvu, so the flip applies to that pass.
        mFrame.scale(1, -1, 1);
    }

    @Override
    public void release() {
        super.release();
        // Deletes the shader program given to the constructor. The effect engine is not released
        // here.
        ShaderProgramFactory.deleteShaderProgram(mFrameShader);
        mFrameShader = 0;
        mFrame.release();
        if (mFramebuffer != null) {
            mFramebuffer.release();
        }
        mFramebuffer = null;
    }

    @Override
    public void finalizeTextures() {
        mFrame.finalizeTextures();
    }

    @Override
    public void setTextureYvu(final int width, final int height,
            final ByteBuffer y, final ByteBuffer vu) {
        /*
         * Render the YVU frame into the framebuffer texture, which render()
         * passes to the gl effect engine.
         */
        mFrame.setTextureYvu(width, height, y, vu);
        // Requires an earlier prepare(), which is the only place mFramebuffer is created.
        mFramebuffer.bind();

        // All buffers are cleared so nothing from the previous frame remains in the framebuffer
        // texture.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT
                | GLES20.GL_STENCIL_BUFFER_BIT);
        GLES20.glViewport(0, 0, mRootView.getWidth(), mRootView.getHeight());

        // The frame is drawn into the bound framebuffer, not to the screen.
        mFrame.render();
        mFramebuffer.unbind();
        // The default viewport is restored after unbinding, so later on-screen draws use the root
        // view size.
        GLFxSurface.setDefaultGlViewPort(mRootView.getWidth(),
                mRootView.getHeight());

        // keep original width and height
        mTextureWidth = width;
        // The texture size is stored for render(), which passes it to the engine along with the
        // framebuffer texture.
        mTextureHeight = height;
    }

    @Override
    public void render() {
        // The MVP is Global x SequencedLocal, built the same way as in the other renderers.
        Matrix.setIdentityM(mMvpMatrix, 0);
        Matrix.multiplyMM(mMvpMatrix, 0, mSequencedLocalMatrix, 0, mMvpMatrix, 0);
        Matrix.multiplyMM(mMvpMatrix, 0, mGlobalMatrix, 0, mMvpMatrix, 0);
        final float[] childrenGM = new float[16];
        // apply effect
        mGLEffectEngine.setInputTexture(mFramebuffer.getTexture(),
                mTextureWidth, mTextureHeight);
        // The engine receives the transpose of the MVP.
        Matrix.transposeM(childrenGM, 0, mMvpMatrix, 0);

        // The engine draws into a viewport of the preview size set by prepare().
        GLES20.glViewport(0, 0, mPreviewWidth, mPreviewHeight);
        mGLEffectEngine.setTransformMatrix(childrenGM);

        mGLEffectEngine.rendering();
        // restore default viewport
        GLFxSurface
                .setDefaultGlViewPort(mRootView.getWidth(), mRootView
                        .getHeight());
    }

    @Override
    public void setParameters(final EffectParameterDefinition.EffectParameterMap params) {
        mFrame.setParameters(params);
    }

    @Override
    public void prepare(final View parentView, final int width,
            final int height, final SimpleFrame stencil) {
        // Each call updates the preview size. The framebuffer is created only on the first call,
        // at that call's size.
        mPreviewHeight = height;
        mPreviewWidth = width;
        if (mFramebuffer == null) {
            mFramebuffer = new FramebufferController(width, height);
        }
    }
}
