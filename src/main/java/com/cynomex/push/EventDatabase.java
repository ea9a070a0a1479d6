/*
 * Keeps table me in alo_cynomex_all.db, mapping each mac to a comma-separated list of event ids,
 * and copies event rows into an EventWriter. updateEventIds merges ids from a source cursor into
 * me, getEventIdsForMacs reads them back in batches and drops rows left empty, and removeEvent
 * strips one id from every row. Instance methods need open() before and close() after; the static
 * methods wrap their own open and close in LOCK.
 */
package com.cynomex.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.cynomex.toast.AdLog;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

class EventDatabase {

	public static final Object LOCK = new Object();
	
    private static final String COUNT_BY_MAC_SQL =
            String.format("select count(*) from %s where %s=?", "me", "mac");
    
    /**
     * The inner %s placeholders are passed through this format as literal text, giving "UPDATE me
     * SET event_id = event_id || ',' || '%s' WHERE mac='%s'"; a second String.format fills in the
     * id and mac, which are spliced unquoted, so callers must double their single quotes.
     */
    private static final String APPEND_EVENT_SQL =
            String.format("UPDATE %s SET %s = %s || ',' || '%s' WHERE %s='%s'",
                                "me", 
                                "event_id", "event_id", "%s",
                                "mac", "%s");

    public EventDatabase(Context context) {
        helper = new EventDbHelper(this, context);
        this.context = context;
    }
    
    private Context context; 

    public EventDatabase open() {
		db = helper.getWritableDatabase();
        return this;
    }
    
    public void close() {
        db.close();
    }

    private SQLiteDatabase db = null;
    private EventDbHelper helper = null;
    
    public static void deleteDatabase(Context context) {
    	synchronized (LOCK) {
			context.getDatabasePath("alo_cynomex_all.db").delete();
		}
    }
    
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
    
    public static void removeEvent(Context context, String eventId) {
    	
    	synchronized (LOCK) {
            try {
            	// Checked first because open() goes through the helper, which would create an
            	// empty database if the file were missing.
            	if (context.getDatabasePath("alo_cynomex_all.db").exists()) {
            		EventDatabase db = new EventDatabase(context);
            		db.open();
            		db.removeEventIds(eventId);
            		db.close();
            	}
			} catch (Exception e) {
				// Any failure while opening or updating deletes the whole database file.
				deleteDatabase(context);
			}
		}
	}
    
    private void removeEventIds(String eventId) {
    	// Only whole ids are removed: each is matched with a comma on both sides, the commas doubled
    	// first so that ids side by side each have their own, then folded back and trimmed. So
    	// removing "a" turns "a,ab,a" into "ab". collectEventIds later deletes rows left empty.
    	db.execSQL("update me set event_id = trim(replace(replace(',' || replace(event_id, ',', ',,') || ',', "
    			+ "',' || ? || ',', ''), ',,', ','), ',')", new Object[] { eventId });
    }
    
    /**
     * For each remaining cursor row, adds begin_ts and end_ts to its JSON, hands it to EventWriter
     * with sha1, and returns the ids whose insert did not return -1. If the JSON fails to parse,
     * the stored string is written unchanged.
     */
    public ArrayList sendEvents(Cursor cursor, String sha1) {
    	ArrayList<String> ids = new ArrayList<String>();
    	
    	final int eventIdIndex = cursor.getColumnIndex("event_id");
		final int jsonIndex = cursor.getColumnIndex("json");
		final int beginTsIndex = cursor.getColumnIndex("begin_ts");
		final int endTsIndex = cursor.getColumnIndex("end_ts");
		
		EventWriter writer = new EventWriter(context);
		writer.open();
		
		while(cursor.moveToNext()) {
			String eventId = cursor.getString(eventIdIndex);
			String json = cursor.getString(jsonIndex);
			long beginTs = cursor.getLong(beginTsIndex);
			long endTs = cursor.getLong(endTsIndex);
			
			try {
				JSONObject jsonObject = new JSONObject(json);
				jsonObject.put("begin_ts", beginTs);
				jsonObject.put("end_ts", endTs);
				json = jsonObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			

			if (writer.insertEvent(2, eventId, json, sha1) != -1) {
				ids.add(eventId);
			}
		}
    	writer.close();
		
    	return ids;
	}
    
	/**
	 * Removes the trailing " OR " so the selection is valid SQL. Rows whose event_id holds only
	 * commas are deleted through deleteMac, which also runs VACUUM, instead of being collected.
	 */
	private void collectEventIds(HashSet eventIds, StringBuilder selection) {
		int index = selection.lastIndexOf(" OR ");
    	if(index > 0) {
    		selection.delete(index, selection.length());
    	}
    	
		Cursor cursor = db.query("me", null, selection.toString(),
				null, null, null, null);
		
		while (cursor.moveToNext()) {
			String mac = cursor.getString(cursor.getColumnIndex("mac"));
			String events = cursor.getString(cursor.getColumnIndex("event_id"));
			if (events.replaceAll(",", "").equals("")) {
				deleteMac(mac);
				continue;
			}
			
			String[] ids = events.split(",");
        	for (String id : ids) {
				if (id != null && !id.equals("")) {
					eventIds.add(id);
				}
			}
		}
		cursor.close();
	}
	
	/**
	 * Builds OR selections of mac clauses; quotes are doubled, and a null mac becomes the text
	 * "null". Trace: count rises 1..10 over the first ten macs, and the eleventh triggers a query,
	 * so each batch holds eleven macs, with the '-1' clause only in the first. A partial last
	 * batch is queried after the loop; an empty array queries nothing and returns an empty set.
	 */
	public HashSet getEventIdsForMacs(String[] macs) {
		HashSet eventIds = new HashSet();
		
		// query in batches of macs
    	int size = 10;
    	int count = 0;
    	StringBuilder selection = new StringBuilder();
    	selection.append("mac")
    				.append("='-1' OR ");
    	
    	for (String mac : macs) {
			selection.append("mac")
			.append("='")
			.append(String.valueOf(mac).replace("'", "''"))
			.append("' OR ");
			
			if (count == size) {
				collectEventIds(eventIds, selection);
				selection = new StringBuilder();
				count = 0;
			} else {
				++count;
			}
		}
    	
    	if (count != 0) {
			collectEventIds(eventIds, selection);
		}

    	return eventIds;
	}

	/**
	 * VACUUM rewrites the whole file after each single-row delete.
	 */
	public void deleteMac(String mac) {
        db.delete("me", "mac = ?", new String[] { mac });
        db.execSQL("VACUUM");
	}
    
    /**
     * Walks the cursor from its current position; for each row it splits event_id and, for every
     * id found in eventIds, appends it to that mac's row or inserts a new row. Rows with a null
     * event_id are skipped, and without a mac column nothing is written. Any exception is logged
     * and the transaction ends without being marked successful, so no rows are written.
     */
    public void updateEventIds(ArrayList eventIds, Cursor cursor){
    	if (cursor.getCount() == 0) {
			return;
		}
    	
    	final int macIndex = cursor.getColumnIndex("mac");
        final int eventIdsIndex = cursor.getColumnIndex("event_id");
        
        boolean hasMac = (macIndex != -1);

        ContentValues values = new ContentValues();
        
        db.beginTransaction();
        try {
            while (cursor.moveToNext()) {
            	final String eventIdsStr = cursor.getString(eventIdsIndex);
            	if (eventIdsStr == null) {
					continue;
				}
            	
            	String mac = null;
            	if (hasMac) {
            		mac = cursor.getString(macIndex);
            		values.put("mac", mac);
            	}

            	String[] rowEventIds = eventIdsStr.split(",");
            	for (String eventId : rowEventIds) {
            		if (eventId == null || eventId.equals("")) {
            			continue;
            		}
            		
            		if (eventIds.contains(eventId)) {
						values.put("event_id", eventId);
						if (hasMac) {
							String sql = COUNT_BY_MAC_SQL;
							
							SQLiteStatement statement = db.compileStatement(sql);
							statement.bindString(1, mac);
                            long count = statement.simpleQueryForLong();
                            statement.close();
                            
                            if (count > 0){
                                // The append does not check for an id already in the list, so
                                // merging the same id again stores it twice.
                                sql = String.format(APPEND_EVENT_SQL, eventId.replace("'", "''"), mac.replace("'", "''"));
                                db.execSQL(sql);
                            } else {
                                // values still holds this row's mac and the current event id.
                                db.insert("me", null, values);
                            }
						}
					}
            	}
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        	AdLog.error("updateLids error", e);
        } finally {
        	db.endTransaction();
        }
        db.execSQL("VACUUM");
    }
    
}
