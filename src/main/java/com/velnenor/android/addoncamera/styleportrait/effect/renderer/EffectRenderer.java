package com.velnenor.android.addoncamera.styleportrait.effect.renderer;

import android.content.Context;
import android.view.View;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition;
import com.velnenor.cameracommon.opengl.RenderBase;
import com.velnenor.cameracommon.opengl.SimpleFrame;

import java.nio.ByteBuffer;

/**
 * <code>EffectRenderer</code> is a base class which keeps an object for
 * rendering YUV texture with OpenGL ES.
 *
 * @see RenderBase
 */
public abstract class EffectRenderer extends RenderBase {

    /**
     * Constructor.
     *
     * @param context The context instance
     * @param rootView The root view which contains this RenderBase
     */
    public EffectRenderer(final Context context, final View rootView) {
        // RenderBase keeps the context and root view. Subclasses read mRootView for viewport
        // sizes.
        super(context, rootView);
    }

    /**
     * Draws nothing by default. Subclasses that draw a frame override this and combine
     * mSequencedLocalMatrix with mGlobalMatrix.
     */
    @Override
    public void render() {
    }

    /**
     * Prepare this object for rendering.
     *
     * @param parentView The parent view.
     * @param width The frame width to be used for rendering.
     * @param height The frame height to be used for rendering.
     * @param stencil The object to be used for stencil test.
     */
    public abstract void prepare(final View parentView, final int width,
            final int height, final SimpleFrame stencil);

    /**
     * Apply YUV frame data to the effect renderer.
     *
     * @param width The width of the frame.
     * @param height The height of the frame.
     * @param y The Y value buffer of the frame.
     * @param vu The VU value buffer of the frame.
     */
    public abstract void setTextureYvu(final int width, final int height,
            final ByteBuffer y, final ByteBuffer vu);

    /**
     * Set the display orientation.
     *
     * @param displayOrientationDegree Display orientation
     *            (0,90,180,270[deg])
     */
    public void setOrientation(final int displayOrientationDegree) {
    }

    /**
     * Set the parameter to be used for effecting.
     *
     * @param params The parameter map.
     */
    public abstract void setParameters(final EffectParameterDefinition.EffectParameterMap params);

    /**
     * Finalize texture for GPU memory saving.
     */
    public abstract void finalizeTextures();
}
