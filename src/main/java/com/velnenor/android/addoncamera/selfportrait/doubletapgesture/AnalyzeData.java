/*
 * Holds one sensor sample: its timestamp, x, y and z values, a list position, and the
 * classification it is given. The classification starts as IDENTIFY_TYPE_INVALID.
 */
package com.velnenor.android.addoncamera.selfportrait.doubletapgesture;

public class AnalyzeData {
    public long now;
    public float x, y, z;
    public int position;

    public enum IdentifyType {
        IDENTIFY_TYPE_DISTURB,
        IDENTIFY_TYPE_MISS,
        IDENTIFY_TYPE_FALSE,
        IDENTIFY_TYPE_SUCCESS,
        IDENTIFY_TYPE_INVALID
    }

    public IdentifyType identifyType = IdentifyType.IDENTIFY_TYPE_INVALID;

    public AnalyzeData(long now, float x, float y, float z) {
        this.now = now;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public String toString() {
        // Writes one comma-separated record of time, classification ordinal, x, y, z, so
        // reordering the enum constants would change the numbers written.
        return now + "," + identifyType.ordinal() + "," + x + "," + y + ","
                + z;
    }
}
