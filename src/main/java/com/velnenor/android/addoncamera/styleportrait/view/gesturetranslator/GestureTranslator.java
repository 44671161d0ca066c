package com.velnenor.android.addoncamera.styleportrait.view.gesturetranslator;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition;
import com.velnenor.android.addoncamera.styleportrait.effect.adjusterui.EffectAdjusterUi;

/**
 * Base interface of GestureTranslator.
 */
public interface GestureTranslator {

    /**
     * Set OnChangeEffectParameterListener.
     * @param listener listener.
     */
    void setOnChangeEffectParameterListener(EffectAdjusterUi.OnChangeEffectParameterListener listener);

    /**
     * Set GestureTranslatorListener.
     * @param listener listener.
     */
    void setGestureTranslatorListener(GestureTranslatorListener listener);

    /**
     * Set Ui state's EffectParameters.
     * Ui state's EffectParameters is current live view image's Parameter.
     * Translator translate fingerAction to ChangedEffectParameterValue
     * by referring current Parameter and translation algorithm.
     * @param uiParams current effect parameters.
     */
    void setEffectParameters(EffectParameterDefinition.EffectParameterMap uiParams);

    /**
     * Did Translate, if this returns true.
     * @return If a parameter change has been notified.
     */
    boolean isTranslated();

    /**
     * Release instance.
     */
    void release();
}
