/*
 * Holds the shared log tag and a debug switch that is off.
 */
package com.velnenor.styleportrait.engine.deco;

public class AppConfig {
    private AppConfig() { }

    public static final String LOGTAG = "Collage";
    public static final boolean DEBUG = false;
}
