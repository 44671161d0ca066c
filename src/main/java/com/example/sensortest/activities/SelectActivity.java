/*
 * Shows a menu of five buttons, each of which opens one activity: the sensor test, log analysis,
 * sensor configuration, tap-count input or calibration. When created, it also copies the log-name
 * prefix from AnalyzeLogActivity into the detector's static position file name, so any screen
 * opened from here afterwards sees that name.
 */
package com.example.sensortest.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.example.sensortest.R;
import com.velnenor.android.addoncamera.selfportrait.doubletapgesture.DoubleTapGestureDetect;

public class SelectActivity extends Activity implements View.OnClickListener{
    private Button mTestSensorButton;
    private Button mAnalyzeLogButton;
    private Button mSensorConfigButton;
    private Button mInputTryTimesButton;
    private Button mCalibrationButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select);
        
        mTestSensorButton = (Button) findViewById(R.id.test_sensor);
        mAnalyzeLogButton = (Button) findViewById(R.id.analyze_log);
        mSensorConfigButton = (Button) findViewById(R.id.sensor_configuration);
        mInputTryTimesButton = (Button) findViewById(R.id.input_try_time);
        mCalibrationButton = (Button) findViewById(R.id.calibration);
        mTestSensorButton.setOnClickListener(this);
        mAnalyzeLogButton.setOnClickListener(this);
        mSensorConfigButton.setOnClickListener(this);
        mInputTryTimesButton.setOnClickListener(this);
        mCalibrationButton.setOnClickListener(this);
        
        // Sets the shared static file name on every onCreate, before any button can open a screen
        // that uses the detector.
        DoubleTapGestureDetect.sPositionFileName = AnalyzeLogActivity.getLogNamePrefix();
        
        Log.d("DoubleTapping", "SelectActivity onCreate");
    }

    @Override
    public void onClick(View v) {
        // Every button starts its activity on top of this one, without finishing the menu, so back
        // returns here.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.test_sensor:
                intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                break;
                
            case R.id.analyze_log:
                intent = new Intent(this, AnalyzeLogActivity.class);
                startActivity(intent);
                break;
                
            case R.id.sensor_configuration:
                intent = new Intent(this, SensorParameterConfigActivity.class);
                startActivity(intent);
                break;
            
            case R.id.input_try_time:
                intent = new Intent(this, InputTapTimesActivity.class);
                startActivity(intent);
                break;
            
            case R.id.calibration:
                intent = new Intent(this, CalibrationActivity.class);
                startActivity(intent);
                break;
                
            default:
                break;
        }
    }
}
