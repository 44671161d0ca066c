package com.velnenor.cameracommon.opengl;

/**
 * An OpenGL call failed.
 */
public class OpenGlException extends RuntimeException {
    public OpenGlException(String message) {
        super(message);
    }
}
