package com.velnenor.android.addoncamera.styleportrait.glview;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectMode;
import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition;
import com.velnenor.cameracommon.gltextureview.EGLController;
import com.velnenor.cameracommon.opengl.FrameData;

/**
 * The interface for accessing the GL renderer.
 */
public interface GLRendererAccessor {

    /**
     * Start video frame rendering.
     *
     * @param aController
     *            the controller
     */
    void startVideoFrameRendering(EGLController aController);

    /**
     * Pause render.
     */
    void pauseRender();

    /**
     * Resume render.
     */
    void resumeRender();

    /**
     * Stop video frame rendering.
     */
    void stopVideoFrameRendering();

    /**
     * Gets the opengl view bitmap.
     * 
     * @param bitmap
     *            the bitmap
     */
    void getGLTextureViewBitmap(final Bitmap bitmap);

    /**
     * Gets the opengl view bitmap.
     * 
     * @return the bitmap
     */
    Bitmap getGLTextureViewBitmap();

    /**
     * Request to Open EffectList.
     */
    void requestToOpenEffectSelector();

    /**
     * Request to close Effect List.
     */
    void requestToCloseEffectSelector();

    /**
     * Gets the selected efect.
     *
     * @param position
     *            the position
     * @return the selected efect
     */
    EffectMode getSelectedEffectMode(Point position);

    /**
     * On effect drag started.
     *
     * @param centroid
     *            the centroid
     */
    void onEffectSelectorDragStarted(Point centroid);

    /**
     * On effect dragged.
     *
     * @param movePixels
     *            the move pixels
     */
    void onEffectSelectorDragged(float movePixels);

    /**
     * On effect drag finished.
     */
    void onEffectSelectorDragFinished();

    /**
     * Hit test on effect selector.
     *
     * @param point
     *            the point
     * @return true, if successful
     */
    boolean hitTestOnEffectSelector(Point point);

    /**
     * Request small frame.
     *
     * @param srcFrame
     *            the src frame
     */
    void requestSmallFrame(FrameData srcFrame, EffectMode effectMode);

    /**
     * Request large frame.
     */
    void requestLargeFrame(FrameData srcFrame, EffectMode effectMode);

    /**
     * Sets the parameters.
     * 
     * @param parameters the new parameters
     */
    void setParameters(EffectMode effectMode, EffectParameterDefinition.EffectParameterMap parameters);
}
