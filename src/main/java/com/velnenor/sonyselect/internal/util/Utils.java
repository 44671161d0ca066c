package com.velnenor.sonyselect.internal.util;

import java.util.Collection;

/**
 * Small checks shared by the SDK classes.
 */
public final class Utils {

    private Utils() {
    }

    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** True for null or an empty collection. */
    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
