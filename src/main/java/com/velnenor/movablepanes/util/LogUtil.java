package com.velnenor.movablepanes.util;

import java.util.Map;

/**
 * A class for debug logging, as well as error reporting.
 */
public class LogUtil {

    public static final boolean DEBUG = false;

    public static final boolean LOG_EVENTS = false;

    public LogUtil() {
    }

    /**
     * Reports an event. Does nothing in this build.
     * @param eventName The name of the event that is reported
     * @param info Any extra information that should be sent with the event report
     */
    public static void reportEvent(String eventName, Map<String, String> info) {
    }

    /**
     * Reports an error by printing a stack trace of the current call.
     * @param tag The tag under which the error should be reported
     * @param errorMessage Human readable message describing the error
     */
    public static void reportError(String tag, String errorMessage) {
        // The stack trace is captured here, so the printed trace leads back to the caller of
        // reportError.
        reportError(tag, errorMessage, (new Exception()).fillInStackTrace());
    }

    /**
     * Reports an error by printing the stack trace of the given throwable.
     * @param tag The tag under which the error should be reported
     * @param errorMessage Human readable message describing the error
     * @param throwable A thrown exception, including a stack trace, for further
     * information about the error.
     */
    public static void reportError(String tag, String errorMessage, Throwable throwable) {
        // The tag and message are not printed. Only the throwable's stack trace goes to standard
        // error, and a null throwable throws.
        throwable.printStackTrace();
    }
}
