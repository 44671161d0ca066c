/*
 * Models a row of a content provider's style table. A record is filled from a cursor or by
 * fetching one row by id, and writes itself back through insert, update and delete on the same
 * content URI. Boolean flags are stored as 0/1 integer columns and read back as non-zero tests. A
 * column is copied only if the cursor has it, so a narrow projection leaves the other fields at
 * their Java defaults.
 */
package com.velnenor.styleportrait.neo.addonapi.addon.style;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class StyleRecord {

    /**
     * Table URI built from AUTHORITY and TABLE_NAME; a single-row URI appends the numeric id to
     * it.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + StyleRecord.AUTHORITY + "/" + StyleRecord.TABLE_NAME);

    /**
     * Row id; it stays 0 when nothing is loaded, and update and delete match rows on it.
     */
    public long _id;
    public String version;
    public String name;
    public String title;
    public String pkg;
    public String preview;
    public String object;
    public String meta;
    public boolean deleteable;
    public boolean editable;
    public boolean favorite;
    public boolean movable;
    public long displayOrder;

    /**
     * A negative id gives a record with all defaults. An id with no matching row also leaves the
     * defaults, because init runs only after moveToFirst succeeds. The cursor is closed whether or
     * not a row was found.
     */
    public StyleRecord(final Context context, final long recordId) {
        if (0 <= recordId) {
            final Cursor cur = context.getContentResolver().query(
                    Uri.withAppendedPath(CONTENT_URI, String.valueOf(recordId)), null, null, null, null);
            if (null != cur && cur.moveToFirst()) {
                init(cur);
            }
            if (null != cur) {
                cur.close();
            }
        } else {
            init(null);
        }
    }

    /**
     * Reads the row the cursor is already positioned on without moving it; the caller owns the
     * cursor and must close it.
     */
    public StyleRecord(final Cursor cur) {
        init(cur);
    }

    private void init(final Cursor cur) {
        // A null or empty cursor leaves every field at its default.
        if (null != cur && 0 != cur.getCount()) {
            final int idIdx = cur.getColumnIndex(ID);
            // getColumnIndex returns -1 for a column missing from the projection, which is why
            // each field is guarded by this check.
            if (0 <= idIdx) {
                _id = cur.getLong(idIdx);
            }
            final int versionIdx = cur.getColumnIndex(VERSION);
            if (0 <= versionIdx) {
                version = cur.getString(versionIdx);
            }
            final int nameIdx = cur.getColumnIndex(NAME);
            if (0 <= nameIdx) {
                name = cur.getString(nameIdx);
            }
            final int titleIdx = cur.getColumnIndex(TITLE);
            if (0 <= titleIdx) {
                title = cur.getString(titleIdx);
            }
            final int pkgIdx = cur.getColumnIndex(PKG);
            if (0 <= pkgIdx) {
                pkg = cur.getString(pkgIdx);
            }
            final int previewIdx = cur.getColumnIndex(PREVIEW);
            if (0 <= previewIdx) {
                preview = cur.getString(previewIdx);
            }
            final int objectIdx = cur.getColumnIndex(OBJECT);
            if (0 <= objectIdx) {
                object = cur.getString(objectIdx);
            }
            final int metaIdx = cur.getColumnIndex(META);
            if (0 <= metaIdx) {
                meta = cur.getString(metaIdx);
            }
            final int displayOrderIdx = cur.getColumnIndex(DISPLAY_ORDER);
            if (0 <= displayOrderIdx) {
                displayOrder = cur.getLong(displayOrderIdx);
            }
            final int deleteableIdx = cur.getColumnIndex(DELETEABLE);
            if (0 <= deleteableIdx) {
                // Stored as an integer, so any non-zero value, e.g. 2, reads as true.
                deleteable = (0 != cur.getInt(deleteableIdx));
            }
            final int editableIdx = cur.getColumnIndex(EDITABLE);
            if (0 <= editableIdx) {
                editable = (0 != cur.getInt(editableIdx));
            }
            final int favoriteIdx = cur.getColumnIndex(FAVORITE);
            if (0 <= favoriteIdx) {
                favorite = (0 != cur.getInt(favoriteIdx));
            }
            final int movableIdx = cur.getColumnIndex(MOVABLE);
            if (0 <= movableIdx) {
                movable = (0 != cur.getInt(movableIdx));
            }
        }
    }

    public static Cursor query(final Context context) {
        // Returns all rows in DEFAULT_ORDER; the caller must close the cursor.
        return context.getContentResolver().query(CONTENT_URI, null, null, null, DEFAULT_ORDER);
    }

    public static Cursor query(final Context context, final String[] projection, final String selection,
            final String[] selectionArgs, final String sortOrder) {
        // A null sortOrder falls back to DEFAULT_ORDER instead of the provider's own default.
        return context.getContentResolver().query(CONTENT_URI, projection, selection, selectionArgs,
                null != sortOrder ? sortOrder : DEFAULT_ORDER);
    }

    public Uri insert(final Context context) {
        return this.insert(context, true);
    }

    /**
     * Writes every field except _id, which the insert does not send. With insertOrder false,
     * display_order is left out, so the column gets whatever the provider or table supplies.
     * Returns the URI the provider reports for the new row.
     */
    public Uri insert(final Context context, final boolean insertOrder) {

        final ContentValues cv = new ContentValues();
        cv.put(VERSION, version);
        cv.put(NAME, name);
        cv.put(TITLE, title);
        cv.put(PKG, pkg);
        cv.put(PREVIEW, preview);
        cv.put(OBJECT, object);
        cv.put(META, meta);
        if (insertOrder) {
            cv.put(DISPLAY_ORDER, displayOrder);
        }
        cv.put(DELETEABLE, deleteable ? 1 : 0);
        cv.put(EDITABLE, editable ? 1 : 0);
        cv.put(FAVORITE, favorite ? 1 : 0);
        cv.put(MOVABLE, movable ? 1 : 0);

        return context.getContentResolver().insert(CONTENT_URI, cv);
    }

    public long update(final Context context) {
        return this.update(context, true);
    }

    /**
     * Writes every column to the row whose _id equals this._id. With updateOrder false, the stored
     * display_order is left as it is. Returns the provider's count of changed rows, widened to
     * long; this is 0 if no row matched.
     */
    public long update(final Context context, final boolean updateOrder) {
        final ContentValues cv = new ContentValues();
        cv.put(VERSION, version);
        cv.put(NAME, name);
        cv.put(TITLE, title);
        cv.put(PKG, pkg);
        cv.put(PREVIEW, preview);
        cv.put(OBJECT, object);
        cv.put(META, meta);
        if (updateOrder) {
            cv.put(DISPLAY_ORDER, displayOrder);
        }
        cv.put(DELETEABLE, deleteable ? 1 : 0);
        cv.put(EDITABLE, editable ? 1 : 0);
        cv.put(FAVORITE, favorite ? 1 : 0);
        cv.put(MOVABLE, (movable ? 1 : 0));
        // The id is passed as a selection argument, so the clause stays "_id=?" with a value such
        // as "42" bound to it.
        return context.getContentResolver().update(CONTENT_URI, cv, ID + "=?", new String[] { String.valueOf(this._id) });
    }

    public long delete(final Context context) {
        // Deletes by _id; a record that was never loaded has _id 0 and matches only a row with
        // that id.
        return context.getContentResolver().delete(CONTENT_URI, ID + "=?", new String[] { String.valueOf(this._id) });
    }

    public static final String AUTHORITY = "com.velnenor.styleportrait.collectionmanager.provider.CollectionProvider";
    public static final String TABLE_NAME = "style";

    public static final String ID = "_id";
    public static final String VERSION = "version";
    public static final String NAME = "name";
    public static final String TITLE = "title";
    public static final String PKG = "pkg";
    public static final String PREVIEW = "preview";
    public static final String OBJECT = "object";
    public static final String META = "meta";
    public static final String DISPLAY_ORDER = "display_order";
    public static final String DELETEABLE = "deleteable";
    public static final String EDITABLE = "editable";
    public static final String FAVORITE = "favorite";
    public static final String MOVABLE = "movable";

    /**
     * Evaluates to "favorite desc, display_order", which lists favourites first, then rows by
     * ascending display order.
     */
    public static final String DEFAULT_ORDER = FAVORITE + " desc, " + DISPLAY_ORDER;
}
