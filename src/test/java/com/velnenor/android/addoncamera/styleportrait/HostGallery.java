/*
 * A ContentProvider for the media authority that serves image URIs from files. There are two kinds
 * of entry: files named in dir(), and pictures registered by path, which get numeric ids in the
 * static sIndexed and sTaken maps. fileOf resolves a URI's last segment through sIndexed first and
 * falls back to dir(). A description is always stored in dir() under that same segment, so
 * description, describe and delete agree for both kinds. onCreate clears the maps, which all
 * instances share.
 */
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
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The phone's gallery, as far as apps see it: content://media/external/images/media/&lt;name&gt;
 * for the pictures in the DCIM directory, readable, with their orientation and description
 * (kept beside the picture in &lt;name&gt;.description), deletable, and new ones inserted by apps.
 * A picture an app saved itself and registers by its path (_data) is indexed where it lies,
 * under a number, and listed newest first by a query of the whole table.
 */
public class HostGallery extends ContentProvider {

    /**
     * "media" is MediaStore's authority, so EXTERNAL_CONTENT_URI and the URIs built on it resolve
     * to this provider.
     */
    static final String AUTHORITY = "media";

    public static File dir() {
        return org.robolectric.RuntimeEnvironment.getApplication()
                .getExternalFilesDir(android.os.Environment.DIRECTORY_DCIM);
    }

    /**
     * For example, uriOf("IMG_1.jpg") appends IMG_1.jpg as one more path segment to
     * EXTERNAL_CONTENT_URI.
     */
    public static Uri uriOf(String name) {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(name).build();
    }

    /** Pictures registered by path: number to file, and their date taken. */
    private static final java.util.Map<String, File> sIndexed =
            new java.util.concurrent.ConcurrentHashMap<String, File>();
    /**
     * Only path-registered ids are keyed here, so a query of the whole table lists only those.
     */
    private static final java.util.Map<String, Long> sTaken =
            new java.util.concurrent.ConcurrentHashMap<String, Long>();

    private static File fileOf(Uri uri) {
        // An id registered by path wins; any other segment is taken as a file name in dir().
        File indexed = sIndexed.get(uri.getLastPathSegment());
        return indexed != null ? indexed : new File(dir(), uri.getLastPathSegment());
    }

    @Override
    public boolean onCreate() {
        // The maps are static and outlive each provider instance, so they are emptied when a
        // provider is created.
        sIndexed.clear();
        sTaken.clear();
        return true;
    }

    /** The description a picture carries, or null. */
    public static String description(Uri uri) throws IOException {
        File file = new File(dir(), uri.getLastPathSegment() + ".description");
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
    }

    public static void describe(String name, String description) throws IOException {
        if (description != null) {
            Files.write(new File(dir(), name + ".description").toPath(),
                    description.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Any mode containing "w" opens the file write-only, creating or truncating it; every
        // other mode opens it read-only.
        return ParcelFileDescriptor.open(fileOf(uri), mode.contains("w")
                ? ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE
                        | ParcelFileDescriptor.MODE_TRUNCATE
                : ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
            MatrixCursor all = new MatrixCursor(new String[] {MediaStore.MediaColumns._ID});
            java.util.List<String> ids = new java.util.ArrayList<String>(sTaken.keySet());
            // Sorted by date taken, newest first: ids taken at 5 and 9 come out as 9, then 5.
            ids.sort((a, b) -> Long.compare(sTaken.get(b), sTaken.get(a)));
            for (String id : ids) {
                // Ids are numeric because insert makes them as 1000 plus a count.
                all.addRow(new Object[] {Long.parseLong(id)});
            }
            return all;
        }
        if (!fileOf(uri).exists()) {
            // A missing file gives null rather than an empty cursor.
            return null;
        }
        String[] columns = projection != null ? projection : new String[] {
                MediaStore.MediaColumns.ORIENTATION, MediaStore.Images.ImageColumns.DESCRIPTION};
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            if (MediaStore.MediaColumns.ORIENTATION.equals(columns[i])) {
                // Orientation is always 0; any other requested column stays null in the row.
                row[i] = 0;
            } else if (MediaStore.Images.ImageColumns.DESCRIPTION.equals(columns[i])) {
                try {
                    row[i] = description(uri);
                } catch (IOException e) {
                    row[i] = null;
                }
            }
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        new File(dir(), uri.getLastPathSegment() + ".description").delete();
        // The id stays in sIndexed, so the size-based ids handed out by insert never repeat.
        sTaken.remove(uri.getLastPathSegment());
        // Returns 1 only if the picture file itself was deleted.
        return fileOf(uri).delete() ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        dir().mkdirs();
        String data = values.getAsString(MediaStore.MediaColumns.DATA);
        // The path is registered only if _data names an existing file; otherwise a new, empty file
        // is made in dir().
        if (data != null && new File(data).isFile()) {
            // The first registration gets "1000", the next "1001", and so on.
            String id = String.valueOf(1000 + sIndexed.size());
            sIndexed.put(id, new File(data));
            Long taken = values.getAsLong(MediaStore.MediaColumns.DATE_TAKEN);
            // A picture with no date taken is stored with 0, so it sorts last.
            sTaken.put(id, taken != null ? taken : 0L);
            try {
                describe(id, values.getAsString(MediaStore.Images.ImageColumns.DESCRIPTION));
            } catch (IOException e) {
                return null;
            }
            return uriOf(id);
        }
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        // A missing or already used name is replaced by the first free IMG_1.jpg, IMG_2.jpg, and
        // so on.
        for (int i = 1; name == null || new File(dir(), name).exists(); i++) {
            name = "IMG_" + i + ".jpg";
        }
        try {
            new File(dir(), name).createNewFile();
            describe(name, values.getAsString(MediaStore.Images.ImageColumns.DESCRIPTION));
        } catch (IOException e) {
            return null;
        }
        return uriOf(name);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Updates change nothing and report 0 rows.
        return 0;
    }
}
