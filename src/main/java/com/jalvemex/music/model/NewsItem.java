/*
 * Builds a news entry from JSON, and the NewsType decides which keys are read. Both types read
 * key, title and a publication time given in seconds. Only ANNOUNCE reads a body and link. QA
 * builds its link from a base URL, taken from the jalvemex.web.url system property when set, plus
 * the entry's url_number. A missing key stops parsing silently, and the fields read before it keep
 * their values.
 */
package com.jalvemex.music.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsItem implements Serializable {
	private String title, body, key, link;
	private Date date;

	public NewsItem(JSONObject data, NewsType type) {
		try {
			if (type == NewsType.ANNOUNCE) {
				key = data.getString("key");
				title = data.getString("title");
				body = data.getString("body");
				link = data.getString("link");
				// pubdate is in seconds, and Date needs milliseconds, so a pubdate of 1 becomes
				// 1000 ms.
				date = new Date(data.getLong("pubdate") * 1000);
			} else if (type == NewsType.QA) {
				key = data.getString("key");
				title = data.getString("title");
				// QA entries never set body, so it stays null for them.
				link = System.getProperty("jalvemex.web.url", "http://m.jalvemex.net") + "/blog/jalvemex.net/jalvemex/" + data.getString("url_number");
				date = new Date(data.getLong("pubdate") * 1000);
			}
		} catch (JSONException e) {
		}
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Formats with the default locale and time zone, so the same instant can show a different day
	 * on devices in other zones.
	 */
	public String getFormattedDate() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(date);
	}

	/**
	 * Joins the body and the link with one blank line between them.
	 */
	public String getContent() {
		return body + "\n\n" + link;
	}

	public String getLink() {
		return link;
	}
}
