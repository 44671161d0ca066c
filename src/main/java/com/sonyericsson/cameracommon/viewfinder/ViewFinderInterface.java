package com.sonyericsson.cameracommon.viewfinder;

/**
 * What the camera's controller asks of every view finder.
 */
public interface ViewFinderInterface {
    boolean isHeadUpDesplayReady();

    void onCaptureDone();
}
