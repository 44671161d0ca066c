/*
 * Creates the SQLite schema of a local cache: three record tables and two mapping tables that link
 * them by _id. Creation, upgrade and reset follow one path: reset drops every table named in
 * TABLES and then calls onCreate, so any version change discards cached data instead of migrating
 * it.
 */
package com.velnenor.sonyselect.api.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local cache of the store: channels hold lists (listchannelmap), lists hold items (itemlistmap).
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "sonyselect.db";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on an existing file, which empties the
     * cache.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Must name every table that onCreate creates: a table left out would survive reset, and the
     * CREATE TABLE that follows would then fail because the table already exists.
     */
    private static final String[] TABLES = { "channel", "list", "item", "itemlistmap", "listchannelmap" };

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE channel (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
        db.execSQL("CREATE TABLE list (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT UNIQUE, title TEXT,"
                + " last_sync INTEGER DEFAULT 0, max_age INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE item (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, title TEXT,"
                + " package_name TEXT, icon_url TEXT, download_url TEXT)");
        // UNIQUE (list_id, item_id) rejects an item that is put in the same list twice;
        // listchannelmap below has no such constraint, so the same list can be mapped to a channel
        // more than once.
        db.execSQL("CREATE TABLE itemlistmap (list_id INTEGER, item_id INTEGER, display_order INTEGER,"
                + " UNIQUE (list_id, item_id))");
        // Column order matters: the provider fills it with INSERT ... SELECT.
        db.execSQL("CREATE TABLE listchannelmap (channel_id INTEGER, list_id INTEGER, display_order INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        reset(db);
    }

    /**
     * Drops the whole cache and creates empty tables.
     */
    public void reset(SQLiteDatabase db) {
        for (String table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        // Runs on the same open database right after the drops, so reset leaves empty tables
        // behind.
        onCreate(db);
    }
}
