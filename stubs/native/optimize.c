/* Stand-in for the "optimize" native library of com.velnenor.android.selfportrait.Optimize:
 * RGBA <-> NV21 conversion, NV21 half scaling and horizontal mirroring of RGBA pictures. */
#include <jni.h>
#include <string.h>
#include "pixels.h"

#define FN(name) JNICALL Java_com_velnenor_android_selfportrait_Optimize_##name

JNIEXPORT void FN(rgb2yuv)(JNIEnv *e, jclass c, jbyteArray rgb, jbyteArray yuv, jint w, jint h) {
    jbyte *s = (*e)->GetByteArrayElements(e, rgb, NULL), *d = (*e)->GetByteArrayElements(e, yuv, NULL);
    rgba_to_nv21((unsigned char *) s, (unsigned char *) d, w, h);
    (*e)->ReleaseByteArrayElements(e, rgb, s, JNI_ABORT);
    (*e)->ReleaseByteArrayElements(e, yuv, d, 0);
}

JNIEXPORT void FN(yuv2rgb)(JNIEnv *e, jclass c, jbyteArray yuv, jbyteArray rgb, jint w, jint h) {
    jbyte *s = (*e)->GetByteArrayElements(e, yuv, NULL), *d = (*e)->GetByteArrayElements(e, rgb, NULL);
    nv21_to_rgba((unsigned char *) s, (unsigned char *) d, w, h);
    (*e)->ReleaseByteArrayElements(e, yuv, s, JNI_ABORT);
    (*e)->ReleaseByteArrayElements(e, rgb, d, 0);
}

/* NV21 w x h -> NV21 (w/2) x (h/2), each sample the mean of a 2x2 block. */
JNIEXPORT void FN(scale2yuv)(JNIEnv *e, jclass c, jbyteArray yuv, jbyteArray out, jint w, jint h) {
    unsigned char *s = (unsigned char *) (*e)->GetByteArrayElements(e, yuv, NULL);
    unsigned char *d = (unsigned char *) (*e)->GetByteArrayElements(e, out, NULL);
    int ow = w / 2, oh = h / 2;
    for (int y = 0; y < oh; y++)
        for (int x = 0; x < ow; x++) {
            const unsigned char *p = s + 2 * y * w + 2 * x;
            d[y * ow + x] = (p[0] + p[1] + p[w] + p[w + 1] + 2) / 4;
        }
    for (int y = 0; y + 1 < oh; y += 2)
        for (int x = 0; x + 1 < ow; x += 2) {
            int v = 0, u = 0;
            for (int k = 0; k < 4; k++) {
                int i = nv21_vu(w, h, 2 * (x + k % 2), 2 * (y + k / 2));
                v += s[i];
                u += s[i + 1];
            }
            int o = nv21_vu(ow, oh, x, y);
            d[o] = (v + 2) / 4;
            d[o + 1] = (u + 2) / 4;
        }
    (*e)->ReleaseByteArrayElements(e, yuv, (jbyte *) s, JNI_ABORT);
    (*e)->ReleaseByteArrayElements(e, out, (jbyte *) d, 0);
}

/* Flips an RGBA picture left to right in place. */
JNIEXPORT void FN(mirrorBitmap)(JNIEnv *e, jclass c, jbyteArray rgb, jint w, jint h) {
    jint *p = (jint *) (*e)->GetByteArrayElements(e, rgb, NULL);
    for (int y = 0; y < h; y++)
        for (int a = y * w, b = y * w + w - 1; a < b; a++, b--) {
            jint t = p[a];
            p[a] = p[b];
            p[b] = t;
        }
    (*e)->ReleaseByteArrayElements(e, rgb, (jbyte *) p, 0);
}
