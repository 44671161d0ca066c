package com.velnenor.android.addoncamera.styleportrait.effect.adjusterui;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition.EffectParameterMap;

/**
 * Base class of UI that adjust parameters of effect.
 */
public class EffectAdjusterUiBase extends FrameLayout implements EffectAdjusterUi {

    /** Container of value set of the UI */
    protected UiValueSet mUiValueSet;

    /** Current orientation of screen */
    protected int mOrientation = 0;

    /** Listener which is called when effect parameters has been changed */
    protected OnChangeEffectParameterListener mOnChangeEffectParameterListener;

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
    public EffectAdjusterUiBase(ViewGroup parentView,
            UiValueSet uiValueSet,
            EffectParameterMap initialParams,
            OnChangeEffectParameterListener onChangeEffectParameterListener) {

        super(parentView.getContext());
        mUiValueSet = uiValueSet;
        mOnChangeEffectParameterListener = onChangeEffectParameterListener;

        // The view attaches itself to the parent, filling it, before any subclass setup runs.
        // initialParams is not used here; subclasses read it themselves.
        parentView.addView(this, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public void setParams(EffectParameterMap params) {
        // do nothing
    }

    @Override
    public void setOrientation(int degrees) {
        mOrientation = degrees;
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        // INVISIBLE hides the view but keeps its place in the layout.
        setVisibility(INVISIBLE);
    }

    @Override
    public void resume() {
        // do nothing
    }

    @Override
    public void release() {
        // Once the listener is cleared, notifyNewEffectParameters drops every later change.
        mUiValueSet = null;
        mOnChangeEffectParameterListener = null;
    }

    /**
     * Notifies new parameters of effect.
     *
     * @param newParams
     *            The new parameters of that should be notified
     */
    protected void notifyNewEffectParameters(EffectParameterMap newParams) {
        // The check covers a null listener from the constructor and any call made after release.
        if (mOnChangeEffectParameterListener != null) {
            mOnChangeEffectParameterListener.onChangedEffectPrameter(newParams);
        }
    }
}
