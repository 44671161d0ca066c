package com.velnenor.styleportrait.collectionmanager.addonpack;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;

/**
 * A descriptor present descriptor file which describes
 * a addon(style collection).
 */
public class Descriptor {

    /**
     * Create a json format string of this descriptor.
     * @return a json string.
     */
    @Override
    public String toString() {
        // Serializes the public fields "version" and "styles" with a plain Gson.
        return new Gson().toJson(this);
    }

    /**
     * Create a nice print format string of this descriptor.
     * @return a json string.
     */
    public String toStringPretty() {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(this);
    }

    /**
     * Uses a plain Gson with no StylePack adapter, so StylePack fields are bound by field name,
     * unlike the Reader overload.
     */
    public static Descriptor fromJson(String str) {
        Descriptor ret = null;
        ret = new Gson().fromJson(str, Descriptor.class);
        return ret;
    }
    /**
     * Registers StylePackV2Deserializer, so pkg, name, title, preview and instructions are read by
     * hand.
     */
    public static Descriptor fromJson(Reader reader) {
        Descriptor ret = null;
        GsonBuilder gb = new GsonBuilder();
        gb.registerTypeAdapter(StylePack.class, new StylePack.StylePackV2Deserializer());
        ret = gb.create().fromJson(reader, Descriptor.class);
        return ret;
    }
    public String version;
    public StylePack[] styles;
}
