/*
 * Refreshes the fragment's folder records from the server, then redraws its grid. In the
 * background, fetchFolders fetches the folder list for a type, inserts or updates one local record
 * per folder keyed by web path, and then runs a cleanup. On the UI thread, onFoldersLoaded reloads
 * the records and either rebuilds the cards or shows the empty layout.
 */
package com.jalvemex.music.fragments;

import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import com.jalvemex.music.d.JalvemexApi;
import com.jalvemex.music.model.FolderItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class FetchFoldersTask extends AsyncTask{
		final CloudboxFolderFragment fragment;
		FetchFoldersTask(CloudboxFolderFragment fragment){
			this.fragment=fragment;
		}
		/**
		 * params[0] is the type, "music" from both callers. It returns 1 on success, including
		 * when the API gives no array, and 0 if parsing or a database call throws, which can leave
		 * the records partly updated.
		 */
		protected Integer fetchFolders(String... params) {
			String type = params[0];
			JalvemexApi api = new JalvemexApi(
					fragment.appContext);
			JSONArray boxArray = api.getWebPathVlogs(type);
			try {
				if (boxArray!=null) {
					for (int i = 0; i < boxArray.length(); i++) {
						JSONObject boxObject = boxArray.getJSONObject(i);
						FolderItem folder = new FolderItem();
						folder.parseJson(boxObject);
						Cursor newCursor = fragment.database.getCloudBoxPlaylistCursorByPath(folder.getWebPath());
						if(newCursor.getCount()==0){
							this.fragment.database.insertCloudBoxPlaylist(folder);
						}else{
							this.fragment.database.updateCloudBoxPlaylist(folder);
						}
						newCursor.close();
					}
					// This runs only after a full pass over the array with no exception.
					this.fragment.database.cleanUpCloudBoxPlaylists();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
			return 1;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return this.fetchFolders((String[]) params);
		}

		protected void onFoldersLoaded(Integer result) {
			// The dialog is dismissed even on failure, and even when onPreExecute never showed it.
			if (fragment.progressDialog!=null) {
				fragment.progressDialog.dismiss();
			}
			if (result == 1) {
				ArrayList latestPlaylists = this.fragment.database.getCloudBoxPlaylists();
				// After a successful sync, an empty result hides the grid and also the login
				// button and its shadow, since this task runs only when a token is present.
				if(latestPlaylists.size()==0){
					this.fragment.cardGrid.setVisibility(View.INVISIBLE);
					this.fragment.emptyLayout.setVisibility(View.VISIBLE);
					this.fragment.loginShadow.setVisibility(View.GONE);
					this.fragment.loginButton.setVisibility(View.GONE);
				}else{
					this.fragment.folders.clear();
					this.fragment.folders.addAll(latestPlaylists);
					this.fragment.buildCards();
					this.fragment.cardGrid.setVisibility(View.VISIBLE);
					this.fragment.emptyLayout.setVisibility(View.INVISIBLE);
				}
				// Called in both branches, so the grid redraws whether cards were rebuilt or left
				// as they were.
				this.fragment.cardAdapter.notifyDataSetChanged();
			}

		}

		@Override
		protected void onPostExecute(Object result) {
			this.onFoldersLoaded((Integer)result);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The spinner appears only while no folders are loaded; when cards are already shown,
			// the refresh runs without it.
			if (this.fragment.folders.size() == 0) {
				 
				this.fragment.progressDialog.setMessage("請稍後...");
				this.fragment.progressDialog.setProgress(0);
				this.fragment.progressDialog.setIndeterminate(true);
				this.fragment.progressDialog.setCancelable(false);
				this.fragment.progressDialog.show();
			}
		}

	}
