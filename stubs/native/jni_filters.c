/* Stand-in for the "jni_filters" native library of
 * com.velnenor.styleportrait.engine.colorfilter.SomcFiltersEngine: the colour filters by engine id
 * (1 contrast, 2 saturation, 3 sharpen, 4 hue matrix, 5 black and white, 6 curves, 0 empty slot),
 * applied in the given order to an RGBA picture (flag 1) or an NV21 frame (flag 0). */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include "pixels.h"

#define FN(name) JNICALL Java_com_velnenor_styleportrait_engine_colorfilter_SomcFiltersEngine_##name

static float g_contrast, g_saturation, g_sharp;
static float g_hue[16] = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
static int g_bw[3] = {77, 150, 29};
static unsigned char g_curve[4][256]; /* rgb, red, green, blue */
static int g_curve_set;

JNIEXPORT void FN(setContrastParameter)(JNIEnv *e, jclass c, jfloat v) { g_contrast = v; }
JNIEXPORT void FN(setSaturationParameter)(JNIEnv *e, jclass c, jfloat v) { g_saturation = v; }
JNIEXPORT void FN(setSharpParameter)(JNIEnv *e, jclass c, jfloat v) { g_sharp = v; }

/* A 4x4 row-major matrix acting on (r, g, b, 1); a shorter array keeps the rest as it was. */
JNIEXPORT void FN(setHueParameter)(JNIEnv *e, jclass c, jfloatArray m) {
    if (m == NULL) return;
    jsize n = (*e)->GetArrayLength(e, m);
    (*e)->GetFloatArrayRegion(e, m, 0, n < 16 ? n : 16, g_hue);
}

/* The filter colour: grey = (r*R + g*G + b*B) / (R + G + B). */
JNIEXPORT void FN(setBWparameter)(JNIEnv *e, jclass c, jintArray adj) {
    if (adj == NULL || (*e)->GetArrayLength(e, adj) < 3) return;
    (*e)->GetIntArrayRegion(e, adj, 0, 3, g_bw);
    if (g_bw[0] + g_bw[1] + g_bw[2] <= 0) { g_bw[0] = 77; g_bw[1] = 150; g_bw[2] = 29; }
}

/* 256 entries are a lookup table; fewer (an even count) are x,y points joined by straight lines;
 * null or anything else is the identity. */
static void curve_from(JNIEnv *e, jintArray a, unsigned char *lut) {
    for (int i = 0; i < 256; i++) lut[i] = i;
    if (a == NULL) return;
    jsize n = (*e)->GetArrayLength(e, a);
    jint *p = (*e)->GetIntArrayElements(e, a, NULL);
    if (n >= 256) {
        for (int i = 0; i < 256; i++) lut[i] = clamp8(p[i]);
    } else if (n >= 4 && n % 2 == 0) {
        for (int i = 0; i < 256; i++) {
            int k = 0;
            while (k + 3 < n && p[k + 2] < i) k += 2;
            int x0 = p[k], y0 = p[k + 1], x1 = p[k + 2], y1 = p[k + 3];
            lut[i] = clamp8(i <= x0 ? y0 : i >= x1 ? y1 : y0 + (y1 - y0) * (i - x0) / (x1 - x0));
        }
    }
    (*e)->ReleaseIntArrayElements(e, a, p, JNI_ABORT);
}

JNIEXPORT void FN(setCurveParameter)(JNIEnv *e, jclass c, jintArray rgb, jintArray r, jintArray g, jintArray b) {
    curve_from(e, rgb, g_curve[0]);
    curve_from(e, r, g_curve[1]);
    curve_from(e, g, g_curve[2]);
    curve_from(e, b, g_curve[3]);
    g_curve_set = 1;
}

static void filter(unsigned char *px, int w, int h, int id) {
    int n = w * h;
    if (id == 3) { /* unsharp mask against the 3x3 mean */
        unsigned char *src = malloc((size_t) n * 4);
        if (src == NULL) return;
        memcpy(src, px, (size_t) n * 4);
        for (int y = 1; y < h - 1; y++)
            for (int x = 1; x < w - 1; x++)
                for (int k = 0; k < 3; k++) {
                    int sum = 0;
                    for (int dy = -1; dy <= 1; dy++)
                        for (int dx = -1; dx <= 1; dx++) sum += src[((y + dy) * w + x + dx) * 4 + k];
                    int v = src[(y * w + x) * 4 + k];
                    px[(y * w + x) * 4 + k] = clamp8(v + (int) ((v - sum / 9.0f) * g_sharp / 50.0f));
                }
        free(src);
        return;
    }
    for (int i = 0; i < n; i++) {
        unsigned char *p = px + i * 4;
        int r = p[0], g = p[1], b = p[2], grey = rgb_y(p);
        switch (id) {
        case 1: { /* contrast around the middle grey; strength in percent */
            float f = 1.0f + g_contrast / 100.0f;
            r = 128 + (int) ((r - 128) * f); g = 128 + (int) ((g - 128) * f); b = 128 + (int) ((b - 128) * f);
            break;
        }
        case 2: { /* saturation: distance from the pixel's grey, strength in percent */
            float f = 1.0f + g_saturation / 100.0f;
            r = grey + (int) ((r - grey) * f); g = grey + (int) ((g - grey) * f); b = grey + (int) ((b - grey) * f);
            break;
        }
        case 4: {
            const float *m = g_hue;
            int nr = (int) (m[0] * r + m[1] * g + m[2] * b + m[3]);
            int ng = (int) (m[4] * r + m[5] * g + m[6] * b + m[7]);
            int nb = (int) (m[8] * r + m[9] * g + m[10] * b + m[11]);
            r = nr; g = ng; b = nb;
            break;
        }
        case 5:
            r = g = b = (r * g_bw[0] + g * g_bw[1] + b * g_bw[2]) / (g_bw[0] + g_bw[1] + g_bw[2]);
            break;
        case 6:
            if (g_curve_set) {
                r = g_curve[0][g_curve[1][r]]; g = g_curve[0][g_curve[2][g]]; b = g_curve[0][g_curve[3][b]];
            }
            break;
        default:
            return;
        }
        p[0] = clamp8(r); p[1] = clamp8(g); p[2] = clamp8(b);
    }
}

JNIEXPORT jboolean FN(nativeColorFilgerApply)(JNIEnv *e, jclass c, jbyteArray input, jint w, jint h, jintArray engines, jint isCapture) {
    if (input == NULL || engines == NULL || w <= 0 || h <= 0) return JNI_FALSE;
    jsize count = (*e)->GetArrayLength(e, engines);
    jint *ids = (*e)->GetIntArrayElements(e, engines, NULL);
    int any = 0;
    for (int i = 0; i < count; i++) any |= ids[i] >= 1 && ids[i] <= 6;
    if (!any) {
        (*e)->ReleaseIntArrayElements(e, engines, ids, JNI_ABORT);
        return JNI_TRUE;
    }
    unsigned char *buf = (unsigned char *) (*e)->GetByteArrayElements(e, input, NULL);
    unsigned char *px = buf;
    if (isCapture != 1) { /* NV21: filter an RGBA copy, then write it back */
        px = malloc((size_t) w * h * 4);
        if (px != NULL) nv21_to_rgba(buf, px, w, h);
    }
    if (px != NULL) {
        for (int i = 0; i < count; i++) filter(px, w, h, ids[i]);
        if (px != buf) {
            rgba_to_nv21(px, buf, w, h);
            free(px);
        }
    }
    (*e)->ReleaseByteArrayElements(e, input, (jbyte *) buf, 0);
    (*e)->ReleaseIntArrayElements(e, engines, ids, JNI_ABORT);
    return px != NULL ? JNI_TRUE : JNI_FALSE;
}
