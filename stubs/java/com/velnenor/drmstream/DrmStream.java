package com.velnenor.drmstream;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Stand-in for the platform's DRM stream library: the host has no DRM agent, so every file is
 * read as it is and there are no rights to use up.
 */
public class DrmStream extends FileInputStream {

    public DrmStream(String path) throws FileNotFoundException {
        super(path);
    }

    /**
     * Uses up the rights for the given action; with no DRM agent there are none to use.
     */
    public void consumeRights(int action) throws IOException {
    }
}
