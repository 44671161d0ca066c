package com.velnenor.android.addoncamera.styleportrait.effect.adjuster;

import android.content.Context;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectMode;
import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition.EffectParameterMap;
import com.velnenor.android.addoncamera.styleportrait.effect.picture.PictureEffector;
import com.velnenor.android.addoncamera.styleportrait.effect.preview.PreviewEffector;
import com.velnenor.android.addoncamera.styleportrait.setting.SettingPreferenceManager;

/**
 * Gives responsibility for managing parameter values of an effect which is implemented in one engine, and its userInterfaces.
 * GUI requests to adjust and inquire parameters or send.
 * EffectAdjuster is also managing parameters of preview-effector and picture-effector that is handled in application.
 */
public abstract class EffectAdjuster {
    /**
     * Log tag for this class.
     */
    @SuppressWarnings("unused")
    private static final String TAG = EffectAdjuster.class.getSimpleName();

    protected EffectMode mEffect;
    protected SettingPreferenceManager mParamSP;
    protected Context mContext;
    protected PreviewEffector mLargePreviewEffector;
    protected PreviewEffector mSmallPreviewEffector;
    protected PictureEffector mPictureEffector;
    /**
     * Stays null unless a subclass assigns it; applyParameters passes it on unchanged to the small
     * preview.
     */
    protected int[] mEngineParameters = null;
    /**
     * Starts empty, so nothing reaches the large preview until a subclass stores at least one
     * value here.
     */
    protected EffectParameterMap mRendererParameters = new EffectParameterMap();

    /**
     * @param effect         The Effect mode.
     * @param sharedPref     SharedPreference for storing parameter values.
     * @param context        Context
     */
    protected EffectAdjuster(final EffectMode effect, final SettingPreferenceManager sharedPref, final Context context){
        mEffect = effect;
        mParamSP = sharedPref;
        mContext = context;
    }

    /**
     * Drops the effector and preference references; a subclass that writes preferences on release
     * must do so before calling this, because mParamSP is null afterwards.
     */
    public void release(){
        if(mLargePreviewEffector != null){
            mLargePreviewEffector = null;
        }
        if(mSmallPreviewEffector != null){
            mSmallPreviewEffector = null;
        }
        if(mPictureEffector != null){
            mPictureEffector = null;
        }
        mParamSP = null;
    }

    /**
     * Apply parameters that is held in this class.
     */
    protected void applyParameters(){
        // The small preview takes engine parameters and the large preview takes renderer
        // parameters; a null effector is skipped.
        if(mSmallPreviewEffector != null){
            mSmallPreviewEffector.setEngineParameters(mEffect, mEngineParameters);
        }
        setRendererParameterToPreviewEffector();
    }

    /**
     * Register PreviewEffectors to adjust parameters of these.
     * @param large PreviewEffector object for large preview size.
     * @param small PreviewEffector object for small preview size.
     */
    public void setPreviewEffector(final PreviewEffector large, final PreviewEffector small){
        // Either may be null, and that preview then gets no parameter updates. Registering does
        // not apply anything; values arrive on the next applyParameters.
        mLargePreviewEffector = large;
        mSmallPreviewEffector = small;
    }

    /**
     * Set renderer parameters that is held in this class to PreviewEffector.
     */
    private void setRendererParameterToPreviewEffector(){
        if(mLargePreviewEffector != null && !mRendererParameters.isEmpty()){
            mLargePreviewEffector.setRendererParameters(mEffect, mRendererParameters);
        }
    }

    public void setPictureEffector(final PictureEffector pictureEffector) {
        mPictureEffector = pictureEffector;
    }

    public EffectMode getEffect() {
        return mEffect;
    }

    //////////////////////////////////  Abstract methods  /////////////////////////////////

    /**
     * Get values of parameters.
     * @return EffectParameterMap.
     */
    public abstract EffectParameterMap getEffectParameters();

    /**
     * Set values of parameters based on the specified EffectParameterMap.
     * @param para EffectParameterMap for some effect.
     */
    public abstract void setParameter(final EffectParameterMap para);

    /**
     * Set default value of parameters, and store its value with applying to Adjuster.
     */
    public abstract void setDefault();

}
