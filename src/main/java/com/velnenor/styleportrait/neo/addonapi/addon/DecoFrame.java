/*
 * Describes a decorative-frame instruction: res lists frame resources flagged for thumbnail
 * generation, beside preview and overview paths, a type string, optional meta and a target type,
 * all converted to and from JSON by Gson.
 */
package com.velnenor.styleportrait.neo.addonapi.addon;

import com.google.gson.Gson;
import com.velnenor.styleportrait.neo.addonapi.addon.annotation.IsResourceFile;

public class DecoFrame extends Instruction {

    /**
     * Aspect-and-orientation codes for 4:3, 16:9 and 1:1, with landscape even and portrait odd.
     */
    public static final int LANDSCAPE_43 = 0;
    public static final int PORTRAIT_43 = 1;
    public static final int LANDSCAPE_169 = 2;
    public static final int PORTRAIT_169 = 3;
    public static final int LANDSCAPE_11 = 4;
    public static final int PORTRAIT_11 = 5;
    public static final String TYPE_PNG = "png";
    public static final String TYPE_SVG = "svg";
    public static final String TYPE_META = "meta";
    public static final int TYPE_SCALE = 0;
    public static final int TYPE_CLIP = 1;
    @IsResourceFile(needGenerateThumbnail = true)
    public String[] res;
    @IsResourceFile
    public String preview;
    @IsResourceFile
    public String overview;
    public String type;
    public String meta;
    /**
     * Gson builds the object through the implicit no-arg constructor, so this stays TYPE_SCALE
     * when the JSON has no targettype key.
     */
    public int targettype = TYPE_SCALE;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public static DecoFrame fromJson(String json) {
        return new Gson().fromJson(json, DecoFrame.class);
    }

}
