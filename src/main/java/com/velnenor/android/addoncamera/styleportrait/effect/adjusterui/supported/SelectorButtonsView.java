package com.velnenor.android.addoncamera.styleportrait.effect.adjusterui.supported;

import android.view.ViewGroup;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition.EffectParameterKey;
import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition.EffectParameterMap;
import com.velnenor.android.addoncamera.styleportrait.R;
import com.velnenor.android.addoncamera.styleportrait.effect.adjusterui.EffectAdjusterUiBase;
import com.velnenor.android.addoncamera.styleportrait.view.selectablebuttons.SelectableButtons;

import java.util.List;

/**
 * UI that adjust parameters of effect.
 */
public class SelectorButtonsView extends EffectAdjusterUiBase
        implements SelectableButtons.OnClickButtonListener {
    private static final String TAG = SelectorButtonsView.class.getSimpleName();
    private SelectableButtons mSelectableButtons;
    private List<SelectableItem> mSelectableItems;
    private EffectParameterKey mKeyOfButtons;

    /**
     * The item that can be selected in the selectable buttons.
     */
    public static class SelectableItem extends SelectableButtons.Item {
        /**
         * Constructor.
         *
         * @param value
         *            The parameter value of the effect.
         * @param landDrawableResId
         *            The drawable resource ID when the device is landscape.
         */
        public SelectableItem(Object value, int landDrawableResId) {
            super(value, landDrawableResId);
        }

        /**
         * Constructor.
         *
         * @param value
         *            The parameter value of the effect.
         * @param landDrawableResId
         *            The drawable resource ID when the device is landscape.
         * @param portDrawableResId
         *            The drawable resource ID when the device is portrait.
         */
        public SelectableItem(Object value, int landDrawableResId, int portDrawableResId) {
            super(value, landDrawableResId, portDrawableResId);
        }
    }

    /**
     * The value set for use of {@link SelectorButtonsView}.
     */
    public static class MyUiValueSet implements UiValueSet {
        /** The key of buttons which has effect parameter. */
        public final EffectParameterKey keyOfButtons;

        /** The list of selectable item. */
        public final List<SelectableItem> selectableItems;

        /**
         * Constructor.
         *
         * @param keyOfButtons
         *            The key of buttons which has effect parameter.
         * @param selectableIetms
         *            The list of selectable item.
         */
        public MyUiValueSet(EffectParameterKey keyOfButtons, List<SelectableItem> selectableIetms) {
            this.keyOfButtons = keyOfButtons;
            this.selectableItems = selectableIetms;
        }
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
    public SelectorButtonsView(ViewGroup parentView,
            UiValueSet uiValueSet,
            EffectParameterMap initialParams,
            OnChangeEffectParameterListener onChangeEffectParameterListener) {
        super(parentView, uiValueSet, initialParams, onChangeEffectParameterListener);

        // The layout must be inflated into this view before findViewById, or the buttons are not
        // found.
        inflate(getContext(), R.layout.selector_buttons_view, this);

        // Throws ClassCastException unless uiValueSet is this class's MyUiValueSet.
        MyUiValueSet myUiValueSet = (MyUiValueSet) uiValueSet;
        mKeyOfButtons = myUiValueSet.keyOfButtons;
        mSelectableItems = myUiValueSet.selectableItems;

        mSelectableButtons = (SelectableButtons) findViewById(R.id.selectable_buttons);
        mSelectableButtons.setOnClickButtonListener(this);
        // The items are set first, then the initial selection is applied from the value stored
        // under keyOfButtons in initialParams.
        mSelectableButtons.setItems(mSelectableItems);
        Object selectedButtonValue = initialParams.get(mKeyOfButtons);
        mSelectableButtons.setSelectedItem(selectedButtonValue);
    }

    @Override
    public void onClickButton(Object value) {
        // The new selection is shown before listeners are told.
        mSelectableButtons.setSelectedItem(value);

        // The notified map holds only this key. Other effect parameters are not included.
        EffectParameterMap newParams = new EffectParameterMap();
        // SelectableItem accepts any Object, but here the value must be a String or a
        // ClassCastException is thrown.
        newParams.put(mKeyOfButtons, (String) value);
        notifyNewEffectParameters(newParams);
    }

    @Override
    public void release() {
        super.release();

        // This detaches the buttons from this view and from the items list. setOrientation and
        // onClickButton must not be called after release.
        mSelectableButtons.setOnClickButtonListener(null);
        mSelectableButtons.setItems(null);
        mSelectableButtons = null;
        mKeyOfButtons = null;
        mSelectableItems = null;
    }

    @Override
    public void setOrientation(int degrees) {
        super.setOrientation(degrees);
        // Besides storing degrees in the base class, the buttons are reoriented. Items carry
        // separate land and port drawables.
        mSelectableButtons.setItemsOrientation(degrees);
    }
}
