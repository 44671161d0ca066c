/*
 * Watches the accelerometer and calls the registered listeners when a shake is felt. start
 * registers this object with the sensor service at game rate and stop unregisters it; between them
 * each sensor event is turned into a magnitude in multiples of gravity, and a shake is reported
 * only above the threshold and once the interval since the last reported shake has passed. The
 * listener list and the last shake time are the only state shared between calls.
 */
package com.velnenor.styleeditor.collage.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import java.util.ArrayList;

/**
 * Detects a shake of the device from the accelerometer: an acceleration of more than
 * SHAKE_THRESHOLD_GRAVITY times gravity. Shakes closer together than SHAKE_INTERVAL_MS count as
 * one.
 */
public class ShakeDetector implements SensorEventListener {

    private static final float SHAKE_THRESHOLD_GRAVITY = 2.2f;
    private static final long SHAKE_INTERVAL_MS = 1000;

    /**
     * Receives the shakes.
     */
    public interface OnShakeListener {
        void onShake();
    }

    private final SensorManager mSensorManager;
    private final ArrayList<OnShakeListener> mListeners = new ArrayList<OnShakeListener>();
    /**
     * Starts one interval in the past, so a first shake counts even right after boot, when
     * elapsedRealtime can still be under 1000.
     */
    private long mLastShakeTime = -SHAKE_INTERVAL_MS;

    public ShakeDetector(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void registerOnShakeListener(OnShakeListener listener) {
        // A listener registered twice is kept once and so is called once per shake.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterOnShakeListener(OnShakeListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Starts listening to the accelerometer; does nothing on a device without one.
     */
    public void start() {
        // getSystemService may return null; both this and the missing sensor leave start doing
        // nothing.
        Sensor sensor = mSensorManager == null ? null
                : mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Dividing by gravity turns m/s² into g; as the reading includes gravity, a device at rest
        // gives about 1, and a shake needs over about 21.6 m/s² overall.
        float gx = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gy = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gz = event.values[2] / SensorManager.GRAVITY_EARTH;
        double gForce = Math.sqrt(gx * gx + gy * gy + gz * gz);
        long now = SystemClock.elapsedRealtime();
        // Events within the interval are ignored even when strong, and they do not extend it, as
        // the time is stored only for reported shakes.
        if (gForce > SHAKE_THRESHOLD_GRAVITY && now - mLastShakeTime >= SHAKE_INTERVAL_MS) {
            mLastShakeTime = now;
            // Iterating over a copy lets a listener unregister itself from onShake without a
            // ConcurrentModificationException.
            for (OnShakeListener listener : new ArrayList<OnShakeListener>(mListeners)) {
                listener.onShake();
            }
        }
    }

    /**
     * Accuracy changes do not affect detection.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
