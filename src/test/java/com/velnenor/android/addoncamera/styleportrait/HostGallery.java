package com.velnenor.android.addoncamera.styleportrait;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The phone's gallery, as far as apps see it: content://media/external/images/media/&lt;name&gt;
 * for the pictures in the DCIM directory, readable, with their orientation, and deletable.
 */
public class HostGallery extends ContentProvider {

    static final String AUTHORITY = "media";

    static File dir() {
        return org.robolectric.RuntimeEnvironment.getApplication()
                .getExternalFilesDir(android.os.Environment.DIRECTORY_DCIM);
    }

    static Uri uriOf(String name) {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(name).build();
    }

    private static File fileOf(Uri uri) {
        return new File(dir(), uri.getLastPathSegment());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        if (!fileOf(uri).exists()) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.ORIENTATION});
        cursor.addRow(new Object[] {0});
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return fileOf(uri).delete() ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
