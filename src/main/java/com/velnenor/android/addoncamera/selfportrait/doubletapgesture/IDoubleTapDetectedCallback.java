/*
 * Is notified, with no arguments, when a double tap is detected.
 */
package com.velnenor.android.addoncamera.selfportrait.doubletapgesture;

public interface IDoubleTapDetectedCallback {
    public void handleDoubleTap();
}
