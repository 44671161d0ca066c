package com.velnenor.android.addoncamera.styleportrait.effect.renderer.supported;

import android.content.Context;
import android.opengl.Matrix;
import android.view.View;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition;
import com.velnenor.android.addoncamera.styleportrait.effect.renderer.EffectRenderer;
import com.velnenor.cameracommon.opengl.SimpleFrame;
import com.velnenor.cameracommon.opengl.YuvFrame;

import java.nio.ByteBuffer;

/**
 * <code>DefaultYvu420SpRenderer</code> is a object for rendering with OpenGL ES
 * and applies nothing to YUV texture.
 *
 * @see RenderBase
 */
public class DefaultYvu420SpRenderer extends EffectRenderer {

    /**
     * Created in the constructor and released and set to null in release(). No other method may be
     * called after release().
     */
    private YuvFrame mYuvFrame = null;

    /**
     * Constructor.
     *
     * @param context The context instance.
     * @param rootView The root view which contains this RenderBase.
     * @param shaderProgramId The ID of the effect shader.
     */
    public DefaultYvu420SpRenderer(final Context context, final View rootView,
            final int shaderProgramId) {
        super(context, rootView);
        mYuvFrame = new YuvFrame(context, rootView);
        // The shader is bound once here. Every later render uses it.
        mYuvFrame.setShaderProgram(shaderProgramId);
    }

    @Override
    public void release() {
        // The base resources are released first, then the owned frame.
        super.release();
        mYuvFrame.release();
        mYuvFrame = null;
    }

    @Override
    public void finalizeTextures() {
        mYuvFrame.finalizeTextures();
    }

    @Override
    public void setTextureYvu(final int width, final int height,
            final ByteBuffer y, final ByteBuffer vu) {
        mYuvFrame.setTextureYvu(width, height, y, vu);
    }

    @Override
    public void render() {
        // Android Matrix arrays are column-major 4x4, so 16 floats.
        final float[] childrenGM = new float[16];
        Matrix.setIdentityM(childrenGM, 0);
        // multiplyMM(r, lhs, rhs) stores lhs x rhs. With the identity this gives SequencedLocal.
        Matrix.multiplyMM(childrenGM, 0, mSequencedLocalMatrix, 0, childrenGM, 0);
        // The result is Global x SequencedLocal: the local transform is applied to vertices first,
        // then the global one.
        Matrix.multiplyMM(childrenGM, 0, mGlobalMatrix, 0, childrenGM, 0);

        mYuvFrame.setGlobalMatrix(childrenGM);
        mYuvFrame.render();
    }

    @Override
    public void setParameters(final EffectParameterDefinition.EffectParameterMap params) { /* Dummy */
    }

    @Override
    public void prepare(final View parentView, final int width,
            final int height, final SimpleFrame stencil) { /* Dummy */
    }
}
