package com.cynomex.push;

/**
 * A URL waiting in the UrlStore to be fetched.
 */
class UrlEntry {

	private final String url;

	/** Set once the URL is fetched, so the store drops it. */
	boolean fetched;

	UrlEntry(String url) {
		this.url = url;
	}

	String getUrl() {
		return url;
	}

}
