/*
 * Exposes two custom permission name strings as constants in a nested permission class, so code
 * can refer to them by name.
 */
package com.velnenor.android.addoncamera.styleportrait;

public final class Manifest {
    public static final class permission {
        public static final String DATABASE_ACCESS =
                "com.velnenor.styleportrait.collectionmanager.permission.DATABASE_ACCESS"; //$NON-NLS-1$
        public static final String SERVICE =
                "com.velnenor.styleportrait.collectionmanager.permission.SERVICE"; //$NON-NLS-1$
    }
}
