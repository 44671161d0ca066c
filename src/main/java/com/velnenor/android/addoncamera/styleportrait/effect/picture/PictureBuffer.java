package com.velnenor.android.addoncamera.styleportrait.effect.picture;

/**
 * One process-wide int buffer shared by reference count, with at most one lock holder at a time.
 * No synchronization is done here.
 */
public class PictureBuffer {
    private static final String TAG = PictureBuffer.class.getSimpleName();

    private int[] mPictureBuffer;
    private boolean mIsBufferLocked = false;
    private int mReferenceCount = 0;

    private static final PictureBuffer sInstance = new PictureBuffer();

    /**
     * Constructor. (Do nothing.)
     */
    private PictureBuffer() {
    }

    /**
     * Get instance of this class.
     *
     * @return The instance of this class.
     */
    public static PictureBuffer getInstance() {
        return sInstance;
    }

    /**
     * Allocate the buffer memory.
     *
     * @param size
     *            The size which will be allocated.
     */
    public void alloc(int size) {
        boolean isAlloc = true;

        if (mPictureBuffer != null) {
            // A request of the same size keeps the existing array and its contents; any other size
            // replaces it.
            if (mPictureBuffer.length == size) {
                isAlloc = false;
            } else {
                mPictureBuffer = null;
            }
        }

        if (isAlloc) {
            mPictureBuffer = new int[size];
        }

        // Every call adds a reference, whether or not memory was allocated, and needs a matching
        // release.
        mReferenceCount++;
    }

    /**
     * Lock the buffer for another object to use.
     *
     * @param size
     *            The size which user will use.
     * @return Return buffer instance.
     */
    public int[] lock(int size) {
        // Returns null rather than throwing when nothing is allocated.
        if (mPictureBuffer == null) {
            return null;
        }

        // The returned array may be longer than the requested size.
        if (mPictureBuffer.length < size) {
            StringBuilder errMsg = new StringBuilder();
            errMsg.append("Size of request is longer than allocated memory size");
            errMsg.append('\n');

            throw new IllegalArgumentException(errMsg.toString());
        }

        if (mIsBufferLocked) {
            StringBuilder errMsg = new StringBuilder();
            errMsg.append("Picture buffer has already been used.");

            throw new IllegalStateException(errMsg.toString());
        }

        mIsBufferLocked = true;

        return mPictureBuffer;
    }

    /**
     * Unlock the buffer.
     */
    public void unlock() {
        if (mIsBufferLocked) {
            mIsBufferLocked = false;
        }
    }

    /**
     * Release the buffer memory.
     */
    public void release() {
        // Extra release calls leave the count at zero; the last one drops the array and any lock.
        mReferenceCount--;

        if (mReferenceCount <= 0) {
            mReferenceCount = 0;
            mIsBufferLocked = false;
            mPictureBuffer = null;
        }
    }
}
