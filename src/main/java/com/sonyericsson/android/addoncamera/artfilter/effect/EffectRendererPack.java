package com.sonyericsson.android.addoncamera.artfilter.effect;

import android.content.Context;
import android.view.View;

import com.velnenor.android.addoncamera.styleportrait.effect.renderer.EffectRenderer;
import com.velnenor.android.addoncamera.styleportrait.effect.renderer.supported.DefaultYvu420SpRenderer;
import com.velnenor.android.addoncamera.styleportrait.glview.GLFxSurface;
import com.velnenor.cameracommon.opengl.SimpleFrame;

import java.util.Map;

/**
 * This is used as a holder of a EffectRenderer.
 */
public class EffectRendererPack {
    private final EffectRenderer mPreviewEffectRenderer;

    /**
     * Null until setParameters is called; release() sets it back to null.
     */
    private EffectParameterDefinition.EffectParameterMap mCurrentParamters = null;

    /**
     * a Constructor.
     * @param previewEffectRenderer The created renderer will be contained.
     */
    private EffectRendererPack(
            final EffectRenderer previewEffectRenderer) {
        mPreviewEffectRenderer = previewEffectRenderer;
    }

    /**
     * This method will release inner object.
     */
    public void release() {
        // Releases the renderer and drops the stored parameters. getPreviewEffectRenderer() still
        // returns the released renderer afterwards.
        mPreviewEffectRenderer.release();
        mCurrentParamters = null;
    }

    /**
     * Get Effect Renderer.
     * @return Effect Renderer.
     */
    public EffectRenderer getPreviewEffectRenderer() {
        return mPreviewEffectRenderer;
    }

    /**
     * Create a new EffectRendererPack.
     * @param effect A Effect to use.
     * @param context Activity context to get String.
     * @param glfxSurface Renderer surface.
     * @param glfxEngine GLEffectEngine.
     * @param frameShader Frame Shaders map.
     * @param isUsedCpuEngine true means use CPU. otherwise false.
     * @return EffectRendererPack.
     */
    public static final EffectRendererPack createEffectRendererPack(
            final EffectMode effect, final Context context,
            final GLFxSurface glfxSurface, final GLEffectEngine glfxEngine,
            final Map<GLFxSurface.FrameShaderProgram, Integer> frameShader,
            final boolean isUsedCpuEngine) {
        return new EffectRendererPack(createEffectRenderer(effect, context, glfxSurface,
                glfxEngine, frameShader, isUsedCpuEngine));
    }

    /**
     * Create a renderer for previews.
     * @param effect A Effect to use.
     * @param context Activity context to get String.
     * @param port Renderer surface.
     * @param engine GLEffectEngine.
     * @param frameShaderMap Frame Shaders map.
     * @param isUsedCpuEngine true means use CPU. otherwise false.
     * @return renderer for previews.
     */
    private static final EffectRenderer createEffectRenderer(
            final EffectMode effect, final Context context,
            final GLFxSurface port, final GLEffectEngine engine,
            final Map<GLFxSurface.FrameShaderProgram, Integer> frameShaderMap,
            final boolean isUsedCpuEngine) {
        switch (effect) {
            case FACEBEAUTY:
            case NOEFFECT:

                // Both supported modes use the same YVU420SP renderer, fed with the YUV entry from
                // frameShaderMap.
                return new DefaultYvu420SpRenderer(
                        context, port, frameShaderMap.get(GLFxSurface.FrameShaderProgram.YUV));

            default:
                throw new IllegalArgumentException("Not supported EffectMode.");

        }
    }

    /**
     * Set effect parameters.
     * @param params effect parameters.
     */
    public void setParameters(EffectParameterDefinition.EffectParameterMap params) {
        // The map is kept by reference and pushed to the renderer at once. A null map is passed
        // through unchanged.
        mCurrentParamters = params;
        applyParamters();
    }

    /**
     * Apply a set effect parameter.
     */
    private void applyParamters() {
        mPreviewEffectRenderer.setParameters(mCurrentParamters);
    }

    /**
     * Prepare to render effect.
     * @param root View for effect
     * @param width width for effect.
     * @param height height for effect.
     * @param frameStencil frame stencil.
     */
    public void prepare(final View root, final int width, final int height,
            final SimpleFrame frameStencil) {
        mPreviewEffectRenderer.prepare(root, width, height, frameStencil);
    }
}
