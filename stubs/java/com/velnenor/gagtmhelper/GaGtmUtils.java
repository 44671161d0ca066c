/*
 * Stand-in for the vendor's Google Analytics / Tag Manager helper library (com.velnenor.gagtmhelper),
 * which can't be had. It loads no container and sends nothing: pushEvent writes each event to logcat.
 */
package com.velnenor.gagtmhelper;

import android.content.Context;
import android.util.Log;

public class GaGtmUtils {

    private static final String TAG = "GaGtmUtils";

    private static GaGtmUtils sInstance;

    /** Told when the container has loaded; the flag says whether it did. */
    public interface onContainerLoadedListener {
        void onContainerLoaded(boolean status);
    }

    private GaGtmUtils() {
    }

    /**
     * Takes the container id and the raw resource of its default container. There is no container
     * to load here, so the listener hears at once that it has none.
     */
    public static void init(String containerId, int defaultContainerResId, int timeoutSec,
            onContainerLoadedListener listener) {
        Log.i(TAG, "init " + containerId);
        if (listener != null) {
            listener.onContainerLoaded(false);
        }
    }

    public static synchronized GaGtmUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GaGtmUtils();
        }
        return sInstance;
    }

    /** Records the event in the log. */
    public void pushEvent(String category, String action, String label, long value) {
        Log.i(TAG, "event " + category + "/" + action + "/" + label + "/" + value);
    }
}
