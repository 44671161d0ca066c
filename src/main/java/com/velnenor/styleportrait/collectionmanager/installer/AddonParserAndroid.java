/*
 * Supplies AddonParser with the add-on's descriptor.json, read as UTF-8 text from the assets of
 * the add-on package's resources.
 */
package com.velnenor.styleportrait.collectionmanager.installer;

import android.content.Context;
import android.content.res.Resources;

import com.velnenor.styleportrait.collectionmanager.addonpack.AddonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class AddonParserAndroid extends AddonParser {
    private static final String DESCRIPTOR = "descriptor.json";

    private Resources mRes;

    public AddonParserAndroid( Context addonContext){
        super();
        if( addonContext != null ){
            mRes = addonContext.getResources();
        }
    }

    @Override
    public Reader getReader() {
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(mRes.getAssets().open(DESCRIPTOR), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return reader;
    }
}
