/*
 * Opens alo_cynomex_all.db at version 1 and, on first creation only, makes table me with mac as
 * text primary key and event_id as text, plus an ascending index on mac. onUpgrade does nothing,
 * and owner is only stored.
 */
package com.cynomex.push;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EventDbHelper extends SQLiteOpenHelper {
	
	final EventDatabase owner;
    public EventDbHelper(EventDatabase owner, Context context) {
    	super(context, "alo_cynomex_all.db", null, 1);
    	this.owner = owner;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	 db.execSQL("CREATE TABLE " + "me" + " ("
                 + "mac" + " TEXT PRIMARY KEY,"
                 + "event_id" + " TEXT" + ")");
    	 
        db.execSQL("CREATE INDEX " + "index_mac" + " ON " + "me" + " ("
                + "mac" + " ASC" + ")");
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
