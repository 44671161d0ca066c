package com.velnenor.styleportrait.collectionmanager.addonpack;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.velnenor.styleportrait.neo.addonapi.addon.Style;
import com.velnenor.styleportrait.neo.addonapi.addon.annotation.IsResourceFile;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * A class used to present a StylePack.
 * <p>It extends {@link Style} with package, name, title and preview.
 */
public class StylePack extends Style {

    /**
     * The package name of this style pack.
     */
    public String pkg;

    /**
     * The name of style pack.
     */
    public String name;

    /**
     * The title of style pack, to display in style list
     */
    public String title;
    /**
     * The path of preview, a resource file.
     */
    @IsResourceFile
    public String preview;

    /**
     * If has ang files.
     */
    public boolean hasAng = false;
    /**
     * If has scheme ang files.
     */
    public boolean hasSchemeAng = false;

    /**
     * Create json string of this StylePack.
     * @return a string
     */
    @Override
    public String toString() {
        // Plain Gson writes every public field, hasAng and hasSchemeAng included, in its default
        // form.
        return new Gson().toJson(this);
    }

    /**
     * Both overloads register StylePackV2Deserializer, so they give the same result for the same
     * JSON text.
     */
    public static StylePack fromJson(String json) {
        GsonBuilder gb = new GsonBuilder();
        gb.registerTypeAdapter(StylePack.class, new StylePackV2Deserializer());
        return gb.create().fromJson(json, StylePack.class);
    }

    public static StylePack fromJson(Reader json) {
        GsonBuilder gb = new GsonBuilder();
        gb.registerTypeAdapter(StylePack.class, new StylePackV2Deserializer());
        return gb.create().fromJson(json, StylePack.class);
    }

    /**
     * Builds the StylePack by hand. Only pkg, name, title, preview and instructions are set;
     * hasAng and hasSchemeAng keep their default false.
     */
    public static class StylePackV2Deserializer implements JsonDeserializer<StylePack> {

        @Override
        public StylePack deserialize(JsonElement root, Type typeofT, JsonDeserializationContext ctx)
                throws JsonParseException {
            // The root must be a JSON object; getAsJsonObject throws IllegalStateException
            // otherwise.
            JsonObject jsonObject = root.getAsJsonObject();
            StylePack ret = new StylePack();
            ret.pkg = getString(jsonObject, "pkg");
            ret.name = getString(jsonObject, "name");
            ret.title = getString(jsonObject, "title");
            ret.preview = getString(jsonObject, "preview");
            // Parses the same JSON again as a Style and copies only its instructions; other Style
            // fields are not carried over.
            Style style = Style.fromJson(root.toString());
            ret.instructions = style.instructions;
            return ret;
        }

        private String getString(JsonObject jsonObject, String key) {
            JsonElement elem = jsonObject.get(key);
            // An absent key or a JSON null gives null. A number or boolean comes back as its text.
            return elem == null || elem.isJsonNull() ? null : elem.getAsString();
        }
    }
}
