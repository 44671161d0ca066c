/*
 * XMP access that always returns null metadata and always reports a failed write, without opening
 * the file.
 */
package com.velnenor.styleeditor.util;

import com.adobe.xmp.XMPMeta;

import java.io.InputStream;

/**
 * XmpUtil mock
 */

public class XmpUtilHelper {

    public static XMPMeta extractXMPMeta(InputStream openInputStream) {
        return null;
    }

    public static boolean writeXMPMeta(String pathname, Object xMP) {
        return false;
    }

}
