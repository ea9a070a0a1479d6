/*
 * Copies the songs of one remote folder into a chosen local playlist. In the background,
 * syncPlaylist reads the folder record, fetches its media list through the API client and
 * reconciles each item with the local song table and the folder's CbMap rows. Back on the UI
 * thread, onSyncFinished adds every song mapped to that folder to the target playlist, skipping
 * songs already there. The fragment's shared progressDialog is shown before the work and dismissed
 * afterwards, whatever the result.
 */
package com.jalvemex.music.fragments;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;

import com.jalvemex.music.d.JalvemexApi;
import com.jalvemex.music.model.FolderItem;
import com.jalvemex.music.model.MediaItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class AddToPlaylistTask extends AsyncTask{
		final CloudboxFolderFragment fragment;
		AddToPlaylistTask(CloudboxFolderFragment fragment){
			this.fragment=fragment;
		}
		/**
		 * These are set during the background step and read in onSyncFinished, and AsyncTask makes
		 * those writes visible to the UI thread.
		 */
		Long folderId;
		FolderItem folder;
		Long targetPlaylistId;
		/**
		 * params holds the folder id, media type and target playlist id, in that order. It returns
		 * 0 when a step inside the try throws, and 1 otherwise, including when the API gives no
		 * array.
		 */
		protected Integer syncPlaylist(String... params) {
			folderId = Long.parseLong(params[0]);
			String mediaType = params[1];
			Cursor cursor = fragment.database.getCloudBoxPlaylistCursor(folderId);
			folder=fragment.database.cursorToCloudBoxPlaylist(cursor);
			targetPlaylistId = Long.parseLong(params[2]);
			cursor.close();
			JalvemexApi api = new JalvemexApi(
					fragment.getActivity().getApplicationContext());
			
			JSONArray mediaArray = api.getMediaByWebPath(folder.getWebPath(),mediaType);
			try {
				if (mediaArray != null) {

					for (int j = 0; j < mediaArray.length(); j++) {
						JSONObject mediaObject = mediaArray.getJSONObject(j);
						MediaItem track = new MediaItem();
						track.parseVlog(mediaObject);
						Cursor specificSongCursor = fragment.database
								.getSongCursorByKey(track
										.getMediaId());
						// A song new to the table is inserted and mapped to this folder. A known
						// song either gains its missing map row or, if already mapped, gets its
						// metadata refreshed and its map row flagged updated with 1.
						if (specificSongCursor.getCount() == 0) {
							Long newSongId = fragment.database
							.insertSong(track);
							fragment.database
									.insertCbMap(folder.getId(),
											newSongId);
						} else {
							Cursor cbMapCursor = fragment.database
									.getCbMapCursor(specificSongCursor
											.getLong(0));
							if (cbMapCursor.getCount() == 0) {
								fragment.database.insertCbMap(
										folder.getId(),
										specificSongCursor.getLong(0));
							} else {
								fragment.database
										.updateSongMetadata(track);
								fragment.database
										.updateCbMapUpdated(specificSongCursor.getLong(0), 1);
							}
							cbMapCursor.close();
						}
						specificSongCursor.close();
					}
					// This runs only after every item of the array has been handled without an
					// exception.
					fragment.database.cleanUpCbMap(folder.getId());
				}
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
			return 1;
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The cast needs the runtime array to be a String[], which is what both callers in the
			// fragment pass.
			return this.syncPlaylist((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			this.onSyncFinished((Integer)result);
		}
		protected void onSyncFinished(Integer result){
			if(result==1){
				ArrayList<MediaItem> songs = fragment.database
				.getCbPlaylistSongs(folder.getId());
				for(int i=0;i<songs.size();i++){
		        	fragment.database.insertPlMapIfAbsent(targetPlaylistId, songs.get(i).getId());
		        }
			}
			fragment.progressDialog.dismiss();
		}
		@Override
		protected void onPreExecute() {
			fragment.progressDialog.setMessage("請稍後...");
			fragment.progressDialog.setCancelable(false);
			fragment.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			fragment.progressDialog.setIndeterminate(true);
			fragment.progressDialog.show();
		}
		
	}
