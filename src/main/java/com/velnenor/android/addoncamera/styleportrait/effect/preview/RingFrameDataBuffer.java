/*
 * A fixed set of FrameData buffers used in rotation. The constructor allocates them all up front.
 * getCurrent and getNext read the buffers, and increment moves the cursor forward and wraps to the
 * start. Every public method is synchronized, so a producer and a consumer thread see one cursor.
 */
package com.velnenor.android.addoncamera.styleportrait.effect.preview;

import com.velnenor.cameracommon.opengl.FrameData;

import java.util.ArrayList;
import java.util.List;

public class RingFrameDataBuffer {

    private List<FrameData> mBufferList = new ArrayList<FrameData>();
    private int mCurrentBufferIndex = 0;

    public RingFrameDataBuffer(int numberOfBuffer, int width, int height,
            FrameData.ImageFormat imageFormat) {
        mBufferList.clear();
        for (int i = 0; i < numberOfBuffer; i++) {
            final FrameData buffer = new FrameData(imageFormat, width, height);
            mBufferList.add(buffer);
        }
    }

    public synchronized void release() {
        for (FrameData b : mBufferList) {
            b.release();
        }
        // After this the list is empty, so getCurrent or getNext throws IndexOutOfBoundsException.
        // The same happens if the ring was built with zero buffers.
        mBufferList.clear();
    }

    public synchronized FrameData getCurrent() {
        return mBufferList.get(mCurrentBufferIndex);
    }

    public synchronized FrameData getNext() {
        return mBufferList.get(getNextIndex());
    }

    public synchronized void increment() {
        mCurrentBufferIndex = getNextIndex();
    }

    /**
     * Not synchronized itself, but it is only called from synchronized methods, so the cursor read
     * is guarded.
     */
    private int getNextIndex() {
        // Wraps at the last slot. With 4 buffers, index 3 gives 0 and index 1 gives 2. On an empty
        // list, size-1 is -1, so this returns 0.
        if (mBufferList.size() - 1 <= mCurrentBufferIndex) {
            return 0;
        } else {
            return mCurrentBufferIndex + 1;
        }
    }
}
