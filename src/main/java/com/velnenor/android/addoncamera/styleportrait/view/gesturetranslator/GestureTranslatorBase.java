/*
 * Turns raw touches on one target view into gesture callbacks whose coordinates are fractions of
 * that view's size. The constructor hands the view to a TouchActionTranslator and installs a touch
 * listener that refreshes the view's hit rectangle before forwarding each event, so size changes
 * are picked up. The engine calls back the TouchActionListener methods here. These convert pixels
 * to ratios and call the abstract onTouchDown, onDrag, onTap, onPinch and onRotate that subclasses
 * implement, and subclasses report results through notifyValueChanged. A
 * GestureTranslatorListener, if set, hears start on a single touch and end on release or cancel.
 */
package com.velnenor.android.addoncamera.styleportrait.view.gesturetranslator;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.sonyericsson.android.addoncamera.artfilter.effect.EffectParameterDefinition;
import com.sonyericsson.cameracommon.interaction.TouchActionTranslator;
import com.sonyericsson.cameracommon.utility.CameraLogger;
import com.velnenor.android.addoncamera.styleportrait.effect.adjusterui.EffectAdjusterUi;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Base class of GestureTranslator.
 */
public abstract class GestureTranslatorBase implements GestureTranslator,
        TouchActionTranslator.TouchActionListener {
    /*
     * Convert move information to value information.
     * Callback set value
     */
    private static final String TAG = GestureTranslatorBase.class.getSimpleName();

    private View mTargetView;
    /**
     * Only the width and height of this hit rectangle are used for ratio conversion; it is
     * refreshed on every touch.
     */
    protected Rect mTargetViewRect = new Rect();
    private TouchActionTranslator mEngine;
    private EffectAdjusterUi.OnChangeEffectParameterListener mChangeListener;
    /**
     * Set by notifyValueChanged on the first delivered change; no method of this class clears it.
     */
    private boolean mIsTranslated;

    private GestureTranslatorListener mTranslatorListener;
    private TargetViewMoniterListener mTargetViewMoniterListener = new TargetViewMoniterListener();

    /**
     * Constructor.
     * @param targetView Associated view.
     */
    public GestureTranslatorBase(View targetView) {
        mTargetView = targetView;
        // Gives the rectangle an initial size so ratios are defined before the first touch
        // refreshes it.
        mTargetView.getHitRect(mTargetViewRect);
        mEngine = new TouchActionTranslator(
                targetView.getContext(),
                targetView);
        mEngine.setInteractionListener(this);
        // Replaces any touch listener already on the view; touches reach the engine only through
        // this listener.
        targetView.setOnTouchListener(mTargetViewMoniterListener);
    }

    @Override
    public void setOnChangeEffectParameterListener(
            EffectAdjusterUi.OnChangeEffectParameterListener listener) {
        mChangeListener = listener;
    }

    @Override
    public void setGestureTranslatorListener(GestureTranslatorListener listener) {
        mTranslatorListener = listener;
    }

    @Override
    public void release() {
        // The engine is released first and the view's touch listener is removed next, so no
        // further touch events reach this instance.
        if (mEngine != null) {
            mEngine.release();
        }
        mEngine = null;
        if (mTargetView != null) {
            mTargetView.setOnTouchListener(null);
        }
        mTargetView = null;
        mTargetViewMoniterListener = null;
        mChangeListener = null;
        mTranslatorListener = null;
    }

    /**
     * Notifies the listener of changed effect parameters.
     *
     * @param changedParams changedParams.
     */
    protected void notifyValueChanged(EffectParameterDefinition.EffectParameterMap changedParams) {
        // Without a change listener nothing is delivered and mIsTranslated stays as it was; a null
        // map is also ignored.
        if (mChangeListener == null) {
            return;
        }
        if (changedParams != null) {
            mIsTranslated = true;
            mChangeListener.onChangedEffectPrameter(changedParams);
        }
    }

    /**
     * Convert Point to PointF.
     * Alignment the scale range of target view.
     *
     * @param dst Source Pixcel value
     * @return pointF (0.0f - 1.0f)
     */
    private PointF getRatioPointFromPixelPoint(Point dst) {
        // Example: a point at (540, 960) in a 1080 x 1920 rectangle gives (0.5, 0.5). The result
        // is not clamped, so points outside the view give values below 0 or above 1; limitValue is
        // there for subclasses to clamp them.
        return new PointF((float) dst.x / mTargetViewRect.width(),
                (float) dst.y / mTargetViewRect.height());
    }

    /**
     * Alignment X between 0 (left-end), 1 (right-end)
     * Alignment Y between 0 (top-end), 1 (bottom-end).
     */
    protected float limitValue(float xorY) {
        // Example: -0.2 becomes 0, 1.3 becomes 1, and 0.4 is returned unchanged.
        float ret = xorY;
        if (xorY < 0.f) {
            ret = 0.f;
        } else if (xorY > 1.0f) {
            ret = 1.0f;
        }
        return ret;
    }

    @Override
    public boolean isTranslated() {
        return mIsTranslated;
    }

    /**
     * Positions are ratios of the target view's size, as produced by getRatioPointFromPixelPoint.
     */
    protected abstract void onDrag(PointF current, PointF last, PointF down);

    /**
     * rateToOrigin and rateToLast are the current and previous finger distances divided by the
     * starting distance.
     */
    protected abstract void onPinch(float rateToOrigin, float rateToLast, int originalLineLength);

    protected abstract void onRotate(int degreeToOrigin, int degreeToLast);

    protected abstract void onTouchDown(PointF downPoint);

    protected abstract void onTap(PointF target);

    @Override
    public final void onSingleTouched(Point down) {
        // Start is reported before the subclass sees the touch-down point.
        if (mTranslatorListener != null) {
            mTranslatorListener.onTranslationStart(this);
        }
        PointF downF = getRatioPointFromPixelPoint(down);
        onTouchDown(downF);

    }

    @Override
    public final void onSingleMoved(Point current, Point last, Point down) {
        PointF currentF = getRatioPointFromPixelPoint(current);
        PointF lastF = getRatioPointFromPixelPoint(last);
        PointF downF = getRatioPointFromPixelPoint(down);
        onDrag(currentF, lastF, downF);
    }

    /**
     * Pauses during a drag are ignored; only movement reaches onDrag.
     */
    @Override
    public final void onSingleStopped(Point current, Point last, Point down) {
        // no operation
    }

    @Override
    public final void onSingleReleased(Point current) {
        // Release, single cancel, double cancel and over-triple cancel each report end to the
        // listener.
        if (mTranslatorListener != null) {
            mTranslatorListener.onTranslationEnd(this);
        }
    }

    @Override
    public final void onSingleCanceled() {
        if (mTranslatorListener != null) {
            mTranslatorListener.onTranslationEnd(this);
        }
    }

    @Override
    public final void onLongPress(MotionEvent event) {
        // no operation
    }

    @Override
    public final void onFling(MotionEvent event1, MotionEvent event2, float velocityX,
            float velocityY) {
        // no operation
    }

    @Override
    public final void onSingleTapUp(MotionEvent event) {
        // Event coordinates are truncated to whole pixels before being turned into ratios.
        Point dstP = new Point((int) event.getX(), (int) event.getY());
        PointF dst2F = getRatioPointFromPixelPoint(dstP);
        onTap(dst2F);
    }

    @Override
    public final void onShowPress(MotionEvent event) {
        // no operation
    }

    @Override
    public final void onDoubleScaled(float currentLength, float lastLength, float originalLength) {
        // Both rates share the same denominator. Example: current 300, last 250 and original 200
        // give 1.5 and 1.25, and 200 is passed as the length.
        float rateToOrigin = currentLength / originalLength;
        float rateToLast = lastLength / originalLength;
        onPinch(rateToOrigin, rateToLast, (int) originalLength);
    }

    @Override
    public final void onDoubleRotated(float degreeVsOrigin, float degreeVsLast) {
        // Casting truncates toward zero, so 12.7 becomes 12 and -3.9 becomes -3.
        onRotate((int) degreeVsOrigin, (int) degreeVsLast);
    }

    @Override
    public final void onDoubleTouched(Point point0, Point point1) {
        // no operation
    }

    @Override
    public final void onDoubleMoved(Point point0, Point point1) {
        // no operation
    }

    /**
     * Left non-final, as is onDoubleCanceled, so a subclass may override how these cancels are
     * reported.
     */
    @Override
    public void onOverTripleCanceled() {
        if (mTranslatorListener != null) {
            mTranslatorListener.onTranslationEnd(this);
        }
    }

    @Override
    public final void onSingleReleasedInDouble(Point release, Point remain) {
        // no operation.
    }

    @Override
    public void onDoubleCanceled() {
        if (mTranslatorListener != null) {
            mTranslatorListener.onTranslationEnd(this);
        }
    }

    /**
     * This method can use only TEST.
     * @param current current point.
     * @param last last point.
     * @param down down point.
     */
    public void forTestOnDrag(PointF current, PointF last, PointF down) {
        // Calls the subclass hook directly, skipping the engine and the pixel-to-ratio conversion,
        // so the arguments must already be ratios.
        onDrag(current, last, down);
    }

    /**
     * This method can use only TEST.
     * @param rateToOrigin current ratio.
     * @param rateToLast last ratio.
     * @param originalLineLength original line length.
     */
    public void forTestOnPinch(float rateToOrigin, float rateToLast, int originalLineLength) {
        onPinch(rateToOrigin, rateToLast, originalLineLength);
    }

    /**
     * This method can use only TEST.
     * @param degreeToOrigin degreeToOrigin
     * @param degreeToLast degreeToLast
     */
    public void forTestOnRotate(int degreeToOrigin, int degreeToLast) {
        onRotate(degreeToOrigin, degreeToLast);
    }

    /**
     * This method generates GestureTranslator by using Reflection,
     * because GestureTranslator has many subclass.
     *
     * @param implClass implements class of GestureTranslator
     * @param targetView TargetView
     * @return GestureTranslator, or null if it could not be created.
     */
    public static GestureTranslator create(
            Class<? extends GestureTranslator> implClass,
            View targetView) {
        GestureTranslator translator = null;
        Exception ex = null;
        try {
            // The class needs a public constructor that takes a single View; getConstructor finds
            // only public ones.
            Constructor<? extends GestureTranslator> structure = implClass
                    .getConstructor(View.class);
            translator = structure.newInstance(targetView);
        } catch (NoSuchMethodException e) {
            ex = e;
        } catch (IllegalArgumentException e) {
            ex = e;
        } catch (InstantiationException e) {
            ex = e;
        } catch (IllegalAccessException e) {
            ex = e;
        } catch (InvocationTargetException e) {
            ex = e;
        }
        // Each caught failure is logged and null is returned; this includes an exception thrown
        // inside the constructor, which arrives wrapped in InvocationTargetException.
        if (ex != null) {
            CameraLogger.e(TAG, "create : Could not create.", ex);
        }

        return translator;
    }

    /**
     * Listener class for target View's touch event.
     */
    private class TargetViewMoniterListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The rectangle is refreshed before the engine handles the event, so callbacks
            // triggered by this event use the view's current size.
            mTargetView.getHitRect(mTargetViewRect);
            // The engine's return value decides whether the event counts as consumed.
            return mEngine.onTouchEvent(event);
        }

    }
}
