package com.velnenor.android.addoncamera.selfportrait.doubletapgesture;

/**
 * No-op implementation of every AnalyzeCallback hook. Use it where a callback is required but no
 * reaction is wanted.
 */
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
    public void onFindOnePoint(float peakX, float peakY, boolean isPeakPoint) {
    }

    @Override
    public void onStartCheckPointList() {
    }

    @Override
    public void onXYValueInvalid(float x, float y) {
    }

    @Override
    public void onDetectStableInvalid(int detectStableCount,
            int onceDetectStableCount, int detectOneAmplitudePointCount,
            int detectOneSlopPointCount, float stableLevel,
            float onceStableLevel, float oneAmplitudeLevel, float oneSlopLevel) {
    }

    @Override
    public void onLastPeakTimeInvalid(long duration) {
    }

    @Override
    public void onMaxTapNumInvalid(int doubleTapList) {
    }

    @Override
    public void onSendDetectMessage(int doubleTapList, int maxTapCount) {
    }

    @Override
    public void onPeakPointNotInPeakList() {
    }

    @Override
    public void onAmplitudeAndSlopeInvalid(float oneStablePointSlope,
            float oneAmplitude, float oneSlop) {
    }

    /**
     * Returns null, so a caller using this callback gets no sensor data sink and must handle null.
     */
    @Override
    public ISensorDataCallback getDataCallback() {
        return null;
    }

}
