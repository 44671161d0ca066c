/*
 * Loads the native somccpuaffinity library when constructed, so an instance must exist before
 * calling either native method, which takes an int affinity mode.
 */
package com.velnenor.somccpuaffinity;

public class SomcCpuAffinity {
    public static final int SUCCESS = 0;
    public static final int ERROR = -1;
    public static final int NORMAL = 0;
    public static final int HIGH_PERFORMANCE = 1;
    public static final int LOW_POWER = 2;

    public SomcCpuAffinity() {
        System.loadLibrary("somccpuaffinity");
    }

    public native int setCpuAffinityByTid(int cpuAffinity);
    public native int setCpuAffinityByPid(int cpuAffinity);
}
