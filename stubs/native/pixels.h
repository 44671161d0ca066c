/* Shared pixel helpers for the native stand-ins (included, not built on its own).
 * RGBA: 4 bytes per pixel in Bitmap byte order (R, G, B, A).
 * NV21: w*h luma bytes, then one V,U pair per 2x2 block, rows of w bytes. Full-range BT.601. */
#ifndef STUB_PIXELS_H
#define STUB_PIXELS_H

static inline unsigned char clamp8(int v) { return v < 0 ? 0 : v > 255 ? 255 : (unsigned char) v; }

/* Index of the V byte of pixel (x, y); U follows it. */
static inline int nv21_vu(int w, int h, int x, int y) {
    int cw = w / 2 > 0 ? w / 2 : 1, ch = h / 2 > 0 ? h / 2 : 1;
    int cx = x / 2 < cw ? x / 2 : cw - 1, cy = y / 2 < ch ? y / 2 : ch - 1;
    return w * h + cy * cw * 2 + cx * 2;
}

static inline void yuv_to_rgb(int y, int u, int v, unsigned char *p) {
    u -= 128; v -= 128;
    p[0] = clamp8(y + ((359 * v + 128) >> 8));
    p[1] = clamp8(y - ((88 * u + 183 * v + 128) >> 8));
    p[2] = clamp8(y + ((454 * u + 128) >> 8));
}

static inline int rgb_y(const unsigned char *p) { return (77 * p[0] + 150 * p[1] + 29 * p[2] + 128) >> 8; }
static inline int rgb_u(const unsigned char *p) { return ((-43 * p[0] - 85 * p[1] + 128 * p[2] + 128) >> 8) + 128; }
static inline int rgb_v(const unsigned char *p) { return ((128 * p[0] - 107 * p[1] - 21 * p[2] + 128) >> 8) + 128; }

static inline void nv21_to_rgba(const unsigned char *yuv, unsigned char *rgba, int w, int h) {
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            int c = nv21_vu(w, h, x, y);
            unsigned char *p = rgba + (y * w + x) * 4;
            yuv_to_rgb(yuv[y * w + x], yuv[c + 1], yuv[c], p);
            p[3] = 255;
        }
}

static inline void rgba_to_nv21(const unsigned char *rgba, unsigned char *yuv, int w, int h) {
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++)
            yuv[y * w + x] = clamp8(rgb_y(rgba + (y * w + x) * 4));
    for (int y = 0; y + 1 < h; y += 2)
        for (int x = 0; x + 1 < w; x += 2) {
            int u = 0, v = 0;
            for (int k = 0; k < 4; k++) {
                const unsigned char *p = rgba + ((y + k / 2) * w + x + k % 2) * 4;
                u += rgb_u(p);
                v += rgb_v(p);
            }
            int c = nv21_vu(w, h, x, y);
            yuv[c] = clamp8(v / 4);
            yuv[c + 1] = clamp8(u / 4);
        }
}

#endif
