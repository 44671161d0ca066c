/*
 * Maps rows of the material table behind a content provider to a plain record. query fetches rows,
 * and the Cursor constructor copies the current row's columns into public fields. insert and
 * delete write those fields back through the ContentResolver. The caller must move the cursor to a
 * row before constructing a record.
 */
package com.velnenor.styleeditor.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class MaterialRecord {

    public static final String TABLE_NAME = "material";

    public static final String AUTHORITY = "com.velnenor.styleportrait.collectionmanager.provider.CollectionProvider";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_NAME);

    public static final String ID = "_id";

    public static final String PKG = "pkg";

    public static final String NAME = "name";

    public static final String TYPE = "type";

    public static final String OBJECT = "object";

    public static final String PREVIEW = "preview";

    public static final String META = "meta";

    /**
     * Null projection, selection and sort order request every column of every row in the
     * provider's default order; the resolver may return null.
     */
    public static Cursor query(Context context) {
        return context.getContentResolver().query(
                CONTENT_URI, null, null, null, null);
    }

    public long _id;

    public String pkg;

    public String name;

    public String type;

    public String object;

    public String preview;

    public String meta;

    /**
     * Columns are looked up by name, so a missing column (index -1) leaves its field at 0 or null,
     * and a null cursor leaves every field unset.
     */
    public MaterialRecord(Cursor cur) {
        if (cur != null) {
            int index = cur.getColumnIndex(ID);
            if (index >= 0) {
                _id = cur.getLong(index);
            }
            index = cur.getColumnIndex(PKG);
            if (index >= 0) {
                pkg = cur.getString(index);
            }
            index = cur.getColumnIndex(NAME);
            if (index >= 0) {
                name = cur.getString(index);
            }
            index = cur.getColumnIndex(TYPE);
            if (index >= 0) {
                type = cur.getString(index);
            }
            index = cur.getColumnIndex(OBJECT);
            if (index >= 0) {
                object = cur.getString(index);
            }
            index = cur.getColumnIndex(PREVIEW);
            if (index >= 0) {
                preview = cur.getString(index);
            }
            index = cur.getColumnIndex(META);
            if (index >= 0) {
                meta = cur.getString(index);
            }
        }
    }

    public Uri insert(Context context) {
        // _id is left out so the provider assigns the row id; null fields are stored as NULL.
        ContentValues values = new ContentValues();
        values.put(PKG, pkg);
        values.put(NAME, name);
        values.put(TYPE, type);
        values.put(OBJECT, object);
        values.put(PREVIEW, preview);
        values.put(META, meta);
        return context.getContentResolver().insert(CONTENT_URI, values);
    }

    public long delete(Context context) {
        // Deletes by the stored _id, bound as a selection argument, and returns the resolver's
        // count of removed rows.
        return context.getContentResolver().delete(CONTENT_URI,
                ID + "=?", new String[] {
                    String.valueOf(_id)
                });
    }
}
