/*
 * Replays recorded accelerometer logs through a double-tap detector and reports how its results
 * compare with the labels stored in each log. Each log line holds a timestamp, a label index and
 * x, y and z values. Button clicks on the UI thread post messages to a background HandlerThread,
 * which reads each file, feeds every sample to DoubleTapGestureDetect, counts the labelled
 * outcomes and writes a per-file report to external storage. Progress text collects in one
 * StringBuilder that both threads append to, and the waveform is only drawn in single-file mode.
 * The outcome counters are static, so they carry over from one run to the next until a multi-file
 * run resets them.
 */
package com.example.sensortest.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.sensortest.AnalyzeCallbackImpl;
import com.example.sensortest.BaseActivity;
import com.example.sensortest.R;
import com.example.sensortest.widgets.WaveFormView;
import com.velnenor.android.addoncamera.selfportrait.doubletapgesture.AnalyzeData;
import com.velnenor.android.addoncamera.selfportrait.doubletapgesture.DoubleTapConstants;
import com.velnenor.android.addoncamera.selfportrait.doubletapgesture.DoubleTapGestureDetect;
import com.velnenor.android.addoncamera.selfportrait.doubletapgesture.IDoubleTapDetectedCallback;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as the detector's callback, the spinner's selection listener and the click listener for
 * every button, so all user actions and detector events pass through this one object.
 */
public class AnalyzeLogActivity extends BaseActivity implements
        IDoubleTapDetectedCallback, OnItemSelectedListener, OnClickListener {

    /**
     * Bound to the analysis thread's looper, so messages sent here run one at a time off the UI
     * thread; a click during a run waits in the queue.
     */
    private Handler mAnalyzeThreadHandler = null;
    private AnalyzeThread mAnalyzeThread = null;
    /**
     * Created on the UI thread in field initialisation, so runnables posted here run on the main
     * looper.
     */
    private Handler mHandler = new Handler();
    private WaveFormView mWaveForm = null;
    private static final int MSG_SINGLE_ANALYZE = 0x1000;
    private static final int MSG_MULTI_ANALYZE = 0x1001;
    /**
     * Both buffers are allocated in onCreate, but nothing in this class reads or writes them after
     * that.
     */
    private ArrayList<String[]> mPositionBuffer1 = null;
    private ArrayList<String[]> mPositionBuffer2 = null;
    /**
     * Holds every progress line shown in the result view; it is guarded by its own monitor because
     * the worker thread and the UI thread both use it.
     */
    private StringBuilder mStringBuilder = null;
    private List<String> mPositionFileList = new ArrayList<String>();
    private String[] mLogFilePath = null;
    private String mCurrentSelectPositionFile = null;
    private View mFileAnalyzeSelectionPart = null;
    private TextView mResultTextView = null;
    private Spinner mFileSpinner = null;
    private Button mSingleAnalyzeButton = null;
    private Button mMultiAnalyzeButton = null;
    private Button mDeleteFilesButton = null;
    private Button mDeleteFileButton = null;
    private FileReader mPositionFileReader = null;
    private BufferedReader mPositionBufferedReader = null;
    private ArrayAdapter<String> mSpinnerAdapter = null;
    private ScrollView mScrollView = null;
    private ViewGroup mWaveFormContainer;
    private FrameLayout mIdentifyContainer;
    private FrameLayout mAnalysisContainer;
    private FrameLayout mUserSelectContainer;

    private static final String LOG_FILE_FOLDER_NAME = "SensorLog";
    private static final String OUT_LOG_FILE_FOLDER_NAME = "DoubleTapReport";
    private static final String OUT_LOG_FILE_NAME = "Report_";
    private BufferedWriter mOutLogBufferedWriter;
    private FileWriter mOutLogFileWriter;
    public static final String CLICK_INFO_FOLDER_NAME = "ClickInfoLog";
    private static final String TRY_TIMES_FILE = "try_times";

    /**
     * The three base counters count labels read from the log files, not detector output, and they
     * add up over every file until resetAnalyzeCount runs.
     */
    private static int mBaseSuccessCount = 0;
    private static int mBaseMistookCount = 0;
    private static int mBaseMissCount = 0;
    /**
     * Public and static so it is visible outside this instance; while true, readPositionFile skips
     * both the per-sample sleep and the waveform updates.
     */
    public static boolean mIsMultiAnalyze = false;
    private ProgressDialog dialog = null;
    /**
     * Counts only the success labels of the file being read and is cleared at the start of each
     * readPositionFile call.
     */
    private int mCurRoundBaseSuccessCount;

    public DoubleTapGestureDetect mGestureDetect;
    AnalyzeCallbackImpl mAnalyzeCallbackImpl;

    /**
     * The looper thread is also its own Handler.Callback, so every analysis message is handled in
     * handleMessage on this thread.
     */
    private class AnalyzeThread extends HandlerThread implements Handler.Callback {

        public AnalyzeThread(String name) {
            super(name);
        }

        @Override
        public boolean handleMessage(Message msg) {
            try {
                // Returning false for an unknown message still runs the finally block below, so
                // the title is set to "Analyze complete" even then.
                switch (msg.what) {
                    case MSG_SINGLE_ANALYZE:
                        mIsMultiAnalyze = false;
                        updateUiInfo("Analyzing...");
                        // With no file selected the run ends right away, but the finally block
                        // still reports completion.
                        if (null == mCurrentSelectPositionFile) {
                            break;
                        }
                        mGestureDetect.reset();
                        readPositionFile(mCurrentSelectPositionFile);
                        break;
                    case MSG_MULTI_ANALYZE:
                        updateUiInfo("Analyzing...");
                        mIsMultiAnalyze = true;
                        // The list is the copy made in onClick, so deleting files from the spinner
                        // during a run does not change what is iterated here.
                        for (String s : (List<String>) msg.obj) {
                            mGestureDetect.reset();
                            readPositionFile(s);
                            // Checked after each file, so closing the screen ends a multi-file run
                            // only once the current file has been fully read.
                            if (AnalyzeLogActivity.this.isFinishing()) {
                                mIsMultiAnalyze = false;
                                break;
                            }
                        }
                        break;
                    default:
                        return false;
                }
            } finally {
                // The flag is captured before it is cleared below, so the posted runnable picks
                // the title format of the run that just ended.
                final boolean isMultiAnalyze = mIsMultiAnalyze;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isMultiAnalyze) {
                            setTitle("Analyze complete");
                        } else {
                            // Shows the label count beside the detector's count for the last file,
                            // e.g. "Base success:5 New Success:4".
                            setTitle("Analyze complete(Base success:"
                                    + mCurRoundBaseSuccessCount
                                    + " New Success:"
                                    + mGestureDetect.mCurRoundSuccessCount);
                        }
                    }
                });

                mIsMultiAnalyze = false;
            }
            return true;
        }
    }

    /**
     * Builds the report path from the input name, e.g. "a.txt" becomes "<external
     * storage>/DoubleTapReport/Report_a.txt".
     */
    private String getOutLogFilePath(String inputLogFilePath) {
        return Environment.getExternalStorageDirectory()
                .getPath()
                + "/"
                + OUT_LOG_FILE_FOLDER_NAME
                + "/"
                + OUT_LOG_FILE_NAME
                + inputLogFilePath;
    }

    /**
     * Marks the current sample type on the detector and posts a reset on the main handler that
     * sets it back to invalid after MAX_TAP_TIME milliseconds.
     */
    private void updateCurrentIdentifyType(
            final AnalyzeData.IdentifyType identifyType) {
        mGestureDetect.mCurrIdentifyType = identifyType;

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mGestureDetect.mCurrIdentifyType = AnalyzeData.IdentifyType.IDENTIFY_TYPE_INVALID;
            }
        }, DoubleTapGestureDetect.MAX_TAP_TIME);
    }

    /**
     * Runs on the analysis thread and replays one log file through the detector, then appends the
     * summary to the report file and the result view. Only IO errors are shown as a failure
     * message; a badly formed line throws an unchecked exception that passes through the finally
     * block, which still closes all four streams.
     */
    private void readPositionFile(String fileName) {

        Log.d(TAG, "Analyzing " + fileName + " ............");
        updateAnalyzeResultView("Analyzing " + fileName + " ............");

        // The per-round counters are cleared here and only here, so each report and title shows
        // the figures for this one file.
        mCurRoundBaseSuccessCount = 0;
        mGestureDetect.mCurRoundSuccessCount = 0;
        mGestureDetect.mCurRoundMistookCount = 0;
        // The report of each file holds that file's events only.
        mAnalyzeCallbackImpl.cleanCounters();
        try {

            File outLogfilefolder = new File(Environment
                    .getExternalStorageDirectory().getPath()
                    + "/"
                    + OUT_LOG_FILE_FOLDER_NAME);
            // Creating the folder first lets the FileWriter below open a new report in it; an
            // existing report with the same name is overwritten.
            if (!outLogfilefolder.exists()) {
                outLogfilefolder.mkdirs();
            }
            // create file
            mOutLogFileWriter = new FileWriter(getOutLogFilePath(fileName));
            mOutLogBufferedWriter = new BufferedWriter(mOutLogFileWriter);
            // The callback writes its event lines into this writer while the detector runs, before
            // the summary is added at the end.
            mAnalyzeCallbackImpl.setOutLogBufferedWriter(mOutLogBufferedWriter);
            // get analyze source file
            mPositionFileReader = new FileReader(DoubleTapConstants.LOG_FILES_DIR + fileName);
            mPositionBufferedReader = new BufferedReader(mPositionFileReader);
            String line;
            // The first line is read once to seed the previous timestamp, so the first sleep below
            // lasts 0 ms.
            line = mPositionBufferedReader.readLine();
            if (line != null) {
                long now;
                String[] tempStringArray = line.split(",");
                long pre = Long.valueOf(tempStringArray[0]);

                int identifyType;
                float xAxis;
                float yAxis;
                float zAxis;
                while (line != null) {
                    // Fields are read by position: 0 is the timestamp in ms, 1 the label as an
                    // ordinal of IdentifyType, and 2 to 4 the x, y and z values.
                    String[] stringArr = line.split(",");
                    now = Long.valueOf(stringArr[0]);
                    identifyType = Integer.valueOf(stringArr[1]);
                    xAxis = Float.valueOf(stringArr[2]);
                    yAxis = Float.valueOf(stringArr[3]);
                    zAxis = Float.valueOf(stringArr[4]);
                    if (!mIsMultiAnalyze) {// 多次运行log文件时不显示ui
                        try {
                            /**
                             * sleep的时间为两次log之间的时间差值， 这样做可以模拟实际采集数据是的ui效果。主要是为了直观看检测的结果。
                             */
                            Thread.currentThread().sleep(now - pre);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The static flag selects which detector method gets the sample; both take the
                    // same timestamp and three axis values.
                    if (false == DoubleTapGestureDetect.sUsingOldAlgorithm) {
                        mGestureDetect.analyzeSensorData(now, xAxis, yAxis,
                                zAxis);
                    } else {
                        mGestureDetect.oldAlgorithm(now, xAxis, yAxis, zAxis);
                    }

                    final AnalyzeData info = new AnalyzeData(now, xAxis, yAxis, zAxis);
                    final float z = zAxis;
                    // The label index maps straight to the enum's declaration order; an index
                    // outside that range throws ArrayIndexOutOfBoundsException.
                    info.identifyType = AnalyzeData.IdentifyType.values()[identifyType];
                    // Success, false and miss labels raise their base counters and become the
                    // detector's current labelled sample, while invalid labels change nothing.
                    switch (info.identifyType) {
                        case IDENTIFY_TYPE_SUCCESS:
                            mBaseSuccessCount++;
                            mCurRoundBaseSuccessCount++;
                            mGestureDetect.mCurrentAnalyzeInfo = info;
                            break;
                        case IDENTIFY_TYPE_FALSE:
                            mBaseMistookCount++;
                            mGestureDetect.mCurrentAnalyzeInfo = info;
                            break;
                        case IDENTIFY_TYPE_MISS:
                            mBaseMissCount++;
                            mGestureDetect.mCurrentAnalyzeInfo = info;
                            break;
                        case IDENTIFY_TYPE_INVALID:
                        default:
                            break;
                    }
                    // The first sample of a run becomes the reference when no labelled sample has
                    // been stored yet.
                    if (null == mGestureDetect.mCurrentAnalyzeInfo) {
                        mGestureDetect.mCurrentAnalyzeInfo = info;
                    }
                    // Once the latest sample is more than MAX_TAP_TIME plus STABLE_BUFFER_TIME
                    // plus 25 ms after the stored labelled sample, that label is marked invalid.
                    // If the two constants add up to S and the label was at t=1000, a sample after
                    // 1000+S+25 clears it.
                    if (info.now - mGestureDetect.mCurrentAnalyzeInfo.now > DoubleTapGestureDetect.MAX_TAP_TIME
                            + DoubleTapGestureDetect.STABLE_BUFFER_TIME
                            + 25) {
                        mGestureDetect.mCurrentAnalyzeInfo.identifyType = AnalyzeData.IdentifyType.IDENTIFY_TYPE_INVALID;
                    }

                    if (!mIsMultiAnalyze) {// 多次运行log文件时不显示ui
                        // z and info are copied into final locals so the UI runnable draws the
                        // values of this sample, not those of a later loop pass.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (info.identifyType != AnalyzeData.IdentifyType.IDENTIFY_TYPE_INVALID) {
                                    mWaveForm.addUserSelectView(info);
                                }
                                mWaveForm.handleSensorData(z);
                            }
                        });
                    }
                    pre = now;
                    line = mPositionBufferedReader.readLine();
                }
            }

            // The stored try count for this file is read by file name; "-1" is used when none was
            // saved, and Integer.valueOf turns it into the number passed to the callback.
            SharedPreferences sp = getSharedPreferences(TRY_TIMES_FILE,
                    MODE_PRIVATE);
            String times = sp.getString(fileName, "-1");
            mAnalyzeCallbackImpl.setInputTimes(Integer.valueOf(times));
            String result = mAnalyzeCallbackImpl.getSummeryResult(false);
            mOutLogBufferedWriter.write(result);
            mOutLogBufferedWriter.flush();
            updateAnalyzeResultView("Finish analyze " + fileName);
            updateAnalyzeResultView("Report is "
                    + getOutLogFilePath(fileName));
            // The summary text uses the static base counters, so in a multi-file run it shows
            // totals over all files read so far.
            String analyzeResult = getAnalyzeResult();
            updateAnalyzeResultView(analyzeResult);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            updateAnalyzeResultView("Analyze " + fileName + " failed: " + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            updateAnalyzeResultView("Analyze " + fileName + " failed: " + e.getMessage());
        } finally {
            try {
                if (mOutLogBufferedWriter != null) {
                    mOutLogBufferedWriter.close();
                }
                if (null != mOutLogFileWriter) {
                    mOutLogFileWriter.close();
                }
                if (mPositionBufferedReader != null) {
                    mPositionBufferedReader.close();
                }
                if (null != mPositionFileReader) {
                    mPositionFileReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds the plain-text summary block that readPositionFile appends to the result view. The
     * detector's mCountingNewAlgorithm flag chooses between the version comparing base and new
     * counts and a shorter base-only version. Each line ends in "\r" followed by "\r\n".
     */
    public String getAnalyzeResult() {

        StringBuilder sb = new StringBuilder();
        final String enterString = "\r\n";
        sb.append(enterString);
        sb.append(enterString);
        sb.append(enterString);
        String summeryTip = "------------------Summery the Log-----------------";
        sb.append(summeryTip);
        sb.append(enterString);
        if (mGestureDetect.mCountingNewAlgorithm) {
            // for double tap
            sb.append("Current round base success count: "
                    + mCurRoundBaseSuccessCount + "\r");
            sb.append(enterString);
            sb.append("Current round success count: "
                    + mGestureDetect.mCurRoundSuccessCount + "\r");
            sb.append(enterString);
            sb.append("Current round mistook count: "
                            + mGestureDetect.mCurRoundMistookCount + "\r");
            sb.append(enterString);
            sb.append("Base Mistook count: " + mBaseMistookCount + "\r");
            sb.append(enterString);
            sb.append("New Mistook count: "
                    + mGestureDetect.mNewMistookCount + "\r");
            sb.append(enterString);

            sb.append("Base Success count: " + mBaseSuccessCount + "\r");
            sb.append(enterString);
            sb.append("New Success count: " + mGestureDetect.mNewSuccessCount
                    + "\r");

        }else {
            sb.append("Mistook count:" + mBaseMistookCount + "\r");
            sb.append(enterString);
            sb.append("Success count: " + mBaseSuccessCount + "\r");
        }

        sb.append(enterString);
        sb.append("Miss count: " + mBaseMissCount + "\r");
        sb.append(enterString);
        sb.append(enterString);
        if (mGestureDetect.mCountingNewAlgorithm) {
            // Each rate is count * 100f divided by (base success + miss) in float arithmetic, e.g.
            // 1 mistook with 8 successes and 2 misses gives 10.0%. When that sum is 0 the result
            // is NaN for a zero count and Infinity for a non-zero count.
            sb.append("Base Mistook rate = Base Mistook count / (Base Success count + Miss count) = "
                            + mBaseMistookCount
                            * 100f
                            / (mBaseSuccessCount + mBaseMissCount) + "%\r");
            sb.append(enterString);
            sb.append("New Mistook rate = New Mistook count / (Base Success count + Miss count) = "
                            + mGestureDetect.mNewMistookCount
                            * 100f
                            / (mBaseSuccessCount + mBaseMissCount) + "%\r");
            sb.append(enterString);
            sb.append("Base Success rate = Base Success count / (Base Success count + Miss count) = "
                            + mBaseSuccessCount
                            * 100f
                            / (mBaseSuccessCount + mBaseMissCount) + "%\r");
            sb.append(enterString);
            sb.append("New Success rate = New Success count / (Base Success count + Miss count) = "
                            + mGestureDetect.mNewSuccessCount
                            * 100f
                            / (mBaseSuccessCount + mBaseMissCount) + "%\r");

        }else {
            sb.append("Mistook rate = Mistook count / (Success count + Miss count) = "
                            + mBaseMistookCount
                            * 100f
                            / (mBaseSuccessCount + mBaseMissCount)
                            + "%\r");
            sb.append(enterString);
            sb.append("Success rate = Success count / (Success count + Miss count) = "
                            + mBaseSuccessCount
                            * 100f
                            / (mBaseSuccessCount + mBaseMissCount) + "%\r");
        }
        sb.append(enterString);
        return sb.toString();
    }

    /**
     * The analysis thread calls this, and the title can only be changed on the UI thread, so the
     * change is posted there.
     */
    private void updateUiInfo(final String info) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setTitle(info);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            // The action bar's up arrow closes this screen; every other item goes to the base
            // class.
            case android.R.id.home:
                finish();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.analyze_log);

        // The flag is static and may still be true from an earlier instance, so it is cleared
        // before any analysis can start.
        mIsMultiAnalyze = false;
        mIdentifyContainer = (FrameLayout) findViewById(R.id.identify_container);
        mAnalysisContainer = (FrameLayout) findViewById(R.id.analysis_container);
        mUserSelectContainer = (FrameLayout) findViewById(R.id.user_choice_container);     
       // Enables the up arrow that onOptionsItemSelected handles as finish.
       getActionBar().setDisplayHomeAsUpEnabled(true);
        mResultTextView = (TextView) this.findViewById(R.id.analyze_info);
        mFileSpinner = (Spinner) this.findViewById(R.id.file_spinner);
        mFileAnalyzeSelectionPart = findViewById(R.id.file_analyze_selection);
        mSingleAnalyzeButton = (Button) findViewById(R.id.single_analyze);
        mMultiAnalyzeButton = (Button) findViewById(R.id.multi_analyze);
        mDeleteFilesButton = (Button) findViewById(R.id.delete_all_files);
        mDeleteFileButton = (Button) findViewById(R.id.delete_file);
        mWaveFormContainer = (ViewGroup) findViewById(R.id.wave_form_container);    

        mSingleAnalyzeButton.setOnClickListener(this);
        mMultiAnalyzeButton.setOnClickListener(this);
        mDeleteFilesButton.setOnClickListener(this);
        mDeleteFileButton.setOnClickListener(this);

        // The thread must be started before getLooper is called, and the handler is built with the
        // thread as its callback, so MSG_* messages reach handleMessage.
        mAnalyzeThread = new AnalyzeThread("analyze");
        mAnalyzeThread.start();
        mAnalyzeThreadHandler = new Handler(mAnalyzeThread.getLooper(), mAnalyzeThread);

        mWaveForm = (WaveFormView) findViewById(R.id.analyze_wave_form);
        mWaveForm.setIdentifyContainer(mIdentifyContainer);
        mWaveForm.setAnalysisContainer(mAnalysisContainer);
        mWaveForm.setUserSelectContainer(mUserSelectContainer);
           // The callback gets the waveform view, and the detector gets this activity for
           // double-tap events plus that callback, so detector results reach both the view and the
           // report writer.
           mAnalyzeCallbackImpl = new AnalyzeCallbackImpl(mWaveForm);
           mGestureDetect = new DoubleTapGestureDetect(this, this, mAnalyzeCallbackImpl);

        mPositionBuffer1 = new ArrayList<String[]>();
        mPositionBuffer2 = new ArrayList<String[]>();

        mScrollView = (ScrollView)findViewById(R.id.analyze_info_container);
        mStringBuilder = new StringBuilder();
        findViewById(R.id.single_upload).setOnClickListener(this);
        findViewById(R.id.multi_upload).setOnClickListener(this);
        findViewById(R.id.download_remote).setOnClickListener(this);

        mFileSpinner.setVisibility(View.VISIBLE);
        mSpinnerAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, mPositionFileList);
        mFileSpinner.setAdapter(mSpinnerAdapter);
        mFileSpinner.setOnItemSelectedListener(this);
        // Fills mPositionFileList, the same list the adapter wraps, so notifying the adapter
        // afterwards is enough to show the sorted file names.
        initPositionLogFileInfo();
        mSpinnerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIsMultiAnalyze = false;
        // quit drops queued messages but does not stop a handleMessage call already running; the
        // multi-file loop checks isFinishing to end early.
        mAnalyzeThread.quit();
    }

    /**
     * Can be called from any thread. Each line is appended under the lock, the whole accumulated
     * text is set on the view 200 ms later on the UI thread, and a second post scrolls to the
     * bottom.
     */
    private void updateAnalyzeResultView(String info) {
        synchronized (mStringBuilder) {
            mStringBuilder.append(info);
            mStringBuilder.append("\r\n");
        }
        mResultTextView.postDelayed(new Runnable() {
            @Override
            public void run() {
                String text;
                synchronized (mStringBuilder) {
                    text = mStringBuilder.toString();
                }
                mResultTextView.setText(text);
            }
        }, 200);

        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Rebuilds the spinner list from the log folder and returns false when the folder is missing
     * or empty. On success the list is sorted and the first sorted name becomes the current
     * selection, while the names written to the result view keep the order the folder gave.
     */
    private boolean initPositionLogFileInfo() {
        mPositionFileList.clear();
        File log_folder = new File(DoubleTapConstants.LOG_FILES_DIR);
        if (false == log_folder.exists()) {
            updateAnalyzeResultView("No Position File Folder.");
            updateAnalyzeResultView("Analyze exit!");
            return false;
        } else {
            String[] logFilePath = log_folder.list();
            if (logFilePath.length > 0) {
                updateAnalyzeResultView("Files have been searched.");
                updateAnalyzeResultView("Total " + logFilePath.length + " files.");
                mPositionFileList.addAll(Arrays.asList(logFilePath));
                Collections.sort(mPositionFileList, new LogComparator());
                for (int j = 0; j < logFilePath.length; j++) {
                    updateAnalyzeResultView(logFilePath[j]);
                }
                // Sets a default so Single analyze works before the user touches the spinner.
                mCurrentSelectPositionFile = mPositionFileList.get(0);
                mFileAnalyzeSelectionPart.setVisibility(View.VISIBLE);
            } else {
                return false;
            }
            return true;
        }
    }

    /**
     * Closes and forgets the base class's no-network dialog, so a later showNoNetworkAlert can
     * make a new one.
     */
    @Override
    public void dismissAlertDialog() {
        if (mNoNetDialog != null) {
            mNoNetDialog.dismiss();
            mNoNetDialog = null;
        }
    }

    @Override
    protected void onRemoteLogsLoaded() {
        super.onRemoteLogsLoaded();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the network check repeats each time.
        showNoNetworkAlert();
    }

    @Override
    protected void onStop() {
        // Clears the progress text so the next visit starts with an empty result view; the static
        // counters are kept.
        synchronized (mStringBuilder) {
            mStringBuilder.delete(0, mStringBuilder.length());
        }
        mAnalyzeCallbackImpl.cleanCounters();
        super.onStop();
    }

    @Override
    public void handleDoubleTap() {
        // Called by the detector when it reports a double tap; the waveform view shows the event.
        mWaveForm.handleDoubleTap();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        // position indexes mPositionFileList directly because the adapter wraps that same list.
        mCurrentSelectPositionFile = mPositionFileList.get(position);
        updateAnalyzeResultView("You select 1 file : "
                        + mCurrentSelectPositionFile);
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    /**
     * Plain lexicographic order, so "log10" sorts before "log2".
     */
    public static class LogComparator implements Comparator<String> {

        @Override
        public int compare(String lhs, String rhs) {
            return lhs.compareTo(rhs);
        }
    }

    /**
     * Clears the detector's overall new counts and the static base counts, so a multi-file run
     * starts its totals from zero; single runs do not call this.
     */
    private void resetAnalyzeCount(){
        mGestureDetect.mNewSuccessCount = 0;
        mGestureDetect.mNewMistookCount = 0;
        mBaseSuccessCount = 0;
        mBaseMissCount = 0;
        mBaseMistookCount = 0;
    }

    @Override
    public boolean deleteFile(String sPath) {
        boolean flag = false;
        File file = new File(sPath);
        // 路径为文件且不为空则进行删除
        if (file.isFile() && file.exists()) {
            file.delete();
            flag = true;
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.single_analyze) {
            setTitle("Analyzing...");
            // Single mode clears and shows the waveform and uses landscape; multi mode hides it,
            // shows the text log and uses portrait because no samples are drawn.
            mWaveForm.reset();
            mWaveFormContainer.setVisibility(View.VISIBLE);
            mScrollView.setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mAnalyzeThreadHandler.sendEmptyMessage(MSG_SINGLE_ANALYZE);
        } else if (id == R.id.multi_analyze) {
            setTitle("Analyzing...");
            resetAnalyzeCount();
            mWaveFormContainer.setVisibility(View.GONE);
            mScrollView.setVisibility(View.VISIBLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // A copy of the file list travels with the message, so the worker iterates a fixed
            // list even if the spinner list changes.
            mAnalyzeThreadHandler.obtainMessage(MSG_MULTI_ANALYZE,
                    new ArrayList<String>(mPositionFileList)).sendToTarget();
        } else if (id == R.id.delete_all_files) {
            Intent intent = new Intent(
                    AnalyzeLogActivity.this,
                    DeleteLogActivity.class);
            startActivity(intent);
        } else if (id == R.id.delete_file) {
            Log.d(TAG, "delete file:" + DoubleTapConstants.LOG_FILES_DIR
                            + mCurrentSelectPositionFile);
            deleteFile(DoubleTapConstants.LOG_FILES_DIR
                    + mCurrentSelectPositionFile);
            // Re-scans the folder after the delete so the spinner and the default selection match
            // the files on disk, and resets the spinner to the first entry when any remain.
            boolean hasFiles = initPositionLogFileInfo();
            mSpinnerAdapter.notifyDataSetChanged();
            if (hasFiles) {
                mFileSpinner.setSelection(0);
            }
        }
    }

    /**
     * True only for a non-null name that starts with the prefix returned by getLogNamePrefix.
     */
    public static boolean isCurrentAccountLogFile(String localFileName) {
        return localFileName != null
                && localFileName.startsWith(getLogNamePrefix());
    }


    public static String getLogNamePrefix() {
        return "Tester_E6553_";
    }

}
