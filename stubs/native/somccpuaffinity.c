/* Stand-in for the "somccpuaffinity" native library of com.velnenor.somccpuaffinity.SomcCpuAffinity:
 * the host keeps its own scheduling, so every request reports SUCCESS (0). */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_velnenor_somccpuaffinity_SomcCpuAffinity_setCpuAffinityByTid(JNIEnv *e, jobject o, jint mode) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_velnenor_somccpuaffinity_SomcCpuAffinity_setCpuAffinityByPid(JNIEnv *e, jobject o, jint mode) {
    return 0;
}
