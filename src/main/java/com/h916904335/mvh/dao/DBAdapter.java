/*
 * Wraps one SQLite table in contact.db through the inner SQLiteOpenHelper, which creates the table
 * on first use and drops and recreates it when the version rises. Callers must call open() before
 * any insert, update or query, because those methods use the db field that open() sets, and call
 * close() when done. insertContact adds a full row, updateContact writes only the set values into
 * an existing row, and getContact reads a row back by id.
 */
package com.h916904335.mvh.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local user row (id 1): name, head, intro and the last known location.
 */
public class DBAdapter {

    private static final String DB_NAME = "contact.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "contact";

    public static final String KEY_ID = "_id";
    public static final String KEY_USER_NAME = "user_name";
    public static final String KEY_ADDRESS_CODE = "addresscode";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_LAT = "lat";
    public static final String KEY_LNG = "lng";
    public static final String KEY_SEX = "sex";
    public static final String KEY_HEAD_URL = "head_url";
    public static final String KEY_REGION = "region";
    public static final String KEY_INTRO = "intro";
    public static final String KEY_FLAG = "flag";

    private final DatabaseHelper helper;
    /**
     * Null until open() runs; every data method dereferences it and throws if open() was skipped.
     */
    private SQLiteDatabase db;

    public DBAdapter(Context context) {
        helper = new DatabaseHelper(context);
    }

    public DBAdapter open() {
        db = helper.getWritableDatabase();
        return this;
    }

    public void close() {
        helper.close();
    }

    /**
     * Returns the new row id, or -1 (also when the row exists already).
     */
    public long insertContact(int id, String userName, int addressCode, String address, double lat, double lng,
                              int sex, String headUrl, String region, String intro, int flag) {
        ContentValues values = new ContentValues();
        values.put(KEY_ID, id);
        values.put(KEY_USER_NAME, userName);
        values.put(KEY_ADDRESS_CODE, addressCode);
        values.put(KEY_ADDRESS, address);
        values.put(KEY_LAT, lat);
        values.put(KEY_LNG, lng);
        values.put(KEY_SEX, sex);
        values.put(KEY_HEAD_URL, headUrl);
        values.put(KEY_REGION, region);
        values.put(KEY_INTRO, intro);
        values.put(KEY_FLAG, flag);
        return db.insert(TABLE, null, values);
    }

    /**
     * Writes only the values that are set: a null or 0 argument leaves its column as it is, so a
     * login does not wipe the stored location.
     */
    public boolean updateContact(int id, String userName, int addressCode, String address, double lat, double lng,
                                 int sex, String headUrl, String region, String intro, int flag) {
        ContentValues values = new ContentValues();
        if (userName != null) values.put(KEY_USER_NAME, userName);
        if (addressCode != 0) values.put(KEY_ADDRESS_CODE, addressCode);
        if (address != null) values.put(KEY_ADDRESS, address);
        // Because 0 means unset, a real coordinate of exactly 0 can never be stored through this
        // method; the same holds for addressCode, sex and flag.
        if (lat != 0) values.put(KEY_LAT, lat);
        if (lng != 0) values.put(KEY_LNG, lng);
        if (sex != 0) values.put(KEY_SEX, sex);
        if (headUrl != null) values.put(KEY_HEAD_URL, headUrl);
        if (region != null) values.put(KEY_REGION, region);
        if (intro != null) values.put(KEY_INTRO, intro);
        if (flag != 0) values.put(KEY_FLAG, flag);
        // SQLiteDatabase.update throws on empty values, so the method returns early. In that case
        // it reports true even when no row with this id exists.
        if (values.size() == 0) {
            return true;
        }
        // True only when a row with this id was changed; a missing row gives false and is not
        // created, so the first save must go through insertContact.
        return db.update(TABLE, values, KEY_ID + "=?", new String[]{String.valueOf(id)}) > 0;
    }

    /**
     * The row, already moved onto it.
     */
    public Cursor getContact(long id) {
        Cursor cursor = db.query(TABLE, null, KEY_ID + "=?", new String[]{String.valueOf(id)}, null, null, null);
        // For an unknown id moveToFirst returns false but the cursor is still returned, so callers
        // must check getCount before reading a column and must close the cursor.
        cursor.moveToFirst();
        return cursor;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (" + KEY_ID + " INTEGER PRIMARY KEY, "
                    + KEY_USER_NAME + " TEXT, " + KEY_ADDRESS_CODE + " INTEGER, " + KEY_ADDRESS + " TEXT, "
                    + KEY_LAT + " REAL, " + KEY_LNG + " REAL, " + KEY_SEX + " INTEGER, " + KEY_HEAD_URL + " TEXT, "
                    + KEY_REGION + " TEXT, " + KEY_INTRO + " TEXT, " + KEY_FLAG + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A version increase discards the stored row; the data comes back only through a later
            // insertContact.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
