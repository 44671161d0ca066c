/*
 * A wave-form view that corrects each z-axis reading by the average offset held in static fields
 * of DoubleTapGestureDetect before plotting it. It handles sensor events itself rather than
 * passing them through the base class's handleSensorData.
 */
package com.example.sensortest.widgets;

import android.content.Context;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.AttributeSet;

import com.velnenor.android.addoncamera.selfportrait.doubletapgesture.DoubleTapGestureDetect;

public class AcceleratorWaveFormView extends WaveFormView implements SensorEventListener{

    public AcceleratorWaveFormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AcceleratorWaveFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AcceleratorWaveFormView(Context context) {
        super(context);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Subtract the average z offset recorded by the gesture detector
        double zoffset = DoubleTapGestureDetect.mTotalZOffset / DoubleTapGestureDetect.mZOffsets.length;
        // The corrected value is written back into the event's own array. mY is then set directly,
        // with no base line added, no pause check and no previous point stored.
        event.values[2] = (float) (event.values[2] - zoffset);
        mY = -event.values[2] * SCALE;
        invalidate();
    }
}
