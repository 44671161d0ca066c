/*
 * Takes one float z value per call to handleSensorData.
 */
package com.velnenor.android.addoncamera.selfportrait.doubletapgesture;

public interface ISensorDataCallback {

    public abstract void handleSensorData(float z);

}
