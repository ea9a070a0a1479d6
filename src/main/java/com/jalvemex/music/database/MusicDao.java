/*
 * Wraps one writable SQLite database from PlaylistDatabaseHelper and gives inserts, updates,
 * deletes and queries over tables for songs, user playlists, cloud-box playlists and their song
 * maps, download records, radio channels and search history. The cursorTo methods turn rows into
 * model objects by reading columns by position, so they depend on the order of the column arrays
 * and of the songs table. Cloud-box playlists, their song maps and radio channels use an "updated"
 * flag as a mark and sweep: inserts and updates set it to 1, then the cleanUp methods delete rows
 * still at 0 and reset the rest to 0. Lookups that return a cursor leave it on its first row when
 * a row matched, and the caller must close it.
 */
package com.jalvemex.music.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvemex.music.model.FolderItem;
import com.jalvemex.music.model.MediaItem;
import com.jalvemex.music.model.SummaryItem;

import java.util.ArrayList;

/**
 * Holds a single database handle for the context it was built with; callers can group writes with
 * beginTransaction, setTransactionSuccessful and endTransaction.
 */
public class MusicDao {

	/**
	 * Set by openDatabase; all reads and writes here go through it, so it must be open before any
	 * other method runs.
	 */
	private SQLiteDatabase db;
	private PlaylistDatabaseHelper dbHelper;
	private String[] newsColumns = {"_id", "key", "ctime", "pubdate", "offdate", "title", "body", "link", "active", "isclicked"};
	private String[] newsUrlColumns = {"_id", "key", "ctime", "pubdate", "offdate", "title", "url_number", "active", "isclicked"};
	private String[] playlistColumns = {"_id", "listtitle"};
	/**
	 * Position matters: getDownloadSongId reads index 1, getDownloadIds reads index 2, and
	 * cursorToSong reads indexes 3 to 6.
	 */
	private String[] downloadColumns = {"_id", "songkey", "downloadid", "totalBytes", "currentBytes", "status", "progress"};
	/**
	 * Position matters: cursorToRadioChannel reads index 6 (update_at) and index 7 (favorite), and
	 * cleanUpRadioChannels reads index 5 (updated).
	 */
	private String[] radioChannelColumns = {"_id", "channel_id", "channel_title", "radio_type", "channel_image", "updated", "update_at", "favorite"};
	/**
	 * cursorToCloudBoxPlaylist and cleanUpCloudBoxPlaylists read this by position, and index 3 is
	 * the updated flag in both.
	 */
	private String[] cloudBoxPlaylistColumns = {"_id", "keycolumn", "listpath", "updated", "count", "cover_url", "vlog_id"};
	/**
	 * cursorToSong reads by position, so songs rows that reach it must have this column order,
	 * whether they come from this array or from b.* in the join queries.
	 */
	private String[] songColumns = {"_id", "title", "keycolumn", "type", "duration", "downloading", "isdownload", "artist", "album", "album_artist", "year", "genre", "composer", "cover", "lyrics"};
	/**
	 * cleanUpCbMap reads index 2 (songkey) and index 3 (updated).
	 */
	private String[] cbMapColumns = {"_id", "listkey", "songkey", "updated"};
	private String[] plMapColumns = {"_id", "listkey", "songkey"};
	private String[] channelColumns = {"_id", "channel_id", "channel_image", "channel_title", "channel_area", "channel_type", "channel_desc", "show_day"};
	private String[] scheduleColumns = {"_id", "channel_id", "start_time", "end_time", "name", "onair"};
	private Context context;

	/**
	 * The database is opened here, so a new instance is ready for queries at once.
	 */
	public MusicDao(Context context) {
		dbHelper = new PlaylistDatabaseHelper(context);
		openDatabase();
		this.context = context;
	}

	/**
	 * Setting updated to 1 marks the playlist as seen, so the next cleanUpCloudBoxPlaylists keeps
	 * it. The result is the new row id, or -1 if the insert fails.
	 */
	public long insertCloudBoxPlaylist(FolderItem folder) {
		ContentValues values;
		values = new ContentValues();
		values.put("listpath", folder.getWebPath());
		values.put("count", folder.getCount());
		values.put("updated", "1");

		return db.insert("cloudboxplaylists", null, values);
	}
	
	/**
	 * The returned _id is the value the map, download and history tables store as songkey.
	 */
	public long insertSong(MediaItem vlog) {
		ContentValues values;
		values = new ContentValues();
		values.put("keycolumn", vlog.getMediaId());
		// set properties
		values.put("title", vlog.getTitle());
		values.put("type", vlog.getKind());
		values.put("duration", vlog.getDuration());
		// New songs start as not downloading and not downloaded.
		values.put("downloading", 0);
		values.put("isdownload", 0);
		values.put("album", vlog.getAlbum());
		values.put("artist", vlog.getArtist());
		values.put("album_artist", vlog.getAlbumArtist());
		values.put("year", vlog.getYear());
		values.put("composer", vlog.getComposer());
		values.put("cover", vlog.getCover());
		values.put("genre", vlog.getGenre());
		values.put("lyrics", vlog.getLyrics());

		return db.insert("songs", null, values);
	}

	/**
	 * When nothing matches, the cursor comes back empty and unmoved, so callers must check
	 * getCount before reading from it.
	 */
	public Cursor getCloudBoxPlaylistCursor(long id) {
		Cursor cursor = db.query(true, "cloudboxplaylists", cloudBoxPlaylistColumns, "_id = " + id, null, null, null, null, null);
		if (cursor.getCount() == 0) {

		} else {
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	/**
	 * insertPlMapIfAbsent uses this to check whether a list and song pair already exists.
	 */
	public Cursor getPlMapCursor(long listKey, long songKey) {
		Cursor cursor = db.query(true, "plmaptosongs", plMapColumns, "listkey='" + listKey + "' AND songkey='" + songKey + "'", null, null, null, null, null);
		if (cursor.getCount() == 0) {

		} else
			cursor.moveToFirst();
		return cursor;
	}

	public Cursor getCloudBoxPlaylistCursorByPath(String path) {
		Cursor cursor = db.query(true, "cloudboxplaylists", cloudBoxPlaylistColumns, "listpath = ?", new String[] { String.valueOf(path) }, null, null, null, null);
		if (cursor.getCount() == 0) {

		} else
			cursor.moveToFirst();
		return cursor;
	}
	
	/**
	 * Expects a row in cloudBoxPlaylistColumns order. The keycolumn value becomes the tag and the
	 * updated flag becomes the type.
	 */
	public FolderItem cursorToCloudBoxPlaylist(Cursor cursor) {
		FolderItem folderItem = new FolderItem();
		folderItem.setId(cursor.getLong(0));
		folderItem.setTag(cursor.getString(1));
		folderItem.setWebPath(cursor.getString(2));
		folderItem.setType(cursor.getInt(3));
		folderItem.setCount(cursor.getString(4));
		return folderItem;
	}
	
	/**
	 * Pass 1 for favorites or 0 for the rest, as updateRadioFavorite stores them. On an empty
	 * result the loop does not run and the list is empty.
	 */
	public ArrayList getFavoriteRadioChannels(int favorite) {
		ArrayList list = new ArrayList();
		Cursor cursor = db.query("radio_channel_list", radioChannelColumns, "favorite = "+favorite, null, null, null, "channel_title ASC ");
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			list.add(cursorToRadioChannel(cursor));
			cursor.moveToNext();
		}

		cursor.close();

		return list;
	}

	/**
	 * After close this can be called again, because the helper opens a new writable database.
	 */
	public void openDatabase() {
		db = dbHelper.getWritableDatabase();
	}
	
	/**
	 * The id here is the songs _id. updateSongDownloadedByKey matches on keycolumn instead.
	 */
	public void updateSongDownloading(long id, int downloading) {
		ContentValues values = new ContentValues();
		values.put("downloading", downloading);
		db.update("songs", values, "_ID=" + id, null);
	}
	
	public void updatePlaylistTitle(long playlistId, String title) {
		ContentValues values = new ContentValues();
		values.put("listtitle", title);
		db.update("playlists", values, "_ID=" + playlistId, null);
	}
	
	public void updateSongDownloadedByKey(String id, int downloaded) {
		ContentValues values = new ContentValues();
		values.put("isdownload", downloaded);
		db.update("songs", values, "keycolumn=?", new String[] { String.valueOf(id) });
	}
	
	/**
	 * updated starts at 1, so the row survives the next cleanUpCbMap on its list.
	 */
	public long insertCbMap(long listKey, long songKey) {
		ContentValues values;
		values = new ContentValues();
		values.put("listkey", listKey);
		values.put("songkey", songKey);
		values.put("updated", 1);

		return db.insert("cbmaptosongs", null, values);
	}
	
	/**
	 * The item's file size carries update_at, and favorite starts at 0. cursorToRadioChannel reads
	 * both back into the same fields.
	 */
	public long insertRadioChannel(MediaItem ch) {
		ContentValues values;
		values = new ContentValues();
		values.put("channel_id", ch.getMediaId());
		// set properties
		values.put("channel_title", ch.getTitle());
		values.put("channel_image", ch.getCover());
		values.put("radio_type", ch.getRadioType());
		values.put("updated", 1);
		values.put("update_at", ch.getFileSize());
		values.put("favorite", 0);

		return db.insert("radio_channel_list", null, values);
	}
	
	/**
	 * Looked up by songkey. cursorToSong passes the song's _id here.
	 */
	public Cursor getDownloadCursor(long id) {
		Cursor cursor = db.query(true, "downloadtable", downloadColumns, "songkey=" + id, null, null, null, null, null);
		if (cursor.getCount() == 0) {

		} else
			cursor.moveToFirst();
		return cursor;
	}
	
	/**
	 * select * returns columns in the table's own order, which cursorToSong reads by position.
	 */
	public Cursor getSongCursorByKey(String key) {
		Cursor cursor = db.rawQuery("select * from songs where keycolumn = ?", new String[] { key });
		if (cursor.getCount() == 0) {

		} else
			cursor.moveToFirst();
		return cursor;
	}

	public Cursor getRadioChannelCursor(String id) {
		Cursor cursor = db.query(true, "radio_channel_list", radioChannelColumns, "channel_id=?", new String[] { String.valueOf(id) }, null, null, null, null);
		if (cursor.getCount() == 0) {

		} else
			cursor.moveToFirst();
		return cursor;
	}
	
	/**
	 * Column 5 (updated) is skipped. The favorite flag becomes the available value; for example
	 * favorite 1 gives setAvailable(1). Every channel is returned with kind 2, not local and not
	 * downloaded.
	 */
	public MediaItem cursorToRadioChannel(Cursor cursor) {

		MediaItem channel = new MediaItem();

		channel.setId(cursor.getLong(0));
		channel.setMediaId(cursor.getString(1));
		channel.setTitle(cursor.getString(2));
		channel.setRadioType(cursor.getInt(3));
		channel.setCover(cursor.getString(4));
		channel.setFileSize(cursor.getLong(6));
		channel.setAvailable(cursor.getInt(7));
		channel.setKind(2);
		channel.setLocal(false);
		channel.setDownloaded(false);
		
		return channel;
	}

	/**
	 * Closes the database through the helper, and openDatabase must run before this object is used
	 * again.
	 */
	public void close() {
		dbHelper.close();
	}

	public void updateSongDownloaded(long id, int downloaded) {
		ContentValues values = new ContentValues();
		values.put("isdownload", downloaded);
		db.update("songs", values, "_ID=" + id, null);
	}
	
	/**
	 * The playlist is matched by its web path. Setting updated back to 1 saves it from the next
	 * cleanUpCloudBoxPlaylists.
	 */
	public void updateCloudBoxPlaylist(FolderItem folder) {
		ContentValues values = new ContentValues();
		values.put("count", folder.getCount());
		values.put("updated", "1");
		db.update("cloudboxplaylists", values, "listpath =?", new String[] { String.valueOf(folder.getWebPath()) });
	}

	/**
	 * Only the download id and the song key are set. The byte counts, status and progress are left
	 * at their defaults.
	 */
	public long insertDownload(long downloadId, long songKey) {
		ContentValues values;
		values = new ContentValues();
		values.put("downloadid", downloadId);
		values.put("songkey", songKey);
		return db.insert("downloadtable", null, values);
	}

	public Cursor getCbMapCursor(long songKey) {
		Cursor cursor = db.query(true, "cbmaptosongs", cbMapColumns, "songkey=" + songKey, null, null, null, null, null);
		if (cursor.getCount() == 0) {

		} else
			cursor.moveToFirst();
		return cursor;
	}
	
	/**
	 * The count comes from loading every song of the playlist through getPlaylistSongs and
	 * cursorToSong. For example, three map rows pointing at existing songs give a count of 3.
	 */
	public SummaryItem cursorToPlaylist(Cursor cursor) {

		ArrayList songs = getPlaylistSongs(cursor.getLong(0));
		SummaryItem summaryItem = new SummaryItem();
		summaryItem.setId(cursor.getLong(0));
		summaryItem.setLabel(cursor.getString(1));
		summaryItem.setCount(songs.size());

		return summaryItem;
	}

	/**
	 * Both tables are emptied together, so no map rows are left pointing at deleted playlists.
	 */
	public void clearPlaylists() {
		db.execSQL("delete from playlists");
		db.execSQL("delete from plmaptosongs");
	}

	/**
	 * Matches on songkey alone, so it changes that song's map rows in every cloud-box list.
	 */
	public void updateCbMapUpdated(long songKey, int updated) {
		ContentValues values = new ContentValues();
		values.put("updated", updated);
		db.update("cbmaptosongs", values, "songkey='" + songKey + "'", null);
	}

	/**
	 * Matched by media id. The downloading and isdownload flags are left unchanged.
	 */
	public void updateSongMetadata(MediaItem song) {
		ContentValues values = new ContentValues();
		values.put("title", song.getTitle());
		values.put("type", song.getKind());
		values.put("duration", song.getDuration());
		values.put("album", song.getAlbum());
		values.put("artist", song.getArtist());
		values.put("album_artist", song.getAlbumArtist());
		values.put("year", song.getYear());
		values.put("composer", song.getComposer());
		values.put("cover", song.getCover());
		values.put("genre", song.getGenre());
		values.put("lyrics", song.getLyrics());
		db.update("songs", values, "keycolumn=?", new String[] { String.valueOf(song.getMediaId()) });
	}

	public long insertSearchHistory(long songKey) {
		ContentValues values;
		values = new ContentValues();
		values.put("songkey", songKey);
		return db.insert("searchvloghistory", null, values);
	}
	
	/**
	 * Returns the new row id, or -1 when the pair already exists. For example, adding song 7 to
	 * list 2 twice inserts once and returns -1 the second time.
	 */
	public long insertPlMapIfAbsent(long listId, long songId) {
		ContentValues values;
		long id = -1;
		Cursor cursor = this.getPlMapCursor(listId, songId);
		if (cursor.getCount() == 0) {
			values = new ContentValues();
			values.put("listkey", listId);
			values.put("songkey", songId);
			id = db.insert("plmaptosongs", null, values);
		}
		cursor.close();
		return id;
	}

	public long insertPlaylist(String title) {
		ContentValues values;
		values = new ContentValues();
		values.put("listtitle", title);
		return db.insert("playlists", null, values);
	}

	/**
	 * The id of the playlist with this title, inserted first when there is none.
	 */
	public long findOrCreatePlaylist(String title) {
		Cursor cursor = db.query("playlists", playlistColumns, "listtitle = ?", new String[] { title }, null, null, null);
		// If several playlists share the title, the first row the query returns supplies the id.
		long id = cursor.moveToFirst() ? cursor.getLong(0) : insertPlaylist(title);
		cursor.close();
		return id;
	}

	/**
	 * Each begin must be paired with endTransaction. Without setTransactionSuccessful in between,
	 * SQLite rolls back the writes.
	 */
	public void beginTransaction() {
		db.beginTransaction();
	}

	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	public void endTransaction() {
		db.endTransaction();
	}

	/**
	 * Reads a songs row in songColumns order.
	 */
	public MediaItem cursorToSong(Cursor cursor) {
		MediaItem vlog = new MediaItem();
		vlog.setId(cursor.getLong(0));
		vlog.setTitle(cursor.getString(1));
		vlog.setMediaId(cursor.getString(2));
		vlog.setKind(cursor.getInt(3));
		vlog.setDuration(cursor.getString(4));
		vlog.setArtist(cursor.getString(7));
		vlog.setAlbum(cursor.getString(8));
		vlog.setAlbumArtist(cursor.getString(9));
		vlog.setYear(cursor.getString(10));
		vlog.setGenre(cursor.getString(11));
		vlog.setComposer(cursor.getString(12));
		vlog.setCover(cursor.getString(13));
		vlog.setLyrics(cursor.getString(14));
		// A nonzero value at position 5 marks the song downloaded and pulls in details from its
		// download row.
		if (cursor.getInt(5) == 0) {
			vlog.setDownloaded(false);
		} else {
			vlog.setDownloaded(true);
			// Finds the download row by this song's _id and copies positions 3 to 6 of
			// downloadColumns into the item.
			Cursor dCursor = getDownloadCursor(vlog.getId());
			vlog.setLastUpdated(dCursor.getLong(3));
			vlog.setStartOffset(dCursor.getLong(4));
			vlog.setTrackNo(dCursor.getInt(5));
			vlog.setPlayCount(dCursor.getInt(6));
			dCursor.close();
		}
		
		// The value at position 6 sets the local flag.
		if(cursor.getInt(6) == 0)
			vlog.setLocal(false);
		else
			vlog.setLocal(true);

		return vlog;
	}

	/**
	 * Sweeps radio channels: a channel still at updated 0 is deleted, and every other channel is
	 * reset to 0. For example, if A is at 1 and B is at 0, B is removed now, and A is removed on
	 * the next sweep unless an insert or update marks it again first.
	 */
	public void cleanUpRadioChannels() {
		Cursor cursor = db.query("radio_channel_list", radioChannelColumns, null, null, null, null, null);
		if(cursor != null){
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                if(cursor.getInt(5) == 0){
                    db.delete("radio_channel_list", "_id = "+cursor.getLong(0), null);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("updated", 0);
                    db.update("radio_channel_list", values, "_id = "+cursor.getLong(0), null);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
	}
	
	/**
	 * favorite is not written, so the user's choice survives a refresh.
	 */
	public void updateRadioChannel(MediaItem item) {
		ContentValues values = new ContentValues();
		values.put("channel_title", item.getTitle());
		values.put("channel_image", item.getCover());
		values.put("radio_type", item.getRadioType());
		values.put("updated", 1);
		values.put("update_at", item.getFileSize());
		db.update("radio_channel_list", values,  "channel_id=?", new String[] { String.valueOf(item.getMediaId()) });
	}
	
	/**
	 * Same sweep as for radio channels. A dropped playlist has its cbmaptosongs rows deleted
	 * before its own row.
	 */
	public void cleanUpCloudBoxPlaylists() {
        Cursor cursor = db.query("cloudboxplaylists", cloudBoxPlaylistColumns, null, null, null, null, null);
        if(cursor != null){
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                if(cursor.getInt(3) == 0){
                    db.delete("cbmaptosongs", "listkey = "+cursor.getLong(0), null);
                    db.delete("cloudboxplaylists", "_id = "+cursor.getLong(0), null);
                } else{
                    ContentValues values = new ContentValues();
                    values.put("updated", 0);
                    db.update("cloudboxplaylists", values, "_id = "+cursor.getLong(0), null);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
    }

	/**
	 * Matches the external download id, not the row _id.
	 */
	public void deleteDownload(long downloadId) {
		db.delete("downloadtable", "downloadid=" + downloadId, null);
	}

	/**
	 * Stores the item's available flag as favorite 1 or 0.
	 */
	public void updateRadioFavorite(MediaItem item) {
		ContentValues values = new ContentValues();
		if(item.isAvailable())
			values.put("favorite", 1);
		else
			values.put("favorite", 0);
		db.update("radio_channel_list", values, "channel_id=?", new String[] { String.valueOf(item.getMediaId()) });
	}

	/**
	 * Empties every table listed here. radio_channel_list is left as it is.
	 */
	public void clearAllTables() {
		db.execSQL("delete from cloudboxplaylists");
		db.execSQL("delete from playlists");
		db.execSQL("delete from cbmaptosongs");
		db.execSQL("delete from plmaptosongs");
		db.execSQL("delete from songs");
		db.execSQL("delete from downloadtable");
		db.execSQL("delete from searchvloghistory");
	}

	public void deletePlMapByList(long listId) {
		db.delete("plmaptosongs", "listkey = " + listId, null);
	}
	
	public void deletePlMap(long listId, long songId) {
		db.delete("plmaptosongs", "listkey = " + listId + " AND songkey = " + songId, null);
	}

	public void clearSearchHistory(){
		db.execSQL("delete from searchvloghistory");
	}
	
	/**
	 * Leaves plmaptosongs untouched. deletePlMapByList removes those rows.
	 */
	public void deletePlaylist(long id) {
		db.delete("playlists", "_id = "+id, null);
	}

	/**
	 * Sweeps one list's map rows: rows still at 0 are deleted and the others are reset. The reset
	 * goes through updateCbMapUpdated by songkey, so it resets that song's rows in all lists.
	 */
	public void cleanUpCbMap(long listId) {
		Cursor cursor = db.query(true, "cbmaptosongs", cbMapColumns, "listkey = " + listId, null, null, null, null, null);
        if(cursor != null){
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                if(cursor.getInt(3) == 0)
                    db.delete("cbmaptosongs", "_id = "+cursor.getLong(0), null);
                else
                    updateCbMapUpdated(cursor.getLong(2), 0);
                cursor.moveToNext();
            }
            cursor.close();
        }
	}

	/**
	 * Collects the downloadid values at position 2 of every download row. Returns null, not an
	 * empty array, when the table is empty.
	 */
	public long[] getDownloadIds() {
		long[] ids = null;
		Cursor cursor = db.query("downloadtable", downloadColumns, null, null, null, null, null);

		cursor.moveToFirst();

		if (cursor.getCount() == 0) {

		} else {
			ids = new long[cursor.getCount()];
			int i = 0;
			while (!cursor.isAfterLast()) {
				ids[i] = cursor.getLong(2);
				i++;
				cursor.moveToNext();
			}
		}

		cursor.close();

		return ids;
	}

	/**
	 * Returns the song key at position 1 of the matching row, or -1 when no row matches.
	 */
	public Long getDownloadSongId(long downloadId) {
		long songKey = -1;
		Cursor cursor = db.query("downloadtable", downloadColumns, "downloadid=" + downloadId, null, null, null, null);
		if (cursor.getCount() == 0) {

		} else {
			cursor.moveToFirst();
			songKey = cursor.getLong(1);
		}

		cursor.close();

		return songKey;
	}

	/**
	 * Sorted by web path.
	 */
	public ArrayList getCloudBoxPlaylists() {
		ArrayList list = new ArrayList();
		Cursor cursor = db.query("cloudboxplaylists", cloudBoxPlaylistColumns, null, null, null, null, "listpath ASC ");
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			list.add(cursorToCloudBoxPlaylist(cursor));
			cursor.moveToNext();
		}

		cursor.close();

		return list;
	}
	
	/**
	 * Favorites come first, then channels in title order.
	 */
	public ArrayList getRadioChannels() {
		ArrayList list = new ArrayList();
		Cursor cursor = db.query("radio_channel_list", radioChannelColumns, null, null, null, null, "favorite DESC,channel_title ASC");
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			list.add(cursorToRadioChannel(cursor));
			cursor.moveToNext();
		}

		cursor.close();

		return list;
	}

	/**
	 * Joins the map to songs, so map rows whose song no longer exists are dropped. The result is
	 * sorted by title.
	 */
	public ArrayList getPlaylistSongs(long playlistId) {
		ArrayList songs = new ArrayList();
		String query = "SELECT b.* FROM plmaptosongs a INNER JOIN songs b ON a.songkey = b._id " + "WHERE a.listkey = " + playlistId + " ORDER BY b.title ASC ";
		Cursor cursor = db.rawQuery(query, null);

		if (cursor.getCount() == 0) {

		} else {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				songs.add(cursorToSong(cursor));
				cursor.moveToNext();
			}
		}

		cursor.close();

		return songs;
	}

	/**
	 * Each playlist calls getPlaylistSongs to get its count, so the cost grows with the number of
	 * mapped songs.
	 */
	public ArrayList getPlaylists() {
		ArrayList list = new ArrayList();
		Cursor cursor = db.query("playlists", playlistColumns, null, null, null, null, "listtitle ASC ");
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			list.add(cursorToPlaylist(cursor));
			cursor.moveToNext();
		}

		cursor.close();

		return list;
	}

	/**
	 * Same join as getPlaylistSongs, but over the cloud-box map.
	 */
	public ArrayList getCbPlaylistSongs(long cbPlaylistId) {
		ArrayList songs = new ArrayList();
		String query = "SELECT b.* FROM cbmaptosongs a INNER JOIN songs b ON a.songkey = b._id " + "WHERE a.listkey = " + cbPlaylistId + " ORDER BY b.title ASC ";
		Cursor cursor = db.rawQuery(query, null);

		if (cursor.getCount() == 0) {

		} else {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				songs.add(cursorToSong(cursor));
				cursor.moveToNext();
			}
		}

		cursor.close();

		return songs;
	}
	
	/**
	 * Selects by isdownload = 1 and sorts by title.
	 */
	public ArrayList getDownloadedSongs() {
		ArrayList list = new ArrayList();
		Cursor cursor = db.query("songs", songColumns, "isdownload = 1", null, null, null, "title ASC ");
		if(cursor.getCount() == 0){
			
		}else{
			cursor.moveToFirst();
			
			while (!cursor.isAfterLast()) {
				list.add(cursorToSong(cursor));
				cursor.moveToNext();
			}
		}

		cursor.close();

		return list;
	}
	
	/**
	 * Each history row yields one song, so a song stored twice appears twice. Songs are sorted by
	 * title in descending order.
	 */
	public ArrayList getSearchHistorySongs(){
		ArrayList list = new ArrayList();
		Cursor cursor = db.rawQuery("SELECT b.* FROM searchvloghistory AS a, songs AS b WHERE a.songkey = b._id ORDER BY b.title DESC", null);
		if(cursor.getCount() == 0){
			
		}else{
			cursor.moveToFirst();
			
			while (!cursor.isAfterLast()) {
				list.add(cursorToSong(cursor));
				cursor.moveToNext();
			}
		}

		cursor.close();
		
		return list;
	}
}
