package com.velnenor.styleeditor.collage;

/**
 * Class containing the configuration of the application.
 */
public class AppConfig {

    private AppConfig() { /* Ignore */ }

    public static final boolean DEBUG = false;

    public static final String LOGTAG = "Collage";

}
