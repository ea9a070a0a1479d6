/*
 * Holds a folder's web path, item count, id, type and tag. parseJson fills the path and count from
 * JSON.
 */
package com.jalvemex.music.model;

import org.json.JSONException;
import org.json.JSONObject;

public class FolderItem {
	private String count, webPath, tag;
	private long id;
	private int type;

	public long getId() {
		return id;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void parseJson(JSONObject data) {
		try {
			webPath = data.getString("web_path");
			count = data.getString("count");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getCount() {
		return count;
	}

	public void setWebPath(String webPath) {
		this.webPath = webPath;
	}

	public String getFolderName() {
		String[] part = webPath.split("/");
		// The folder name is the last segment of the path, so "music/rock" gives "rock". A path
		// made only of slashes, such as "///", splits into zero parts and gets the fixed fallback
		// name instead.
		return (part.length == 0) ? "未分類資料夾" : part[part.length - 1];
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getWebPath() {
		return webPath;
	}
}
