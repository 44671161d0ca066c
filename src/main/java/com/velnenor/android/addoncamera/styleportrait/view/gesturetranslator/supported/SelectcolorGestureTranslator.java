package com.velnenor.android.addoncamera.styleportrait.view.gesturetranslator.supported;

import android.graphics.PointF;
import android.view.View;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition.EffectParameterKey;
import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition.EffectParameterMap;
import com.velnenor.android.addoncamera.styleportrait.view.gesturetranslator.GestureTranslatorBase;

/**
 * Translate touch gesture to Select color effect setting value.
 */
public class SelectcolorGestureTranslator extends GestureTranslatorBase {

    /**
     * Only a touch down produces a value. All other gestures are ignored.
     */
    private static final String TAG = SelectcolorGestureTranslator.class.getSimpleName();

    /**
     * Constructor.
     *
     * @param targetView The view A gesture is applied.
     */
    public SelectcolorGestureTranslator(View targetView) {
        super(targetView);
    }

    /**
     * No state is kept here, so incoming parameters have nothing to update.
     */
    @Override
    public void setEffectParameters(EffectParameterMap params) {
        // Nothing to do
    }

    @Override
    protected void onTouchDown(PointF point) {
        // Every touch down reports its point as the select point, with no smoothing or limiting. A
        // later touch replaces the earlier point.
        final EffectParameterKey key = EffectParameterKey.SELECTCOLOR_SELECTPOINT;
        PointF value = point;

        EffectParameterMap params = new EffectParameterMap();
        params.put(key, value);
        notifyValueChanged(params);
    }

    @Override
    protected void onTap(PointF point) {
        // Nothing to do
    }

    @Override
    protected void onDrag(PointF currentPonit,
            PointF lastPoint, PointF downPoint) {
        // Nothing to do
    }

    @Override
    protected void onPinch(float currentRatioVsOrigin, float lastRatioVsOrigin,
            int originLength) {
        // Nothing to do
    }

    @Override
    protected void onRotate(int degreeVsOrigin, int degreeVsLast) {
        // Nothing to do
    }
}
