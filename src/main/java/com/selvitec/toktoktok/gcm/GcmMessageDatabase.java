/*
 * Keeps received push messages in a local SQLite table of id, date and text. A caller constructs
 * it and calls open to create the helper and a writable database. It then inserts, lists or
 * deletes rows, and finally calls close. db stays null until open runs. GcmIntentService opens it
 * around each single insert.
 */
package com.selvitec.toktoktok.gcm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class GcmMessageDatabase {
	private static final String DATABASE_NAME = "GcmMessage";
	private static final String DATABASE_TABLE = "message";
	private static final int DATABASE_VERSION = 1;
	private static final String KEY_ID = "_id";
	private static final String KEY_DATE = "date";
	private static final String KEY_TEXT = "text";

	private DatabaseHelper helper;
	private SQLiteDatabase db;
	private Context context;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The column order _id, date, text is what getAllMessages relies on when it reads
			// columns by index.
			String sql = String.format("create table %s (%s integer primary key autoincrement, %s text, %s text);", DATABASE_TABLE, KEY_ID, KEY_DATE, KEY_TEXT);
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Raising DATABASE_VERSION drops the table, discarding every stored message, and
			// recreates it empty.
			db.execSQL("drop table if exists " + DATABASE_TABLE);
			onCreate(db);
		}
	}

	public GcmMessageDatabase(Context context) {
		this.context = context;
	}
	
	public GcmMessageDatabase open() {
		helper = new DatabaseHelper(context);
		db = helper.getWritableDatabase();
		return this;
	}

	public void close() {
		db.close();
		helper.close();
	}
	
	public ArrayList<GcmMessageDTO> getAllMessages() {
		// Newest first: _id autoincrements, so descending id gives reverse insertion order. All
		// columns are selected, so indexes 0, 1 and 2 map to _id, date and text.
		Cursor cursor = db.query(DATABASE_TABLE, null, null, null, null, null, "_id DESC");
		ArrayList<GcmMessageDTO> list = new ArrayList<GcmMessageDTO>();
		while (cursor.moveToNext()) {
			list.add(new GcmMessageDTO(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
		}
		cursor.close();
		return list;
	}
	
	public void insert(String date, String text) {
		ContentValues content = new ContentValues();
		content.put(KEY_DATE, date);
		content.put(KEY_TEXT, text);
		db.insert(DATABASE_TABLE, "", content);
	}
	
	public void delete(String _id) {
		// Deletes the row whose _id equals the given value, bound as a parameter; if no row
		// matches, nothing is deleted.
		db.delete(DATABASE_TABLE, KEY_ID + "=?", new String[] { String.valueOf(_id) });
	}

}
