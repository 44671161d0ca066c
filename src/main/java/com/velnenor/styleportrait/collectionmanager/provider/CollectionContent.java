/*
 * Defines the schema and content URIs of the style table: Style.Columns holds each column's name
 * and SQL type, and the static helpers in Style build the CREATE TABLE statement, an upgrade step
 * and a bulk insert statement from that enum. createTable and upgradeTable run against an open
 * SQLiteDatabase. getBulkInsertString gives SQL with twelve placeholders, which
 * bindValuesInBulkInsert then fills from a ContentValues in the same column order. PROJECTION and
 * Columns list the columns in one shared order.
 */
package com.velnenor.styleportrait.collectionmanager.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

public abstract class CollectionContent {
    /**
     * Base provider URI; each table's own URI is this value plus "/" and the table name.
     */
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.velnenor.styleportrait.collectionmanager.provider.CollectionProvider");

    private CollectionContent() {

    }

    public final static class Style extends CollectionContent {
        private static final String LOG_TAG = Style.class.getSimpleName();
        public static final String TYPE_DIR_TYPE =
                "vnd.android.cursor.dir/collection-style";
        public static final String TYPE_ELEM_TYPE =
                "vnd.android.cursor.item/collection-style";
        public static final String TABLE_NAME = "style";
        /**
         * Resolves to the base URI followed by "/style".
         */
        public static final Uri CONTENT_URI =
                Uri.parse(CollectionContent.CONTENT_URI + "/" + TABLE_NAME);
        /**
         * Keeps the same order as the Columns enum, so Columns.getIndex() (the ordinal) equals the
         * column's position in a cursor queried with this projection; keep both lists in step when
         * adding a column.
         */
        public static final String[] PROJECTION = {Columns._ID.getName(),
                Columns.VERSION.getName(),
                Columns.NAME.getName(),
                Columns.TITLE.getName(),
                Columns.PKG.getName(),
                Columns.PREVIEW.getName(),
                Columns.OBJECT.getName(),
                Columns.META.getName(),
                Columns.DISPLAY_ORDER.getName(),
                Columns.DELETEABLE.getName(),
                Columns.EDITABLE.getName(),
                Columns.FAVORITE.getName(),
                Columns.MOVABLE.getName()
        };

        private Style() {

        }

        /**
         * Produces a column definition fragment, for example TITLE gives "title text".
         */
        private static String nameWithType(Columns col) {
            return col.getName() + " " + col.getType();
        }

        /**
         * IF NOT EXISTS lets this run on a database that already has the table; _id becomes
         * "integer PRIMARY KEY AUTOINCREMENT" and every other column takes its type from the enum.
         */
        public static void createTable(Context context, SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    nameWithType(Columns._ID) + " PRIMARY KEY AUTOINCREMENT, " +
                    nameWithType(Columns.VERSION) + ", " +
                    nameWithType(Columns.NAME) + ", " +
                    nameWithType(Columns.TITLE) + ", " +
                    nameWithType(Columns.PKG) + ", " +
                    nameWithType(Columns.PREVIEW) + ", " +
                    nameWithType(Columns.OBJECT) + ", " +
                    nameWithType(Columns.META) + ", " +
                    nameWithType(Columns.DISPLAY_ORDER) + ", " +
                    nameWithType(Columns.DELETEABLE) + ", " +
                    nameWithType(Columns.EDITABLE) + ", " +
                    nameWithType(Columns.FAVORITE) + ", " +
                    nameWithType(Columns.MOVABLE) + ");");
        }

        /**
         * Calls createTable first so the delete below always finds the table, even when the
         * previous schema never had it.
         */
        public static void upgradeTable(Context context, SQLiteDatabase db,
                                        int oldVersion, int newVersion) {
            createTable(context, db);
            // On a real version increase, every row whose version text is anything but "2.1" is
            // removed; an equal or lower newVersion leaves the rows alone.
            if (oldVersion < newVersion) {
                db.delete(TABLE_NAME, Style.Columns.VERSION.getName() + "<>?",
                        new String[]{"2.1"});
            }
        }

        /**
         * Leaves out _id so SQLite assigns it, which is why there are twelve placeholders for the
         * twelve remaining columns, in PROJECTION order.
         */
        static String getBulkInsertString() {
            return "INSERT INTO " + TABLE_NAME + " ( "
                    + Columns.VERSION.getName() + ", "
                    + Columns.NAME.getName() + ", "
                    + Columns.TITLE.getName() + ", "
                    + Columns.PKG.getName() + ", "
                    + Columns.PREVIEW.getName() + ", "
                    + Columns.OBJECT.getName() + ", "
                    + Columns.META.getName() + ", "
                    + Columns.DISPLAY_ORDER.getName() + ", "
                    + Columns.DELETEABLE.getName() + ", "
                    + Columns.EDITABLE.getName() + ", "
                    + Columns.FAVORITE.getName() + ", "
                    + Columns.MOVABLE.getName()
                    + " ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        }

        /**
         * Binds positions 1 to 12 in exactly the order of getBulkInsertString, so the two methods
         * must change together.
         */
        static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
            int index = 1;
            String version = values.getAsString(Columns.VERSION.getName());
            // A missing or null string value is stored as an empty string rather than SQL NULL.
            stmt.bindString(index++, version != null ? version : "");
            String name = values.getAsString(Columns.NAME.getName());
            stmt.bindString(index++, name != null ? name : "");
            String title = values.getAsString(Columns.TITLE.getName());
            stmt.bindString(index++, title != null ? title : "");
            String pkg = values.getAsString(Columns.PKG.getName());
            stmt.bindString(index++, pkg != null ? pkg : "");
            String preview = values.getAsString(Columns.PREVIEW.getName());
            stmt.bindString(index++, preview != null ? preview : "");
            String object = values.getAsString(Columns.OBJECT.getName());
            stmt.bindString(index++, object != null ? object : "");
            String meta = values.getAsString(Columns.META.getName());
            stmt.bindString(index++, meta != null ? meta : "");

            // The five integer keys must all be present in values, because getAsLong's Long result
            // is unboxed here.
            long dislpayOrder = values.getAsLong(Columns.DISPLAY_ORDER.getName());
            stmt.bindLong(index++, dislpayOrder);
            long deletable = values.getAsLong(Columns.DELETEABLE.getName());
            stmt.bindLong(index++, deletable);
            long editable = values.getAsLong(Columns.EDITABLE.getName());
            stmt.bindLong(index++, editable);
            long favorite = values.getAsLong(Columns.FAVORITE.getName());
            stmt.bindLong(index++, favorite);
            long movable = values.getAsLong(Columns.MOVABLE.getName());
            stmt.bindLong(index++, movable);
        }

        /**
         * Each constant pairs the column name used in SQL and ContentValues with the SQL type used
         * by createTable.
         */
        public enum Columns implements ColumnMetadata {
            _ID("_id", "integer"),
            VERSION("version", "text"),
            NAME("name", "text"),
            TITLE("title", "text"),
            PKG("pkg", "text"),
            PREVIEW("preview", "text"),
            OBJECT("object", "text"),
            META("meta", "text"),
            DISPLAY_ORDER("display_order", "integer"),
            DELETEABLE("deleteable", "integer"),
            EDITABLE("editable", "integer"),
            FAVORITE("favorite", "integer"),
            MOVABLE("movable", "integer");

            private final String mName;
            private final String mType;

            private Columns(String name, String type) {
                this.mName = name;
                this.mType = type;
            }

            @Override
            public String getName() {
                return mName;
            }

            @Override
            public String getType() {
                return mType;
            }

            @Override
            public int getIndex() {
                // The ordinal is used as the column index, which matches the cursor position only
                // while the enum order matches PROJECTION.
                return ordinal();
            }
        }
    }
}
