package com.velnenor.android.addoncamera.styleportrait.effect.adjusterui.supported;

import android.view.ViewGroup;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition.EffectParameterKey;
import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition.EffectParameterMap;
import com.velnenor.android.addoncamera.styleportrait.effect.adjusterui.EffectAdjusterUi;
import com.velnenor.android.addoncamera.styleportrait.effect.adjusterui.EffectAdjusterUiBase;
import com.velnenor.android.addoncamera.styleportrait.view.gesturefeedback.GestureFeedbackView;
import com.velnenor.android.addoncamera.styleportrait.view.gesturefeedback.GestureFeedbackViewListener;
import com.velnenor.android.addoncamera.styleportrait.view.gesturefeedback.GestureGuide;
import com.velnenor.android.addoncamera.styleportrait.view.gesturetranslator.GestureTranslator;
import com.velnenor.android.addoncamera.styleportrait.view.gesturetranslator.GestureTranslatorBase;
import com.velnenor.android.addoncamera.styleportrait.view.gesturetranslator.GestureTranslatorListener;

import java.util.Set;

/**
 * UI that adjust parameters of effect.
 */
public class OnScreenGestureView extends EffectAdjusterUiBase implements GestureTranslatorListener,
        GestureFeedbackViewListener,
        EffectAdjusterUi.OnChangeEffectParameterListener {

    private GestureFeedbackView mGestureFeedbackView;
    private GestureTranslator mGestureTranslator;
    private GestureGuide mGestureGuide;

    /**
     * The value set for use of {@link OnScreenGestureView}.
     */
    public static class MyUiValueSet implements UiValueSet {
        /** The class of GestureFeedbackView of effect. */
        public final Class<? extends GestureFeedbackView> feedbackViewClass;

        /** The class of gesture translator of effect. */
        public final Class<? extends GestureTranslator> translatorClass;

        /** The message resource ID of gesture guide. */
        public final int guideMessageResId;

        /** The Name of effect. */
        public final String effectName;

        /**
         * Constructor.
         *
         * @param feedbackViewClass
         *            The class of GestureFeedbackView of effect.
         * @param translatorClass
         *            The class of gesture translator of effect.
         * @param guideMessageResId
         *            The message resource ID of gesture guide.
         * @param effectName
         *            The Name of effect.
         */
        public MyUiValueSet(Class<? extends GestureFeedbackView> feedbackViewClass,
                Class<? extends GestureTranslator> translatorClass,
                int guideMessageResId,
                String effectName) {
            this.feedbackViewClass = feedbackViewClass;
            this.translatorClass = translatorClass;
            this.guideMessageResId = guideMessageResId;
            this.effectName = effectName;
        }
    }

    /**
     * The translator reports changes here (see the constructor). The feedback view is updated
     * first, then the change is passed to the caller through the base notify.
     */
    @Override
    public void onChangedEffectPrameter(EffectParameterMap params) {
        updateGestureFeedbackView(params);
        notifyNewEffectParameters(params);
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
    public OnScreenGestureView(ViewGroup parentView,
            UiValueSet uiValueSet,
            EffectParameterMap initialParams,
            OnChangeEffectParameterListener onChangeEffectParameterListener) {
        super(parentView, uiValueSet, initialParams, onChangeEffectParameterListener);
        // Throws ClassCastException unless uiValueSet is this class's MyUiValueSet.
        MyUiValueSet myUiValueSet = (MyUiValueSet) uiValueSet;

        // create may return null. The constructor, updateGestureFeedbackView and release check for
        // that.
        mGestureFeedbackView = GestureFeedbackView.create(myUiValueSet.feedbackViewClass,
                getContext());
        if (mGestureFeedbackView != null) {
            // The feedback view is given the initial values before it gets a listener and before
            // it is added as a child.
            updateGestureFeedbackView(initialParams);
            mGestureFeedbackView.setGestureFeedbackViewListener(this);

            // The feedback view becomes a child filling this view, which already fills the parent.
            addView(mGestureFeedbackView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }

        mGestureTranslator = GestureTranslatorBase.create(
                myUiValueSet.translatorClass, this);
        if (mGestureTranslator != null) {
            mGestureTranslator.setEffectParameters(initialParams);
            // This view is registered instead of the caller's listener, so every change can update
            // the feedback view before being passed on.
            mGestureTranslator.setOnChangeEffectParameterListener(this);
            mGestureTranslator.setGestureTranslatorListener(this);
        }

        mGestureGuide = new GestureGuide(
                parentView.getContext(),
                myUiValueSet.guideMessageResId,
                myUiValueSet.effectName);
    }

    @Override
    public void onTranslationStart(GestureTranslatorBase gestureTranslatorBase) {
        // The feedback view is shown only while a gesture is being translated and hidden when it
        // ends.
        if (mGestureFeedbackView != null) {
            mGestureFeedbackView.show();
        }
    }

    @Override
    public void onTranslationEnd(GestureTranslatorBase gestureTranslatorBase) {
        // The feedback view is hidden before the guide is marked as gestured.
        if (mGestureFeedbackView != null) {
            mGestureFeedbackView.hide();
        }
        mGestureGuide.setStateToGestured();
    }

    @Override
    public void onShownGestureFeedbackView(GestureFeedbackView gestureFeedbackView) {
        // do nothing
    }

    @Override
    public void onHiddenGestureFeedbackView(GestureFeedbackView gestureFeedbackView) {
        // do nothing
    }

    @Override
    public void show() {
        super.show();
        mGestureGuide.showIfNeeded();
    }

    @Override
    public void resume() {
        mGestureGuide.resume();
    }

    @Override
    public void release() {
        // The base clears the caller's listener first. Any change reported while the translator is
        // released is still applied to the feedback view but is not passed to the caller.
        super.release();
        if (mGestureTranslator != null) {
            mGestureTranslator.release();
        }
        mGestureTranslator = null;
        if (mGestureFeedbackView != null) {
            mGestureFeedbackView.release();
        }
        mGestureFeedbackView = null;
        if (mGestureGuide != null) {
            mGestureGuide.release();
        }
        mGestureGuide = null;
    }

    /**
     * Update the GestureFeedbackView from value of effect parameter.
     *
     * @param params
     *            The effect parameter.
     */
    private void updateGestureFeedbackView(EffectParameterMap params) {
        // Only the keys present in params are pushed, so a partial map leaves other values on the
        // feedback view as they were. An empty map changes nothing.
        if (mGestureFeedbackView != null) {
            Set<EffectParameterKey> keys = params.keySet();
            for (EffectParameterKey key : keys) {
                mGestureFeedbackView.setParameter(key, params.get(key));
            }
        }
    }
}
