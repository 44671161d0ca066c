/*
 * Describes a catch-light effect instruction: the res array and preview hold resource paths,
 * marked with IsResourceFile, beside an int level, and Gson converts it to and from JSON,
 * including the inherited category.
 */
package com.velnenor.styleportrait.neo.addonapi.addon;

import com.google.gson.Gson;
import com.velnenor.styleportrait.neo.addonapi.addon.annotation.IsResourceFile;

public class CatchLight extends Instruction {

    @IsResourceFile
    public String[] res;
    @IsResourceFile
    public String preview;
    public int level;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public static CatchLight fromJson(String json) {
        return new Gson().fromJson(json, CatchLight.class);
    }

}
