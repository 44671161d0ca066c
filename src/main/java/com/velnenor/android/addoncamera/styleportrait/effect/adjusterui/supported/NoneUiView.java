/*
 * Supplies the adjuster for the effect with no parameters. It passes its parent, values and
 * listener to the shared base unchanged and adds no controls of its own.
 */
package com.velnenor.android.addoncamera.styleportrait.effect.adjusterui.supported;

import android.view.ViewGroup;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition.EffectParameterMap;
import com.velnenor.android.addoncamera.styleportrait.effect.adjusterui.EffectAdjusterUiBase;
import com.velnenor.android.addoncamera.styleportrait.effect.adjusterui.EffectAdjusterUi.UiValueSet;

/**
 * The adjuster of the plain preview: it has nothing to adjust.
 */
public class NoneUiView extends EffectAdjusterUiBase {

    /**
     * Carries no values, since there is nothing here to adjust.
     */
    public static class MyUiValueSet implements UiValueSet {
    }

    public NoneUiView(ViewGroup parentView, UiValueSet uiValueSet,
            EffectParameterMap initialParams,
            OnChangeEffectParameterListener onChangeEffectParameterListener) {
        super(parentView, uiValueSet, initialParams, onChangeEffectParameterListener);
    }
}
