/*
 * Copies every song of one playlist into another in the background, then reloads the owning
 * fragment's playlist list. params[0] and params[1] are the source and target playlist ids as
 * decimal strings. Each song goes through insertPlMapIfAbsent, and nothing is removed from the
 * source playlist.
 */
package com.jalvemex.music.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.util.ArrayList;

import com.jalvemex.music.model.MediaItem;
import com.jalvemex.music.model.SummaryItem;

class MoveSongsTask extends AsyncTask<String, Integer, Integer> {
	final PlaylistFragment owner;
	long fromId;
	Long toId;

	MoveSongsTask(PlaylistFragment owner){
		this.owner = owner;
	}

	protected Integer moveSongs(String... params) {
		fromId = Long.parseLong(params[0]);
		toId =  Long.parseLong(params[1]);
		ArrayList<MediaItem> songs = owner.dbHelper.getPlaylistSongs(fromId);
		for (int j = 0; j < songs.size(); j++) {
			owner.dbHelper.insertPlMapIfAbsent(toId, songs.get(j).getId());
		}
		// The result is 1 whenever the loop finishes, so onSongsMoved refreshes the lists and
		// closes the dialog.
		return 1;
	}

	protected void onSongsMoved(Integer success) {
		if (success == 1) {
			ArrayList<SummaryItem> plList = owner.dbHelper.getPlaylists();
			owner.playlists.clear();
			owner.playlists.addAll(plList);
            owner.refreshPlaylists();
			owner.adapter.notifyDataSetChanged();
			// The spinner shown in onPreExecute is dismissed only here, after the lists are
			// refreshed.
			owner.progressDialog.dismiss();
		}
	}

	@Override
	protected Integer doInBackground(String... params) {
		return moveSongs(params);
	}

	@Override
	protected void onPostExecute(Integer success) {
		onSongsMoved(success);
	}

	@Override
	protected void onPreExecute() {
		owner.progressDialog.setMessage("請稍後...");
		owner.progressDialog.setCancelable(false);
		owner.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		owner.progressDialog.setIndeterminate(true);
		owner.progressDialog.show();

	}
}
