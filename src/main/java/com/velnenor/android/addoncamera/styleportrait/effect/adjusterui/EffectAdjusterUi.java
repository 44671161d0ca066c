package com.velnenor.android.addoncamera.styleportrait.effect.adjusterui;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition.EffectParameterMap;

/**
 * Interface of UI that adjust parameters of effect.
 */
public interface EffectAdjusterUi {

    /**
     * Listener which is called when effect parameters has been changed.
     */
    public interface OnChangeEffectParameterListener {

        /**
         * Called when effect parameters has been changed.
         *
         * @param params
         *            The parameters of effect which can the form of
         *            EffectParameterDefinition.EffectParameterMap.
         */
        void onChangedEffectPrameter(EffectParameterMap params);
    }

    /**
     * The set of values which used by the UI. The specific classes of UI should
     * extend this interface to define the values needed.
     */
    public interface UiValueSet {
    }

    /**
     * Sets the current orientation of the device.
     *
     * @param degrees
     *            The current orientation of the device.
     */
    void setOrientation(int degrees);

    /**
     * Sets the value of effect parameters to itself. But it does not notify new
     * parameters.
     */
    void setParams(EffectParameterMap params);

    /**
     * Displays the UI on the screen.
     */
    void show();

    /**
     * Hides the UI on the screen.
     */
    void hide();

    /**
     * Resumes this UI logic.
     */
    void resume();

    /**
     * Releases the instance and frees its resources.
     */
    void release();
}
