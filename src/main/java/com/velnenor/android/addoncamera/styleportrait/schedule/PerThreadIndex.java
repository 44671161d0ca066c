/*
 * Keeps one Integer per thread; BeautifyTask stores its worker number here, and get returns null
 * on any thread that never set one.
 */
package com.velnenor.android.addoncamera.styleportrait.schedule;

public class PerThreadIndex {
    private static final ThreadLocal<Integer> indexHolder = new ThreadLocal<Integer>();
    public static void set(Integer i) {
        indexHolder.set(i);
    }

    public static Integer get() {
        return indexHolder.get();
    }

    public static void remove() {
        indexHolder.remove();
    }
}
