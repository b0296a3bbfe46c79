/*
 * Keeps a set of integer indexes in a local SQLite table and tells whether a given index has been
 * recorded. open must run before insert or isHaveIndex, since both use the database handle it
 * assigns, and close hands that handle back to the helper. The helper builds the table on first
 * open. On a version change it drops and recreates the table, so stored indexes are lost.
 */
package com.selvitec.toktoktok.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

public class NoneShowMessageIndexDbAdapter {
    private static final String KEY_ID       = "_id";
    private static final String DATABASE_TABLE = "msgindex";
    private static final String KEY_INDEX    = "msgindex";

    private static final String DATABASE_NAME    = "msgindex28.db";
    /**
     * Raising this number makes the helper run onUpgrade, which discards every stored row.
     */
    private static final int    DATABASE_VERSION =  1;


    private final Context context;
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    public NoneShowMessageIndexDbAdapter(Context context) {
        this.context = context;
    }

    public synchronized NoneShowMessageIndexDbAdapter open() {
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
     * Returns the new row id, or -1 when SQLite rejects the insert. The same index can be inserted
     * more than once because the column has no uniqueness rule.
     */
    public long insert(int index) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_INDEX, index);
        return database.insert(DATABASE_TABLE, null, initialValues);
    }

    public boolean isHaveIndex(int index) {
        boolean isIndexs = false;
        Cursor cursor = null;
        try {
            // The index is an int concatenated into the selection, so no quoting is needed. With
            // an empty result, moveToFirst returns false and getInt throws, which the catch turns
            // into false.
            cursor = database.query(true, DATABASE_TABLE, new String[]  { KEY_ID, KEY_INDEX }, KEY_INDEX + "=" + index, null, null, null, null, null);
            if (null != cursor)
                cursor.moveToFirst();
            // Column 1 is KEY_INDEX by the projection order, so storing 7 and asking for 7 reads 7
            // here and yields true.
            if(index == cursor.getInt(1))
                isIndexs = true;
        } catch (Exception e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
        return isIndexs;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * _id is an autoincrement key and msgindex a plain integer, so each insert adds a new row.
         */
        private static final String DATABASE_CREATE = String.format(Locale.getDefault(), "create table %s (%s integer primary key autoincrement, %s integer);", DATABASE_TABLE, KEY_ID, KEY_INDEX);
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
