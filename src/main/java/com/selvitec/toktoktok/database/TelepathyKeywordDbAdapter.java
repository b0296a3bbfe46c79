/*
 * Stores keyword text paired with a room index in a local SQLite table. open must run before
 * insert or getRoomIndexs, since both use the database handle it assigns, and close releases it
 * through the helper. The helper creates the table on first open and drops and recreates it when
 * the version changes.
 */
package com.selvitec.toktoktok.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

public class TelepathyKeywordDbAdapter {
    private static final String KEY_ID       = "_id";

    private static final String DATABASE_TABLE = "keyword";

    private static final String KEY_KEYWORD  = "key";

    private static final String KEY_INDEX = "roomindex";

    private static final String DATABASE_NAME    = "keyword28.db";
    private static final int    DATABASE_VERSION =  1;


    private final Context context;
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    public TelepathyKeywordDbAdapter(Context context) {
        this.context = context;
    }

    public synchronized TelepathyKeywordDbAdapter open() {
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
     * Returns the new row id, or -1 on failure. Rows are never merged, so one keyword or room
     * index may appear many times.
     */
    public long insert(String keyword, int index) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_KEYWORD, keyword);
        initialValues.put(KEY_INDEX, index);
        return database.insert(DATABASE_TABLE, null, initialValues);
    }

    public int getRoomIndexs(int index) {
        int indexs = -1;
        Cursor cursor = null;
        try {
            // The filter is on KEY_INDEX, the same column read back below, so a match for 5
            // returns 5.
            cursor = database.query(true, DATABASE_TABLE, new String[]  { KEY_ID, KEY_KEYWORD, KEY_INDEX }, KEY_INDEX + "=" + index, null, null, null, null, null);
            if (null != cursor)
                cursor.moveToFirst();
            // Column 2 is KEY_INDEX by the projection. With no matching row this throws and -1 is
            // returned, so the result is either the given index or -1.
            indexs = cursor.getInt(2);
        } catch (Exception e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return indexs;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * The keyword is text and the room index an integer, with no uniqueness on either.
         */
        private static final String DATABASE_CREATE = String.format(Locale.getDefault(), "create table %s (%s integer primary key autoincrement, %s text, %s integer);", DATABASE_TABLE, KEY_ID, KEY_KEYWORD, KEY_INDEX);
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        }
    }
}
