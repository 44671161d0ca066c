/*
 * Detects a double tap on the device from motion-sensor samples. onSensorChanged takes each x/y/z
 * sample, hands z to a data callback, and sends it to one of two detectors chosen by
 * sUsingOldAlgorithm. Both detectors start a window at a strong z sample. When a sample arrives
 * more than MAX_TAP_TIME after the start, they take the peak of each same-sign run and compare
 * later peak pairs against the first pair's amplitude and slope. A confirmed tap reaches
 * IDoubleTapDetectedCallback on the main looper. Thresholds are static fields shared by every
 * instance; they can be loaded from SharedPreferences, a storage file or direct calls, and the new
 * detector also logs every sample to a file opened by createFiles.
 */
package com.velnenor.android.addoncamera.selfportrait.doubletapgesture;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.example.sensortest.utils.Preferences;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

//  specific helper class for gesture
public class DoubleTapGestureDetect implements SensorEventListener {

    public static final String TAG = "DoubleTapping";

    public static final boolean DEBUG = false;

    /**
     * Milliseconds. In analyzeSensorData a strong sample arriving within this time after a
     * detection does not cancel it, and an earlier peak within this time before a window's start
     * does not reject the window.
     */
    private static final long DISTURBANCE_TIME = 50;

    // max absolute x / y acceleration allowed while tapping
    public static float XY_OFFSET_MAX = 7.0f;

    // min z acceleration that starts a tap sequence
    private static float Z_OFFSET_MIN = 3.0f;

    // min deviration among all double tap
    public static float SLOPE_MIN = 0.05f;

    // amplitude detect
    public static float AMPLITUDE_MIN = Z_OFFSET_MIN * 2;

    // the scale of the first two double tap
    public static float REF_SCALE = 0.270f;

    // max of tap time, unit is millisecond
    public static int MAX_TAP_TIME = 600;

    /**
     * Milliseconds. This is how long a detection waits for a cancelling sample before it is
     * reported, and how long samples are ignored after x or y goes over the limit.
     */
    public static int STABLE_BUFFER_TIME = 180;

    /**
     * Copied from STABLE_BUFFER_TIME once, at class initialization (180). This is how far back
     * before a window's start earlier peaks are checked.
     */
    public static int LAST_PEAK_TIME = STABLE_BUFFER_TIME;

    /**
     * These keys name lines in the storage file, matched case-insensitively, and the same literals
     * are used as SharedPreferences keys in InitConfigValues.
     */
    public static final String CONFIG_XY_OFFSET_MAX = "xy_offset_max";

    public static final String CONFIG_Z_OFFSET_MIN = "z_offset_min";

    public static final String CONFIG_SLOPE_MIN = "slope_min";

    public static final String CONFIG_AMPLITUDE_MIN = "amplitude_min";

    public static final String CONFIG_REF_SCALE = "ref_scale";

    public static final String CONFIG_MAX_TAP_TIME = "max_tap_time";

    public static final String CONFIG_STABLE_BUFFER_TIME = "stable_buffer_time";

    public static final String CONFIG_LAST_PEAK_TIME = "last_peak_time";

    /**
     * Name of the SharedPreferences file read and rewritten by InitConfigValues.
     */
    private static final String CONFIG_FILE = "sensor_config";

    /**
     * File at the root of external storage that holds one "name,value" line per threshold.
     */
    private static final String CONFIG_PARAMETER_ON_STORAGE = "config_sensor.pr";

    private static final String CLICK_INFO_FOLDER_NAME = "ClickInfoLog";

    private static final String CLICK_INFO_FILE_NAME = "ClickInfoFile";

    /**
     * onSensorChanged reads this on every sample to pick a detector. The static block below reads
     * it only once, at class initialization.
     */
    public static boolean sUsingOldAlgorithm = false;

    // parameters tuned for the old algorithm
    static {
        // Runs once when the class is initialized and uses the flag's value at that moment.
        // Changing the flag later switches the detector but does not apply these values.
        if (sUsingOldAlgorithm) {
            XY_OFFSET_MAX = 6.0f;
            Z_OFFSET_MIN = 1.0f;
            SLOPE_MIN = 0.05f;
            AMPLITUDE_MIN = Z_OFFSET_MIN * 2;
            REF_SCALE = 0.5f;
            MAX_TAP_TIME = 700;
            STABLE_BUFFER_TIME = 300;
            LAST_PEAK_TIME = 300;
        }
    }

    /**
     * This is static, so after the constructor falls back to TYPE_ACCELEROMETER, later instances
     * also ask for the raw accelerometer.
     */
    public static int sSensorType = Sensor.TYPE_LINEAR_ACCELERATION;

    /**
     * Used only by oldAlgorithm. A pending delayed message means a detection is waiting out
     * STABLE_BUFFER_TIME, and removing it cancels that detection.
     */
    private static final int MESSAGE_DETECTED = 200;

    public static float[] mZOffsets = new float[140];

    public static double mTotalZOffset = 0;

    public static int sFaceCount = 1;

    /**
     * Prefix of the position log file name built in getFileName.
     */
    public static String sPositionFileName = "DoubleTapPosition";

    /**
     * Samples of the current tap window. The first element is the sample that opened the window
     * and was at least Z_OFFSET_MIN.
     */
    private LinkedList<ZTime> mList = new LinkedList<ZTime>();

    /**
     * Rolling history of strong samples in arrival order, capped at 100 (old detector) or 130
     * (new). Each window's start sample is looked up here by identity to find the peaks that came
     * before it.
     */
    private LinkedList<ZTime> mPeakRecordList = new LinkedList<ZTime>();

    private Context mContext;

    private MainHandler mHandler;

    private SensorManager mSensorMgr;

    private IDoubleTapDetectedCallback mDetactCallback;

    private Sensor mAccSensor;

    private int mZOffsetIndex = -1;

    /**
     * Taps required. A window needs at least twice this many run peaks, and at least this many
     * minus one later peak pairs must match the first pair.
     */
    private int mTapNum = 2;

    /**
     * Number in the next log file names. It is loaded from and saved to preferences in
     * getFileName.
     */
    private int mFileNameEx = -1;
    
    /**
     * Wall-clock time before which analyzeSensorData ignores samples, set after x or y goes over
     * the limit.
     */
    private long mStableTime;
    
    /**
     * Opened by createFiles and closed by closeFiles. It stays null until createFiles succeeds,
     * and until then fileDataFlush returns false.
     */
    private FileWriter mPositionFileWriter = null;
    
    private String mCurrentPositionFileName;
    
    private BufferedWriter mPositionBufferedWriter = null;

    private AnalyzeCallback mAnalyzeCallback = null;
    
    /**
     * Time of the sample that completed the last detection. Cancellation and reporting measure
     * from it.
     */
    private long mLastSendDetectTime = 0;
    
    /**
     * Set by outside code. When it is non-null and its type is neither SUCCESS nor MISS,
     * recordDoubleTap counts the tap as mistaken instead of successful.
     */
    public AnalyzeData mCurrentAnalyzeInfo;
    
    /**
     * One entry per sample seen by analyzeSensorData. Access is guarded by the instance lock,
     * which both synchronized onSensorChanged and mSaveLogTask take.
     */
    private ArrayList<AnalyzeData> mAnalyzeDataList = new ArrayList<AnalyzeData>();
    
    /**
     * Set when the new detector has matched a double tap that is not yet reported. Later samples
     * either cancel it or report it.
     */
    private boolean mHasDoubleTap;
    public boolean mCountingNewAlgorithm = true;
    public int mNewSuccessCount;
    public int mNewMistookCount;
    public int mNewMissCount;
    public int mCurRoundSuccessCount;
    public int mCurRoundMistookCount;
    public AnalyzeData.IdentifyType mCurrIdentifyType = AnalyzeData.IdentifyType.IDENTIFY_TYPE_DISTURB;
    
    /**
     * Receives the raw z of every sample. Taken once from the analyze callback when the object is
     * built.
     */
    private ISensorDataCallback mDataCallback;
    
    /**
     * Reports a confirmed tap. The detected-callback is posted to the main looper, so it runs on
     * the main thread whatever thread calls this. onSuccessTap and the counters run on the calling
     * thread.
     */
    private void recordDoubleTap() {
        mHandler.post(new Runnable() {
            public void run() {
                mDetactCallback.handleDoubleTap();
            }
        });
        if (mAnalyzeCallback != null) {
            mAnalyzeCallback.onSuccessTap();
        }
        // A tap counts as a success when there is no current analyze info or its type is SUCCESS
        // or MISS. Any other type counts as mistaken.
        if (mCurrentAnalyzeInfo != null && (mCurrentAnalyzeInfo.identifyType != AnalyzeData.IdentifyType.IDENTIFY_TYPE_SUCCESS &&
                mCurrentAnalyzeInfo.identifyType != AnalyzeData.IdentifyType.IDENTIFY_TYPE_MISS)) {
            mNewMistookCount++;
            mCurRoundMistookCount++;
        } else {
            mNewSuccessCount++;
            mCurRoundSuccessCount++;
        }
    }

    /**
     * Uses AnalyzeCallbackEmpty as the analyze callback, so the other callbacks are always
     * non-null.
     */
    public DoubleTapGestureDetect(Context c, IDoubleTapDetectedCallback detactCallback) {
        initDoubleTapGestureDetect(c, detactCallback, new AnalyzeCallbackEmpty());
    }
    
    public DoubleTapGestureDetect(Context c, IDoubleTapDetectedCallback detactCallback, AnalyzeCallback analyzeCallback) {
        initDoubleTapGestureDetect(c, detactCallback, analyzeCallback);
    }

    /**
     * analyzeCallback must be non-null because getDataCallback is called on it first. "sensor" is
     * the value of Context.SENSOR_SERVICE.
     */
    private void initDoubleTapGestureDetect(Context c, IDoubleTapDetectedCallback detactCallback, AnalyzeCallback analyzeCallback) {
        mContext = c;
        mDataCallback = analyzeCallback.getDataCallback();
        mDetactCallback = detactCallback;
        mAnalyzeCallback = analyzeCallback;
        mHandler = new MainHandler();
        mSensorMgr = (SensorManager) mContext.getSystemService("sensor");
        mAccSensor = mSensorMgr.getDefaultSensor(sSensorType);
        // The device has no linear-acceleration sensor, so this falls back to the raw
        // accelerometer and loosened thresholds. Any values in the storage file then override both
        // paths, because it is read afterwards.
        if (mAccSensor == null) {
            sSensorType = Sensor.TYPE_ACCELEROMETER;
            mAccSensor = mSensorMgr.getDefaultSensor(sSensorType);
            initAccelerometerSensorConfig();
            Log.d(TAG, "no line accelerometer sensor");
        } else {
            Log.d(TAG, "have line accelerometer sensor");
        }
        boolean isOk = readParameterFromStorage();
        if (!isOk) {
            
        }
    }
    
    /**
     * Raw accelerometer readings include gravity, unlike linear acceleration. Only the x/y limit,
     * z start threshold and slope minimum change here, and AMPLITUDE_MIN keeps its value.
     */
    private void initAccelerometerSensorConfig() {
        XY_OFFSET_MAX = 13f;
        Z_OFFSET_MIN = 1.7f;
        SLOPE_MIN = 0.04f;
    }
    
    /**
     * Returns false when the file is missing or an I/O error occurs. Each line is split at commas,
     * and the first field is matched case-insensitively against the keys; unknown keys are
     * ignored. A value that fails Float.valueOf or Integer.valueOf throws NumberFormatException,
     * which is not caught here, and values from earlier lines stay applied.
     */
    public static boolean readParameterFromStorage(){
        File path = new File(Environment.getExternalStorageDirectory().getPath() + "/" + CONFIG_PARAMETER_ON_STORAGE);
        boolean exist = path.exists();
        if (!exist) {
            return false;
        }
        try {
            
            FileReader f = new FileReader(Environment.getExternalStorageDirectory().getPath() + "/" + CONFIG_PARAMETER_ON_STORAGE);
            BufferedReader b = new BufferedReader(f);
            try {
            String str;
            while((str = b.readLine()) != null) {
                String[] ls = str.split(",");
                if (ls[0].equalsIgnoreCase(CONFIG_XY_OFFSET_MAX)) {
                    XY_OFFSET_MAX = Float.valueOf(ls[1]);
                } else if (ls[0].equalsIgnoreCase(CONFIG_Z_OFFSET_MIN)) {
                    Z_OFFSET_MIN = Float.valueOf(ls[1]);
                } else if (ls[0].equalsIgnoreCase(CONFIG_SLOPE_MIN)) {
                    SLOPE_MIN = Float.valueOf(ls[1]);
                } else if (ls[0].equalsIgnoreCase(CONFIG_AMPLITUDE_MIN)) {
                    AMPLITUDE_MIN = Float.valueOf(ls[1]);
                } else if (ls[0].equalsIgnoreCase(CONFIG_REF_SCALE)) {
                    REF_SCALE = Float.valueOf(ls[1]);
                } else if (ls[0].equalsIgnoreCase(CONFIG_MAX_TAP_TIME)) {
                    MAX_TAP_TIME = Integer.valueOf(ls[1]);
                } else if (ls[0].equalsIgnoreCase(CONFIG_STABLE_BUFFER_TIME)) {
                    STABLE_BUFFER_TIME = Integer.valueOf(ls[1]);
                } else if (ls[0].equalsIgnoreCase(CONFIG_LAST_PEAK_TIME)) {
                    LAST_PEAK_TIME = Integer.valueOf(ls[1]);
                }
            }
            } finally {
                // The reader closes before the underlying FileReader. The finally block runs even
                // when parsing throws.
                b.close();
                f.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
    /**
     * Builds one file line, for example ("slope_min", "0.05") gives "slope_min,0.05\r".
     * BufferedReader.readLine treats a lone "\r" as a line end, so readParameterFromStorage reads
     * these lines back.
     */
    private static String getParameterString(String parameterName, String parameterValue) {
        return parameterName + "," + parameterValue + "\r";
    }
    
    /**
     * Deletes any existing file, then writes all eight thresholds in the format
     * readParameterFromStorage parses. Returns true only when every write, the flush and both
     * closes succeeded.
     */
    public static boolean writeParameterToStorage(){
        File path = new File(Environment.getExternalStorageDirectory().getPath() + "/" + CONFIG_PARAMETER_ON_STORAGE);
        if (path.exists()) {
            path.delete();
        }
        try {
            FileWriter f = new FileWriter(Environment.getExternalStorageDirectory().getPath() + "/" + CONFIG_PARAMETER_ON_STORAGE);
            BufferedWriter b = new BufferedWriter(f);
            try {
            b.write(getParameterString(CONFIG_XY_OFFSET_MAX, XY_OFFSET_MAX + ""));
            b.write(getParameterString(CONFIG_Z_OFFSET_MIN, Z_OFFSET_MIN + ""));
            b.write(getParameterString(CONFIG_SLOPE_MIN, SLOPE_MIN + ""));
            b.write(getParameterString(CONFIG_AMPLITUDE_MIN, AMPLITUDE_MIN + ""));
            b.write(getParameterString(CONFIG_REF_SCALE, REF_SCALE + ""));
            b.write(getParameterString(CONFIG_MAX_TAP_TIME, MAX_TAP_TIME + ""));
            b.write(getParameterString(CONFIG_STABLE_BUFFER_TIME, STABLE_BUFFER_TIME + ""));
            b.write(getParameterString(CONFIG_LAST_PEAK_TIME, LAST_PEAK_TIME + ""));
            b.flush();
            } finally {
                b.close();
                f.close();
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Applies the stored values, or the defaults when a key is absent. It then writes the fixed
     * defaults back over every key, so a later call reads the defaults. The three times are stored
     * as longs and cast to int. Returns the result of the commit.
     */
    public boolean InitConfigValues() {
        SharedPreferences config_sharedPreferences = mContext.getSharedPreferences(CONFIG_FILE,
                Context.MODE_PRIVATE);
        XY_OFFSET_MAX = config_sharedPreferences.getFloat("xy_offset_max", 6.0f);
        Z_OFFSET_MIN = config_sharedPreferences.getFloat("z_offset_min", 1.0f);
        SLOPE_MIN = config_sharedPreferences.getFloat("slope_min", 0.05f);
        AMPLITUDE_MIN = config_sharedPreferences.getFloat("amplitude_min", 2.0f);
        REF_SCALE = config_sharedPreferences.getFloat("ref_scale", 0.5f);
        MAX_TAP_TIME = (int) config_sharedPreferences.getLong("max_tap_time", 700);
        STABLE_BUFFER_TIME = (int) config_sharedPreferences.getLong("stable_buffer_time", 300);
        LAST_PEAK_TIME = (int) config_sharedPreferences.getLong("last_peak_time", 300);
        SharedPreferences.Editor config_sharedPreferences_editor = config_sharedPreferences.edit();

        config_sharedPreferences_editor.putFloat("xy_offset_max", 6.0f);
        config_sharedPreferences_editor.putFloat("z_offset_min", 1.0f);
        config_sharedPreferences_editor.putFloat("slope_min", 0.05f);
        config_sharedPreferences_editor.putFloat("amplitude_min", 2.0f);
        config_sharedPreferences_editor.putFloat("ref_scale", 0.5f);
        config_sharedPreferences_editor.putLong("max_tap_time", 700);
        config_sharedPreferences_editor.putLong("stable_buffer_time", 300);
        config_sharedPreferences_editor.putLong("last_peak_time", 300);
        return config_sharedPreferences_editor.commit();
    }

    /**
     * Sets all eight thresholds at once. The fields are static, so this affects every instance,
     * including one already listening.
     */
    public static void initParameterInternal(float xy_offset_max, float z_offset_min,
            float slope_min, float amplitude_min, float ref_scale, int max_tap_time,
            int stable_buffer_time, int last_peak_time) {
        XY_OFFSET_MAX = xy_offset_max;
        Z_OFFSET_MIN = z_offset_min;
        SLOPE_MIN = slope_min;
        AMPLITUDE_MIN = amplitude_min;
        REF_SCALE = ref_scale;
        MAX_TAP_TIME = max_tap_time;
        STABLE_BUFFER_TIME = stable_buffer_time;
        LAST_PEAK_TIME = last_peak_time;
    }

    /**
     * Creates both log folders and opens only the position file, taking the first of the two names
     * from getFileName. FileWriter truncates a file of the same name. On an IOException the writer
     * fields keep their previous values.
     */
    public void createFiles() {
        try {
            File doubleTapLogFolder = new File(DoubleTapConstants.LOG_FILES_DIR);
            if (!doubleTapLogFolder.exists()) {
                doubleTapLogFolder.mkdirs();
            }
            File clickInfoFolder = new File(Environment.getExternalStorageDirectory().getPath() + "/" + CLICK_INFO_FOLDER_NAME);
            if (!clickInfoFolder.exists()) {
                clickInfoFolder.mkdirs();
            }
            String[] fileName = getFileName();
            File positionFile = new File(DoubleTapConstants.LOG_FILES_DIR, fileName[0]);
            mCurrentPositionFileName = positionFile.getAbsolutePath();
            mPositionFileWriter = new FileWriter(positionFile);
            mPositionBufferedWriter = new BufferedWriter(mPositionFileWriter);
        } catch (IOException e) {
            e.printStackTrace();
            log("create file fail!");
        }
    }
    
    /**
     * Flushes the collected samples synchronously, so they reach the file before it closes. If
     * createFiles never opened the writers, the close fails and the error is only logged.
     */
    public void closeFiles() {
        try {
            // Written here, before the writer closes, not queued as saveLogToFile does.
            mSaveLogTask.run();
        } catch (Exception e) {
            Log.e(TAG, "save log fail", e);
        }
        try {
            mPositionBufferedWriter.close();
            mPositionFileWriter.close();
        } catch (Exception e) {
            Log.e(TAG, "close file fail", e);
        }
    }
    
    /**
     * Runs the save on AsyncTask's serial executor, so saves do not overlap each other.
     */
    public void saveLogToFile() {
        AsyncTask.execute(mSaveLogTask);
    }

    /**
     * Locks the detector, like onSensorChanged, so no sample is added while the list is copied.
     * The list is cleared only after a successful write, so a failed save keeps the samples for
     * the next attempt.
     */
    private final Runnable mSaveLogTask = new Runnable() {
        @Override
        public void run() {
            synchronized (DoubleTapGestureDetect.this) {
            ArrayList<String> temp = new ArrayList<String>();
            for (AnalyzeData data : mAnalyzeDataList) {
                temp.add(data.toString());
            }
            if (fileDataFlush(temp)) {
                mAnalyzeDataList.clear();
            } else {
                Log.e(TAG, "save log fail");
            }
            }
        }
    };
    
    /**
     * Deletes only the position file whose path createFiles recorded.
     */
    public void deleteFiles() {
        Log.d(TAG, "mCurrentPositionFileName:" + mCurrentPositionFileName);
        if (!TextUtils.isEmpty(mCurrentPositionFileName)) {
            boolean deleted = new File(mCurrentPositionFileName).delete();
            Log.d(TAG, "deleted:" + deleted);
        }
    }
    
    /**
     * True once createFiles has recorded a path, which happens before the writer is opened, so it
     * is true even if opening the writer failed.
     */
    public boolean needSaveFiles() {
        return !TextUtils.isEmpty(mCurrentPositionFileName);
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void log(String msg) {
        log(msg, DEBUG);
    }

    /**
     * With DEBUG false, only calls passing true print anything.
     */
    private void log(String msg, boolean needLog) {
        if (needLog) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Synchronized with mSaveLogTask on this instance. values[0..2] are x, y and z, and times come
     * from the wall clock in milliseconds, not from event.timestamp.
     */
    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        long now = System.currentTimeMillis();
        if (mDataCallback != null) {
            mDataCallback.handleSensorData(z);
        }
        
        if (sUsingOldAlgorithm) {
            oldAlgorithm(now, x, y, z);
        } else {
            analyzeSensorData(now, x, y, z);
        }
    }

    /**
     * Keeps one window in mList. It closes the window once a sample arrives more than MAX_TAP_TIME
     * after the window's start, then schedules a delayed detection message that a later strong
     * sample can cancel.
     */
    public void oldAlgorithm(long now, float x, float y, float z) {
        ZTime current = new ZTime(z, now);
        if (z >= Z_OFFSET_MIN) {
            if (mPeakRecordList.size() == 100) {
                mPeakRecordList.pollFirst();
            }
            mPeakRecordList.addLast(current);
        }
        // While a detection is pending, no window is built. A sample with z of at least 1.8
        // arriving within STABLE_BUFFER_TIME of the detection removes the message, so the tap is
        // treated as part of a longer sequence.
        if (mHandler.hasMessages(MESSAGE_DETECTED)) {
            if (z >= 1.8) {
                log("BUFFER_TIME : " + z);
                long timeDiff = now - mLastSendDetectTime;
                if (timeDiff < STABLE_BUFFER_TIME) {
                    mHandler.removeMessages(MESSAGE_DETECTED);
                }
            }
            return;
        }
        // Large sideways motion discards the whole window, and no window is open afterwards.
        if (Math.abs(x) > XY_OFFSET_MAX || Math.abs(y) > XY_OFFSET_MAX) {
            log("x, y > : " + x + "    " + y);
            mList.clear();
            return;
        }
        if (mList.isEmpty()) {
            if (z >= Z_OFFSET_MIN) {
                mList.add(current);
            }
            return;
        }
        ZTime first = mList.getFirst();
        long diffTime = now - first.mTime;
        // The closing sample is not added to the window, and it does not start the next one.
        if (diffTime <= MAX_TAP_TIME) {
            mList.add(current);
        } else {
            ArrayList<ZTime> maxs = new ArrayList<ZTime>();
            ZTime max = first;
            ZTime z0 = null;
            ZTime z1 = null;
            // Splits the window into runs of equal sign, where a product of zero or less starts a
            // new run, and keeps each run's largest absolute value. The last run's peak is never
            // added. For example, 4, 3, -2, -5, 1 gives peaks [4, -5].
            for (int i = 1; i < mList.size(); i++) {
                ZTime pre = mList.get(i - 1);
                ZTime cur = mList.get(i);
                if (cur.mOffset * pre.mOffset <= 0) {
                    maxs.add(max);
                    max = cur;
                } else {
                    if (Math.abs(cur.mOffset) > Math.abs(max.mOffset)) {
                        max = cur;
                    }
                }
            }
            ZTime lastPeak = null;
            // n of zero means no earlier peak is recorded, so nothing is checked. A negative n
            // means the start sample has already been pushed out of the 100-entry history.
            int n = mPeakRecordList.indexOf(first);
            if (n > 0) {
                lastPeak = mPeakRecordList.get(n - 1);
            } else if (n < 0) {
            	log("n < 0 : " + n);
                mList.clear();
                return;
            }
            if (lastPeak != null) {
                long t = first.mTime - lastPeak.mTime; 
                if (t > 0 && t < LAST_PEAK_TIME) {
                    log("t > 0 && t < LAST_PEAK_TIME : " + t);
                    mList.clear();
                    return;
                }
            }
            // Each tap needs a positive and a negative peak, so two taps need at least four.
            int maxSize = mTapNum * 2;
            if (maxs.size() < maxSize) {
            	log("maxes.size() < mTapNum * 2 : " + maxs.size());
                mList.clear();
                return;
            }
            int count = 0;
            int amplitudeCount = 0;
            int slopeCount = 0;
            z0 = maxs.get(0);
            z1 = maxs.get(1);
            // The first pair is the reference. Amplitude is positive when a positive peak comes
            // before a negative one, and slope is amplitude per millisecond.
            float amplitude = z0.mOffset - z1.mOffset;
            float slope = Math.abs(z0.mOffset - z1.mOffset) / Math.abs(z0.mTime - z1.mTime);
            log("z0 : " + slope + "  " + amplitude, true);
            // The third test raises the minimum slope with the amplitude. With AMPLITUDE_MIN 6 and
            // SLOPE_MIN 0.05, an amplitude of 15 needs slope 0.05, and an amplitude of 30 needs
            // 0.1.
            if (amplitude < AMPLITUDE_MIN || slope < SLOPE_MIN ||
                    slope < SLOPE_MIN * (amplitude / (AMPLITUDE_MIN * 2.5f))) {
                log("SLOPE_MIN AMPLITUDE_MIN:   refAmplitude: " + amplitude +
                        "  refSlope  " + slope +
                        "    " + (SLOPE_MIN * (amplitude / (AMPLITUDE_MIN * 2.5f))));
                mList.clear();
                return;
            }
            log("ref slope min : " + slope * REF_SCALE, true);
            log("ref amp min : " + amplitude * REF_SCALE + "  max  "
                    + (amplitude * (1 + REF_SCALE)), true);
            // Checks pairs (2,3), (4,5) and so on, and skips an unpaired last peak. With five
            // peaks, only (2,3) is checked.
            for (int i = 2; i < maxs.size(); i += 2) {
                if (i == maxs.size() - 1) {
                    break;
                }
                z0 = maxs.get(i);
                z1 = maxs.get(i + 1);
                float slopeTmp = Math.abs(z0.mOffset - z1.mOffset)
                        / Math.abs(z0.mTime - z1.mTime);
                float amplitudeTmp = z0.mOffset - z1.mOffset;
                log("delta time = " + (z0.mTime - z1.mTime) + "    " + slopeTmp + "  "
                        + amplitudeTmp, true);
                if (slopeTmp >= slope * REF_SCALE) {
                    slopeCount++;
                }
                // With REF_SCALE 0.27 and a reference amplitude of 10, a pair's amplitude must lie
                // between 2.7 and 12.7.
                if (amplitudeTmp >= amplitude * REF_SCALE
                        && amplitudeTmp <= amplitude * (1 + REF_SCALE)) {
                    amplitudeCount++;
                }
                if (slopeTmp >= slope * REF_SCALE
                        && amplitudeTmp >= amplitude * REF_SCALE
                        && amplitudeTmp <= amplitude * (1 + REF_SCALE)) {
                    count++;
                }
            }
            log("count: " + count + "  amplitudeCount: " + amplitudeCount
                    + "  slopeCount: " + slopeCount, true);
            // With mTapNum 2, one matching later pair is enough. The message fires after
            // STABLE_BUFFER_TIME unless a later strong sample removes it first.
            if (count >= mTapNum - 1) {
                mHandler.sendEmptyMessageDelayed(MESSAGE_DETECTED, STABLE_BUFFER_TIME);
                mLastSendDetectTime = now;
            }
            mList.clear();
        }
    }
    
    /**
     * Cancels a pending old-algorithm detection and drops all windows, history and unsaved
     * samples. mHasDoubleTap and mStableTime keep their values.
     */
    public void reset() {
        mHandler.removeMessages(MESSAGE_DETECTED);
        mList.clear();
        mAnalyzeDataList.clear();
        mPeakRecordList.clear();
    }
    
    /**
     * The same windowing as oldAlgorithm, with extra filters. It reports each decision to the
     * analyze callback and holds a detection in mHasDoubleTap, resolved by later samples instead
     * of by a delayed message.
     */
    public void analyzeSensorData(long now, float x, float y, float z) {
        Log.d(TAG, "now, x, y, z: " + now + "," + x + "," + y + "," + z);
        final AnalyzeData data = new AnalyzeData(now, x, y, z);
        mAnalyzeDataList.add(data);
        final ZTime current = new ZTime(z, now);
        // The history takes strong samples of either sign, while a window only starts on a
        // positive z of at least Z_OFFSET_MIN.
        if (Math.abs(z) >= 2.3f) {
            if (mPeakRecordList.size() == 130) {
                mPeakRecordList.pollFirst();
            }
            mPeakRecordList.addLast(current);
        }
        // A strong sample arriving between DISTURBANCE_TIME and STABLE_BUFFER_TIME after the
        // detection cancels it. The first sample at least STABLE_BUFFER_TIME after the detection
        // reports it. With 180, a strong sample at +30 ms is ignored, at +120 it cancels, and any
        // sample at +180 or later reports. The report therefore waits for a further sample to
        // arrive.
        if (mHasDoubleTap) {
            log("BUFFER_TIME : " + z);
            long timeDiff = now - mLastSendDetectTime;
            if (Math.abs(z) >= 2.3f && timeDiff > DISTURBANCE_TIME && timeDiff < STABLE_BUFFER_TIME) {
                Log.d(TAG, "remove MESSAGE_DETECTED now - mLastSendDetectTime == " + timeDiff + " < STABLE_BUFFER_TIME z:" + z);
                Log.d(TAG, "now:" + now + " mLastSendDetectTime:" + mLastSendDetectTime);
                mHasDoubleTap = false;
            } else if (timeDiff >= STABLE_BUFFER_TIME) {
                recordDoubleTap();
                mHasDoubleTap = false;
            }
            return;
        }
        if (Math.abs(x) > XY_OFFSET_MAX || Math.abs(y) > XY_OFFSET_MAX) {
            log("x, y > : " + x + "    " + y);
            Log.d(TAG, "onXYValueInvalid x:"+x+" y:"+y+" z:"+z);
            mList.clear();
            mAnalyzeCallback.onXYValueInvalid(x, y);
            // Ignores samples for STABLE_BUFFER_TIME after large sideways motion, so the motion's
            // tail cannot open a window.
            mStableTime = now + STABLE_BUFFER_TIME;
            return;
        }
        if (now < mStableTime) {
            return;
        }
        if (mList.isEmpty()) {
            if (z >= Z_OFFSET_MIN) {
                mList.add(current);
                // data is final so the posted runnable can set its type on the main thread.
                mHandler.post(new Runnable() {
                    public void run() {
                        data.identifyType = AnalyzeData.IdentifyType.IDENTIFY_TYPE_DISTURB;
                        mAnalyzeCallback.onAddPointToList(z, true, data);
                    }
                });
            }
            return;
        }
        ZTime first = mList.getFirst();
        long diffTime = now - first.mTime;
        if (diffTime <= MAX_TAP_TIME) {
            // Drops sudden jumps larger than 7 from the last kept sample: a positive sample rising
            // by more than 7, or a negative sample moving by more than 7 either way. Previous 2
            // and current 10 is dropped; previous 12 and current 2 is kept; previous -5 and
            // current 1 is kept.
            if ((current.mOffset > 0 && current.mOffset - mList.getLast().mOffset > 7.0f) ||
                    (current.mOffset < 0 && Math.abs(current.mOffset - mList.getLast().mOffset) > 7.0f)) {
                Log.d(TAG, "remove current:" + current.mOffset + " previous:" + mList.getLast().mOffset);
            } else {
                mList.add(current);
            }
            // Posted for every in-window sample, including a dropped one.
            mHandler.post(new Runnable() {
                public void run() {
                    mAnalyzeCallback.onAddPointToList(z, false, null);
                }
            });
        } else {
            mHandler.post(new Runnable() {
                public void run() {
                    mAnalyzeCallback.onStartCheckPointList();
                }
            });
            ArrayList<ZTime> maxs = new ArrayList<ZTime>();
            ZTime max = first;
            ZTime z0 = null;
            ZTime z1 = null;
            for (int i = 1; i < mList.size(); i++) {
                ZTime pre = mList.get(i - 1);
                ZTime cur = mList.get(i);
                if (cur.mOffset * pre.mOffset <= 0) {
                    maxs.add(max);
                    Log.d(TAG, "max point:" + max.mTime + ", " + max.mOffset);
                    max = cur;
                } else {
                    if (Math.abs(cur.mOffset) > Math.abs(max.mOffset)) {
                        max = cur;
                    }
                }
            }
            int n = mPeakRecordList.indexOf(first);
            // The start sample is missing from the history when its z was below 2.3 (possible when
            // Z_OFFSET_MIN is lower) or when it has been pushed out of the 130 entries.
            if (n < 0) {
                log("n < 0 : " + n);
                mList.clear();
                mAnalyzeCallback.onPeakPointNotInPeakList();
                Log.d(TAG, "return 2");
                return;
            }
            if (n > 0) {
                // Walks back through the earlier peaks within LAST_PEAK_TIME and rejects on any
                // that is more than DISTURBANCE_TIME older. With 180 and 50: a peak 30 ms earlier
                // is passed over, 100 ms earlier rejects, and 200 ms earlier ends the walk.
                for (int i = n - 1; i >= 0; --i) {
                    ZTime peak = mPeakRecordList.get(i);
                    long t = first.mTime - peak.mTime;
                    if (t > LAST_PEAK_TIME) {
                        break;
                    }
                    if (t > DISTURBANCE_TIME) {
                        log("t > 0 && t < LAST_PEAK_TIME : " + t);
                        mList.clear();
                        mAnalyzeCallback.onLastPeakTimeInvalid(t);
                        return;
                    }
                }
            }
            int maxSize = mTapNum * 2;
            if (maxs.size() < maxSize) {
                log("maxes.size() < mTapNum * 2 : " + maxs.size());
                mList.clear();
                mAnalyzeCallback.onMaxTapNumInvalid(maxs.size());
                return;
            }
            int count = 0;
            int amplitudeCount = 0;
            int slopeCount = 0;
            z0 = maxs.get(0);
            z1 = maxs.get(1);
            float amplitude = z0.mOffset - z1.mOffset;
            float slope = Math.abs(z0.mOffset - z1.mOffset) / Math.abs(z0.mTime - z1.mTime);
            log("z0 : " + slope + "  " + amplitude, true);
            if (amplitude < AMPLITUDE_MIN || slope < SLOPE_MIN ||
                    slope < SLOPE_MIN * (amplitude / (AMPLITUDE_MIN * 2.5f))) {
                mList.clear();
                mAnalyzeCallback.onAmplitudeAndSlopeInvalid(amplitude, slope, SLOPE_MIN * (amplitude / (AMPLITUDE_MIN * 2.5f)));
                return;
            }
            // values of the last checked pair, reported when detection fails
            float lastAmplitude = 0, lastSlope = 0;
            for (int i = 2; i < maxs.size(); i += 2) {
                if (i == maxs.size() - 1) {
                    break;
                }
                z0 = maxs.get(i);
                z1 = maxs.get(i + 1);
                float slopeTmp = Math.abs(z0.mOffset - z1.mOffset)
                        / Math.abs(z0.mTime - z1.mTime);
                float amplitudeTmp = z0.mOffset - z1.mOffset;
                lastSlope = slopeTmp;
                lastAmplitude = amplitudeTmp;
                log("delta time = " + (z0.mTime - z1.mTime) + "    " + slopeTmp + "  "
                        + amplitudeTmp, true);
                if (slopeTmp >= slope * REF_SCALE) {
                    slopeCount++;
                }
                if (amplitudeTmp >= amplitude * REF_SCALE
                        && amplitudeTmp <= amplitude * (1 + REF_SCALE)) {
                    amplitudeCount++;
                }
                // The upper bound here is 1.35 + REF_SCALE, wider than amplitudeCount's. With a
                // reference of 10 and REF_SCALE 0.27, up to 16.2 counts, so count can exceed
                // amplitudeCount.
                if (slopeTmp >= slope * REF_SCALE
                        && amplitudeTmp >= amplitude * REF_SCALE
                        && amplitudeTmp <= amplitude * (1.35f + REF_SCALE)) {
                    count++;
                    mAnalyzeCallback.onFindOnePoint(amplitudeTmp, slopeTmp, true);
                } else {
                    mAnalyzeCallback.onFindOnePoint(amplitudeTmp, slopeTmp, false);
                }
            }
            Log.d(TAG, "count: " + count + "  amplitudeCount: " + amplitudeCount
                    + "  slopeCount: " + slopeCount);
            // Marks the detection as pending instead of reporting it. The checks at the top of
            // later calls either report it or cancel it.
            if (count >= mTapNum - 1) {
                mLastSendDetectTime = now;
                mHasDoubleTap = true;
                mAnalyzeCallback.onSendDetectMessage(maxs.size(), count);
            } else {
                mAnalyzeCallback.onDetectStableInvalid(maxs.size(), count, amplitudeCount, slopeCount, lastAmplitude, lastSlope, amplitude, slope);
            }
            // Reached only after the window has been analyzed. Earlier rejections clear the window
            // on their own paths.
            mList.clear();
        }
    }

    /**
     * Starts listening to the sensor for double tap detection.
     */
    public void start() {
        // A rate of 0 is SENSOR_DELAY_FASTEST. Samples go to onSensorChanged until stop is called.
        final boolean support = mSensorMgr.registerListener(this, mAccSensor, 0);
        if (support) {
            Log.d(TAG, "support");
        } else {
            Log.d(TAG, "Not support");
        }
    }

    /**
     * Stops listening to the sensor.
     */
    public void stop() {
        // Unregisters this listener from every sensor. Windows and a pending detection stay until
        // reset.
        mSensorMgr.unregisterListener(this);
    }

    private String[] getFileName() {
        // Numbering goes on from the stored counter, so earlier logs are kept. On first use it
        // is -1, and the first names are "DoubleTapPosition-1.log" and "ClickInfoFile-1.log".
        mFileNameEx = Preferences.getInstance(mContext, FILE_NUM_FILE).getInt("Alex", mFileNameEx);
        String namePosition = sPositionFileName + mFileNameEx + ".log";
        String nameLog = CLICK_INFO_FILE_NAME + mFileNameEx + ".log";
        // The next number is saved right away, so each call uses a new pair of names even if
        // opening the file then fails.
        mFileNameEx += 1;
        Preferences.getInstance(mContext, FILE_NUM_FILE).putInt("Alex", mFileNameEx);
        return new String[] {
                namePosition, nameLog
        };
    }

    /**
     * SharedPreferences file that holds the log-file counter.
     */
    private static final String FILE_NUM_FILE = "file_info";

    /**
     * Bound to the main looper, so recordDoubleTap posts and delayed detections run on the main
     * thread. handleMessage ignores msg.what, and MESSAGE_DETECTED is the only message sent to it.
     */
    private class MainHandler extends Handler {

        public MainHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            log("OK OK OK", true);
            recordDoubleTap();
        }
    }

    /**
     * Joins the lines with "\r" and writes them in one call. Returns false when no writer is open.
     * On success it clears the list passed in, which is mSaveLogTask's copy.
     */
    private boolean fileDataFlush(ArrayList<String> list) {
        boolean flushOk;

        StringBuilder lineBuilder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            lineBuilder.append(list.get(i));
            lineBuilder.append("\r");
        }
        if (mPositionBufferedWriter == null) {
            return false;
        }
        try {
            mPositionBufferedWriter.write(lineBuilder.toString());
            mPositionBufferedWriter.flush();
            list.clear();
            flushOk = true;
        } catch (IOException e) {
            e.printStackTrace();
            log("fileDataFlush error");
            flushOk = false;
        }
        return flushOk;
    }

    /**
     * Does not override equals, so LinkedList.indexOf finds a ZTime only as the same object.
     */
    private class ZTime {
        private float mOffset;

        private long mTime;

        ZTime(float z, long t) {
            mOffset = z;
            mTime = t;
        }
    }
    
    /**
     * Receives each decision of analyzeSensorData. onAddPointToList and onStartCheckPointList are
     * posted to the main looper; the rest are called on the thread delivering sensor events.
     * getDataCallback is read once, when the detector is built.
     */
    public interface AnalyzeCallback {
        void onAddPointToList(float z, boolean limit, AnalyzeData data);
        void onSuccessTap();
        void onXYValueInvalid(float x, float y);
        void onPeakPointNotInPeakList();
        void onLastPeakTimeInvalid(long t);
        void onStartCheckPointList();
        void onAmplitudeAndSlopeInvalid(float amplitude, float slope, float minSlope);
        void onMaxTapNumInvalid(int maxsSize);
        void onFindOnePoint(float amplitude, float slope, boolean isValid);
        void onDetectStableInvalid(int maxsSize, int count, int amplitudeCount, int slopeCount, float amplitude, float slope, float minAmplitude, float minSlop);
        void onSendDetectMessage(int maxsSize, int count);
        ISensorDataCallback getDataCallback();
    }
}
