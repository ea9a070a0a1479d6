/*
 * Holds one programme slot of a channel schedule. parseSchedule reads the start and end times and
 * the name from JSON and pads short times so that they sort as strings.
 */
package com.jalvemex.music.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleItem {
	private String startTime, endTime, name, channelId;
	private Boolean expired;

	public ScheduleItem() {
	}

	public ScheduleItem(String channelId) {
		this.channelId = channelId;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setExpired(Boolean expired) {
		this.expired = expired;
	}

	public void parseSchedule(JSONObject data) {
		try {
			endTime = data.getString("end_time");
			name = data.getString("name");
			startTime = data.getString("start_time");

			// Adds one leading zero to times shorter than five characters, so "9:30" becomes
			// "09:30". A three-character value like "930" becomes "0930", which is still four
			// characters.
			if (endTime.length() < 5) {
				endTime = "0" + endTime;
			}

			if (startTime.length() < 5) {
				startTime = "0" + startTime;
			}

			// expired is set to false only when all three keys were read. If parsing fails, it
			// stays null unless setExpired was called.
			expired = false;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getStartTime() {
		return startTime;
	}

	public String getName() {
		return name;
	}

	public Boolean isExpired() {
		return expired;
	}
}
