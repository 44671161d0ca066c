/*
 * Implements the DRM stream interface by constructing DrmStream from a path. createDrmStream
 * returns the open stream, leaving closing to the caller. consumeDisplayRights opens a short-lived
 * stream, calls consumeRights(7) on it and always tries to close it, discarding any
 * FileNotFoundException or IOException so the method never reports failure.
 */
package com.velnenor.styleeditor.drm;

import com.velnenor.drmstream.DrmStream;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wrapper for DrmStream API when DRM library is installed in the system.
 *
 * @see com.velnenor.drmstream.DrmStream
 */
public class SystemLibraryDrmStream implements DrmStreamLibrary {
    /**
     * {@inheritDoc}
     */
    @Override
    public InputStream createDrmStream(String path) throws FileNotFoundException {
        return new DrmStream(path);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void consumeDisplayRights(String path) {
        DrmStream stream = null;
        try {
            stream = new DrmStream(path);
            stream.consumeRights(7);
        } catch (FileNotFoundException e) {
            // ignore
        } catch (IOException e) {
            // ignore
        } finally {
            try {
                if (stream != null) {
                    // Reached only when construction succeeded; a close failure is also discarded.
                    stream.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
