/*
 * Edits eight double-tap detector thresholds and time limits, stored in a private
 * SharedPreferences file. The editors are refilled from preferences, or from defaults, each time
 * the screen resumes. Save parses all eight fields, passes them to the detector's static
 * parameters, commits them to preferences, and then writes the detector parameters to storage in a
 * background task. That task shows a result toast and closes the screen.
 */
package com.example.sensortest.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.sensortest.R;
import com.velnenor.android.addoncamera.selfportrait.doubletapgesture.DoubleTapGestureDetect;

public class SensorParameterConfigActivity extends Activity implements View.OnClickListener {
    /**
     * Preference keys. The five threshold values are stored as floats and the three time values as
     * longs.
     */
    public static final String CONFIG_XY_OFFSET_MAX = "xy_offset_max";
    public static final String CONFIG_Z_OFFSET_MIN = "z_offset_min";
    public static final String CONFIG_SLOPE_MIN = "slope_min";
    public static final String CONFIG_AMPLITUDE_MIN = "amplitude_min";
    public static final String CONFIG_REF_SCALE = "ref_scale";
    public static final String CONFIG_MAX_TAP_TIME = "max_tap_time";
    public static final String CONFIG_STABLE_BUFFER_TIME = "stable_buffer_time";
    public static final String CONFIG_LAST_PEAK_TIME = "last_peak_time";
    
    private EditText mXYOffsetMaxEditor;
    private EditText mZOffsetMinEditor;
    private EditText mSlopeMinEditor;
    private EditText mAmpMinEditor;
    private EditText mRefScaleEditor;
    private EditText mMaxTapTimeEditor;
    private EditText mStableTimeEditor;
    private EditText mLastPeakTimeEditor;
    private Button mSaveParametersButton;
    
    /**
     * Name of the private preferences file, used for both reading and writing.
     */
    private static final String CONFIG_FILE = "sensor_config";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config_layout);
        
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        mXYOffsetMaxEditor = (EditText) findViewById(R.id.xy_max);
        mZOffsetMinEditor = (EditText) findViewById(R.id.z_min);
        mSlopeMinEditor = (EditText) findViewById(R.id.slope_min);
        mAmpMinEditor = (EditText) findViewById(R.id.amp_min);
        mRefScaleEditor = (EditText) findViewById(R.id.ref_scale);
        mMaxTapTimeEditor = (EditText) findViewById(R.id.max_tap_time);
        mStableTimeEditor = (EditText) findViewById(R.id.stable_buffer_time);
        mLastPeakTimeEditor = (EditText) findViewById(R.id.last_peak_time);
        mSaveParametersButton = (Button) findViewById(R.id.sensor_save);
        
        mSaveParametersButton.setOnClickListener(this);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Each field shows its stored value, or its default when the key is absent. Floats display
     * with a decimal point (for example 6.0) and longs without one (for example 600).
     */
    private void initEditors() {
        SharedPreferences sharedPreferences = getSharedPreferences(CONFIG_FILE, MODE_PRIVATE);
        mXYOffsetMaxEditor.setText(sharedPreferences.getFloat(CONFIG_XY_OFFSET_MAX, 6.f) + "");
        mZOffsetMinEditor.setText(sharedPreferences.getFloat(CONFIG_Z_OFFSET_MIN, 1.f) + "");
        mSlopeMinEditor.setText(sharedPreferences.getFloat(CONFIG_SLOPE_MIN, 0.05f) + "");
        mAmpMinEditor.setText(sharedPreferences.getFloat(CONFIG_AMPLITUDE_MIN, 2.f) + "");
        mRefScaleEditor.setText(sharedPreferences.getFloat(CONFIG_REF_SCALE, 0.5f) + "");
        mMaxTapTimeEditor.setText(sharedPreferences.getLong(CONFIG_MAX_TAP_TIME, 600) + "");
        mStableTimeEditor.setText(sharedPreferences.getLong(CONFIG_STABLE_BUFFER_TIME, 300) + "");
        mLastPeakTimeEditor.setText(sharedPreferences.getLong(CONFIG_LAST_PEAK_TIME, 300) + "");
    }
    
    /**
     * Parses the text again and writes all eight values in one edit. A field that does not parse
     * throws NumberFormatException before commit, and commit writes synchronously and returns
     * whether it succeeded.
     */
    private boolean saveEditors() {
        SharedPreferences sharedPreferences = getSharedPreferences(CONFIG_FILE, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(CONFIG_XY_OFFSET_MAX, Float.valueOf(mXYOffsetMaxEditor.getText().toString()));
        editor.putFloat(CONFIG_Z_OFFSET_MIN, Float.valueOf(mZOffsetMinEditor.getText().toString()));
        editor.putFloat(CONFIG_SLOPE_MIN, Float.valueOf(mSlopeMinEditor.getText().toString()));
        editor.putFloat(CONFIG_AMPLITUDE_MIN, Float.valueOf(mAmpMinEditor.getText().toString()));
        editor.putFloat(CONFIG_REF_SCALE, Float.valueOf(mRefScaleEditor.getText().toString()));
        editor.putLong(CONFIG_MAX_TAP_TIME, Long.valueOf(mMaxTapTimeEditor.getText().toString()));
        editor.putLong(CONFIG_STABLE_BUFFER_TIME, Long.valueOf(mStableTimeEditor.getText().toString()));
        editor.putLong(CONFIG_LAST_PEAK_TIME, Long.valueOf(mLastPeakTimeEditor.getText().toString()));
        return editor.commit();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so edits that were not saved are replaced by the stored values.
        initEditors();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sensor_save:
                try {
                    // The text is parsed and pushed into the detector before it is committed. Time
                    // fields are parsed as int here, so a number that fits a long but not an int
                    // throws before anything is committed.
                    DoubleTapGestureDetect.initParameterInternal(Float.valueOf(mXYOffsetMaxEditor.getText().toString()),
                            Float.valueOf(mZOffsetMinEditor.getText().toString()), 
                            Float.valueOf(mSlopeMinEditor.getText().toString()), 
                            Float.valueOf(mAmpMinEditor.getText().toString()), 
                            Float.valueOf(mRefScaleEditor.getText().toString()), 
                            Integer.valueOf(mMaxTapTimeEditor.getText().toString()), 
                            Integer.valueOf(mStableTimeEditor.getText().toString()), 
                            Integer.valueOf(mLastPeakTimeEditor.getText().toString()));
                    saveEditors();
                } catch (NumberFormatException e) {
                    Toast.makeText(this, "Invalid parameter", Toast.LENGTH_SHORT).show();
                    break;
                }
                
                // Reached only after parsing succeeded and the values were committed.
                new SaveParameterTask().execute();
                break;
            default:
                break;
        }
    }
    
    /**
     * Writes the parameters off the UI thread, then shows one of two toasts depending on the
     * result.
     */
    public class SaveParameterTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // The returned Boolean is unboxed in onPostExecute to choose the message.
            return DoubleTapGestureDetect.writeParameterToStorage();
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                Toast.makeText(SensorParameterConfigActivity.this, "\ufffd\ufffd\ufffd\ufffd\u0279\ufffd", Toast.LENGTH_SHORT).show();                                
            } else {
                Toast.makeText(SensorParameterConfigActivity.this, "\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd", Toast.LENGTH_SHORT).show();
            } 
            // The screen closes whether or not the write succeeded.
            finish();
        }
    }
}
