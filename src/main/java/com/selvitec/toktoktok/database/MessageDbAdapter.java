/*
 * Keeps chat messages in one SQLite table keyed by room index and message index, converting
 * between MsgDTO objects and rows. open must be called first: it builds the helper and keeps a
 * writable database in a field that inserts, queries, updates and deletes use, and close releases
 * the helper. Reads select eleven columns in a fixed order that matches the MsgDTO constructor
 * arguments. The show flag is stored as the text "true" or "false".
 */
package com.selvitec.toktoktok.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selvitec.toktoktok.dto.MsgDTO;

import java.util.ArrayList;

public class MessageDbAdapter {

	private SQLiteDatabase database;

	// DB settings
	private static final String DATABASE_NAME = "message28.db";
	/**
	 * Raising this number makes onUpgrade drop and recreate the table, which deletes all stored
	 * messages.
	 */
	private static final int DATABASE_VERSION = 4;
	private static final String DATABASE_TABLE = "message";

	// Column index
	private static final String KEY_ID = "_id"; // id

	private static final String KEY_ROOM_INDEX = "roomindex";
	private static final String KEY_SENDER_UCODE = "senderucode";
	private static final String KEY_MESSAGE_INDEX = "messageindex";
	private static final String KEY_MESSAGE_TIME = "messagetime";
	private static final String KEY_STATE = "state"; // state
	private static final String KEY_TYPE = "type"; // type
	private static final String KEY_NOT_READ_USER_COUNT = "notreadusercount";
	private static final String KEY_DONT_READ_MESSAGE_COUNT = "dontreadmessagecount";
	private static final String KEY_MESSAGE_LENGTH = "messagelength";
	private static final String KEY_MESSAGE = "message";
	private static final String KEY_IS_SHOW = "isshow";

	/**
	 * The order matters: cursor indexes 0 to 10 in getMessage and getAllList are positions in this
	 * array. The _id column is not selected.
	 */
	private static final String[] queryColumns = { KEY_ROOM_INDEX,
		KEY_SENDER_UCODE, KEY_MESSAGE_INDEX, KEY_MESSAGE_TIME, KEY_STATE,
		KEY_TYPE, KEY_NOT_READ_USER_COUNT, KEY_DONT_READ_MESSAGE_COUNT,
		KEY_MESSAGE_LENGTH, KEY_MESSAGE, KEY_IS_SHOW };

	private DatabaseHelper dbHelper; // dbHelper
	private final Context context; // context

	// create DBadapter
	public MessageDbAdapter(Context c) {
		context = c;
	}

	// DB open
	public synchronized MessageDbAdapter open() {
		// A new helper is built on each call and replaces the one that close releases.
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	// DB close
	public synchronized void close() {
		// Errors on close are ignored, including a close before open while the helper is still
		// null.
		try {
			dbHelper.close();
		} catch (Exception e) {
		}
	}

	// Insert DB
	public long insert(String roomIndex, String sendUcode, String messageIndex,
			String messageTime, String state, String type, String nonReadUser,
			String nonReadMessage, String messageLength, String messageData,
			boolean isShow) {

		// All values arrive as strings. Columns declared integer use SQLite's integer affinity, so
		// numeric text is stored as a number while other text stays text.
		ContentValues cv = new ContentValues();
		cv.put(MessageDbAdapter.KEY_ROOM_INDEX, roomIndex);
		cv.put(MessageDbAdapter.KEY_SENDER_UCODE, sendUcode);
		cv.put(MessageDbAdapter.KEY_MESSAGE_INDEX, messageIndex);
		cv.put(MessageDbAdapter.KEY_MESSAGE_TIME, messageTime);
		cv.put(MessageDbAdapter.KEY_STATE, state);
		cv.put(MessageDbAdapter.KEY_TYPE, type);
		cv.put(MessageDbAdapter.KEY_NOT_READ_USER_COUNT, nonReadUser);
		cv.put(MessageDbAdapter.KEY_DONT_READ_MESSAGE_COUNT, nonReadMessage);
		cv.put(MessageDbAdapter.KEY_MESSAGE_LENGTH, messageLength);
		cv.put(MessageDbAdapter.KEY_MESSAGE, messageData);
		// Stored as text and read back by comparing it with "true".
		cv.put(MessageDbAdapter.KEY_IS_SHOW, isShow?"true":"false");

		// Returns the new row id, or -1 if the insert fails.
		return database.insert(DATABASE_TABLE, null, cv);
	}

	public long insert(MsgDTO msgDTO) {

		ContentValues cv = new ContentValues();
		cv.put(MessageDbAdapter.KEY_ROOM_INDEX, msgDTO.getRoomIndex());
		cv.put(MessageDbAdapter.KEY_SENDER_UCODE, msgDTO.getSendUcode());
		cv.put(MessageDbAdapter.KEY_MESSAGE_INDEX, msgDTO.getMsgIndex());
		cv.put(MessageDbAdapter.KEY_MESSAGE_TIME, msgDTO.getSendTime());
		cv.put(MessageDbAdapter.KEY_STATE, msgDTO.getChatState());
		cv.put(MessageDbAdapter.KEY_TYPE, msgDTO.getChatType());
		cv.put(MessageDbAdapter.KEY_NOT_READ_USER_COUNT, msgDTO.getNonReadUser());
		cv.put(MessageDbAdapter.KEY_DONT_READ_MESSAGE_COUNT, msgDTO.getNonReadMe());
		cv.put(MessageDbAdapter.KEY_MESSAGE_LENGTH, msgDTO.getChatLength());
		cv.put(MessageDbAdapter.KEY_MESSAGE, msgDTO.getMsg());
		cv.put(MessageDbAdapter.KEY_IS_SHOW, msgDTO.isShow()?"true":"false");

		return database.insert(DATABASE_TABLE, null, cv);
	}
	
	public MsgDTO getMessage(int roomIndex, int messageIndex) {
		MsgDTO msgDTO = null;
		Cursor cursor = null;
		try {
			// The indexes are ints, so only digits and a minus sign can enter the concatenated
			// where clause.
			String where = KEY_ROOM_INDEX + "=" + roomIndex + " and " + KEY_MESSAGE_INDEX
					+ "=" + messageIndex;
			
			// The query is distinct over the eleven selected columns, which leave out _id.
			cursor = database.query(true, DATABASE_TABLE, queryColumns,
					where, null, null, null, null, null);
			
			if (cursor != null) {
				cursor.moveToFirst();
			}

			// With no matching row the cursor is not on a row, so the first getInt throws and the
			// catch leaves msgDTO null; callers receive null for a missing message. If several
			// rows match, the first one is used.
			msgDTO = new MsgDTO(cursor.getInt(0), cursor.getInt(1),	cursor.getInt(2), 
					cursor.getString(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), 
					cursor.getInt(7), cursor.getInt(8), cursor.getString(9), 
					cursor.getString(10).equals("true"));
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return msgDTO;
	}
	
	/**
	 * Returns the room's messages with no ORDER BY. Because the query is distinct and leaves out
	 * _id, rows identical in every selected column come back once. An error yields the rows read
	 * so far.
	 */
	public ArrayList<MsgDTO> getAllList(int roomIndex) {
		ArrayList<MsgDTO> msgList = new ArrayList<MsgDTO>();
		
		try {
			String where = KEY_ROOM_INDEX + "=" + roomIndex;
			
			Cursor cursor = database.query(true, DATABASE_TABLE, queryColumns,
					where, null, null, null, null, null);

			if(cursor.moveToFirst()) {
				do {					
					MsgDTO msgDTO = new MsgDTO(cursor.getInt(0), cursor.getInt(1),	cursor.getInt(2), 
							cursor.getString(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), 
							cursor.getInt(7), cursor.getInt(8), cursor.getString(9), 
							cursor.getString(10).equals("true"));
					msgList.add(msgDTO);
				} while(cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
		}
		
		return msgList;
	}

	public void delete(int roomIndex, int messageIndex) {
		// This method binds the indexes as arguments, and it deletes every row with that room and
		// message pair.
		String where = KEY_ROOM_INDEX + "=? and " + KEY_MESSAGE_INDEX + "=?";
		String[] whereArgs = { "" + roomIndex, "" + messageIndex };
		database.delete(DATABASE_TABLE, where, whereArgs);
	}

	/**
	 * Returns the number of rows changed, which is 0 when no message matches.
	 */
	public int setShow(int roomIndex, int messageIndex, boolean isShow) {		
		ContentValues values = new ContentValues();
	    values.put(MessageDbAdapter.KEY_IS_SHOW, isShow?"true":"false");
	    
	    String where = KEY_ROOM_INDEX + "=" + roomIndex + " and " + KEY_MESSAGE_INDEX
				+ "=" + messageIndex;
		return database.update(DATABASE_TABLE, values, where, null);	   
	}
	
	/**
	 * Writes the badge only into the not-read-user count column and leaves the other count column
	 * untouched; returns the number of rows changed.
	 */
	public int setBadge(int roomIndex, int messageIndex, int badge) {		
		ContentValues values = new ContentValues();
	    values.put(MessageDbAdapter.KEY_NOT_READ_USER_COUNT, badge);
	    
	    String where = KEY_ROOM_INDEX + "=" + roomIndex + " and " + KEY_MESSAGE_INDEX
				+ "=" + messageIndex;
		return database.update(DATABASE_TABLE, values, where, null);	   
	}

	// DatabaseHelper
	private static class DatabaseHelper extends SQLiteOpenHelper {		
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(mkCreateQuery());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}

		private String mkCreateQuery() {
			StringBuilder sb = new StringBuilder("");
			sb.append("create table ").append(DATABASE_TABLE);
			sb.append("(");
			// The autoincrement _id gives each insert its own row, so the same room and message
			// index pair can be stored more than once.
			sb.append(KEY_ID).append(" integer primary key autoincrement,");
			sb.append(KEY_ROOM_INDEX).append(" integer,");
			sb.append(KEY_SENDER_UCODE).append(" integer,");
			sb.append(KEY_MESSAGE_INDEX).append(" integer,");
			sb.append(KEY_MESSAGE_TIME).append(" text,");
			sb.append(KEY_STATE).append(" integer,");
			sb.append(KEY_TYPE).append(" integer,");
			sb.append(KEY_NOT_READ_USER_COUNT).append(" integer,");
			sb.append(KEY_DONT_READ_MESSAGE_COUNT).append(" integer,");
			sb.append(KEY_MESSAGE_LENGTH).append(" integer,");
			sb.append(KEY_MESSAGE).append(" text,");
			sb.append(KEY_IS_SHOW).append(" text");
			sb.append(");");

			return sb.toString();
		}
	}
}
