/*
 * Maps an integer code to an address string in a local SQLite table, with insert adding pairs and
 * getAddress reading one back. open must run first because both methods use the database handle it
 * assigns. A lookup that finds nothing, or fails for any reason, yields an empty string rather
 * than null or an exception.
 */
package com.selvitec.toktoktok.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

public class PictureIndexDbAdapter {
    private static final String KEY_ID       = "_id";

    private static final String DATABASE_TABLE = "picture";

    private static final String KEY_INDEX    = "code";

    private static final String KEY_ADDRESS  = "address";

    private static final String DATABASE_NAME    = "picture28.db";
    private static final int    DATABASE_VERSION =  1;


    private final Context context;
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    public PictureIndexDbAdapter(Context context) {
        this.context = context;
    }

    public synchronized PictureIndexDbAdapter open() {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public synchronized void close() {
        try {
            dbHelper.close();
        } catch (Exception e) {

        }
    }

    /**
     * Returns the new row id, or -1 on failure. Nothing stops two rows from sharing a code.
     */
    public long insert(int index, String address) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_INDEX, index);
        initialValues.put(KEY_ADDRESS, address);
        return database.insert(DATABASE_TABLE, null, initialValues);
    }

    public String getAddress(int index) {
        String url = "";
        Cursor cursor = null;
        try {
            // With several rows for one code and no ORDER BY, SQLite decides which address the
            // cursor yields first.
            cursor = database.query(true, DATABASE_TABLE, new String[]  { KEY_ID, KEY_INDEX, KEY_ADDRESS }, KEY_INDEX + "=" + index, null, null, null, null, null);
            if (null != cursor)
                cursor.moveToFirst();
            // Column 2 is KEY_ADDRESS by the projection order. On an empty result this throws and
            // url stays "".
            url = cursor.getString(2);
        } catch (Exception e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return url;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        private static final String DATABASE_CREATE = String.format(Locale.getDefault(), "create table %s (%s integer primary key autoincrement, %s integer, %s text);", DATABASE_TABLE, KEY_ID, KEY_INDEX, KEY_ADDRESS);
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Changing DATABASE_VERSION runs this path and discards every stored address.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        }
    }
}
