package com.velnenor.sonyselect.api;

/**
 * An utility class with a method to get the current version of the SDK build
 */
public final class SdkVersion {
    /**
     * Filled in at build time; if it is left as a "${...}" placeholder, getVersion returns
     * "999.999.999" instead.
     */
    private static final String VERSION = "1.0.18-SNAPSHOT";

    /**
     * Returns the version name of the SDK build.
     * @return The version name as a String, e.g. "1.0.0"
     *         If the version is not specified at build time the String "999.999.999" is returned.
     */
    public static String getVersion() {
        if (!VERSION.contains("${")) {
            return VERSION;
        } else {
            // "${" means the version string has not been replaced in the build.
            return "999.999.999";
        }
    }
}
