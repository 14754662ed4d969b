/*
 * Caches the region tree in province.db. Downloaded regions are written one by one with
 * insertContact and read back one level at a time with getContact, starting from the provinces
 * (father 0) and going down by each region's code. open() must come before either call, because
 * both use the db field it sets. A version increase drops the table, so the tree must then be
 * downloaded again.
 */
package com.h916904335.mvh.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The region tree from the server: each region points to its parent's code (0 for provinces).
 */
public class ProvinceAdapter {

    private static final String DB_NAME = "province.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "province";

    public static final String KEY_ID = "pro_id";
    public static final String KEY_CODE = "pro_code";
    public static final String KEY_NAME = "pro_name";
    public static final String KEY_FATHER = "pro_father";

    private final DatabaseHelper helper;
    private SQLiteDatabase db;

    public ProvinceAdapter(Context context) {
        helper = new DatabaseHelper(context);
    }

    public ProvinceAdapter open() {
        db = helper.getWritableDatabase();
        return this;
    }

    public void close() {
        helper.close();
    }

    /**
     * Inserts or replaces the region with this id, so a repeated download does not fail.
     */
    public long insertContact(int id, int code, String province, int father) {
        ContentValues values = new ContentValues();
        values.put(KEY_ID, id);
        values.put(KEY_CODE, code);
        values.put(KEY_NAME, province);
        values.put(KEY_FATHER, father);
        // Returns the row id, or -1 if the write fails.
        return db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The regions under fatherCode, by id; 0 gives the provinces.
     */
    public Cursor getContact(int fatherCode) {
        // Children are found by matching pro_father against the parent's pro_code, not its pro_id.
        // Rows are ordered by pro_id, not by name. An unknown fatherCode gives an empty cursor,
        // and the caller must close the cursor.
        return db.query(TABLE, null, KEY_FATHER + "=?", new String[]{String.valueOf(fatherCode)},
                null, null, KEY_ID);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (" + KEY_ID + " INTEGER PRIMARY KEY, "
                    + KEY_CODE + " INTEGER, " + KEY_NAME + " TEXT, " + KEY_FATHER + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
