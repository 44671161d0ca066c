/*
 * Serves the collection database and the files folder to other apps through one content provider.
 * Each call maps its URI with matchUri to a UriType, tableOf turns that into a table name, and an
 * id URI becomes an extra "_id=?" clause on the caller's selection. All database work goes through
 * one SQLiteOpenHelper made lazily by getDatabase on first use. Each insert, update or delete that
 * changes rows notifies the table URI, and query registers each cursor for the URI it asked for,
 * so loaders refresh their cursors.
 */
package com.velnenor.styleportrait.collectionmanager.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import com.velnenor.styleportrait.collectionmanager.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The collection database (style and material tables) and the files under getFilesDir(), served
 * under the authority of {@link CollectionContent}.
 * <p>content://AUTH/style[/#], content://AUTH/material[/#], content://AUTH/files/a=b.png (the
 * path relative to getFilesDir() with '/' written as '=').
 */
public class CollectionProvider extends ContentProvider {
    /**
     * Raising the version makes SQLiteOpenHelper run onUpgrade on the next getWritableDatabase.
     */
    private static final String DATABASE_NAME = "collection.db";
    private static final int DATABASE_VERSION = 1;

    private static final String MATERIAL_TABLE_NAME = "material";
    private static final String MATERIAL_TYPE_DIR = "vnd.android.cursor.dir/collection-material";
    private static final String MATERIAL_TYPE_ELEM = "vnd.android.cursor.item/collection-material";
    /**
     * Appended to the caller's selection for id URIs; its argument is the URI's last segment.
     */
    private static final String ID_SELECTION = "_id=?";

    /**
     * Each constant's ordinal is the code registered in sUriMatcher, which matchUri maps back
     * through values(), so reordering constants must keep the two in step.
     */
    protected enum UriType {
        STYLE, STYLE_ID, MATERIAL, MATERIAL_ID, FILES
    }

    /**
     * NO_MATCH is -1, which matchUri turns into null.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String authority = CollectionContent.CONTENT_URI.getAuthority();
        sUriMatcher.addURI(authority, CollectionContent.Style.TABLE_NAME, UriType.STYLE.ordinal());
        sUriMatcher.addURI(authority, CollectionContent.Style.TABLE_NAME + "/#",
                UriType.STYLE_ID.ordinal());
        sUriMatcher.addURI(authority, MATERIAL_TABLE_NAME, UriType.MATERIAL.ordinal());
        sUriMatcher.addURI(authority, MATERIAL_TABLE_NAME + "/#", UriType.MATERIAL_ID.ordinal());
        // "*" takes one segment only, so a file path keeps its slashes written as '=' in that
        // segment.
        sUriMatcher.addURI(authority, "files/*", UriType.FILES.ordinal());
    }

    private DatabaseHelper mHelper;

    /**
     * Creates or upgrades both tables in the database that getDatabase opens.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        private final Context mContext;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            CollectionContent.Style.createTable(mContext, db);
            createMaterialTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            CollectionContent.Style.upgradeTable(mContext, db, oldVersion, newVersion);
            // IF NOT EXISTS keeps an existing material table and its rows on upgrade, and adds the
            // table where it is missing.
            createMaterialTable(db);
        }

        private static void createMaterialTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + MATERIAL_TABLE_NAME
                    + " (_id integer PRIMARY KEY AUTOINCREMENT, pkg text, name text, type text,"
                    + " object text, preview text, meta text);");
        }
    }

    @Override
    public boolean onCreate() {
        // Opens nothing here; the database is opened on the first call that needs it.
        return true;
    }

    /**
     * Synchronized so concurrent binder threads make one helper; getWritableDatabase runs onCreate
     * or onUpgrade on first open.
     */
    protected synchronized SQLiteDatabase getDatabase(Context context) {
        if (mHelper == null) {
            mHelper = new DatabaseHelper(context);
        }
        return mHelper.getWritableDatabase();
    }

    /**
     * Returns null for a URI outside this provider.
     */
    protected UriType matchUri(Uri uri) {
        int match = sUriMatcher.match(uri);
        return match < 0 ? null : UriType.values()[match];
    }

    private static String tableOf(UriType type, Uri uri) {
        if (type == UriType.STYLE || type == UriType.STYLE_ID) {
            return CollectionContent.Style.TABLE_NAME;
        } else if (type == UriType.MATERIAL || type == UriType.MATERIAL_ID) {
            return MATERIAL_TABLE_NAME;
        }
        // Reached for FILES and for null, so query, insert, update and delete refuse files URIs
        // and unknown URIs with IllegalArgumentException.
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    private static boolean isIdUri(UriType type) {
        return type == UriType.STYLE_ID || type == UriType.MATERIAL_ID;
    }

    /**
     * The URI's table, without the id: observers of the table hear of every row's change.
     */
    private Uri tableUri(String table) {
        return Uri.withAppendedPath(CollectionContent.CONTENT_URI, table);
    }

    /**
     * Hands on to the form with a CancellationSignal, the one the platform calls, so a subclass
     * that overrides that form sees every query.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return query(uri, projection, selection, selectionArgs, sortOrder, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder, CancellationSignal cancellationSignal) {
        UriType type = matchUri(uri);
        String table = tableOf(type, uri);
        if (isIdUri(type)) {
            // With selection "pkg=?" and args {"x"}, style/7 becomes "(pkg=?) AND (_id=?)" with
            // {"x", "7"}; a null selection becomes just "_id=?".
            selection = DatabaseUtils.concatenateWhere(selection, ID_SELECTION);
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                    new String[] {uri.getLastPathSegment()});
        }
        Cursor cursor = getDatabase(getContext()).query(false, table, projection, selection,
                selectionArgs, null, null, sortOrder, null, cancellationSignal);
        // The exact URI is registered, and the table-wide notifyChange of the writes also reaches
        // it because notifying a URI reaches observers of the URIs under it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = tableOf(matchUri(uri), uri);
        long rowId = getDatabase(getContext()).insert(table, null, values);
        // SQLiteDatabase.insert gives -1 on failure, so the caller gets null and no notification
        // is sent.
        if (rowId < 0) {
            return null;
        }
        Uri tableUri = tableUri(table);
        getContext().getContentResolver().notifyChange(tableUri, null);
        return ContentUris.withAppendedId(tableUri, rowId);
    }

    /**
     * Style rows go in one transaction through the statement of
     * {@link CollectionContent.Style#getBulkInsertString()}; other tables row by row.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        if (matchUri(uri) != UriType.STYLE) {
            return super.bulkInsert(uri, values);
        }
        SQLiteDatabase db = getDatabase(getContext());
        int count = 0;
        // One transaction for all rows: if any step throws, endTransaction runs without
        // setTransactionSuccessful and every row of the batch is rolled back.
        db.beginTransaction();
        try {
            SQLiteStatement stmt = db.compileStatement(CollectionContent.Style.getBulkInsertString());
            for (ContentValues cv : values) {
                // Clears the previous row's values so a key missing from this row is not bound
                // with the old value.
                stmt.clearBindings();
                CollectionContent.Style.bindValuesInBulkInsert(stmt, cv);
                // executeInsert gives -1 for a row that was not inserted, which is left out of the
                // count.
                if (stmt.executeInsert() >= 0) {
                    count++;
                }
            }
            stmt.close();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // One notification for the whole batch, and none when nothing was inserted.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(CollectionContent.Style.CONTENT_URI, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        UriType type = matchUri(uri);
        String table = tableOf(type, uri);
        if (isIdUri(type)) {
            selection = DatabaseUtils.concatenateWhere(selection, ID_SELECTION);
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                    new String[] {uri.getLastPathSegment()});
        }
        // The id clause limits an id URI to at most one row; a count of zero sends no
        // notification.
        int count = getDatabase(getContext()).update(table, values, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(tableUri(table), null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        UriType type = matchUri(uri);
        String table = tableOf(type, uri);
        if (isIdUri(type)) {
            selection = DatabaseUtils.concatenateWhere(selection, ID_SELECTION);
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                    new String[] {uri.getLastPathSegment()});
        }
        // A null selection on a table URI deletes every row of that table.
        int count = getDatabase(getContext()).delete(table, selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(tableUri(table), null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        UriType type = matchUri(uri);
        if (type == UriType.STYLE) {
            return CollectionContent.Style.TYPE_DIR_TYPE;
        } else if (type == UriType.STYLE_ID) {
            return CollectionContent.Style.TYPE_ELEM_TYPE;
        } else if (type == UriType.MATERIAL) {
            return MATERIAL_TYPE_DIR;
        } else if (type == UriType.MATERIAL_ID) {
            return MATERIAL_TYPE_ELEM;
        }
        // Files URIs and unknown URIs have no type.
        return null;
    }

    /**
     * Opens files/&lt;a=b=c&gt; as getFilesDir()/a/b/c.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (matchUri(uri) != UriType.FILES) {
            throw new FileNotFoundException(uri.toString());
        }
        // For example files/abc=frame.png opens getFilesDir()/abc/frame.png.
        File file = new File(getContext().getFilesDir(), uri.getLastPathSegment().replace('=', '/'));
        // A name that FileUtils.isInside does not place under getFilesDir() is refused like a
        // missing file.
        if (!FileUtils.isInside(getContext().getFilesDir(), file)) {
            throw new FileNotFoundException(uri.toString());
        }
        // The mode string, such as "r" or "rw", is turned into ParcelFileDescriptor flags.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }
}
