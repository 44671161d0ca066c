package com.sonyericsson.android.addoncamera.artfilter.effect;

import android.view.ViewGroup;

import com.velnenor.android.addoncamera.styleportrait.effect.adjusterui.EffectAdjusterUi;
import com.velnenor.android.addoncamera.styleportrait.effect.adjusterui.EffectAdjusterUiBase;
import com.velnenor.android.addoncamera.styleportrait.effect.adjusterui.supported.FaceBeautyUiView;
import com.velnenor.android.addoncamera.styleportrait.effect.adjusterui.supported.NoneUiView;

/**
 * This class holds an EffectAdjusterUi and the logic that creates it.
 */
public final class EffectAdjusterUiPack {
    /**
     * Assigned once in the constructor and never reassigned. create() always passes the result of
     * the switch, which is never null.
     */
    private final EffectAdjusterUi mEffectAdjusterUi;

    /**
     * constructor.
     * @param adjusterUi UI for adjuster.
     */
    public EffectAdjusterUiPack(final EffectAdjusterUi adjusterUi) {
        // The UI is stored as given. resume() and release() call it without a null check, so
        // passing null here makes them throw NullPointerException.
        mEffectAdjusterUi = adjusterUi;
    }

    /**
     * resume. This method call for resume again.
     */
    public void resume() {
        mEffectAdjusterUi.resume();
    }

    /**
     * Release this adjuster UI view.
     */
    public void release() {
        mEffectAdjusterUi.release();
    }

    /**
     * Get a EffectAdjusterUi.
     * @return a EffectAdjusterUi.
     */
    public EffectAdjusterUi getEffectAdjusterUi() {
        return mEffectAdjusterUi;
    }

    /**
     * Create EffectAdjusterUiPack.
     * @param effect Effect to use.
     * @param allAdjusterUiViewsLayout Root view.
     * @param params Adjuster parameters.
     * @param listener Callback when adjustment values have changed.
     * @return EffectAdjusterUiPack.
     */
    public static EffectAdjusterUiPack create(
            final EffectMode effect,
            final ViewGroup allAdjusterUiViewsLayout,
            final EffectParameterDefinition.EffectParameterMap params,
            final EffectAdjusterUi.OnChangeEffectParameterListener listener) {
        // Throws IllegalArgumentException for any EffectMode other than NOEFFECT and FACEBEAUTY,
        // so no pack is built for those.
        return new EffectAdjusterUiPack(
                createEffectAdjusterUi(
                        effect, allAdjusterUiViewsLayout,
                        params, listener));
    }

    /**
     * Create EffectAdjusterUi. This object is to make EffectAjusterUiView and create logic.
     * @param effect Effect to use.
     * @param allAdjusterUiViewsLayout Root view.
     * @param params Adjuster parameters.
     * @param listener Callback when adjustment values have changed.
     * @return EffectAdjusterUi.
     */
    private static EffectAdjusterUi createEffectAdjusterUi(final EffectMode effect,
            final ViewGroup allAdjusterUiViewsLayout,
            final EffectParameterDefinition.EffectParameterMap params,
            final EffectAdjusterUi.OnChangeEffectParameterListener listener) {
        final EffectAdjusterUiBase item;
        // Switching on a null enum throws NullPointerException before any case is tried.
        switch (effect) {

            case NOEFFECT:

                // Each view gets its own new MyUiValueSet, so two packs never share UI value
                // state.
                item = new NoneUiView(
                        allAdjusterUiViewsLayout, new NoneUiView.MyUiValueSet(), params, listener);

                break;

            case FACEBEAUTY:

                item = new FaceBeautyUiView(
                        allAdjusterUiViewsLayout, new FaceBeautyUiView.MyUiValueSet(),
                        params, listener);

                break;

            default:
                throw new IllegalArgumentException("Not supported EffectMode. EffectMode : "
                        + effect);
        }
        return item;

    }

    /**
     * Set effect parameters.
     * @param params Adjuster parameters.
     */
    public void setParams(EffectParameterDefinition.EffectParameterMap params) {
        // Only this method tolerates a null UI; resume, release and getEffectAdjusterUi do not
        // check.
        if (mEffectAdjusterUi != null) {
            mEffectAdjusterUi.setParams(params);
        }
    }

}
