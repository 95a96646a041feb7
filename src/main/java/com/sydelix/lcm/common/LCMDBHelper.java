/*
 * Stores push notification records in the SQLite table TB_NOTIFICATION and reads them back. Every
 * time the database opens, onOpen creates the table if it is absent, so inserts and queries find
 * it after a fresh install or after onUpgrade has dropped it. insert checks its arguments, stamps
 * the row with the current time in milliseconds and returns the new row's ID. delete removes rows
 * by that ID, and selectAll returns every row as a NotificationBean, oldest first. insert and
 * selectAll close the shared database handle when they finish; delete leaves it open.
 */
package com.sydelix.lcm.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sydelix.lcm.sdk.LCMLog;
import com.sydelix.lcm.sdk.push.NotificationBean;

import java.util.ArrayList;
import java.util.List;

public class LCMDBHelper extends SQLiteOpenHelper{

	public static final String TAG = LCMDBHelper.class.getSimpleName();
	
	private static final String DATABASE_NAME = "LCM_DB.db";
	/**
	 * Raising this number makes onUpgrade drop the table, so every stored notification is lost.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "TB_NOTIFICATION";
	
	private static final String ID = "ID";										//ID
	private static final String NOTIFICATION_ID = "NOTIFICATION_ID";
	private static final String MESSAGE = "MESSAGE";							//push message
	private static final String EXTRAS = "EXTRAS";								//push message extra
	private static final String TIME = "TIME";									//insert timestamp;
	
	public LCMDBHelper(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		LCMLog.d(TAG,"Create LCMDBHelper instance: [Name:" + DATABASE_NAME + ", Version:" + DATABASE_VERSION + "]");
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		LCMLog.d(TAG,"onCreate");
	}
	
	@Override
	public void onOpen(SQLiteDatabase db){
		super.onOpen(db);
		LCMLog.d(TAG,"onOpen");
		// Runs on every open; IF NOT EXISTS makes later runs a no-op.
		createTable(db);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LCMLog.w(TAG,"DATABASE needs upgrade. oldVersion:" + oldVersion + ", newVersion:" + newVersion);
		
		// Drop the table; it is created again in onOpen.
		LCMLog.d(TAG,"DROP TABLE IF EXISTS: [TABLE_NAME:" + TABLE_NAME + "]");
		// The dropped table is rebuilt empty when onOpen runs after this callback.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
	
	private void createTable(SQLiteDatabase db){
		String sql = "CREATE TABLE IF NOT EXISTS " +
				TABLE_NAME + "(" +
				ID + " integer PRIMARY KEY AUTOINCREMENT," +
				NOTIFICATION_ID + " integer," +
				MESSAGE + " text," +
				EXTRAS + " text," +
				TIME + " integer);";
		LCMLog.d(TAG,sql);
		db.execSQL(sql);
	}
	
	/**
	 * insert a record
	 * @param NotificationId the notification id, must be greater than 0
	 * @param message message from push notification
	 * @param extras	extras from push notification
	 * @return return the new row's id
	 */
	public int insert(int NotificationId,String message,String extras){
		// Validation happens before any database access, so bad input writes nothing.
		if(NotificationId<=0 || Utils.isEmpty(message) || Utils.isEmpty(extras))
			throw new IllegalArgumentException("MessageBean");
		long timeStamp = System.currentTimeMillis();
		LCMLog.d(TAG,"insert record.");
		LCMLog.d(TAG,NOTIFICATION_ID + ": " + NotificationId);
		LCMLog.d(TAG,MESSAGE + ": " + message);
		LCMLog.d(TAG,EXTRAS + ": " + extras);
		LCMLog.d(TAG,TIME + ": " + timeStamp);

		ContentValues values = new ContentValues();
		values.put(NOTIFICATION_ID, NotificationId);
		values.put(MESSAGE, message);
		values.put(EXTRAS, extras);
		values.put(TIME, timeStamp);
		
		SQLiteDatabase db = getWritableDatabase();
		// The row id returned here is discarded; it is read back below instead.
		db.insert(TABLE_NAME, "", values);
		
		SQLiteDatabase queryDatabase = getWritableDatabase();
		// last_insert_rowid() is per connection and getWritableDatabase returns the same open
		// handle. Selecting it FROM the table yields that value once per row, so the first row is
		// enough.
		Cursor c = queryDatabase.rawQuery("SELECT last_insert_rowid() FROM " + TABLE_NAME, null);
        c.moveToFirst();
        int retId = c.getInt(0);
        c.close();
		// Closing the handle makes the next call reopen the database, which runs onOpen again.
		getWritableDatabase().close();
		return retId;
	}
	
	/**
	 * delete records by ID
	 * @param ids
	 * @return	numbers of the rows deleted
	 */
	public int delete(int ...ids){
		int retVal = 0;
		SQLiteDatabase db = getWritableDatabase();
		// For ids 3 and 7 the loop builds "ID in ( ?,?,". Trimming the last character and
		// appending ")" gives "ID in ( ?,?)" with args {"3","7"}.
		String whereClause = ID + " in ( ";
		String[] whereArgs = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			whereClause += "?,";
			// IDs are bound as parameters rather than concatenated into the SQL.
			whereArgs[i] = Integer.toString(ids[i]);
			LCMLog.d(TAG,"delete records. ID = " + ids[i]);
		}
		
		whereClause = whereClause.substring(0, whereClause.length() - 1);
		whereClause += ")";
		
		// Returns the number of rows actually removed; unknown IDs simply do not count.
		retVal = db.delete(TABLE_NAME, whereClause, whereArgs);
		LCMLog.d(TAG,retVal + " rows deleted.");
		
		return retVal;
	}
	
	/**
	 * select all records from database
	 * @return	{@code List<NotificationBean>}
	 */
	public List<NotificationBean> selectAll(){
		
		final List<NotificationBean> data = new ArrayList<NotificationBean>();
		Cursor cursor = null;
		SQLiteDatabase db = getReadableDatabase();
		
		String[] columns = new String[]{
				ID,
				NOTIFICATION_ID,
				MESSAGE,
				EXTRAS,
				TIME};
		
		// Ascending TIME puts the oldest first; rows stamped in the same millisecond have no fixed
		// order among themselves.
		cursor = db.query(TABLE_NAME, columns, null, null, null, null, TIME + " ASC", null);
		
		try {
			while (cursor.moveToNext()) {
				// Indices follow the order of the columns array above; these locals shadow the
				// column-name constants.
				int ID = cursor.getInt(0);
				int NOTIFICATION_ID = cursor.getInt(1);
				String MESSAGE = cursor.getString(2);
				String EXTRAS = cursor.getString(3);
				long TIME = cursor.getLong(4);
				
				data.add(new NotificationBean(ID, NOTIFICATION_ID, MESSAGE, EXTRAS, TIME));
			}
        } finally {
            // The cursor is closed even if a read throws, before the database is closed.
            cursor.close();
		}

		getReadableDatabase().close();

		LCMLog.d(TAG,"============== selectAll START ==============");
		LCMLog.d(TAG,"notification list size:" + data.size());
		for (NotificationBean notificationBean : data) {
			LCMLog.d(TAG,"NotificationBean:" + notificationBean);
		}
		LCMLog.d(TAG,"============== selectAll END ==============");

		return data;
	}
}
