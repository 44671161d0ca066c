package com.velnenor.android.addoncamera.styleportrait.setting;

import com.velnenor.android.addoncamera.styleportrait.setting.parameters.Beam;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.DoubleTap;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.Facing;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.Flash;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.LightIntensity;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.Microphone;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.PhotoAutoReview;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.Resolution;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.ResolutionRatio;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.SelfTimer;
import com.velnenor.android.addoncamera.styleportrait.setting.parameters.VideoAutoReview;

/**
 * Class for apply each parameters.
 *
 */
public interface ParameterApplyer {
    /**
     * Sets a flash.
     * @param flash Flash
     */
    public void set(Flash flash);
    /**
     * Sets a self-timer.
     * @param selfTimer SelfTimer
     */
    public void set(SelfTimer selfTimer);
    /**
     * Sets a microphone
     * @param microphone Microphone
     */
    public void set(Microphone microphone);
    /**
     * Sets a resolution
     * @param resolution Resolution
     */
    public void set(Resolution resolution);
    /**
     * Sets a resolution ratio
     * @param ratio ResolutionRatio
     */
    public void set(ResolutionRatio ratio);
    /**
     * Sets auto review for photo
     * @param autoReview PhotoAutoReview
     */
    public void set(PhotoAutoReview autoReview);
    /**
     * Sets auto review for video
     * @param autoReview VideoAutoReview
     */
    public void set(VideoAutoReview autoReview);
    /**
     * Sets a light intensity
     * @param intensity LightIntensity
     */
    public void set(LightIntensity intensity);
    /**
     * Sets a double-tap
     * @param tap DoubleTap
     */
    public void set(DoubleTap tap);
    /**
     * Sets a beam.
     * @param beam Beam
     */
    public void set(Beam beam);
    /**
     * Sets a facing.
     * @param facing Facing
     */
    public void set(Facing facing);
    /**
     * Commits every parameters.
     */
    public void commit();
}
