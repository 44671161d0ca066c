package com.velnenor.android.addoncamera.styleportrait.view.gesturetranslator.supported;

import android.graphics.PointF;
import android.view.View;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition.EffectParameterKey;
import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition.EffectParameterMap;
import com.velnenor.android.addoncamera.styleportrait.view.gesturetranslator.GestureTranslatorBase;

/**
 * Translate touch gesture to Miniature setting values.
 */
public class MiniatureGestureTranslator extends GestureTranslatorBase {

    private static final String TAG = MiniatureGestureTranslator.class.getSimpleName();

    private float mCenter;
    private float mWindowSize;

    /**
     * Constructor.
     *
     * @param targetView The view A gesture is applied.
     */
    public MiniatureGestureTranslator(View targetView) {
        super(targetView);
    }

    @Override
    public void setEffectParameters(EffectParameterMap params) {
        // Only keys present in the map overwrite the stored values, and a missing key keeps the
        // current one. A present value must be a Float, or the cast throws.
        Object oParam = params.get(EffectParameterKey.MINIATURE_CENTER);
        if (oParam != null) {
            mCenter = (Float) oParam;
        }
        oParam = params.get(EffectParameterKey.MINIATURE_WINDOW_SIZE);
        if (oParam != null) {
            mWindowSize = (Float) oParam;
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
        final EffectParameterKey key = EffectParameterKey.MINIATURE_CENTER;
        // Only vertical movement moves the center. The points are already fractions of the view
        // height, and the delta is added as it is, so a drag down by a tenth of the view height
        // raises the center by 0.1 before limiting.
        float delta = currentPonit.y - lastPoint.y;

        mCenter += delta;
        mCenter = limitValue(mCenter);

        EffectParameterMap params = new EffectParameterMap();
        params.put(key, mCenter);
        notifyValueChanged(params);
    }

    @Override
    protected void onPinch(float currentRatioVsOrigin, float lastRatioVsOrigin,
            int originLength) {
        final EffectParameterKey key = EffectParameterKey.MINIATURE_WINDOW_SIZE;
        float delta = currentRatioVsOrigin - lastRatioVsOrigin;

        // The ratio change is turned into a share of the view height. With originLength 200, a
        // ratio change from 1.0 to 1.1 and a height of 1000, the size grows by 200 × 0.1 / 1000 =
        // 0.02.
        mWindowSize += originLength * delta / mTargetViewRect.height();
        mWindowSize = limitValue(mWindowSize);

        EffectParameterMap params = new EffectParameterMap();
        params.put(key, mWindowSize);
        notifyValueChanged(params);
    }

    @Override
    protected void onRotate(int degreeVsOrigin, int degreeVsLast) {
        // Nothing to do
    }
}
