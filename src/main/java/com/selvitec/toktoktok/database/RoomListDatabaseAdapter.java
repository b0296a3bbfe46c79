/*
 * Caches the chat room list in a local SQLite table and lets observers be told when it changes.
 * One shared instance wraps the helper. putRoomList replaces the whole table with the given array
 * inside a transaction, and getRoomList reads every row back into RoomListDTO objects. Each of the
 * two methods opens the database itself and closes it before returning, so no handle is held
 * between calls. notifyObservers is overridden so that every call reaches the registered observers
 * without a separate setChanged step.
 */
package com.selvitec.toktoktok.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selvitec.toktoktok.dto.RoomListDTO;

import java.util.ArrayList;
import java.util.Observable;

public class RoomListDatabaseAdapter extends Observable {
    private static final String DATABASE_NAME = "room_list28.db";
    private static final String DATABASE_TABLE = "room_list";

    private static final int DATABASE_VERSION = 1;

    /**
     * These constants are positions in keys, not cursor column numbers. KEY_ROOM_INDEX 0 selects
     * "_id".
     */
    public static final int KEY_ROOM_INDEX = 0;
    public static final int KEY_TYPE = 1;
    public static final int KEY_PICTURE_INDEX = 2;
    public static final int KEY_DATE = 3;
    public static final int KEY_TITLE = 4;
    public static final int KEY_LAST_MESSAGE = 5;
    public static final int KEY_SEARCH_WORD = 6;
    public static final int KEY_NOT_READ_COUNT = 7;
    public static final int KEY_AGE = 8;
    public static final int KEY_GENDER = 9;
    public static final int KEY_ALARM = 10;


    /**
     * The order here must match the KEY_ constants above, since every column name is read as
     * keys[KEY_...].
     */
    public static final String[] keys
            = {"_id", "type", "picture_index", "date", "title", "last_message", "search_word", "not_read_count", "age", "gender", "alarm"};

    private final DatabaseHelper mDBHelper;
    private static RoomListDatabaseAdapter mRoomDataBase;

    /**
     * The instance is created lazily with the context of the first call and reused afterwards,
     * whatever context later calls pass.
     */
    public static RoomListDatabaseAdapter getInstance(Context context) {
        if(mRoomDataBase == null) {
            mRoomDataBase = new RoomListDatabaseAdapter(context);
        }
        return mRoomDataBase;
    }

    private RoomListDatabaseAdapter(Context context) {
        mDBHelper = new DatabaseHelper(context);
    }

    @Deprecated
    @Override
    public void notifyObservers() {
        notifyObservers(null);
    }

    @Override
    public void notifyObservers(Object data) {
        // java.util.Observable only notifies when its changed flag is set and clears the flag
        // afterwards, so setting it here makes each call deliver data to all observers.
        setChanged();
        super.notifyObservers(data);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        public void onCreate(SQLiteDatabase db) {
            StringBuilder sb = new StringBuilder("");
            sb.append("create table ").append(DATABASE_TABLE);
            sb.append("(");
            // The room index is stored as the integer primary key, so _id equals the room index
            // and two entries with the same index cannot both be stored.
            sb.append(keys[KEY_ROOM_INDEX]).append(" integer primary key,");
            sb.append(keys[KEY_TYPE]).append(" integer,");
            sb.append(keys[KEY_PICTURE_INDEX]).append(" integer,");
            sb.append(keys[KEY_DATE]).append(" text,");
            sb.append(keys[KEY_TITLE]).append(" text,");
            sb.append(keys[KEY_LAST_MESSAGE]).append(" text,");
            sb.append(keys[KEY_SEARCH_WORD]).append(" text,");
            sb.append(keys[KEY_NOT_READ_COUNT]).append(" integer,");
            sb.append(keys[KEY_AGE]).append(" integer,");
            sb.append(keys[KEY_GENDER]).append(" integer,");
            sb.append(keys[KEY_ALARM]).append(" integer");
            sb.append(");");
            db.execSQL(sb.toString());
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade drops the table and rebuilds it empty. The list appears again on the next
            // putRoomList.
            db.execSQL("DROP TABLE " + DATABASE_TABLE);
            onCreate(db);
        }
    }

    public void putRoomList(RoomListDTO[] list) {
        SQLiteDatabase database = mDBHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            // Deleting all rows first makes the table mirror the given array exactly. An empty
            // array leaves the table empty.
            database.delete(DATABASE_TABLE, null, null);

            for(RoomListDTO data : list) {
                ContentValues values = new ContentValues();
                values.put(keys[KEY_ROOM_INDEX], data.getIndex());
                values.put(keys[KEY_TYPE], data.getType());
                values.put(keys[KEY_PICTURE_INDEX], data.getFirstUcode());
                values.put(keys[KEY_DATE], data.getCreateTime());
                values.put(keys[KEY_TITLE], data.getTitle());
                values.put(keys[KEY_LAST_MESSAGE], data.getLastMsg());
                values.put(keys[KEY_SEARCH_WORD], data.getSearchWord());
                values.put(keys[KEY_NOT_READ_COUNT], data.getNonReadNum());
                values.put(keys[KEY_AGE], data.getAge());
                values.put(keys[KEY_GENDER], data.getGender());
                values.put(keys[KEY_ALARM], data.getAlarm());
                // SQLiteDatabase.insert reports a constraint failure by returning -1 rather than
                // throwing, so a duplicate room index is skipped and the loop goes on.
                database.insert(DATABASE_TABLE, null, values);
            }

            // Reached only if the loop finishes. When anything throws, endTransaction below rolls
            // back and the previous rows, including the deleted ones, remain.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }
        database.endTransaction();

        database.close();
    }

    public ArrayList<RoomListDTO> getRoomList() {
        ArrayList<RoomListDTO> roomDataListLoad = new ArrayList<>();
        SQLiteDatabase database = mDBHelper.getReadableDatabase();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM ").append(DATABASE_TABLE);

            Cursor cursor = database.rawQuery(sb.toString(), null);

            // An empty table makes moveToFirst false, and the method returns an empty list.
            if(cursor.moveToFirst()){
                do{
                    // Columns are found by name through getColumnIndex, so the order in which
                    // SELECT * returns them does not matter.
                    int index = cursor.getInt(cursor.getColumnIndex(keys[KEY_ROOM_INDEX]));
                    int type = cursor.getInt(cursor.getColumnIndex(keys[KEY_TYPE]));
                    int pictureIndex = cursor.getInt(cursor.getColumnIndex(keys[KEY_PICTURE_INDEX]));
                    String date = cursor.getString(cursor.getColumnIndex(keys[KEY_DATE]));
                    String title = cursor.getString(cursor.getColumnIndex(keys[KEY_TITLE]));
                    String lastMessage = cursor.getString(cursor.getColumnIndex(keys[KEY_LAST_MESSAGE]));
                    String searchWord = cursor.getString(cursor.getColumnIndex(keys[KEY_SEARCH_WORD]));
                    int notReadCount = cursor.getInt(cursor.getColumnIndex(keys[KEY_NOT_READ_COUNT]));
                    int age = cursor.getInt(cursor.getColumnIndex(keys[KEY_AGE]));
                    int gender = cursor.getInt(cursor.getColumnIndex(keys[KEY_GENDER]));
                    int alarm = cursor.getInt(cursor.getColumnIndex(keys[KEY_ALARM]));
                    RoomListDTO roomListDTO = new RoomListDTO(index, type, pictureIndex, date, title, lastMessage, searchWord, notReadCount, age, gender, alarm);
                    roomDataListLoad.add(roomListDTO);
                }while(cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If reading fails partway, the list still holds the rows converted before the failure.
        database.close();
        return roomDataListLoad;
    }
}
