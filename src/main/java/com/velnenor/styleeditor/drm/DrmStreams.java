package com.velnenor.styleeditor.drm;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Utility and helper methods for DRM streams.
 */
public final class DrmStreams {
    /**
     * Looked up by name so its presence can be tested at runtime.
     */
    private static final String SHARED_LIBRARY_DRMSTREAM = "com.velnenor.drmstream.DrmStream";

    private static DrmStreamLibrary sLibrary = null;

    static {
        // determine if DRM API is available in the system
        boolean hasSystemLibrary = false;
        try {
            // Any failure to load, of any exception type, selects the bundled wrapper.
            Class.forName(SHARED_LIBRARY_DRMSTREAM);
            hasSystemLibrary = true;
        } catch (Exception e) {
            // ignore
        }

        // Chosen once per process; every later call goes through this instance.
        sLibrary = hasSystemLibrary ? new SystemLibraryDrmStream() : new ApplicationLibraryDrmStream();
    }

    /**
     * Private constructor to prevent instantiation.
     */
    private DrmStreams() {
        // nop
    }

    /**
     * Creates a DRM stream.
     *
     * @param path of file to read
     * @return an input stream towards the file
     * @throws FileNotFoundException if file cannot be found
     */
    public static InputStream createDrmStream(String path) throws FileNotFoundException {
        return sLibrary.createDrmStream(path);
    }

    /**
     * Consumes display rights of a DRM file.
     *
     * @param path of file to consume rights from
     */
    public static void consumeDisplayRights(String path) {
        sLibrary.consumeDisplayRights(path);
    }
}
