package com.velnenor.styleeditor.drm;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * API for DrmStream used for selecting between using different variations of DRM library.
 */
interface DrmStreamLibrary {
    /**
     * Creates a DRM stream.
     *
     * @param path of file to read
     * @return an input stream towards the file
     * @throws FileNotFoundException if file cannot be found
     */
    InputStream createDrmStream(String path) throws FileNotFoundException;

    /**
     * Consumes display rights of a DRM file.
     *
     * @param path of file to consume rights from
     */
    void consumeDisplayRights(String path);
}
