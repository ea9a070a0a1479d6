package com.cynomex.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Writes the events to send into the database "alo_cynomex_events.db".
 */
class EventWriter extends SQLiteOpenHelper {

	private SQLiteDatabase db = null;

	EventWriter(Context context) {
		super(context, "alo_cynomex_events.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " type INTEGER, event_id TEXT, json TEXT, sha1 TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	EventWriter open() {
		db = getWritableDatabase();
		return this;
	}

	/** Returns the new row id, or -1 when the row could not be written. */
	long insertEvent(int type, String eventId, String json, String sha1) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("event_id", eventId);
		values.put("json", json);
		values.put("sha1", sha1);
		return db.insert("events", null, values);
	}

}
