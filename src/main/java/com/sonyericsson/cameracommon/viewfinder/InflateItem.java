package com.sonyericsson.cameracommon.viewfinder;

/**
 * A layout the view finder inflates ahead of its use, and how many views of it.
 */
public interface InflateItem {
    int getLayoutId();

    int getViewCount();
}
