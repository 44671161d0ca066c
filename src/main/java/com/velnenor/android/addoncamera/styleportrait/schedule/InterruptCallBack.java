/*
 * Single-method callback that receives a long timestamp and returns an int.
 */
package com.velnenor.android.addoncamera.styleportrait.schedule;

public interface InterruptCallBack {
    public int interrupt(long timeStamp);
};
