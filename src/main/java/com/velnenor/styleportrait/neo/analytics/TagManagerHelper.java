package com.velnenor.styleportrait.neo.analytics;

import android.app.ActivityManager;
import android.content.Context;

import com.velnenor.gagtmhelper.GaGtmExceptionParser;
import com.velnenor.gagtmhelper.GaGtmSystemSetting;
import com.velnenor.gagtmhelper.GaGtmUtils;
import com.velnenor.styleportrait.collectionmanager.R;

/**
 * This is a helper class that initialize the Google Tag Manager helper class
 * GaGtmUtils, and static methods to log events to Tag Manager.
 */
public final class TagManagerHelper {

    /** TAG for logging */
    private static final String TAG = TagManagerHelper.class.getSimpleName();

    /**
     * The Engineering default.
     */
    private static final boolean ENGINEERING = false;

    private static final int VALUE_FACTOR = 1000;

    /** Timeout for loading the container. */
    private static final int LOAD_CONTAINER_TIMEOUT = 2;

    /** Number of rows in a stack trace that is pushed. */
    private static final int NBR_STACK_TRACE_ROWS = 10;

    /**
     * This is a GA container for a Google project that you can configure to
     * fit your demands.
     */
    public static final String CONTAINER_ID = "GTM-XXXXXX";

    /**
     * Private constructor to ensure that this helper class is not instantiated
     * from anywhere.
     */
    private TagManagerHelper() {
    }

    /**
     * This is the method you call from e.g. your applications onCreate method
     * to setup the needed classes to log in Google Tag Manager.
     *
     * @param context Your application or activity context
     */
    public static void setupGtm(final Context context) {

        // Runs before the container is initialised, so the enabled setting is already applied when
        // loading starts.
        GaGtmSystemSetting.readAndSetGaEnabled(context);

        // exception report
        GaGtmExceptionParser.enableExceptionParsing(context);
        // Stack traces pushed in exception reports are cut to NBR_STACK_TRACE_ROWS (10) rows.
        GaGtmExceptionParser.setMaxReportedRows(NBR_STACK_TRACE_ROWS);

        // Setup the container and load the recourses.
        // Once loaded, the onContainerLoaded method will be called.
        GaGtmUtils.init(CONTAINER_ID,
                R.raw.default_gtm_container,
                LOAD_CONTAINER_TIMEOUT, new GaGtmUtils.onContainerLoadedListener() {
                    // Nothing happens when the container finishes loading, whether status is true
                    // or false.
                    @Override
                    public void onContainerLoaded(final boolean status) {
                    }
                });
    }

    /**
     * Log an event to Google Tag Manager.
     *
     * @param context Your application or activity context
     * @param category What category to push the event to.
     * @param action What action to push the event to.
     * @param label The label for the event
     * @param value Value that will be used for filtering purposes
     */
    public static void pushEvent(final Context context, final String category,
            final String action,
            final String label,
            final long value) {

        // Never push analytics when stressed by a monkey
        if (ActivityManager.isUserAMonkey()) {
            // Events raised during monkey runs are dropped without any log.
            return;
        }

        if (context == null) {
            // A null context drops the event silently instead of throwing.
            return;
        }

        // Push the needed data to Google Tag Manager
        GaGtmUtils.getInstance(
                context.getApplicationContext()).pushEvent(category, action, label, value);
    }
}
