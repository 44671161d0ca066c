/*
 * Stand-in for the vendor's analytics helper library (com.velnenor.gagtmhelper): the system's
 * analytics setting. Events only go to logcat here, so there is nothing to switch.
 */
package com.velnenor.gagtmhelper;

import android.content.Context;

public class GaGtmSystemSetting {

    public static void readAndSetGaEnabled(Context context) {
    }
}
