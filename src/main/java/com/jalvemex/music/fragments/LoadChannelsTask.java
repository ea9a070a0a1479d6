/*
 * Refreshes the channel table from the remote list on a background thread, then on the UI thread
 * copies the stored rows into the owning fragment's channels, favorites, favoriteCount and
 * channelMap and redraws. It works directly on those fragment fields and on its db, adapter and
 * channelListView, so it has to run after onCreateView has set the view and adapter. The blocking
 * dialog appears only when no cached rows exist.
 */
package com.jalvemex.music.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import com.jalvemex.music.d.HiChannelApi;
import com.jalvemex.music.model.MediaItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class LoadChannelsTask extends AsyncTask<Void, Void, Integer> {
	ArrayList channels = new ArrayList();
	HiChannelApi api;
	Context context;
	ProgressDialog progressDialog;
	final HiChannelListFragment fragment;

	LoadChannelsTask(HiChannelListFragment channelListFragment,   Context context) {
		this.fragment = channelListFragment;
		this.context = context;
		api = new HiChannelApi(context);
		progressDialog = new ProgressDialog(context);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (fragment.channels.isEmpty()) {
			fragment.channelListView.setVisibility(View.GONE);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("請稍後....");
			progressDialog.show();
		} else {
			fragment.channelListView.setVisibility(View.VISIBLE);
		}
	}

	protected Integer syncChannels(Void... params) {
		JSONArray channelList = api.getChannelList();
		long time = System.currentTimeMillis();
		try {
			if (channelList != null) {
				for (int i = 0; i < channelList.length(); i++) {
					JSONObject obj = channelList.getJSONObject(i);
					MediaItem item = new MediaItem();
					item.parseChannel(obj);
					// Every item in one pass gets the same timestamp through setFileSize, and
					// cleanUpRadioChannels runs only after the whole list has been stored.
					item.setFileSize(time);
					Cursor cur = fragment.db.getRadioChannelCursor(item
							.getMediaId());
					// An id not yet in the table is inserted and the item keeps its new row id; an
					// existing id is updated.
					if (cur.getCount() == 0) {
						long id = fragment.db.insertRadioChannel(item);
						item.setId(id);
					} else {
						fragment.db.updateRadioChannel(item);
					}
					cur.close();
				}
				fragment.db.cleanUpRadioChannels();
				// Returns 1 after a full pass, and 0 when the list is null or any step throws.
				return 1;
			} else {
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return syncChannels();
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// The result is not checked, so the rows are reloaded from the database and shown even
		// when the sync returned 0.
		channels = fragment.db.getRadioChannels();

		fragment.channels.clear();
		fragment.favorites.clear();
		fragment.channels.addAll(channels);
		fragment.favorites = fragment.db.getFavoriteRadioChannels(1);
		fragment.favoriteCount = fragment.favorites.size();

		if (!fragment.channels.isEmpty()) {
			fragment.channelMap.clear();
			for (int i = 0; i < fragment.channels.size(); i++) {
				fragment.channelMap.put(fragment.channels.get(i).getMediaId(),
						fragment.channels.get(i));
			}
		}

		// Restores the playing mark on the reloaded row that has the id in playingChannelId.
		if (fragment.channelMap.get(fragment.playingChannelId) != null) {
			fragment.channelMap.get(fragment.playingChannelId).setPlayable(true);
		}

		fragment.adapter.notifyDataSetChanged();
		fragment.channelListView.setVisibility(View.VISIBLE);
		progressDialog.dismiss();
	}
}
