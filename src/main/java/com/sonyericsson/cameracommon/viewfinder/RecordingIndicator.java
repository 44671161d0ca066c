package com.sonyericsson.cameracommon.viewfinder;

import android.view.View;
import android.widget.TextView;

import java.util.Locale;

/**
 * The recording time, and the time left when the recording is limited.
 */
public class RecordingIndicator {
    private final TextView mView;
    private boolean mIsConstrained;
    private int mMaxDurationMillis;

    public RecordingIndicator(TextView view) {
        mView = view;
    }

    /** True when the recording has a limit, so the time left is shown. */
    public void setConstraint(boolean isConstrained) {
        mIsConstrained = isConstrained;
    }

    /** Readies the indicator: the limit in ms, and whether it shows now. */
    public void prepareBeforeRecording(int maxDurationMillis, boolean show) {
        mMaxDurationMillis = maxDurationMillis;
        updateRecordingTime(0);
        mView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void updateRecordingTime(int recordedMillis) {
        int millis = mIsConstrained ? Math.max(0, mMaxDurationMillis - recordedMillis)
                : recordedMillis;
        int seconds = millis / 1000;
        mView.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        if (recordedMillis > 0) {
            mView.setVisibility(View.VISIBLE);
        }
    }

    public TextView getView() {
        return mView;
    }
}
