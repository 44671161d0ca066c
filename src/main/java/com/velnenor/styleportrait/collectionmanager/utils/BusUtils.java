package com.velnenor.styleportrait.collectionmanager.utils;

import com.velnenor.styleportrait.collectionmanager.MainActivity;
import com.squareup.otto.Bus;

/**
 * Bus utils class to communicate between components.
 */
public class BusUtils {
    /**
     * Get the event bus interface.
     *
     * @return {@link Bus}
     */
    public static Bus getBus() {
        // Delegates to MainActivity, so every component posts to and subscribes on whatever bus it
        // returns. This class keeps no bus of its own.
        return MainActivity.getBus();
    }

    /**
     * Bus event can be used to send/receive event.
     * Each event has action code to represent the action.
     * For action {@link Event#EVT_ACT_ON_BACK_PRESS},
     * model can set {@link Event#retCode} to Event#EVT_RET_BREAK
     * to stop the event bridging and consume there. This is to
     * inform the other side receive the event to stop handling.
     * Example:
     * - On activity back press: Activity send
     * {@link Event#EVT_ACT_ON_BACK_PRESS} and fragment will
     * intercept the event to check click event is allowed or not.
     */
    public static class Event {
        /**
         * Code to let model know the back key is pressed by user.
         */
        public static final int EVT_ACT_ON_BACK_PRESS = 0;
        /**
         * Code to let model know the image take from is chose by user.
         */
        public static final int EVT_ACT_ON_CHOOSE_IMAGE_SOURCE = 1;

        /**
         * code inform view continue the event handling.
         */
        public static final int EVT_RET_CONTINUE = 1;
        /**
         * code inform view stop the event handling.
         */
        public static final int EVT_RET_BREAK = 2;

        /**
         * Action code.
         */
        public int actCode = -1;
        /**
         * Action parameter.
         */
        public int actPara = -1;
        /**
         * Event handling return code.
         */
        public int retCode = -1;

        /**
         * Create an event with specified action code
         *
         * @param act event action code
         */
        public Event(final int act) {
            // Only actCode is set here. actPara and retCode stay at -1 until someone sets them,
            // and -1 matches neither EVT_RET_CONTINUE nor EVT_RET_BREAK.
            this.actCode = act;
        }
    }
}
