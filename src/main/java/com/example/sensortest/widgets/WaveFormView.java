/*
 * Draws a scrolling trace of z-axis sensor readings and lets the user label marked stretches of
 * it. handleSensorData keeps the previous point, computes a new vertical position and invalidates
 * the view. onDraw extends the trace, moves two pixels right on each frame and wraps at the right
 * edge, calling onWaveFull. startAnalysis adds an image marker at the current x to the analysis
 * container and a text label to the identify container. A click on a marker or its label cycles
 * the marker's identify type and reports the change through the callback. The containers must be
 * set before startAnalysis or addUserSelectView runs, because those paths add views to them.
 */
package com.example.sensortest.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.sensortest.R;
import com.velnenor.android.addoncamera.selfportrait.doubletapgesture.AnalyzeData;
import com.velnenor.android.addoncamera.selfportrait.doubletapgesture.AnalyzeData.IdentifyType;
import com.velnenor.android.addoncamera.selfportrait.doubletapgesture.ISensorDataCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

public class WaveFormView extends View implements SensorEventListener, ISensorDataCallback{

    /**
     * The red path holds the whole trace since the last reset; the blue analysis path gets
     * segments only while analysis is active.
     */
    private final Path mPath = new Path();
    private final Path mAnalysisPath = new Path();
    private FrameLayout mIdentifyContainer;
    private FrameLayout mAnalysisContainer;
    private FrameLayout mUserSelectContainer;
    /**
     * Maps each analysis marker to its current label, so a label can be replaced in place and a
     * label click can find its marker.
     */
    private HashMap<View,View> mViewMap;
    private WaveFormCallback mWaveFullCallback;

    /**
     * Horizontal drawing position in pixels, moved on by 2 on each draw; mY is the vertical pixel
     * position, where mBaseLine means a zero reading.
     */
    private float mX;
    protected float mY;

    private int mBaseLine;
    private float mPreX;
    private float mPreY;
    private Paint mPaint;
    private Paint mAnalysisPaint;
    private int mHeight;

    private boolean mStartAnalysis;
    /**
     * The marker whose tag updateIdentifyType changes: the newest marker, or whichever marker or
     * label was clicked last.
     */
    private ImageView mUserSelectedAnalysisView;
    /**
     * Cleared by handlePause so that handleSensorData ignores readings.
     */
    private boolean mNeedDraw = true;
    
    /**
     * Pixels per unit of sensor reading.
     */
    protected static final float SCALE = 10.0f;
    private static final String TAG = "DoubleTapping";

    public interface WaveFormCallback {
        void onWaveFull();
        void onSwitchIdentifyType(IdentifyType oldType, IdentifyType newType);
    }

    public WaveFormView(Context context) {
        super(context);
        mViewMap = new HashMap<View, View>();
        init();
    }

    public WaveFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewMap = new HashMap<View, View>();
        init();
    }

    public WaveFormView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mViewMap = new HashMap<View, View>();
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Style.STROKE);
        mPaint.setStrokeWidth(1);
        mPaint.setColor(Color.RED);

        mAnalysisPaint = new Paint();
        mAnalysisPaint.setAntiAlias(true);
        mAnalysisPaint.setStyle(Style.STROKE);
        mAnalysisPaint.setStrokeWidth(1);
        mAnalysisPaint.setColor(Color.BLUE);

        mHeight = getContext().getResources().getDimensionPixelSize(R.dimen.wave_form_height);
        // The base line sits at half the height taken from a dimension resource, not the measured
        // view height; for example, 200 px gives 100.
        mPreY = mY = mBaseLine = mHeight / 2;
    }

    public void setWaveFullCallback(WaveFormCallback callback) {
        mWaveFullCallback = callback;
    }

    /**
     * Restarts both paths at the left edge on the base line and empties all three containers,
     * whose views are placed by x positions that no longer match; mViewMap is not cleared.
     */
    public void reset() {
        mX = 0;
        mPath.reset();
        mPath.moveTo(0, mBaseLine);
        mAnalysisPath.reset();
        mAnalysisPath.moveTo(0, mBaseLine);
        if (mIdentifyContainer != null) {
            mIdentifyContainer.removeAllViews();
        }
        if (mAnalysisContainer != null) {
            mAnalysisContainer.removeAllViews();
        }
        if (mUserSelectContainer != null) {
            mUserSelectContainer.removeAllViews();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        int width = getWidth();
        // Zero means a new sweep, so this frame shows only the white background.
        if (mX == 0) {
            reset();
        }else {
            // Uses the previous reading as the control point and the current reading as the end
            // point.
            mPath.quadTo(mPreX, mPreY, mX, mY);
            canvas.drawPath(mPath, mPaint);
            if (mStartAnalysis) {
                mAnalysisPath.quadTo(mPreX, mPreY, mX, mY);
            }
            // The blue path is drawn even while analysis is off, so earlier analysed stretches
            // stay visible until reset.
            canvas.drawPath(mAnalysisPath, mAnalysisPaint);
        }
        // The sweep speed follows the draw rate, not the sensor rate; for example, a 1080 px wide
        // view needs 540 draws per sweep.
        mX += 2;

        // At the right edge the callback runs and x wraps to 0, so the next draw clears the trace.
        if (mX >= width) {
            if (mWaveFullCallback != null) {
                mWaveFullCallback.onWaveFull();
            }
            mX = 0;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only the z component, index 2, is plotted.
        handleSensorData(event.values[2]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Marks the selected marker as a success. The callback fires only when the type actually
     * changes, and nothing changes if no marker is selected.
     */
    public void handleDoubleTap() {
        if (mWaveFullCallback != null && mUserSelectedAnalysisView != null) {
            IdentifyType oldIdentifyType = ((AnalyzeData) mUserSelectedAnalysisView.getTag()).identifyType;
            if (oldIdentifyType != IdentifyType.IDENTIFY_TYPE_SUCCESS) {
                mWaveFullCallback.onSwitchIdentifyType(oldIdentifyType, IdentifyType.IDENTIFY_TYPE_SUCCESS);
            }
        }
        updateIdentifyType(IdentifyType.IDENTIFY_TYPE_SUCCESS);
    }

    @Override
    public void handleSensorData(float data) {
        // While paused, readings are dropped and this path does not request a redraw.
        if (mNeedDraw) {
            mPreX = mX;
            mPreY = mY;
            mY = -data * SCALE + mBaseLine;
            invalidate();
        }
    }

    /**
     * Any type not listed falls back to the same string as IDENTIFY_TYPE_DISTURB.
     */
    private int getIdentifyTextResId(IdentifyType identifyType) {
        int resId;
        switch (identifyType) {
        case IDENTIFY_TYPE_DISTURB:
            resId = R.string.normal_disturb;
            break;
        case IDENTIFY_TYPE_SUCCESS:
            resId = R.string.correct;
            break;
        case IDENTIFY_TYPE_FALSE:
            resId = R.string.wupai;
            break;
        case IDENTIFY_TYPE_MISS:
            resId = R.string.meipai;
            break;
        default:
            resId = R.string.normal_disturb;
            break;
        }
        return resId;
    }

    /**
     * Builds a new label from the marker's tag, placed 15 px left of the marker's recorded x. It
     * takes the old label's child index so the children keep their order, and it needs the
     * identify container to be set.
     */
    private TextView updateIdentifyView(View analyzeView) {
        AnalyzeData info = (AnalyzeData) analyzeView.getTag();
        final ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        params.setMarginStart(info.position - 15);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(params);
        final TextView newIdentifyView = new TextView(getContext());
        int resId = getIdentifyTextResId(info.identifyType);
        newIdentifyView.setText(resId);
        newIdentifyView.setMinLines(2);
        newIdentifyView.setMaxLines(2);
        newIdentifyView.setLayoutParams(flp);
        newIdentifyView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Scans the map by value to find the marker that owns this label, then selects it
                // and moves its type one step on.
                Set<Entry<View, View>> entrySet = mViewMap.entrySet();
                Iterator<Entry<View, View>> iter = entrySet.iterator();
                while (iter.hasNext()) {
                    Entry<View, View> entry = iter.next();
                    if (entry.getValue() == newIdentifyView) {
                        AnalyzeData selectInfo = (AnalyzeData) entry.getKey().getTag();
                        mUserSelectedAnalysisView = (ImageView) entry.getKey();
                        IdentifyType oldIdentifyType = selectInfo.identifyType;
                        IdentifyType newIdentifyType = getNextIdentifyType(oldIdentifyType);
                        if (mWaveFullCallback != null) {
                            mWaveFullCallback.onSwitchIdentifyType(oldIdentifyType, newIdentifyType);
                        }
                        updateIdentifyType(newIdentifyType);
                        break;
                    }
                }

            }
        });

        View oldIdentifyView = mViewMap.get(analyzeView);
        // Once replaced, the old label no longer matches any map value, so a click on it finds no
        // marker.
        mViewMap.put(analyzeView, newIdentifyView);
        if (oldIdentifyView != null) {
            // The index is -1 when the old label has left the container, for example after reset,
            // and the new label is then appended.
            int index = mIdentifyContainer.indexOfChild(oldIdentifyView);
            Log.d(TAG, "index:" + index);
            if (index >= 0) {
                mIdentifyContainer.removeViewAt(index);
                mIdentifyContainer.addView(newIdentifyView, index);
            }else {
                mIdentifyContainer.addView(newIdentifyView);
            }
        }else {
            mIdentifyContainer.addView(newIdentifyView);
        }
        return newIdentifyView;
    }

    /**
     * Adds an orange label 15 px left of the current sweep x. It is not put in mViewMap, so it is
     * not clickable and never replaced, and only reset removes it.
     */
    public void addUserSelectView(AnalyzeData info) {
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        params.setMarginStart((int)mX - 15);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(params);
        TextView userSelectView = new TextView(getContext());
        int resId = getIdentifyTextResId(info.identifyType);
        userSelectView.setTextColor(getResources().getColor(android.R.color.holo_orange_dark));
        userSelectView.setText(resId);
        userSelectView.setMinLines(2);
        userSelectView.setMaxLines(2);
        
        userSelectView.setLayoutParams(flp);
        mUserSelectContainer.addView(userSelectView);
    }

    private void addAnalysisView(final AnalyzeData info) {
        // An 80 by 80 px marker at the current x; info.position stores that x so the label can
        // line up with it later.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(80, 80);
        params.setMarginStart((int) mX);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(params);

        final ImageView analyzeView = new ImageView(getContext());
        analyzeView.setLayoutParams(flp);
        info.position = (int) mX;
        analyzeView.setTag(info);
        analyzeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mUserSelectedAnalysisView = analyzeView;
                Log.d(TAG, "addAnalysisView onCLick:" + info.identifyType);
                IdentifyType oldIdentifyType = info.identifyType;
                IdentifyType newIdentifyType = getNextIdentifyType(oldIdentifyType);
                if (mWaveFullCallback != null) {
                    mWaveFullCallback.onSwitchIdentifyType(oldIdentifyType, newIdentifyType);
                }
                updateIdentifyType(newIdentifyType);
            }
        });
        mAnalysisContainer.addView(analyzeView);
        // The new marker becomes the selected one, so a later double tap or updateIdentifyType
        // applies to it.
        mUserSelectedAnalysisView = analyzeView;
        updateAnalysisView(mUserSelectedAnalysisView);
        updateIdentifyView(mUserSelectedAnalysisView);
    }

    /**
     * The types form two pairs that swap on each call: IDENTIFY_TYPE_MISS with
     * IDENTIFY_TYPE_DISTURB, and IDENTIFY_TYPE_SUCCESS with IDENTIFY_TYPE_FALSE; any other value
     * gives IDENTIFY_TYPE_DISTURB.
     */
    private IdentifyType getNextIdentifyType(IdentifyType oldIdentifyType) {
        IdentifyType newIdentifyType = IdentifyType.IDENTIFY_TYPE_DISTURB;
        switch (oldIdentifyType) {
        case IDENTIFY_TYPE_MISS:
            newIdentifyType = IdentifyType.IDENTIFY_TYPE_DISTURB;
            break;
        case IDENTIFY_TYPE_FALSE:
            newIdentifyType = IdentifyType.IDENTIFY_TYPE_SUCCESS;
            break;
        case IDENTIFY_TYPE_SUCCESS:
            newIdentifyType = IdentifyType.IDENTIFY_TYPE_FALSE;
            break;
        case IDENTIFY_TYPE_DISTURB:
            newIdentifyType = IdentifyType.IDENTIFY_TYPE_MISS;
            break;
        default:
            break;
        }

        return newIdentifyType;
    }

    /**
     * Always reports a switch from IDENTIFY_TYPE_INVALID to IDENTIFY_TYPE_DISTURB. moveTo starts a
     * new sub-path so the blue segment does not join the previous one, and null info only starts
     * the path.
     */
    public void startAnalysis(AnalyzeData info) {
        if (mWaveFullCallback != null) {
            mWaveFullCallback.onSwitchIdentifyType(IdentifyType.IDENTIFY_TYPE_INVALID, IdentifyType.IDENTIFY_TYPE_DISTURB);
        }
        mStartAnalysis = true;
        mAnalysisPath.moveTo(mX, mY);
        if (info != null) {
            addAnalysisView(info);
        }
    }

    /**
     * Only stops extending the blue path; drawn segments stay until reset.
     */
    public void endAnalysis() {
        mStartAnalysis = false;
    }

    public void setIdentifyContainer(FrameLayout container) {
        mIdentifyContainer = container;
    }

    public void setAnalysisContainer(FrameLayout container) {
        mAnalysisContainer = container;
    }

    public void setUserSelectContainer(FrameLayout userSelectContainer) {
        mUserSelectContainer = userSelectContainer;
    }

    /**
     * Stops taking readings; onDraw still runs if something else invalidates the view.
     */
    public void handlePause() {
        mNeedDraw = false;
    }

    public void handleResume() {
        mNeedDraw = true;
    }

    /**
     * Writes the type into the selected marker's tag, then refreshes its icon and swaps in a new
     * label.
     */
    public void updateIdentifyType(IdentifyType identifyType) {
        Log.d(TAG, "updateIdentifyType:" + identifyType);
        if (mUserSelectedAnalysisView == null) {
            Log.d(TAG, "updateIdentifyType mUserSelectedAnalysisView is null");
            return;
        }
        AnalyzeData info = (AnalyzeData) mUserSelectedAnalysisView.getTag();
        info.identifyType = identifyType;
        updateAnalysisView(mUserSelectedAnalysisView);
        updateIdentifyView(mUserSelectedAnalysisView);
    }

    /**
     * Any type not listed leaves the resource id at 0.
     */
    private void updateAnalysisView(ImageView analyzeView) {
        AnalyzeData info = (AnalyzeData) analyzeView.getTag();
        int analysisResId = 0;
        switch (info.identifyType) {
        case IDENTIFY_TYPE_MISS:
            analysisResId = R.drawable.wrongmeipai;
            break;
        case IDENTIFY_TYPE_FALSE:
            analysisResId = R.drawable.wrongwupai;
            break;
        case IDENTIFY_TYPE_SUCCESS:
            analysisResId = R.drawable.right;
            break;
        case IDENTIFY_TYPE_DISTURB:
            analysisResId = R.drawable.disturb;
            break;
        default:
            break;
        }
        analyzeView.setImageResource(analysisResId);
    }
}
