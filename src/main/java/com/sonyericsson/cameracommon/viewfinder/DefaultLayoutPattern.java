package com.sonyericsson.cameracommon.viewfinder;

/**
 * The layouts of the view finder's controls, one per situation.
 */
public enum DefaultLayoutPattern {
    PREVIEW,
    CLEAR,
    ZOOMING,
    FOCUS_SEARCHING,
    FOCUS_DONE,
    CAPTURE,
    RECORDING,
    SETTING,
    MODE_SELECTOR,
    SELFTIMER
}
