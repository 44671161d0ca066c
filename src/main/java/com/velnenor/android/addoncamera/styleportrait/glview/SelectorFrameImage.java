/*
 * Draws the target effect's renderer as the image of a selector tile. The renderer is set through
 * updateTarget and the orientation through updateRendererOrientation. render() places it at z 0
 * under this node's matrix, then applies the orientation and draws it. updateTarget must run
 * before render().
 */
package com.velnenor.android.addoncamera.styleportrait.glview;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectMode;
import com.velnenor.android.addoncamera.styleportrait.effect.renderer.EffectRenderer;
import com.velnenor.cameracommon.opengl.RenderBase;

/**
 * Responsible for rendering images of renderer.
 *
 */
class SelectorFrameImage extends RenderBase {

    private EffectRenderer mTargetRenderer = null;

    private int mRendererOrientation = Configuration.ORIENTATION_LANDSCAPE;

    public SelectorFrameImage(Context context, View rootView) {
        super(context, rootView);
    }

    public void updateTarget(EffectMode effect, EffectRenderer renderer) {
        mTargetRenderer = renderer;
    }

    public void updateRendererOrientation(int orientation) {
        mRendererOrientation = orientation;
    }

    @Override
    public void render() {
        float[] globalMatrix = getLocalGlobalMatrix();

        renderSelectorImage(globalMatrix, 0f);
    }

    private void renderSelectorImage(float[] globalMatrix, float z) {
        mTargetRenderer.setGlobalMatrix(globalMatrix);
        mTargetRenderer.translate(0, 0, z);
        // The orientation is reapplied on every draw, so a change shows on the next frame.
        mTargetRenderer.setOrientation(mRendererOrientation);
        mTargetRenderer.render();
    }

}
