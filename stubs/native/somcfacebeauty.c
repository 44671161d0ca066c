/* Stand-in for the "somcfacebeauty" native face engine of
 * com.velnenor.styleportrait.engine.faces.FaceBeautyJni. A plain stand-in: it "finds" a face when
 * the middle of the picture is mostly skin-toned (the face is the box around those skin pixels)
 * and beautifies it per style slot: BASE smooths and brightens the skin, EYE_MAKEUP darkens the
 * eyes, BLUSH reddens the cheeks, CATCHLIGHT puts a light spot in each eye. Style files (.cng)
 * are the text "CNG" followed by 24 default part values (-1 = unset); a part value passed in
 * overrides the file's. Handles from init() tell the format: data type 1 = NV21, else RGBA. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include "pixels.h"

#define FN(name) JNICALL Java_com_velnenor_styleportrait_engine_faces_FaceBeautyJni_##name
#define PARTS 24
#define HANDLES 1024
enum { SOFT = 0, BRIGHT = 1, LINER = 7, CATCHLIGHT = 11, BLUSH = 16 };

typedef struct { int used, nv21, has_face, face[4], slot, cng[PARTS], parts[PARTS]; } Engine;
static Engine g_eng[HANDLES];

typedef struct { unsigned char *p; int w, h, nv21; } Img;

static Engine *engine(jint h) { return h > 0 && h <= HANDLES && g_eng[h - 1].used ? &g_eng[h - 1] : NULL; }

static void parse_cng(JNIEnv *e, jbyteArray cng, int *out) {
    for (int i = 0; i < PARTS; i++) out[i] = -1;
    jsize n = cng == NULL ? 0 : (*e)->GetArrayLength(e, cng);
    if (n < 3) return;
    char *s = calloc((size_t) n + 1, 1);
    if (s == NULL) return;
    (*e)->GetByteArrayRegion(e, cng, 0, n, (jbyte *) s);
    if (strncmp(s, "CNG", 3) == 0) {
        char *p = s + 3, *end;
        for (int i = 0; i < PARTS; i++, p = end) {
            long v = strtol(p, &end, 10);
            if (end == p) break;
            out[i] = (int) v;
        }
    }
    free(s);
}

static void copy_parts(JNIEnv *e, jintArray parts, int *out) {
    for (int i = 0; i < PARTS; i++) out[i] = -1;
    jsize n = parts == NULL ? 0 : (*e)->GetArrayLength(e, parts);
    if (n > 0) (*e)->GetIntArrayRegion(e, parts, 0, n < PARTS ? n : PARTS, out);
}

static int level(const int *parts, const int *cng, int i) { return parts[i] != -1 ? parts[i] : cng[i] != -1 ? cng[i] : 0; }

static void chroma(const Img *m, int x, int y, int *u, int *v) {
    if (m->nv21) {
        int c = nv21_vu(m->w, m->h, x, y);
        *v = m->p[c];
        *u = m->p[c + 1];
    } else {
        const unsigned char *q = m->p + (y * m->w + x) * 4;
        *u = rgb_u(q);
        *v = rgb_v(q);
    }
}

/* Skin-toned samples in the middle half of the picture; their box is the face when they cover a
 * quarter of that area. */
static int detect(const Img *m, int *r) {
    int step = (m->w < m->h ? m->w : m->h) / 64;
    if (step < 1) step = 1;
    int total = 0, skin = 0;
    r[0] = m->w; r[1] = m->h; r[2] = -1; r[3] = -1;
    for (int y = m->h / 4; y < m->h * 3 / 4; y += step)
        for (int x = m->w / 4; x < m->w * 3 / 4; x += step) {
            int u, v;
            chroma(m, x, y, &u, &v);
            total++;
            if (u >= 77 && u <= 127 && v >= 133 && v <= 173) {
                skin++;
                if (x < r[0]) r[0] = x;
                if (y < r[1]) r[1] = y;
                if (x > r[2]) r[2] = x;
                if (y > r[3]) r[3] = y;
            }
        }
    if (total == 0 || skin * 4 < total) return 0;
    r[2] = r[2] + step < m->w ? r[2] + step : m->w;
    r[3] = r[3] + step < m->h ? r[3] + step : m->h;
    return 1;
}

/* Box blur of the face box, mixed in by soft percent: the Y plane of NV21, or R, G, B. */
static void smooth(Img *m, const int *r, int soft) {
    int rw = r[2] - r[0], rh = r[3] - r[1], rad = rw / 40 > 1 ? rw / 40 : 1;
    int bpp = m->nv21 ? 1 : 4, chans = m->nv21 ? 1 : 3;
    if (rw <= 0 || rh <= 0 || soft <= 0) return;
    int *a = malloc(sizeof(int) * rw * rh), *b = malloc(sizeof(int) * rw * rh);
    for (int k = 0; a != NULL && b != NULL && k < chans; k++) {
        for (int y = 0; y < rh; y++)
            for (int x = 0; x < rw; x++) a[y * rw + x] = m->p[((r[1] + y) * m->w + r[0] + x) * bpp + k];
        for (int y = 0; y < rh; y++)
            for (int x = 0; x < rw; x++) {
                int s = 0, n = 0;
                for (int i = x - rad; i <= x + rad; i++)
                    if (i >= 0 && i < rw) { s += a[y * rw + i]; n++; }
                b[y * rw + x] = s / n;
            }
        for (int y = 0; y < rh; y++)
            for (int x = 0; x < rw; x++) {
                int s = 0, n = 0;
                for (int i = y - rad; i <= y + rad; i++)
                    if (i >= 0 && i < rh) { s += b[i * rw + x]; n++; }
                int v = a[y * rw + x];
                m->p[((r[1] + y) * m->w + r[0] + x) * bpp + k] = clamp8(v + (s / n - v) * soft / 100);
            }
    }
    free(a);
    free(b);
}

/* Adds dl to the brightness and dcr to the red chroma inside a disc (the whole box if rad < 0). */
static void tint(Img *m, const int *r, int cx, int cy, int rad, int dl, int dcr) {
    for (int y = r[1]; y < r[3]; y++)
        for (int x = r[0]; x < r[2]; x++) {
            if (rad >= 0 && (x - cx) * (x - cx) + (y - cy) * (y - cy) > rad * rad) continue;
            if (m->nv21) {
                m->p[y * m->w + x] = clamp8(m->p[y * m->w + x] + dl);
                if (x % 2 == 0 && y % 2 == 0) {
                    int c = nv21_vu(m->w, m->h, x, y);
                    m->p[c] = clamp8(m->p[c] + dcr);
                }
            } else {
                unsigned char *q = m->p + (y * m->w + x) * 4;
                q[0] = clamp8(q[0] + dl + dcr * 7 / 5);
                q[1] = clamp8(q[1] + dl - dcr * 5 / 7);
                q[2] = clamp8(q[2] + dl);
            }
        }
}

static void beauty(Img *m, const int *face, int slot, const int *parts, const int *cng) {
    int r[4] = {face[0] < 0 ? 0 : face[0], face[1] < 0 ? 0 : face[1],
                face[2] > m->w ? m->w : face[2], face[3] > m->h ? m->h : face[3]};
    int rw = r[2] - r[0], rh = r[3] - r[1];
    if (rw <= 0 || rh <= 0) return;
    int ex[2] = {r[0] + rw * 3 / 10, r[0] + rw * 7 / 10}, ey = r[1] + rh * 2 / 5;
    for (int i = 0; i < 2; i++) {
        if (slot == 1) tint(m, r, ex[i], ey, rw / 10, -level(parts, cng, LINER) / 2, 0);
        if (slot == 2) tint(m, r, r[0] + rw * (i ? 72 : 28) / 100, r[1] + rh * 62 / 100, rw / 8, 0, level(parts, cng, BLUSH) / 4);
        if (slot == 3) tint(m, r, ex[i], ey, rw / 30 + 1, level(parts, cng, CATCHLIGHT) * 2, 0);
    }
    if (slot == 0) {
        smooth(m, r, level(parts, cng, SOFT));
        if (level(parts, cng, BRIGHT) > 0) tint(m, r, 0, 0, -1, level(parts, cng, BRIGHT) * 3 / 10, 0);
    }
}

static jobjectArray faces_of(JNIEnv *e, const int *r) {
    jclass fc = (*e)->FindClass(e, "com/velnenor/styleportrait/engine/faces/FaceRect");
    if (fc == NULL) return NULL;
    jobject f = (*e)->NewObject(e, fc, (*e)->GetMethodID(e, fc, "<init>", "()V"));
    const char *names[] = {"left", "top", "right", "bottom"};
    for (int i = 0; i < 4; i++) (*e)->SetIntField(e, f, (*e)->GetFieldID(e, fc, names[i], "I"), r[i]);
    return (*e)->NewObjectArray(e, 1, fc, f);
}

JNIEXPORT jint FN(init)(JNIEnv *e, jclass c, jint dataType) {
    for (int i = 0; i < HANDLES; i++)
        if (__sync_bool_compare_and_swap(&g_eng[i].used, 0, 1)) {
            g_eng[i].nv21 = dataType == 1;
            g_eng[i].has_face = 0;
            g_eng[i].slot = -1;
            return i + 1;
        }
    return 0;
}

JNIEXPORT void FN(release)(JNIEnv *e, jclass c, jint h) {
    Engine *g = engine(h);
    if (g != NULL) g->used = 0;
}

JNIEXPORT void FN(loadStyleSettings)(JNIEnv *e, jclass c, jint h, jbyteArray cng, jintArray out) {
    int v[PARTS];
    parse_cng(e, cng, v);
    jsize n = out == NULL ? 0 : (*e)->GetArrayLength(e, out);
    if (n > 0) (*e)->SetIntArrayRegion(e, out, 0, n < PARTS ? n : PARTS, v);
}

JNIEXPORT void FN(beautyStyleYuvLoadStyle)(JNIEnv *e, jclass c, jint h, jbyteArray cng, jintArray parts, jint slot) {
    Engine *g = engine(h);
    if (g == NULL) return;
    parse_cng(e, cng, g->cng);
    copy_parts(e, parts, g->parts);
    g->slot = slot;
}

static jobjectArray detect_in(JNIEnv *e, jint h, jbyteArray frame, jint w, jint hh, int *face) {
    Engine *g = engine(h);
    if (frame == NULL || w <= 0 || hh <= 0) return NULL;
    Img m = {(unsigned char *) (*e)->GetByteArrayElements(e, frame, NULL), w, hh, g != NULL && g->nv21};
    int found = detect(&m, face);
    (*e)->ReleaseByteArrayElements(e, frame, (jbyte *) m.p, JNI_ABORT);
    if (g != NULL) {
        g->has_face = found;
        memcpy(g->face, face, sizeof(g->face));
    }
    return found ? faces_of(e, face) : NULL;
}

JNIEXPORT jobjectArray FN(faceDetect)(JNIEnv *e, jclass c, jint h, jbyteArray img, jint w, jint hh, jobjectArray prev) {
    int face[4];
    return detect_in(e, h, img, w, hh, face);
}

JNIEXPORT jobjectArray FN(beautyStyleYuvFaceDetect)(JNIEnv *e, jclass c, jint h, jbyteArray frame, jint w, jint hh, jobjectArray prev) {
    int face[4];
    return detect_in(e, h, frame, w, hh, face);
}

JNIEXPORT void FN(beautyStyleYuvBeauty)(JNIEnv *e, jclass c, jint h, jbyteArray frame, jint w, jint hh) {
    Engine *g = engine(h);
    if (g == NULL || !g->has_face || g->slot < 0 || frame == NULL) return;
    Img m = {(unsigned char *) (*e)->GetByteArrayElements(e, frame, NULL), w, hh, g->nv21};
    beauty(&m, g->face, g->slot, g->parts, g->cng);
    (*e)->ReleaseByteArrayElements(e, frame, (jbyte *) m.p, 0);
}

JNIEXPORT jobjectArray FN(faceDetectAndBeautyFaceFull)(JNIEnv *e, jclass c, jint h, jbyteArray frame, jintArray parts,
        jbyteArray base, jint baseSlot, jbyteArray makeup, jint makeupSlot, jbyteArray blush, jint blushSlot,
        jbyteArray light, jint lightSlot, jint w, jint hh, jobjectArray faces) {
    int face[4], p[PARTS], cng[PARTS];
    jobjectArray out = detect_in(e, h, frame, w, hh, face);
    if (out == NULL) return NULL;
    Engine *g = engine(h);
    Img m = {(unsigned char *) (*e)->GetByteArrayElements(e, frame, NULL), w, hh, g != NULL && g->nv21};
    jbyteArray res[4] = {base, makeup, blush, light};
    jint slots[4] = {baseSlot, makeupSlot, blushSlot, lightSlot};
    copy_parts(e, parts, p);
    for (int i = 0; i < 4; i++)
        if (res[i] != NULL && slots[i] >= 0) {
            parse_cng(e, res[i], cng);
            beauty(&m, face, slots[i], p, cng);
        }
    (*e)->ReleaseByteArrayElements(e, frame, (jbyte *) m.p, 0);
    return out;
}
