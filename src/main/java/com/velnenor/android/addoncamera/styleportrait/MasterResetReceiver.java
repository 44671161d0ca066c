/*
 * Broadcast receiver that wipes the app's named private shared preferences file on any intent it
 * receives. onReceive ignores the intent's action and passes a fixed file name to
 * resetSharedPrefs, which clears every key and commits synchronously, so the write finishes before
 * onReceive returns.
 */
package com.velnenor.android.addoncamera.styleportrait;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Clears the shared preferences when Master Reset is executed
 */
public class MasterResetReceiver extends BroadcastReceiver {
    private static final String TAG = MasterResetReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        final String sharedPrefName = "com.sonyericsson.android.camera.styleportrait_sharedprefs";
        resetSharedPrefs(sharedPrefName, context);
    }

    private static void resetSharedPrefs(String sharedPrefName, Context context) {
        SharedPreferences pref = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
        pref.edit().clear().commit();
    }

}
