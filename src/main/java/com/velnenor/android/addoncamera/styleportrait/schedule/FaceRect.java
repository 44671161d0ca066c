package com.velnenor.android.addoncamera.styleportrait.schedule;

/**
 * A face found in a frame: the style engine's face rect, as the scheduler hands it on.
 */
public class FaceRect extends com.velnenor.styleportrait.engine.faces.FaceRect {
}
