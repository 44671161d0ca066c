/*
 * Runs a double-tap gesture test screen. It builds a DoubleTapGestureDetect that reports to this
 * activity and a WaveFormView that draws and classifies the signal, and it shows a front-camera
 * preview on a SurfaceView. The start button switches between a run and a pause: starting is
 * delayed by one second and may first ask whether to keep the previous run's log files, while
 * pausing stops the wave view at once and the detector 100 ms later. The flags mIsTesting and
 * mIsSensorRunning are shared by the button flow and the lifecycle methods. Classification changes
 * move one count between categories and refresh the result labels.
 */
package com.example.sensortest.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Sensor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.sensortest.AnalyzeCallbackImpl;
import com.example.sensortest.BaseActivity;
import com.example.sensortest.R;
import com.example.sensortest.widgets.AcceleratorWaveFormView;
import com.example.sensortest.widgets.WaveFormView;
import com.velnenor.android.addoncamera.selfportrait.doubletapgesture.AnalyzeData;
import com.velnenor.android.addoncamera.selfportrait.doubletapgesture.DoubleTapGestureDetect;
import com.velnenor.android.addoncamera.selfportrait.doubletapgesture.IDoubleTapDetectedCallback;

import java.math.BigDecimal;
import java.util.LinkedList;

/**
 * 
 * This class is mainly responsible for the test UI and the counts of the different double tap types. 
 * It calls different handles processing double tap, pause or continue.
 *
 */
public class MainActivity extends BaseActivity 
    implements IDoubleTapDetectedCallback, View.OnClickListener, WaveFormView.WaveFormCallback, SurfaceHolder.Callback {
    public final static String sUserName = "Jordan";
    /**
     * Created once in onCreate. It is started and stopped by the run/pause flow and by
     * onResume/onPause, and it owns the log files that the save dialog keeps or deletes.
     */
    public DoubleTapGestureDetect mGestureDetect;
    private WaveFormView mWaveForm;
    private AcceleratorWaveFormView mWaveFormAccelerator;
    private SurfaceView surfaceView;
    private Camera camera;


    /**
     * Set when the delayed start runs and cleared by the delayed pause. onPause leaves it
     * unchanged, so onResume knows to restart the detector.
     */
    private boolean mIsSensorRunning = false;
    /**
     * True from the delayed start until the delayed pause. It decides whether a button press
     * starts or pauses a run, and whether detected double taps reach the wave view.
     */
    private boolean mIsTesting = false;

    private Button mStartBtn;

    private TextView mTotalText;
    private TextView mSuccessText;
    private TextView mFalseText;
    private TextView mMissText;
    /**
     * Counts for each classification. mTotalCount is recomputed in updateResult from false, miss
     * and success only, so disturb counts are shown but not included in the total.
     */
    private int mMissCount;
    private int mFlaseCount;
    private int mSuccessCount;
    private int mTotalCount;
    private TextView mDisturbText;
    private int mDisturbCount;
    private TextView mCountPer;
    private FrameLayout mIdentifyContainer;
    private FrameLayout mAnalysisContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On any device whose Build.MODEL differs from the one expected string, a dialog that
        // cannot be cancelled is shown, and its button finishes the activity. The setup below
        // still runs while the dialog is up.
        if (!TextUtils.equals(Build.MODEL, "E6553")) {
            new AlertDialog.Builder(this).setTitle(R.string.wrong_model).setMessage(R.string.use_right_model)
            .setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).show();
        }
        mIdentifyContainer = (FrameLayout) findViewById(R.id.identify_container);
        mAnalysisContainer = (FrameLayout) findViewById(R.id.analysis_container);
        mWaveForm = (WaveFormView) findViewById(R.id.wave_form);
        mWaveForm.setWaveFullCallback(this);
        mWaveForm.setIdentifyContainer(mIdentifyContainer);
        mWaveForm.setAnalysisContainer(mAnalysisContainer);
        
        // The activity is passed for the first two arguments, together with an analyze callback
        // that wraps the wave view.
        mGestureDetect = new DoubleTapGestureDetect(this, this, new AnalyzeCallbackImpl(mWaveForm));
        // The accelerometer wave view is looked up and made visible only when the detector's
        // static sensor type is the accelerometer; otherwise this field is never assigned.
        if (DoubleTapGestureDetect.sSensorType == Sensor.TYPE_ACCELEROMETER) {
            mWaveFormAccelerator = (AcceleratorWaveFormView) findViewById(R.id.wave_form_accelerator);
            mWaveFormAccelerator.setVisibility(View.VISIBLE);
        }
        
        surfaceView = (SurfaceView) findViewById(R.id.SurfaceView01);
        surfaceView.setFocusable(true);
        SurfaceHolder holder = surfaceView.getHolder();
        // Push buffers are required for camera preview surfaces on older Android versions; newer
        // versions set this type automatically.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // surfaceCreated and surfaceDestroyed open and release the camera, so the camera's life
        // follows the preview surface rather than onResume/onPause.
        holder.addCallback(this); 
        
        mStartBtn = (Button) findViewById(R.id.start);
        mStartBtn.setOnClickListener(this);

        mMissText = (TextView) findViewById(R.id.wrongmeipaicount);
        mFalseText = (TextView) findViewById(R.id.wrongwupaicount);
        mTotalText = (TextView) findViewById(R.id.totalcount);
        mSuccessText = (TextView) findViewById(R.id.rightcount);
        mDisturbText = (TextView) findViewById(R.id.disturbCount);
        mCountPer = (TextView) findViewById(R.id.result);
        // Fills the labels before any run, showing zero counts and "0%".
        updateResult();
    }

    /**
     * Rewrites every count label and the success rate. The rate is success divided by total,
     * rounded half-up to two decimals, then multiplied by 100: for example, 3 successes out of 4
     * give 0.75, shown as "75.0%".
     */
    private void updateResult() {
        mTotalCount = mFlaseCount + mMissCount + mSuccessCount ;
        mFalseText.setText(": " + mFlaseCount);
        mMissText.setText(": " + mMissCount);
        mTotalText.setText(" " + mTotalCount);
        mDisturbText.setText(": " + mDisturbCount);
        mSuccessText.setText(": " + mSuccessCount);
        // With no classified taps the division would give NaN, so a fixed "0%" is shown instead.
        if (mTotalCount != 0){
            float per = (float) mSuccessCount / (float)(mTotalCount);
            // The float is widened to its exact binary value before rounding, and setScale then
            // rounds that value to two places.
            BigDecimal tmp1 = new BigDecimal(per);
            per = tmp1.setScale(2,BigDecimal.ROUND_HALF_UP).floatValue(); 
            mCountPer.setText((per*100) + "%");
        }
        else mCountPer.setText("0%");
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        //pay attention to this function and concern about your battery!
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Restarts the detector only if a run was active when the activity was paused.
        if (mIsSensorRunning) {
            mGestureDetect.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the sensor while the activity is in the background. The flag stays true so that
        // onResume can resume the same run.
        if (mIsSensorRunning) {
            mGestureDetect.stop();
        }
    }
    
    @Override
    public void handleDoubleTap() {
        // Taps detected outside an active run only show a toast and are not classified.
        if(mIsTesting) {
            mWaveForm.handleDoubleTap();
        }
        else Toast.makeText(MainActivity.this, "please finish last round test", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is null when no front camera was found or when surfaceCreated failed and
        // released it.
        if (camera == null) {
            return;
        }
        // Face detection is stopped while the camera is still open, before the preview stops and
        // the camera is released.
        stopGoogleFaceDetect();
        camera.stopPreview();
        camera.release();
        
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {        
        // Opens a front-facing camera. If the scan finds none and the camera is still null, no
        // preview is started.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i,  info);
            if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
                camera = Camera.open(i);
            }
        }
        if (camera == null) {
            return;
        }
        try {
            Parameters param = camera.getParameters();
            // In portrait the preview is rotated 90 degrees; in landscape the orientation is set
            // through the camera parameters instead.
            if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                camera.setDisplayOrientation(90);
            } else {
                param.set("orientation", "landscape");
            }
            camera.setParameters(param);
            camera.setPreviewDisplay(holder);
            camera.setParameters(param);
        } catch (Exception e) {
            camera.release();
            camera = null;
            return;
        }
        camera.startPreview();
        // Face detection can start only after the preview is running, which is why it follows
        // startPreview.
        startGoogleFaceDetect();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start:
                // Every press of the button zeroes all counts, whether it starts a run or pauses
                // one.
                mMissCount = 0;
                mFlaseCount = 0;
                mTotalCount = 0;
                mSuccessCount = 0;
                mDisturbCount = 0;
                //recording starts 1 second after the button press
                startOrStopDoubleTap();
                break;
            default:
                break;
        }
        // Runs after the switch so the zeroed counts show at once.
        updateResult();
    }

    /**
     * Asks whether to keep the current log files. Yes closes them; No closes and then deletes
     * them. After either answer, the flag chooses whether to begin a new run (start button) or
     * finish the activity (back or home). Cancelling the dialog does neither.
     */
    private void showSaveLogDialog(final boolean startDoubleTap) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.save_the_log);
        builder.setCancelable(true);

        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                
                // The files are closed before startDoubleTap runs, so its createFiles call starts
                // new ones.
                mGestureDetect.closeFiles();
                if (startDoubleTap) {
                    startDoubleTap();
                } else {
                    finish();
                }
            }
        });

        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                
                mGestureDetect.closeFiles();
                // The files are deleted only after they are closed.
                mGestureDetect.deleteFiles();
                
                if (startDoubleTap) {
                    startDoubleTap();
                } else {
                    finish();
                }
            }
        });
        
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    
    /**
     * When no run is active, this starts one, asking about the old logs first if the detector
     * still holds files to save. Otherwise it pauses the wave view immediately and defers the flag
     * changes and the detector stop by 100 ms.
     */
    private void startOrStopDoubleTap() {
        
        if (!mIsTesting) {
            if (mGestureDetect.needSaveFiles()) {
                showSaveLogDialog(true);
            } else {
                startDoubleTap();
            }
        } else {
            mWaveForm.handlePause();
            // This Handler is created on the UI thread, so the delayed stop runs on the UI thread
            // too.
            new Handler().postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    mIsTesting = false;
                    mStartBtn.setText(R.string.go_on);
                    mGestureDetect.stop();
                    mIsSensorRunning = false;                    
                }
            }, 100);
        }
    }
    
    private void startDoubleTap() {
        // The run begins 1000 ms after the press. Files are created before the detector starts,
        // and the wave view resumes last.
        mStartBtn.postDelayed(new Runnable() {

            @Override
            public void run() {
                mGestureDetect.createFiles();
                mIsTesting = true;
                mStartBtn.setText(R.string.pause);
                mGestureDetect.start();
                mIsSensorRunning = true;
                mWaveForm.handleResume();
            }
        }, 1000);
    }

    /**
     * Starts face detection only when the camera reports that it can detect at least one face.
     */
    private void startGoogleFaceDetect() {
        Parameters params = camera.getParameters();
        if (params.getMaxNumDetectedFaces() > 0) {
            camera.startFaceDetection();
        }
    }

    private void stopGoogleFaceDetect() {
        Parameters params = camera.getParameters();
        if (params.getMaxNumDetectedFaces() > 0) {
            camera.stopFaceDetection();
        }
    }

    /**
     * Called when the wave view reports it is full; the detector then writes its buffered log to
     * file.
     */
    @Override
    public void onWaveFull() {
        mGestureDetect.saveLogToFile();
    }
    
    /**
     * Pairs a z value with the time it was recorded.
     */
    private class ZTime {
        long time;
        float z;
        ZTime(float z, long time) {
            this.z = z;
            this.time = time;
        }
    }
    
    @Override
    public void onBackPressed() {
        // If unsaved log files exist, the dialog decides whether they are kept, and then finishes
        // the activity in place of the default back handling.
        if (mGestureDetect.needSaveFiles()) {
            showSaveLogDialog(false);            
        } else {
            super.onBackPressed();
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up button follows the same save-or-finish rule as back.
            case android.R.id.home:
                if (mGestureDetect.needSaveFiles()) {
                    showSaveLogDialog(false);                    
                } else {
                    finish();
                }
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    LinkedList<ZTime> list = new LinkedList<>();
    LinkedList<ZTime> peakRecord = new LinkedList<>();
    /**
     * Moves one tap from its old classification to its new one: the old count is decremented and
     * the new one incremented. For example, changing MISS to SUCCESS with miss 2 and success 3
     * gives miss 1 and success 4; the total stays 5 and the rate goes from 60.0% to 80.0%. A type
     * outside the four cases changes no count on that side.
     */
    @Override
    public void onSwitchIdentifyType(AnalyzeData.IdentifyType oldIdentifyType,
            AnalyzeData.IdentifyType newIdentifyType) {
        switch (oldIdentifyType) {
            case IDENTIFY_TYPE_MISS:
                mMissCount--;
                break;
                
            case IDENTIFY_TYPE_FALSE:
                mFlaseCount--;
                break;
             
            case IDENTIFY_TYPE_SUCCESS:
                mSuccessCount--;
                break;
                
            case IDENTIFY_TYPE_DISTURB:
                mDisturbCount--;
                break;
                
            default:
                break;
        }
        
        switch (newIdentifyType) {
            case IDENTIFY_TYPE_MISS:
                mMissCount++;
                break;
                
            case IDENTIFY_TYPE_FALSE:
                mFlaseCount++;
                break;
             
            case IDENTIFY_TYPE_SUCCESS:
                mSuccessCount++;
                break;
                
            case IDENTIFY_TYPE_DISTURB:
                mDisturbCount++;
                break;
                
            default:
                break;
        }
        
        updateResult();
    }
}
