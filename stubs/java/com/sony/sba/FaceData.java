/*
 * Stand-in for the vendor face-navigation engine's face data (com.sony.sba): a found face and
 * its area as shares of the frame. Written for this project from its callers.
 */
package com.sony.sba;

public class FaceData {

    /** A face's area, each value a share (0..1) of the frame's width or height. */
    public static class AreaInfo {
        public float x;
        public float y;
        public float width;
        public float height;
    }

    public final AreaInfo areaInfo = new AreaInfo();
}
