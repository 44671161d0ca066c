/*
 * Describes a style as an ordered array of instructions. Parsing goes through a custom
 * deserializer that reads each element's category, resolves it to a class in this package and lets
 * Gson fill that subclass. Serializing uses plain Gson, and the category fields it writes are what
 * the parser reads back.
 */
package com.velnenor.styleportrait.neo.addonapi.addon;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class Style {

    public Instruction[] instructions;

    public static Style fromJson(String json) {
        GsonBuilder gb = new GsonBuilder();
        // The adapter is registered only for Style.class, so the instruction elements themselves
        // are filled by Gson's default reflection.
        gb.registerTypeAdapter(Style.class, new StyleV2Deserializer());
        return gb.create().fromJson(json, Style.class);
    }

    @Override
    public String toString() {
        return new Gson().toJson(this, Style.class);
    }

    private static class StyleV2Deserializer implements JsonDeserializer<Style> {
        /**
         * Package prefix for the class lookup, so a category of "ColorFilter" resolves to PKG +
         * ".ColorFilter".
         */
        private static final String PKG = Style.class.getPackage().getName();

        @Override
        public Style deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Returns null, not an empty Style, when the "instructions" key is absent or null.
            final JsonElement jsonArrayElem = json.getAsJsonObject().get("instructions");
            final Style ret;
            if (jsonArrayElem == null || jsonArrayElem.isJsonNull()) {
                ret = null;
            } else {
                final JsonArray jsonArray = jsonArrayElem.getAsJsonArray();
                if (jsonArray == null) {
                    ret = null;
                } else {
                    final int size = jsonArray.size();
                    ret = new Style();
                    // The array keeps the JSON length, and slots whose category matches no class
                    // stay null, so callers must null-check each entry.
                    ret.instructions = new Instruction[size];
                    for (int i = 0; i < size; ++i) {
                        final JsonObject elem = jsonArray.get(i).getAsJsonObject();
                        // Each element must be an object with a string "category"; if the key is
                        // missing, get returns null and getAsString throws.
                        final String elemCategory = elem.get("category").getAsString();
                        try {
                            // The match is case-sensitive against a simple class name in this
                            // package, e.g. "DecoFrame".
                            final Class<?> clazz = Class.forName(PKG + "." + elemCategory);
                            ret.instructions[i] = context.deserialize(elem, clazz);
                        } catch (ClassNotFoundException e) {
                            // skip unknown element
                            ret.instructions[i] = null;
                            e.printStackTrace();
                        }
                    }
                }
            }
            return ret;
        }
    }

}
