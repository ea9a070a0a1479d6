/*
 * Opens a per-aloId SQLite file and returns cursors over its events and me tables; open() must
 * come before any query and close() after, and the caller closes each returned cursor.
 * openDatabase is called without a create flag, so the file must already exist.
 */
package com.cynomex.push;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

class LocalDatabase {

    private String path;
    /**
     * The file name is aloId directly followed by "alo_cynomex.db", with no separator.
     */
    public LocalDatabase(Context context, String aloId) {
        this.path = context.getDatabasePath(aloId + "alo_cynomex.db").getAbsolutePath();
    }

    public LocalDatabase open() {
        db = SQLiteDatabase.openDatabase(path, null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        return this;
    }
    
    public void close() {
        db.close();
    }

    private SQLiteDatabase db = null;
    
    /**
     * True only when sqlite_master lists exactly one table named me.
     */
    public boolean hasTable() {
        boolean result = false;
        Cursor cursor = db.rawQuery("select * from sqlite_master where type= 'table' and name= 'me'", null);
        if (cursor != null) {
			result = cursor.getCount() == 1;
			cursor.close();
		}
        return result;
    }

    public Cursor queryEvents() {
    	return db.query("events", null, null, null, null, null, null);
    }
    
    /**
     * Returns null when the file has no me table, so callers must check for null before using the
     * cursor.
     */
    public Cursor queryMacs() {
        if (hasTable()) {
        	return db.query("me", null, null, null, null, null, null);
        }
        return null;
    }
}
