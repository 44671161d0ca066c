package com.example.sensortest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Base of the sensor test screens that work with logs: it warns once when no network is
 * connected.
 */
public class BaseActivity extends Activity {
    protected static final String TAG = "DoubleTapping";

    protected Dialog mNoNetDialog;

    /**
     * Shows the no-network warning unless a network is connected or the warning is already shown.
     */
    protected void showNoNetworkAlert() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if ((info != null && info.isConnected()) || mNoNetDialog != null) {
            return;
        }
        mNoNetDialog = new AlertDialog.Builder(this).setTitle(R.string.ui_activity_warning)
                .setMessage(R.string.ui_activity_no_network)
                .setNegativeButton(R.string.ui_activity_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissAlertDialog();
                    }
                }).show();
    }

    public void dismissAlertDialog() {
        if (mNoNetDialog != null) {
            mNoNetDialog.dismiss();
            mNoNetDialog = null;
        }
    }

    /**
     * Hook run after the remote log list is loaded.
     */
    protected void onRemoteLogsLoaded() {
    }
}
