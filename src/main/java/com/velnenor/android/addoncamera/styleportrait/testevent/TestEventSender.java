/*
 * Forwards picture-taken events to one static test listener, set or cleared through setListener().
 */
package com.velnenor.android.addoncamera.styleportrait.testevent;

/**
 * Tells a registered test listener of camera events.
 */
public class TestEventSender {
    private static TestEventListener sListener;

    public static void setListener(TestEventListener listener) {
        sListener = listener;
    }

    public static void onPictureTaken() {
        // Reads the field once, so clearing it between the check and the call cannot lead to a
        // call on null.
        TestEventListener listener = sListener;
        if (listener != null) {
            listener.onPictureTaken();
        }
    }
}
