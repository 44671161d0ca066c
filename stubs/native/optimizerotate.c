/* Stand-in for the "optimizerotate" native library of com.velnenor.styleportrait.engine.Optimize:
 * 90-degree rotation of RGBA buffers and a grey-world white balance of a Bitmap. */
#include <jni.h>
#include <stdlib.h>

#define FN(name) JNICALL Java_com_velnenor_styleportrait_engine_Optimize_##name

/* src is w x h, dst h x w: a quarter turn counter-clockwise. */
JNIEXPORT void FN(rotateRGBA90)(JNIEnv *e, jclass c, jbyteArray src, jbyteArray dst, jint w, jint h) {
    jint *s = (jint *) (*e)->GetByteArrayElements(e, src, NULL), *d = (jint *) (*e)->GetByteArrayElements(e, dst, NULL);
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++)
            d[(w - 1 - x) * h + y] = s[y * w + x];
    (*e)->ReleaseByteArrayElements(e, src, (jbyte *) s, JNI_ABORT);
    (*e)->ReleaseByteArrayElements(e, dst, (jbyte *) d, 0);
}

/* Scales R, G and B so that their means meet at the mean grey, in place on the Bitmap. */
JNIEXPORT void FN(whiteBalance)(JNIEnv *e, jclass c, jobject bmp) {
    if (bmp == NULL) return;
    jclass bc = (*e)->GetObjectClass(e, bmp);
    jint w = (*e)->CallIntMethod(e, bmp, (*e)->GetMethodID(e, bc, "getWidth", "()I"));
    jint h = (*e)->CallIntMethod(e, bmp, (*e)->GetMethodID(e, bc, "getHeight", "()I"));
    if (w <= 0 || h <= 0) return;
    jintArray arr = (*e)->NewIntArray(e, w * h);
    if (arr == NULL) return;
    (*e)->CallVoidMethod(e, bmp, (*e)->GetMethodID(e, bc, "getPixels", "([IIIIIII)V"), arr, 0, w, 0, 0, w, h);
    if ((*e)->ExceptionCheck(e)) return;
    jint *px = (*e)->GetIntArrayElements(e, arr, NULL);
    double sum[3] = {0, 0, 0};
    for (int i = 0; i < w * h; i++)
        for (int k = 0; k < 3; k++) sum[k] += (px[i] >> (16 - 8 * k)) & 0xff;
    double grey = (sum[0] + sum[1] + sum[2]) / 3;
    for (int i = 0; i < w * h; i++) {
        jint out = px[i] & 0xff000000;
        for (int k = 0; k < 3; k++) {
            int v = (px[i] >> (16 - 8 * k)) & 0xff;
            int n = sum[k] > 0 ? (int) (v * grey / sum[k] + 0.5) : v;
            out |= (n > 255 ? 255 : n) << (16 - 8 * k);
        }
        px[i] = out;
    }
    (*e)->ReleaseIntArrayElements(e, arr, px, 0);
    (*e)->CallVoidMethod(e, bmp, (*e)->GetMethodID(e, bc, "setPixels", "([IIIIIII)V"), arr, 0, w, 0, 0, w, h);
}
