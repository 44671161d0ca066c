package com.velnenor.cameracommon.googleanalytics;

import android.content.Context;
import android.content.Intent;

import com.sonyericsson.cameracommon.activity.BaseActivity;
import com.velnenor.cameracommon.googleanalytics.parameters.CustomDimension;
import com.velnenor.cameracommon.googleanalytics.parameters.Event;
import com.velnenor.cameracommon.googleanalytics.parameters.Screen;

/**
 * Utility class to facilitate sending Analytics tagging data.
 *
 * This class is a "NO OP" stub; every method does nothing.
 *
 */
public class GoogleAnalyticsUtil {

    /**
     * Every method body is empty, so no argument is checked: null, zero or negative values are
     * accepted and ignored, and no call depends on setContext having run first.
     */
    private static final String TAG = GoogleAnalyticsUtil.class.getSimpleName();

    /**
     * Set the context for this utility class.
     * @param context The context.
     */
    public static void setContext(Context context) {
    }

    /**
     * Set which app or screen the camera was launched from.
     *
     * @param launchedBy The enum value.
     * @param intent the intent used to launch activity
     * @param isSamePackage if activity was launched from the same package
     * @param isOneShot if OneShot needed
     */
    public static void setLaunchedFrom(BaseActivity.LaunchedBy launchedBy, Intent intent, boolean isSamePackage,
                                       boolean isOneShot) {
    }

    /**
     * Set a build info value as a custom dimension.
     */
    private static void setBuildInfo(CustomDimension.Index index, CustomDimension.BuildInfo info) {
    }


    /**
     * Set which app or screen the camera was launched from.
     *
     * @param launchedFrom Where the camera was launched from
     */
    public static void setCustomDimensionLaunchedFrom(CustomDimension.LaunchedFrom launchedFrom) {
    }

    /**
     * Set a generic custom dimension value.
     */
    public static void setCustomDimension(CustomDimension.Index index, String value) {
    }

    /**
     * @param screen The screen to be sent to GA.
     */
    public static void sendView(Screen screen) {
    }

    /**
     * Send thermal event
     */
    public static void sendThermalEvent(boolean isOnStartup, boolean isRecording) {
    }

    /**
     * Set camera not available failed to open event
     */
    public static void setCameraNotAvailableFailedToOpen() {
    }

    /**
     * Either this or setCameraNotAvailableFailedToOpen may be called alone or in any order;
     * neither keeps state or sends anything.
     */
    public static void sendCameraNotAvailableEvent() {
    }

    /**
     * The multiple camera connection failed event
     */
    public static void sendMultiCameraConnectionFailedEvent(Event.MultiCameraConnectionFailed failed) {
    }

    /**
     * The end recording event
     */
    public static void sendRecordingEvent(boolean isThermalStop, int recTimeMillis, int degree) {
    }

    /**
     * The burst shot event.
     */
    public static void sendBurstEvent(Event.CaptureProcedure procedure, boolean isThermalStop, int captureNum, int degree) {
    }

    /**
     * The capture procedure event
     */
    public static void sendCaptureProcedureEvent(Event.CaptureProcedure procedure, boolean isThermalStop, int captureNum, int orientationSum) {
    }

    /**
     * Send an event to GA with an enum as the label.
     */
    public static void sendEvent(Event.Category category, Event.Action action, Event.Label label) {
    }

    /**
     * Send an event to GA with an enum as the label.
     */
    public static void sendEvent(Event.Category category, Event.Action action, Event.Label label, long value) {
    }

    /**
     * Send an event to GA with a string as the label.
     */
    public static void sendEvent(Event.Category category, String action, String label) {
    }

    /**
     * Send an event to GA with a string as the label.
     */
    public static void sendEvent(Event.Category category, String action, String label, long value) {
    }
}
