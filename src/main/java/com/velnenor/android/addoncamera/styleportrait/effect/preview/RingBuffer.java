package com.velnenor.android.addoncamera.styleportrait.effect.preview;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The camera's preview callback buffers, each paired with a buffer for its half-size copy
 * (a quarter of the bytes, plus the spare bytes a frame copy may read).
 */
public class RingBuffer {
    /** Bytes beyond one half-size frame. */
    public static final int SPARE_BYTES = 7;

    private final List<byte[]> mBuffers = new ArrayList<byte[]>();
    private final Map<byte[], byte[]> mScaledOf = new IdentityHashMap<byte[], byte[]>();
    private final Map<byte[], byte[]> mFullOf = new IdentityHashMap<byte[], byte[]>();

    /** count buffers of len bytes, with their half-size buffers when withScaled. */
    public RingBuffer(int count, int len, boolean withScaled) {
        for (int i = 0; i < count; i++) {
            byte[] full = new byte[len];
            mBuffers.add(full);
            if (withScaled) {
                byte[] scaled = new byte[len / 4 + SPARE_BYTES];
                mScaledOf.put(full, scaled);
                mFullOf.put(scaled, full);
            }
        }
    }

    public synchronized List<byte[]> getBuffers() {
        return new ArrayList<byte[]>(mBuffers);
    }

    /** The half-size buffer of the full-size one, or null for a buffer not of this ring. */
    public synchronized byte[] getScaledBuffer(byte[] full) {
        return mScaledOf.get(full);
    }

    /** The full-size buffer of the half-size one, or null for a buffer not of this ring. */
    public synchronized byte[] getFullSizeBuffer(byte[] scaled) {
        return mFullOf.get(scaled);
    }

    public synchronized void release() {
        mBuffers.clear();
        mScaledOf.clear();
        mFullOf.clear();
    }
}
