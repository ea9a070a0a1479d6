/*
 * Creates and versions the app's SQLite file, playlists.db. SQLiteOpenHelper calls onCreate when
 * the file does not exist yet, and onUpgrade when the stored version is below DATABASE_VERSION.
 * onCreate builds every table in one pass. onUpgrade adds only the tables chosen by the stored
 * version number.
 */
package com.jalvemex.music.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * This class helps open, create, and upgrade the database file.
 */
public class PlaylistDatabaseHelper extends SQLiteOpenHelper
{
  private static final String DATABASE_NAME = "playlists.db";
  /**
   * Raising this number makes SQLiteOpenHelper run onUpgrade on existing installs with the old
   * number as oldVersion, so each new version needs its own case there.
   */
  private static final int DATABASE_VERSION = 7;

  public PlaylistDatabaseHelper(Context context)
  {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }
  
  @Override
  public void onCreate(SQLiteDatabase db)
  {
    // Every table has an autoincrementing _id primary key; other tables refer to rows through
    // plain integer columns such as listkey and songkey, with no declared foreign keys.
    db.execSQL("CREATE TABLE playlists(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, listtitle TEXT not null " +
    					") ");
    db.execSQL("CREATE TABLE cloudboxplaylists(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, keycolumn TEXT, " +
    					"listpath TEXT not null, updated INTEGER not null, count TEXT not null, " +
    					"cover_url TEXT, vlog_id TEXT ) ");
    db.execSQL("CREATE TABLE songs(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, title TEXT not null, keycolumn TEXT, " + 
    				"type INTEGER not null, duration TEXT not null, downloading INTEGER not null, isdownload INTEGER not null, " +
    				"artist TEXT, album TEXT, album_artist TEXT, year TEXT, genre TEXT, composer TEXT, cover TEXT, lyrics TEXT, vlog_id TEXT )");
    // cbmaptosongs and plmaptosongs each pair a listkey with a songkey, one row per song in a
    // list, so one song can be linked to many lists.
    db.execSQL("CREATE TABLE cbmaptosongs(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, listkey INTEGER not null, " +
    				"songkey INTEGER not null, updated INTEGER not null )");
    db.execSQL("CREATE TABLE plmaptosongs(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, listkey INTEGER not null, " +
    				"songkey INTEGER  not null )");
    // Each row ties a songkey to a downloadid; totalBytes, currentBytes, status and progress may
    // be null.
    db.execSQL("CREATE TABLE downloadtable(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, songkey INTEGER not null, downloadid INTEGER not null, " +
						"totalBytes INTEGER, currentBytes INTEGER, status INTEGER, progress INTEGER )");
    db.execSQL("CREATE TABLE announce(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, key TEXT not null, " + 
		       "ctime INTEGER not null, pubdate INTEGER not null, offdate INTEGER not null, " + 
		       "title TEXT, body TEXT, link TEXT, active INTEGER not null, isclicked INTEGER" + 
		       " )");
  db.execSQL("CREATE TABLE mobileappann(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, key TEXT not null, " + 
          "ctime INTEGER not null, pubdate INTEGER not null, offdate INTEGER not null, " + 
          "title TEXT, url_number TEXT not null, active TEXT, isclicked INTEGER" + 
          " )");
  //add for radio player
  db.execSQL("CREATE TABLE radio_channel_list(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, channel_id TEXT not null, channel_title TEXT not null, " +
					"radio_type INTEGER, channel_image TEXT not null, favorite TEXT not null, updated INTEGER not null, update_at INTEGER not null )");
  // This statement and the radio_channel_list and program_list statements around it are repeated
  // in onUpgrade case 5, and the two copies must stay identical so fresh and upgraded installs get
  // the same radio tables.
  db.execSQL("CREATE TABLE radio_information(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, channel_id TEXT not null, " +
					"channel_image TEXT not null, channel_title TEXT not null, channel_area TEXT not null, show_day TEXT not null, " +
					"channel_type TEXT, channel_desc TEXT )");
  db.execSQL("CREATE TABLE program_list(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, channel_id TEXT not null, " +
					"end_time TEXT not null, start_time TEXT not null, name TEXT not null, onair INTEGER not null )");
  
  
  db.execSQL("CREATE TABLE searchvloghistory(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, songkey INTEGER  not null )");
    	Log.e("SQLList","Oncreate");
  }
  
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    // The cases fall through with no break: from version 5, both the radio tables and
    // searchvloghistory are created; from 6, only searchvloghistory; any other old version leaves
    // the schema unchanged.
    switch (oldVersion){
    case 5 :
    	db.execSQL("CREATE TABLE radio_channel_list(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, channel_id TEXT not null, channel_title TEXT not null, " +
				"radio_type INTEGER, channel_image TEXT not null, favorite TEXT not null, updated INTEGER not null, update_at INTEGER not null )");
		db.execSQL("CREATE TABLE radio_information(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, channel_id TEXT not null, " +
				"channel_image TEXT not null, channel_title TEXT not null, channel_area TEXT not null, show_day TEXT not null, " +
				"channel_type TEXT, channel_desc TEXT )");
		db.execSQL("CREATE TABLE program_list(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, channel_id TEXT not null, " +
				"end_time TEXT not null, start_time TEXT not null, name TEXT not null, onair INTEGER not null )");
        // The upgrade is logged only on the path that starts at version 5.
        Log.w(PlaylistDatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion );
    case 6:
    	db.execSQL("CREATE TABLE searchvloghistory(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, songkey INTEGER  not null )");
    }
  }
}
