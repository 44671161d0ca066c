/*
 * Holds as string constants the names of the app's two custom permissions, one for database access
 * and one for the service.
 */
package com.velnenor.styleportrait.collectionmanager;

public final class Manifest {
    public static final class permission {
        public static final String DATABASE_ACCESS = "com.velnenor.styleportrait.collectionmanager.permission.DATABASE_ACCESS";
        public static final String SERVICE = "com.velnenor.styleportrait.collectionmanager.permission.SERVICE";
    }
}
