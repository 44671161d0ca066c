package com.velnenor.styleportrait.engine;

import com.velnenor.styleportrait.engine.faces.FaceRect;
import com.velnenor.styleportrait.engine.parameter.AbstractAdjuster;

/**
 * Base class of the effect engines.
 */

public abstract class AbstractEngine {
    /**
     * Format names an engine can report from getOutputFormat.
     */
    public static final String FX_RGB565 = "RGB565";
    public static final String FX_RGB888 = "RGB888";
    public static final String FX_YVU420SP = "YVU420_SEMIPLANAR";

    /**
     * Starts as null. Subclasses keep their adjusters here.
     */
    protected AbstractAdjuster[] mAdjusters = null;

    /**
     * Initialize effect processor.for image.
     */
    public abstract void initialize(Object sample, int requestedFormat);

    /**
     * Get shoot photo effect processor.for image.
     *
     * @param src            Source buffer
     * @param width          Image width
     * @param height         Image height
     * @param augmentedfaces the detected face results
     * @param fxAutoRotate   A flag to indicate
     *                       if augmented faces should be used for "augmentation"
     *                       before the effect is rendered
     * @return A flag to indicate if the processing was ok.
     */
    public abstract boolean doOneShotEffectPicture(byte[] src, int width, int height,
            FaceRect[] augmentedfaces, boolean fxAutoRotate);

    /**
     * Get shoot photo effect processor.for preview.
     *
     * @param bufData      Source buffer
     * @param sourceWidth  Im image width
     * @param sourceHeight Image height
     * @return A flag to indicate if the processing was ok.
     */
    public abstract boolean doEffectOnPreview(byte[] bufData, int sourceWidth, int sourceHeight);

    /**
     * recycle the resources if needed.
     */
    public abstract void finish();

    /**
     * If the datamodel which pass for engine is shared add.
     *
     * @return true is share
     */
    public abstract boolean isShareInputBuffer();

    /**
     * Get face detection results which stored by effect process.
     *
     * @return the array of detected faces; null by default
     */
    public FaceRect[] getFaceDetectResult() {
        // Engines that do not detect faces inherit this and report no faces. Engines that detect
        // faces override it.
        return null;
    }

    /**
     * Get the output format of effect.
     *
     * @return the output format of effect engine
     */
    public abstract String getOutputFormat();

    /**
     * Get array of adjusters.
     *
     * @return array of value controllers
     */
    public abstract AbstractAdjuster[] getAdjusters();

    /**
     * Set array of adjusters from style adjusters.
     *
     * @param adjusters array of adjusters
     */
    public abstract void setAdjusters(AbstractAdjuster[] adjusters);

}
