/*
 * Runs getProgramList off the main thread and keeps the parsed Channel in schedule for
 * onPostExecute. applySchedule compares the clock with each slot's start and end, records the
 * matching slot's index in fragment.lastIndex and shows that slot's name in albumTitle.
 * PlayerProgressUpdater later moves this mark using lastIndex.
 */
package com.jalvemex.music.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.jalvemex.music.d.HiChannelApi;
import com.jalvemex.music.model.Channel;
import com.jalvemex.music.model.ScheduleItem;

import java.sql.Time;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Fetches a channel's program schedule in the background, then on the UI thread replaces
 * fragment.programs and marks the slot on air now.
 */
class LoadScheduleTask extends AsyncTask<Void, Void, Integer> {
	HiChannelApi api;
	String channelId;
	private Context context;
	Channel schedule;
	final MediaPlayerFragment fragment;

	public LoadScheduleTask( MediaPlayerFragment fragment, Context context,
			String channelId) {
		this.fragment = fragment;
		this.context = context;
		api = new HiChannelApi(context);
		this.channelId = channelId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	protected Integer loadSchedule(Void... params) {
		JSONObject json = api.getProgramList(channelId);
		schedule = new Channel(channelId);
		if (json != null) {
			schedule.parseChannel(json);
			// 1 means the response was parsed into schedule, and 0 means there was no response, in
			// which case the fragment's list is emptied.
			return 1;
		} else {
			return 0;
		}
	}

	protected void applySchedule(Integer result) {
		super.onPostExecute(result);
		if (result == 1) {
			int hr = new Time(System.currentTimeMillis()).getHours();
			int min = new Time(System.currentTimeMillis()).getMinutes();
			// Zero-padded HH:mm strings sort in the same order as the times they hold, so
			// compareTo works as a clock comparison.
			String time = String.format("%02d", hr) + ":"
					+ String.format("%02d", min);
			int startCompare = 0;
			int endCompare = 0;
			ArrayList<ScheduleItem> programs = schedule.getItems();
			for (int i = 0; i < programs.size(); i++) {
				startCompare = time.compareTo(programs.get(i).getStartTime());
				endCompare = time.compareTo(programs.get(i).getEndTime());

				// A slot matches when start <= now < end; for example, now 14:05 against
				// 14:00–15:00 gives one positive and one negative comparison. Only the first match
				// is marked with setExpired(true).
				if (startCompare >= 0 && endCompare < 0) {
					programs.get(i).setExpired(true);
					fragment.lastIndex = i;
					fragment.albumTitle.setText(programs.get(i).getName());
					break;
				}
			}

			fragment.programs.clear();
			fragment.programs.addAll(programs);
			fragment.programAdapter.notifyDataSetChanged();
			Log.d(fragment.tag, Integer.toString(hr));
		} else {
			fragment.programs.clear();
			fragment.programAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return loadSchedule();
	}

	@Override
	protected void onPostExecute(Integer result) {
		applySchedule(result);
	}
}
