/*
 * A do-nothing implementation of DoubleTapGestureDetect.AnalyzeCallback. Each analysis hook here
 * ignores its arguments. It can be handed to the detector when no progress reporting is wanted.
 */
package com.velnenor.android.addoncamera.selfportrait.doubletapgesture;

public class AnalyzeCallbackEmpty implements
        DoubleTapGestureDetect.AnalyzeCallback {

    @Override
    public void onSuccessTap() {
    }

    @Override
    public void onAddPointToList(float z, boolean isInAccessList,
            AnalyzeData info) {
    }

    @Override
    public void onFindOnePoint(float amplitude, float slope, boolean isValid) {
    }

    @Override
    public void onStartCheckPointList() {
    }

    @Override
    public void onXYValueInvalid(float x, float y) {
    }

    @Override
    public void onDetectStableInvalid(int maxsSize,
            int count, int amplitudeCount,
            int slopeCount, float amplitude,
            float slope, float minAmplitude, float minSlop) {
    }

    @Override
    public void onLastPeakTimeInvalid(long duration) {
    }

    @Override
    public void onMaxTapNumInvalid(int maxsSize) {
    }

    @Override
    public void onSendDetectMessage(int maxsSize, int count) {
    }

    @Override
    public void onPeakPointNotInPeakList() {
    }

    @Override
    public void onAmplitudeAndSlopeInvalid(float amplitude,
            float slope, float minSlope) {
    }

    @Override
    public ISensorDataCallback getDataCallback() {
        // Returning null means this callback offers no ISensorDataCallback to anyone who asks for
        // one.
        return null;
    }

}
