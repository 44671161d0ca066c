/* Stand-in for the "Defocus" native library of com.velnenor.styleportrait.engine.defocus.DefocusJni:
 * the sharp-area template around a face and the blur kernel; LoadBitmapGPUTask does the blur. */
#include <jni.h>

#define FN(name) JNICALL Java_com_velnenor_styleportrait_engine_defocus_DefocusJni_##name

/* The area kept sharp, as an ellipse in percent of the face rect: centre x, centre y (from the
 * rect's left/top), half width, half height. It reaches down to take in the shoulders. */
JNIEXPORT void FN(getTemplate)(JNIEnv *e, jclass c, jintArray points) {
    jint t[4] = {50, 80, 90, 130};
    jsize n = points == NULL ? 0 : (*e)->GetArrayLength(e, points);
    if (n > 0) (*e)->SetIntArrayRegion(e, points, 0, n < 4 ? n : 4, t);
}

static float binomial(int n, int k) {
    float r = 1;
    for (int i = 1; i <= k; i++) r = r * (n - k + i) / i;
    return r;
}

/* A normalised binomial (near-Gaussian) kernel of width x height taps. */
JNIEXPORT void FN(getCore)(JNIEnv *e, jclass c, jint width, jint height, jfloatArray data) {
    if (data == NULL || width <= 0 || height <= 0 || (*e)->GetArrayLength(e, data) < width * height) return;
    jfloat *k = (*e)->GetFloatArrayElements(e, data, NULL);
    float sum = 0;
    for (int y = 0; y < height; y++)
        for (int x = 0; x < width; x++) {
            k[y * width + x] = binomial(width - 1, x) * binomial(height - 1, y);
            sum += k[y * width + x];
        }
    for (int i = 0; i < width * height; i++) k[i] /= sum;
    (*e)->ReleaseFloatArrayElements(e, data, k, 0);
}
