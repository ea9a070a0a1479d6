/*
 * Tells NewsItem which JSON layout to read: an announcement or a Q&A entry.
 */
package com.jalvemex.music.model;

public enum NewsType {
	ANNOUNCE, QA
}
