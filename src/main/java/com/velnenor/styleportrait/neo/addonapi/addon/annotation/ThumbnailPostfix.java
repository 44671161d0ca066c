/*
 * Three snapshot-thumbnail suffixes, one per aspect ratio, in the order 4:3, 1:1, 16:9.
 */
package com.velnenor.styleportrait.neo.addonapi.addon.annotation;

public class ThumbnailPostfix {
    public static final String[] THUMBNAIL_POSTFIX = new String[] { "_43_snapshot", "_11_snapshot", "_169_snapshot" };
}
