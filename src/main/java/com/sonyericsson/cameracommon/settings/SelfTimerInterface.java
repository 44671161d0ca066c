package com.sonyericsson.cameracommon.settings;

/**
 * A self-timer setting: how long the countdown lasts.
 */
public interface SelfTimerInterface {
    int getDurationInMillisecond();
}
