package com.velnenor.android.addoncamera.styleportrait.effect.adjusterui.supported;

import android.view.ViewGroup;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition.EffectParameterMap;
import com.velnenor.android.addoncamera.styleportrait.effect.adjusterui.EffectAdjusterUiBase;
import com.velnenor.android.addoncamera.styleportrait.view.gesturefeedback.GestureGuide;
import com.velnenor.android.addoncamera.styleportrait.view.gesturetranslator.GestureTranslator;
import com.velnenor.android.addoncamera.styleportrait.view.gesturetranslator.GestureTranslatorBase;
import com.velnenor.android.addoncamera.styleportrait.view.gesturetranslator.GestureTranslatorListener;

/**
 * UI that adjust parameters of styleportrait effect.
 */
public class GuideToastView extends EffectAdjusterUiBase implements GestureTranslatorListener {
    static final String TAG = GuideToastView.class.getSimpleName();

    private GestureTranslator mGestureTranslator;
    private GestureGuide mGestureGuide;


    /**
     * The value set for use of {@link GuideToastView}.
     */
    public static class MyUiValueSet implements UiValueSet {
        /** The class of gesture translator of effect. */
        public final Class<? extends GestureTranslator> translatorClass;

        /** The message resource ID of gesture guide. */
        public final int guideMessageResId;

        /** The Name of effect. */
        public final String effectName;

        /**
         * Constructor.
         *
         * @param translatorClass
         *            The class of gesture translator of effect.
         * @param guideMessageResId
         *            The message resource ID of gesture guide.
         * @param effectName
         *            The Name of effect.
         */
        public MyUiValueSet(
                Class<? extends GestureTranslator> translatorClass,
                int guideMessageResId,
                String effectName) {
            this.translatorClass = translatorClass;
            this.guideMessageResId = guideMessageResId;
            this.effectName = effectName;
        }
    }

    /**
     * Left empty on purpose. Parameter changes reach the caller because the translator is given
     * the caller's listener directly in the constructor.
     */
    @Override
    protected void notifyNewEffectParameters(EffectParameterMap newParams) {
        // do nothing
    }

    /**
     * Constructor.
     *
     * @param parentView
     *            The parent view of this UI.
     * @param uiValueSet
     *            The container of value set of the UI.
     * @param initialParams
     *            The initial parameters of effect.
     * @param onChangeEffectParameterListener
     *            The listener of when effect parameters has been changed.
     */
    public GuideToastView(ViewGroup parentView,
            UiValueSet uiValueSet,
            EffectParameterMap initialParams,
            OnChangeEffectParameterListener onChangeEffectParameterListener) {
        super(parentView, uiValueSet, initialParams, onChangeEffectParameterListener);
        // Throws ClassCastException unless uiValueSet is this class's MyUiValueSet. By this point
        // the view has already been added to the parent.
        MyUiValueSet myUiValueSet = (MyUiValueSet) uiValueSet;

        // create may return null. In that case no gestures are translated, but the guide is still
        // built and shown.
        mGestureTranslator = GestureTranslatorBase.create(
                myUiValueSet.translatorClass, this);
        if (mGestureTranslator != null) {
            mGestureTranslator.setEffectParameters(initialParams);
            // The caller's listener goes straight to the translator, so changes never pass through
            // this view.
            mGestureTranslator.setOnChangeEffectParameterListener(onChangeEffectParameterListener);
            mGestureTranslator.setGestureTranslatorListener(this);
        }

        mGestureGuide = new GestureGuide(
                parentView.getContext(),
                myUiValueSet.guideMessageResId,
                myUiValueSet.effectName);
    }

    @Override
    public void onTranslationStart(GestureTranslatorBase gestureTranslatorBase) {
        // do nothing
    }

    @Override
    public void onTranslationEnd(GestureTranslatorBase gestureTranslatorBase) {
        // Marks the guide as gestured only when a gesture ends, not when it starts.
        mGestureGuide.setStateToGestured();
    }

    @Override
    public void show() {
        super.show();
        mGestureGuide.showIfNeeded();
    }

    /**
     * The base resume does nothing, so only the guide needs resuming.
     */
    @Override
    public void resume() {
        mGestureGuide.resume();
    }

    @Override
    public void release() {
        // The base clears the value set and listener first. Each field is then nulled after
        // release, so a second release skips it.
        super.release();
        if (mGestureTranslator != null) {
            mGestureTranslator.release();
        }
        mGestureTranslator = null;
        if (mGestureGuide != null) {
            mGestureGuide.release();
        }
        mGestureGuide = null;
    }
}
