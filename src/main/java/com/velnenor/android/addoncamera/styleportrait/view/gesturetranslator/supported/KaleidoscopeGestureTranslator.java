package com.velnenor.android.addoncamera.styleportrait.view.gesturetranslator.supported;

import android.graphics.PointF;
import android.view.View;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition.EffectParameterKey;
import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition.EffectParameterMap;
import com.velnenor.android.addoncamera.styleportrait.view.gesturetranslator.GestureTranslatorBase;

/**
 * Translate touch gesture to Kaleidoscope setting values.
 */
public class KaleidoscopeGestureTranslator extends GestureTranslatorBase {

    private static final String TAG = KaleidoscopeGestureTranslator.class.getSimpleName();

    /** The angle change for one rotate step. */
    public static final float KALEIDOSCOPE_ANGLE_STEP = 0.05f;

    /** The radius change for one pinch step. */
    public static final float KALEIDOSCOPE_RADUIS_STEP = 0.025f;

    private float mAndgle;
    private float mRadius;

    /**
     * Constructor.
     *
     * @param targetView The view A gesture is applied.
     */
    public KaleidoscopeGestureTranslator(View targetView) {
        super(targetView);
    }

    @Override
    public void setEffectParameters(EffectParameterMap params) {
        // Only keys present in the map overwrite the stored values, and a missing key keeps the
        // current one. A present value must be a Float, or the cast throws.
        Object oParam = params.get(EffectParameterKey.KALEIDOSCOPE_RADUIS);
        if (oParam != null) {
            mRadius = (Float) oParam;
        }
        oParam = params.get(EffectParameterKey.KALEIDOSCOPE_ANGLE);
        if (oParam != null) {
            mAndgle = (Float) oParam;
        }
    }

    @Override
    protected void onTouchDown(PointF point) {
        // Nothing to do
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

    /**
     * Only the direction of the pinch counts. Ten shrinking events lower the radius by 10 × 0.025
     * = 0.25 before limiting. Equal ratios leave the radius unchanged, but the value is still
     * sent.
     */
    @Override
    protected void onPinch(float currentRatioVsOrigin, float lastRatioVsOrigin, int originLength) {
        final EffectParameterKey key = EffectParameterKey.KALEIDOSCOPE_RADUIS;
        // The value changes by a fixed step whatever the amount of the ratio change.
        if (currentRatioVsOrigin < lastRatioVsOrigin) {
            mRadius -= KALEIDOSCOPE_RADUIS_STEP;
        } else if (currentRatioVsOrigin > lastRatioVsOrigin) {
            mRadius += KALEIDOSCOPE_RADUIS_STEP;
        }
        mRadius = limitValue(mRadius);

        // A new map holding only the radius is sent, so listeners get one key per event.
        EffectParameterMap params = new EffectParameterMap();
        params.put(key, mRadius);
        notifyValueChanged(params);
    }

    @Override
    protected void onRotate(int degreeVsOrigin, int degreeVsLast) {
        final EffectParameterKey key = EffectParameterKey.KALEIDOSCOPE_ANGLE;
        // The value changes by a fixed step whatever the amount of the degree change.
        if (degreeVsLast < 0) {
            mAndgle -= KALEIDOSCOPE_ANGLE_STEP;
        } else if (degreeVsLast > 0) {
            mAndgle += KALEIDOSCOPE_ANGLE_STEP;
        }
        mAndgle = limitValue(mAndgle);

        // A new map holding only the angle is sent, so listeners get one key per event.
        EffectParameterMap params = new EffectParameterMap();
        params.put(key, mAndgle);
        notifyValueChanged(params);
    }
}
