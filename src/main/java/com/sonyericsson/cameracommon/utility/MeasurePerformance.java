package com.sonyericsson.cameracommon.utility;

import java.util.EnumMap;
import java.util.Map;

/**
 * Measures the time between a start and an end mark per id, and logs the results.
 */
public class MeasurePerformance {
    private static final String TAG = MeasurePerformance.class.getSimpleName();

    public enum PerformanceIds {
        STARTUP_TIME,
        LAZY_INITIALIZATION_TASK,
        RESUME_TO_LAUNCH,
        LAUNCH,
        LAUNCH_TO_DISPATCH_DRAW,
        RECORDING_START,
        RECORDING_STOP,
        STOT_TO_SHOT,
        OPEN_CAMERA_DEVICE_TASK,
        CREATE_EFFECT_RENDERER_PACK,
        SETTUP_RELATED_TO_SURFACE_SIZE
    }

    private static final Map<PerformanceIds, Long> sStart = new EnumMap<PerformanceIds, Long>(PerformanceIds.class);
    private static final Map<PerformanceIds, Long> sResult = new EnumMap<PerformanceIds, Long>(PerformanceIds.class);

    /** Marks the start (isStart true) or the end of a measurement; a start already set is kept. */
    public static synchronized void measureTime(PerformanceIds id, boolean isStart) {
        if (isStart) {
            if (!sStart.containsKey(id)) {
                sStart.put(id, System.currentTimeMillis());
            }
        } else {
            end(id);
        }
    }

    /** As measureTime, but a new start replaces the one already set. */
    public static synchronized void measureTimeOverwrite(PerformanceIds id, boolean isStart) {
        if (isStart) {
            sStart.put(id, System.currentTimeMillis());
        } else {
            end(id);
        }
    }

    private static void end(PerformanceIds id) {
        Long start = sStart.remove(id);
        if (start != null) {
            sResult.put(id, System.currentTimeMillis() - start);
        }
    }

    public static synchronized void outResult() {
        for (Map.Entry<PerformanceIds, Long> entry : sResult.entrySet()) {
            CameraLogger.d(TAG, entry.getKey() + " : " + entry.getValue() + " ms");
        }
        sResult.clear();
    }
}
