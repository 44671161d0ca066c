/*
 * Stand-in for the vendor's analytics helper library (com.velnenor.gagtmhelper): exception
 * reports. Nothing is sent anywhere here, so crashes are left to the platform.
 */
package com.velnenor.gagtmhelper;

import android.content.Context;

public class GaGtmExceptionParser {

    public static void enableExceptionParsing(Context context) {
    }

    public static void setMaxReportedRows(int rows) {
    }
}
