package com.velnenor.android.addoncamera.styleportrait.effect.renderer.supported;

import android.content.Context;
import android.opengl.Matrix;
import android.view.View;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition;
import com.velnenor.android.addoncamera.styleportrait.effect.renderer.EffectRenderer;
import com.velnenor.android.addoncamera.styleportrait.glview.ExtendedYuvFrame;
import com.velnenor.cameracommon.opengl.SimpleFrame;

import java.nio.ByteBuffer;

/**
 * <code>GLEffectRenderer</code> is a object for rendering with OpenGL ES which
 * delegates rendering and effect parameters to an <code>ExtendedYuvFrame</code>.
 *
 * @see RenderBase
 */
public class GLEffectRenderer extends EffectRenderer {

    /** The frame to be rendered. */
    protected ExtendedYuvFrame mFrame;

    /**
     * Constructor.
     *
     * @param context The context instance.
     * @param rootView The root view which contains this RenderBase.
     * @param shaderProgramId The ID of the effect shader.
     * @param frame The frame to be rendered.
     */
    public GLEffectRenderer(final Context context, final View rootView,
            final int shaderProgramId, final ExtendedYuvFrame frame) {
        super(context, rootView);
        // The caller supplies the frame, but this renderer releases it in release(), so it must
        // not be shared with another owner.
        mFrame = frame;
        // The shader is set once here and kept for every render.
        mFrame.setShaderProgram(shaderProgramId);
    }

    @Override
    public void release() {
        super.release();
        // The base resources are released first, then the frame, which is then set to null. No
        // further calls are allowed after this.
        mFrame.release();
        mFrame = null;
    }

    @Override
    public void finalizeTextures() {
        mFrame.finalizeTextures();
    }

    @Override
    public void setTextureYvu(final int width, final int height,
            final ByteBuffer y, final ByteBuffer vu) {
        mFrame.setTextureYvu(width, height, y, vu);
    }

    @Override
    public void render() {
        // A 4x4 column-major matrix for Android Matrix.
        final float[] childrenGM = new float[16];
        Matrix.setIdentityM(childrenGM, 0);
        Matrix.multiplyMM(childrenGM, 0, mSequencedLocalMatrix, 0, childrenGM, 0);
        // This gives Global x SequencedLocal: the local transform is applied first, then the
        // global one.
        Matrix.multiplyMM(childrenGM, 0, mGlobalMatrix, 0, childrenGM, 0);

        mFrame.setGlobalMatrix(childrenGM);
        mFrame.render();
    }

    @Override
    public void setParameters(final EffectParameterDefinition.EffectParameterMap params) {
        // Effect parameters go to the frame, whose shader applies them.
        mFrame.setParameters(params);
    }

    @Override
    public void prepare(final View parentView, final int width,
            final int height, final SimpleFrame stencil) { /* Dummy */
    }
}
