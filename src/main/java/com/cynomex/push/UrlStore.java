package com.cynomex.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * Keeps the URLs still to be fetched, one a line, in the preferences "cynomex_urls".
 */
class UrlStore {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("cynomex_urls", Context.MODE_PRIVATE);
	}

	static ArrayList<UrlEntry> loadEntries(Context context) {
		ArrayList<UrlEntry> entries = new ArrayList<UrlEntry>();
		for (String url : prefs(context).getString("urls", "").split("\n")) {
			if (url.length() > 0) {
				entries.add(new UrlEntry(url));
			}
		}
		return entries;
	}

	/** Saves the entries that are not fetched yet. */
	static void saveEntries(Context context, ArrayList<UrlEntry> entries) {
		StringBuilder urls = new StringBuilder();
		for (UrlEntry entry : entries) {
			if (!entry.fetched) {
				urls.append(entry.getUrl()).append('\n');
			}
		}
		prefs(context).edit().putString("urls", urls.toString()).commit();
	}

}
