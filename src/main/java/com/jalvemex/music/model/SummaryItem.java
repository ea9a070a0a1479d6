/*
 * Holds a label, a count and an id for one summary row, with a selection flag that starts as
 * false.
 */
package com.jalvemex.music.model;

public class SummaryItem {
	private String label;
	private int count;
	private long id;
	private Boolean selected = false;

	public long getId() {
		return id;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public int getCount() {
		return count;
	}
}
