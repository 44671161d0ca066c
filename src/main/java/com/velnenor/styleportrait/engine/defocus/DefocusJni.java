/*
 * Declares static native methods from the Defocus library, loaded at class initialization; they
 * fill caller arrays or return strings.
 */
package com.velnenor.styleportrait.engine.defocus;

public class DefocusJni {
    static {
        System.loadLibrary("Defocus");
    }

    public static native void getTemplate(int[] points);

    public static native void getCore(int width, int height, float[] data);

    public static native String getVertext();

    public static native String getFragment();

}
