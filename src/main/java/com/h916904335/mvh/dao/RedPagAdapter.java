/*
 * Stores red packet drafts in redpag.db, one row per saved form. AUTOINCREMENT assigns the ids, so
 * they only grow and are not reused after a delete. insertContact appends a draft, getContact
 * lists the drafts of one type, and getIdContact fetches one by an id taken from that list. open()
 * must be called first because all three methods use the db field it sets.
 */
package com.h916904335.mvh.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local drafts of published red packets: type (0 common, 1 gold, 2 silver) and the form as JSON.
 */
public class RedPagAdapter {

    private static final String DB_NAME = "redpag.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "red_pag";

    public static final String KEY_ID = "pag_id";
    public static final String KEY_TYPE = "pag_type";
    public static final String KEY_CONTENT = "content";

    private final DatabaseHelper helper;
    private SQLiteDatabase db;

    public RedPagAdapter(Context context) {
        helper = new DatabaseHelper(context);
    }

    public RedPagAdapter open() {
        db = helper.getWritableDatabase();
        return this;
    }

    public void close() {
        helper.close();
    }

    public long insertContact(int type, String content) {
        ContentValues values = new ContentValues();
        values.put(KEY_TYPE, type);
        values.put(KEY_CONTENT, content);
        // Returns the new pag_id, or -1 on failure; type is stored as given and is not checked
        // against 0 to 2.
        return db.insert(TABLE, null, values);
    }

    /**
     * The drafts of one type, newest first.
     */
    public Cursor getContact(int type) {
        return db.query(TABLE, null, KEY_TYPE + "=?", new String[]{String.valueOf(type)},
                null, null, KEY_ID + " DESC");
    }

    /**
     * One draft, already moved onto its row.
     */
    public Cursor getIdContact(int pagId) {
        Cursor cursor = db.query(TABLE, null, KEY_ID + "=?", new String[]{String.valueOf(pagId)},
                null, null, null);
        // For an unknown id the cursor is empty and moveToFirst returns false, so callers must
        // check before reading a column.
        cursor.moveToFirst();
        return cursor;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + KEY_TYPE + " INTEGER, " + KEY_CONTENT + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A version increase deletes every saved draft.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
