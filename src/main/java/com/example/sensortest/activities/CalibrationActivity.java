/*
 * Runs a three-step calibration screen. Linear acceleration samples feed a waveform view while a
 * double-tap detector runs. Each detected double tap enables the Next button, and each press of
 * Next advances the step label. After the last step it opens MainActivity and closes. Sensor
 * registration and the detector are tied to onResume and onPause.
 */
package com.example.sensortest.activities;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.example.sensortest.R;
import com.example.sensortest.widgets.WaveFormView;
import com.velnenor.android.addoncamera.selfportrait.doubletapgesture.AnalyzeCallbackEmpty;
import com.velnenor.android.addoncamera.selfportrait.doubletapgesture.DoubleTapGestureDetect;
import com.velnenor.android.addoncamera.selfportrait.doubletapgesture.IDoubleTapDetectedCallback;

public class CalibrationActivity extends Activity implements IDoubleTapDetectedCallback{
    private WaveFormView    mWaveForm;
    private SensorManager   mSM;
    private Sensor          mAccelerometer;
    private TextView        mTimeView;
    private Button          mNextBtn;
    private DoubleTapGestureDetect         mGestureDetect;
    /**
     * Current step, starting at 1. onClick advances it and leaves the screen once it passes 3.
     */
    private int mAdjustCount = 1;
    private String mTimeNotices[] = {"第一次", "第二次", "完成"};
    
    @Override protected void onCreate(Bundle savedInstanceState)
    {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_calibration);
       initViews();
       initEvents();
    }
    
    private void initViews()
    {
        mWaveForm = (WaveFormView) findViewById(R.id.wave_form);
        mTimeView = (TextView)findViewById(R.id.adjust_time);
        mNextBtn = (Button)findViewById(R.id.next);
    }
    
    private void initEvents()
    {
        // The detector class keeps this count in a static field, so it is set before the detector
        // is built and reset to 0 in onDestroy.
        DoubleTapGestureDetect.sFaceCount = 1; 
        mSM = (SensorManager)getSystemService(SENSOR_SERVICE);
        mAccelerometer = mSM.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        mGestureDetect = new DoubleTapGestureDetect(this, this, new AnalyzeCallbackEmpty());
    }
    
    @Override 
    protected void onResume() 
    {
       super.onResume();
       getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
       // The waveform view is the sensor listener. registerListener returns false when the
       // listener could not be registered, and that result is only logged.
       boolean sensorSupport = mSM.registerListener(mWaveForm, mAccelerometer, SensorManager.SENSOR_DELAY_FASTEST);
       Log.e("DoubleTapping","sensorSupport:"+sensorSupport);
       
       mGestureDetect.start();
    }
    
    @Override 
    protected void onPause() 
    {
       super.onPause();
       mSM.unregisterListener(mWaveForm);
       
       // Paired with onResume so that sensing and detection run only while this screen is in the
       // foreground.
       mGestureDetect.stop();
    }
    
    @Override
    protected void onDestroy() 
    {
       DoubleTapGestureDetect.sFaceCount = 0; 
       super.onDestroy();
    }
    
    @Override
    public  void handleDoubleTap()
    {
        // A detected double tap unlocks Next, and onClick locks it again for each following step.
        mNextBtn.setEnabled(true);
    }
    
    public void onClick(View v)
    {
        int id = v.getId();
        switch(id)
        {
        case R.id.next:
            mAdjustCount++;
            // From 1, the first press shows notice index 1 and the second shows index 2. The third
            // press makes the count 4 and opens MainActivity.
            if(mAdjustCount > 3)
            {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            }else
            {
                mNextBtn.setEnabled(false);
                // mAdjustCount counts from 1, the notices from 0
                mTimeView.setText(mTimeNotices[mAdjustCount - 1]);
            }
            break;
        default:
            break;
        }
    }
}
