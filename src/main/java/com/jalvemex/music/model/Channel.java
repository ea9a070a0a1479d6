/*
 * Holds one channel's details and its schedule, filled from JSON by parseChannel. The optional
 * "list" field holds a JSON array stored as a string. Each entry becomes a ScheduleItem tagged
 * with this channelId, and the items are then sorted by start time. A missing key stops parsing at
 * that point, and the fields read before it keep their values.
 */
package com.jalvemex.music.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalvemex.music.AppConstants;

public class Channel {
	private String imageUrl, title, area, showDate, type, description, channelId;
	private ArrayList<ScheduleItem> items;

	public Channel() {
		items = new ArrayList<ScheduleItem>();
	}

	public Channel(String channelId) {
		items = new ArrayList<ScheduleItem>();
		this.channelId = channelId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * Appends to items and never clears the list, so parsing twice on one object duplicates the
	 * schedule.
	 */
	public void parseChannel(JSONObject data) {
		try {
			imageUrl = AppConstants.IMAGE_BASE_URL
					+ data.getString("channel_image");
			title = data.getString("channel_title");
			area = data.getString("channel_area");
			showDate = data.getString("showDate");
			type = data.getString("channel_type");
			description = data.getString("channel_desc");
			if (data.has("list")) {
				String list = data.getString("list");
				JSONArray array = new JSONArray(list);
				for (int i = 0; i < array.length(); i++) {
					JSONObject slot = array.getJSONObject(i);
					ScheduleItem item = new ScheduleItem(channelId);
					item.parseSchedule(slot);
					items.add(item);
				}
				// The sort compares start times as strings. This works because ScheduleItem pads
				// "9:30" to "09:30", which sorts before "10:00". Unpadded, "9:30" would come after
				// "10:00".
				Collections.sort(items, new Comparator<ScheduleItem>() {
					@Override
					public int compare(ScheduleItem first, ScheduleItem second) {

						return first.getStartTime().compareToIgnoreCase(
								second.getStartTime());
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getTitle() {
		return title;
	}

	public String getArea() {
		return area;
	}

	public String getShowDate() {
		return showDate;
	}

	public String getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}

	public ArrayList<ScheduleItem> getItems() {
		return items;
	}
}
