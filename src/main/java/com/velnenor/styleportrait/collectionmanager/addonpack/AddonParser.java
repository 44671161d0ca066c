package com.velnenor.styleportrait.collectionmanager.addonpack;

import java.io.IOException;
import java.io.Reader;

/**
 * The base class of parser for addon descriptor.
 */
public abstract class AddonParser {

    /**
     * Return a reader for later parser.
     * @see {@link #getDescriptor()}
     * @return a reader to read data.
     */
    public abstract Reader getReader();

    /**
     *  Parse descriptor from the reader given by {@link #getReader()}.
     *  @return a instance of descriptor, or null if reading failed.
     */
    public Descriptor getDescriptor() {
        // Only IOException is caught; a parse error from Gson propagates to the caller instead of
        // turning into null.
        Descriptor ret = null;
        try (Reader r = getReader()) {
            // This overload registers the StylePack deserializer, so each entry in "styles" goes
            // through StylePackV2Deserializer.
            ret = Descriptor.fromJson(r);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
