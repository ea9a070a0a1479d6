/*
 * Holds the data for one media entry, filled by setters or by one of four JSON parsers for
 * channels, vlogs, collection vlogs and songs. kind records the source: 0 for a vlog, 1 for a
 * collection vlog, 2 for a channel. Each parser assigns its fields in order inside one try, so a
 * missing key stops parsing there. Later fields, including kind and the flags, then keep their
 * earlier values, and the error is only printed.
 */
package com.jalvemex.music.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.jalvemex.music.AppConstants;

public class MediaItem {
	private String artist, album, mediaId, title, cover, duration,
			albumArtist, year, genre, composer, lyrics, localPath;

	/**
	 * These boxed flags start as false, so their getters return null only if a setter was given
	 * null.
	 */
	private Boolean playable = false, local = false, downloaded = false;
	private int kind, radioType, playCount, trackNo;
	private long startOffset, id, lastUpdated, fileSize;

	/**
	 * This is a primitive that defaults to false. isAvailable returns it as a boxed value.
	 */
	private boolean available;

	public Boolean isAvailable() {
		return available;
	}

	/**
	 * Converts a number to a flag: 0 gives false, and any other value, such as 1 or -1, gives
	 * true.
	 */
	public void setAvailable(int value) {
		if (value == 0) {
			available = false;
		} else {
			available = true;
		}
	}

	public void setLastUpdated(long lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public void setPlayable(Boolean playable) {
		this.playable = playable;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public void parseChannel(JSONObject data) {
		try {
			mediaId = data.getString("channel_id");
			title = data.getString("channel_title");
			String radioType = data.getString("radio_type");
			// An empty radio_type leaves radioType unchanged, which is 0 on a new object.
			if (!radioType.isEmpty()) {
				this.radioType = Integer.parseInt(radioType);
			}
			// channel
			kind = 2;
			local = false;
			downloaded = false;
			// Only channel covers get the image base URL prefixed. The other parsers store cover
			// exactly as received.
			cover = AppConstants.IMAGE_BASE_URL
					+ data.getString("channel_image");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public int getTrackNo() {
		return trackNo;
	}

	public void setTrackNo(int trackNo) {
		this.trackNo = trackNo;
	}

	public void setStartOffset(long startOffset) {
		this.startOffset = startOffset;
	}

	public void setLocal(Boolean local) {
		this.local = local;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void parseVlog(JSONObject data) {
		try {
			mediaId = data.getString("vlog_id");
			title = data.getString("title");
			duration = data.getString("duration");
			artist = data.getString("artist");
			album = data.getString("album");
			albumArtist = data.getString("album_artist");
			year = data.getString("year");
			genre = data.getString("genre");
			composer = data.getString("composer");
			cover = data.getString("cover");
			lyrics = data.getString("lyrics");
			// vlog
			kind = 0;
			playable = false;
			local = false;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getPlayCount() {
		return playCount;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setDownloaded(Boolean downloaded) {
		this.downloaded = downloaded;

	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Reads the same keys as parseVlog and differs only in setting kind to 1.
	 */
	public void parseCollectionVlog(JSONObject data) {
		try {
			mediaId = data.getString("vlog_id");
			title = data.getString("title");
			duration = data.getString("duration");
			artist = data.getString("artist");
			album = data.getString("album");
			albumArtist = data.getString("album_artist");
			year = data.getString("year");
			genre = data.getString("genre");
			composer = data.getString("composer");
			cover = data.getString("cover");
			lyrics = data.getString("lyrics");
			// collection vlog
			kind = 1;
			local = false;
			playable = false;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public long getId() {
		return id;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	/**
	 * Duration comes from "songtime_disp" here. The id and kind depend on whether the JSON has a
	 * vlog_id: if it does, vlog_id is used with kind 0, otherwise "id" is used with kind 1.
	 */
	public void parseSongJson(JSONObject data) {
		try {
			title = data.getString("title");
			duration = data.getString("songtime_disp");
			artist = data.getString("artist");
			album = data.getString("album");
			albumArtist = data.getString("album_artist");
			year = data.getString("year");
			genre = data.getString("genre");
			composer = data.getString("composer");
			cover = data.getString("cover");
			lyrics = data.getString("lyrics");
			playable = false;
			local = false;
			if (data.has("vlog_id")) {
				mediaId = data.getString("vlog_id");
				kind = 0;
			} else {
				mediaId = data.getString("id");
				kind = 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getMediaId() {
		return mediaId;
	}

	public void setRadioType(int radioType) {
		this.radioType = radioType;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public int getKind() {
		return kind;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public Boolean isDownloaded() {
		return downloaded;
	}

	public void setAlbumArtist(String albumArtist) {
		this.albumArtist = albumArtist;
	}

	public Boolean isLocal() {
		return local;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public Boolean isPlayable() {
		return playable;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public String getAlbum() {
		return album;
	}

	public void setComposer(String composer) {
		this.composer = composer;
	}

	public String getTitle() {
		return title;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getDuration() {
		return duration;
	}

	public void setLyrics(String lyrics) {
		this.lyrics = lyrics;
	}

	public String getArtist() {
		return artist;
	}

	public String getLocalPath() {
		return localPath;
	}

	public String getAlbumArtist() {
		return albumArtist;
	}

	public String getYear() {
		return year;
	}

	public String getGenre() {
		return genre;
	}

	public String getComposer() {
		return composer;
	}

	public String getCover() {
		return cover;
	}

	public String getLyrics() {
		return lyrics;
	}

	public int getRadioType() {
		return radioType;
	}

	public long getFileSize() {
		return fileSize;
	}
}
