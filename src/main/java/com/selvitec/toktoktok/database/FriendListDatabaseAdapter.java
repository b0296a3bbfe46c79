/*
 * Stores a snapshot of the friend list in one SQLite table and reads it back as PersonDTO objects.
 * One instance is shared through getInstance. putPerson replaces the table's rows in a single
 * transaction and getPerson reads all rows, and each of them opens the database and closes it
 * before returning. The class is also an Observable whose notifyObservers marks itself changed
 * first, so each call reaches the registered observers.
 */
package com.selvitec.toktoktok.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selvitec.toktoktok.dto.PersonDTO;

import java.util.ArrayList;
import java.util.Observable;

public class FriendListDatabaseAdapter extends Observable {

	private static FriendListDatabaseAdapter mPersonDataBase;

	/**
	 * Creates the instance on the first call and keeps the context passed then; contexts passed on
	 * later calls are ignored.
	 */
	public static FriendListDatabaseAdapter getInstance(Context context) {
		if (mPersonDataBase == null) {
			mPersonDataBase = new FriendListDatabaseAdapter(context);
		}

		return mPersonDataBase;
	}

	private static final String DATABASE_NAME = "friend_list28.db";
	private static final String DATABASE_TABLE = "friend_list";

	private static final int DATABASE_VERSION = 1;

	/**
	 * Each KEY_ constant is an index into keys, so the two must stay in the same order.
	 */
	public static final int KEY_USER_NUMBER = 0;
	public static final int KEY_GENDER = 1;
	public static final int KEY_AGE = 2;
	public static final int KEY_PROFILE_INDEXS = 3;
	public static final int KEY_NAME = 4;
	public static final int KEY_STATE_MESSAGE = 5;
	public static final int KEY_INTRO_MESSAGE = 6;
	public static final int KEY_FRIEND = 7;
	public static final int KEY_BLOCK = 8;

	private final DatabaseHelper mDBHelper;
	/**
	 * Column names in table order; the user number is stored in the _id primary key.
	 */
	public static final String[] keys = { "_id", "gender", "age",
			"profile_idnexs", "name", "state_msg", "intro_msg",
			"friend", "block" };

	private FriendListDatabaseAdapter(Context context) {
		mDBHelper = new DatabaseHelper(context);
	}

	@Override
	@Deprecated
	public void notifyObservers() {
		notifyObservers(null);
	}

	@Override
	public void notifyObservers(Object data) {
		// Observable notifies only after setChanged, so calling it here lets every call deliver,
		// including calls with no data.
		setChanged();
		super.notifyObservers(data);
	}

	/**
	 * Replaces the whole table. The delete and all inserts share one transaction, so if anything
	 * throws before setTransactionSuccessful, endTransaction rolls back and the old rows remain. A
	 * repeated user number makes its insert fail, which SQLiteDatabase.insert reports by returning
	 * -1 rather than throwing, so the first row with that number is kept.
	 */
	public void putPerson(PersonDTO[] mPerson) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		db.beginTransaction();
		ContentValues initialValues;
		try {
			db.delete(DATABASE_TABLE, null, null);
			int len = mPerson.length;
			for (int i = 0; i < len; i++) {
				initialValues = new ContentValues();
				initialValues.put(keys[KEY_USER_NUMBER], mPerson[i].getuCode());
				initialValues.put(keys[KEY_GENDER], mPerson[i].getGender());
				initialValues.put(keys[KEY_AGE], mPerson[i].getAge());
				initialValues.put(keys[KEY_PROFILE_INDEXS],
						intArrayToString(mPerson[i].getProfileIndexArray()));
				
				initialValues.put(keys[KEY_NAME], mPerson[i].getName());
				initialValues.put(keys[KEY_STATE_MESSAGE],
						mPerson[i].getStateMsg());
				initialValues.put(keys[KEY_INTRO_MESSAGE],
						mPerson[i].getIntroMsg());
				// Booleans are stored as 1 or 0, and getPerson reads back only 1 as true.
				initialValues.put(keys[KEY_FRIEND], mPerson[i].isFriend() ? 1 : 0);
				initialValues.put(keys[KEY_BLOCK], mPerson[i].isBlock() ? 1 : 0);

				db.insert(DATABASE_TABLE, null, initialValues);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs after the catch as well, and either commits or rolls back depending on whether the
		// transaction was marked successful.
		db.endTransaction();
		db.close();
	}

	/**
	 * Returns every stored person in the order the query yields them. An empty table gives an
	 * empty list, and an error gives the rows read so far instead of an exception.
	 */
	public ArrayList<PersonDTO> getPerson() {
		ArrayList<PersonDTO> mArrayPerson = new ArrayList<PersonDTO>();
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT * FROM ").append(DATABASE_TABLE);
			Cursor cursor = db.rawQuery(sb.toString(), null);
			PersonDTO personTemp;

			if (cursor.moveToFirst()) {
				do {
					int userNum = cursor.getInt(cursor
							.getColumnIndex(keys[KEY_USER_NUMBER]));
					int gender = cursor.getInt(cursor
							.getColumnIndex(keys[KEY_GENDER]));
					int age = cursor.getInt(cursor.getColumnIndex(keys[KEY_AGE]));
					int[] profileIndexs = stringToIntArray(cursor
							.getString(cursor
									.getColumnIndex(keys[KEY_PROFILE_INDEXS])));
					String name = cursor.getString(cursor
							.getColumnIndex(keys[KEY_NAME]));
					String stateMessage = cursor.getString(cursor
							.getColumnIndex(keys[KEY_STATE_MESSAGE]));
					String introMessage = cursor.getString(cursor
							.getColumnIndex(keys[KEY_INTRO_MESSAGE]));
					boolean isFriend = cursor.getInt(cursor.getColumnIndex(keys[KEY_FRIEND])) == 1;
					boolean isBlock = cursor.getInt(cursor
							.getColumnIndex(keys[KEY_BLOCK])) == 1;
					
					personTemp = new PersonDTO(userNum, gender, age, profileIndexs, name,
							stateMessage, introMessage, isFriend, isBlock);
					mArrayPerson.add(personTemp);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
		return mArrayPerson;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			StringBuilder sb = new StringBuilder("");
			sb.append("create table ").append(DATABASE_TABLE);
			sb.append("(");
			sb.append(keys[KEY_USER_NUMBER]).append(" integer primary key,");
			sb.append(keys[KEY_GENDER]).append(" integer,");
			sb.append(keys[KEY_AGE]).append(" integer,");
			sb.append(keys[KEY_PROFILE_INDEXS]).append(" text,");
			sb.append(keys[KEY_NAME]).append(" text,");
			sb.append(keys[KEY_STATE_MESSAGE]).append(" text,");
			sb.append(keys[KEY_INTRO_MESSAGE]).append(" text,");
			sb.append(keys[KEY_FRIEND]).append(" integer,");
			sb.append(keys[KEY_BLOCK]).append(" integer");
			sb.append(");");
			db.execSQL(sb.toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// A version change drops the table and rebuilds it empty, so stored friends are lost
			// until putPerson runs again.
			db.execSQL("DROP TABLE " + DATABASE_TABLE);
			onCreate(db);
		}

	}

	/**
	 * Writes each value followed by a comma, so {3, 0, 7} becomes "3,0,7,".
	 */
	private static String intArrayToString(int[] indexs) {
		String str = "";
		for (int idx : indexs) {
			str += idx + ",";
		}
		return str;
	}

	/**
	 * Always returns six values. String.split drops trailing empty parts, so "3,0,7," gives {3, 0,
	 * 7, 0, 0, 0}. Missing or unparsable entries stay 0, and entries past the sixth are ignored.
	 */
	private static int[] stringToIntArray(String str) {
		String[] strArr = str.split(",");
		int[] indexs = new int[6];
		for (int i = 0; i < indexs.length; ++i) {
			try {
				indexs[i] = Integer.parseInt(strArr[i]);
			} catch (Exception e) {

			}

		}
		return indexs;
	}

}
