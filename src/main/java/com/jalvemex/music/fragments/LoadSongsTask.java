/*
 * Runs a vlog search off the UI thread and rebuilds the search-history table and the fragment's
 * song lists from the results. onPreExecute shows the fragment's blocking spinner. doInBackground
 * calls the API, writes each result to the database and keeps the resulting history in the history
 * field. onPostExecute swaps that list into songs and songsById, then shows either the list or a
 * no-results notice. The task uses the fragment's progressDialog, adapter and views, so it must be
 * executed only after the fragment's view has been created.
 */
package com.jalvemex.music.fragments;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvemex.music.d.JalvemexApi;
import com.jalvemex.music.model.MediaItem;

class LoadSongsTask extends AsyncTask<String, Integer, Integer> {
    final SongListFragment fragment;
    /**
     * Filled on the worker thread and read only in onSongsLoaded, which the AsyncTask runs after
     * loadSongs has returned.
     */
    ArrayList<MediaItem> history;

    LoadSongsTask(SongListFragment fragment){
        this.fragment = fragment;
    }

    // search vlogs and rebuild the search history
    protected Integer loadSongs(String... params) {
        // 在背景執行緒裡操作
        String query = params[0];
        JSONArray results;

        JalvemexApi api = new JalvemexApi(fragment.getActivity());
        // A null result skips the clearing below. The stored history is then reloaded unchanged
        // and still counts as success.
        results = api.searchVlogs(query);

        try {
            // 使用者進行搜尋的時候，將資料庫中的紀錄清空
            if (results != null) {
                // The history is cleared before the new rows go in, so the table holds only this
                // search's results, in result order.
                fragment.dbHelper.clearSearchHistory();
                for (int j = 0; j < results.length(); j++) {
                    JSONObject jsonObject = results.getJSONObject(j);
                    MediaItem song = new MediaItem();
                    song.parseCollectionVlog(jsonObject);
                    long mediaItemID;
                    // A vlog already in the songs table is found by media id and reused: its row
                    // id from column 0 goes into the history instead of inserting a second copy of
                    // the song.
                    Cursor cursor = fragment.dbHelper.getSongCursorByKey(song.getMediaId());
                    if (cursor.getCount() == 0) {
                        mediaItemID = fragment.dbHelper.insertSong(song);
                        fragment.dbHelper.insertSearchHistory(mediaItemID);
                    } else {
                        fragment.dbHelper.insertSearchHistory(cursor.getLong(0));
                    }
                    cursor.close();
                }
            }

            // 將search history資料表中所有資料存進來 (the lists that the adapter shows are refilled
            // on the UI thread, in onSongsLoaded)
            history = fragment.dbHelper.getSearchHistorySongs();
        } catch (Exception e) {
            // Any exception, including JSON parsing, yields 0, and the lists stay as they are.
            e.printStackTrace();
            return 0;
        }
        return 1;
    }

    protected void onSongsLoaded(Integer success) {
        // 移除ProgressDialog
        fragment.progressDialog.dismiss();
        // On failure songs and songsById are left as they were, but the else branch below still
        // shows the no-results dialog.
        if (success == 1) {
            fragment.songs.clear();
            // songsById is rebuilt from the same list so that the two stay in step. If two results
            // share a media id, the later one wins in the map.
            fragment.songsById.clear();
            fragment.songs.addAll(history);
            for (int i = 0; i < fragment.songs.size(); i++) {
                fragment.songsById.put(fragment.songs.get(i).getMediaId(),
                        fragment.songs.get(i));
            }
        }
        // A successful search with zero results takes the else branch too, so it looks the same to
        // the user as a failure.
        if (success == 1 && fragment.songs.size() != 0) {
            fragment.recyclerView.setVisibility(View.VISIBLE);
            fragment.emptyView.setVisibility(View.INVISIBLE);
            fragment.adapter.notifyDataSetChanged();
            fragment.recyclerView.setAdapter(fragment.adapter);
        } else {
            fragment.adapter.notifyDataSetChanged();
            new MaterialDialog.Builder(fragment.getActivity()).content("沒有結果")
                    .positiveText("確定").positiveColor(Color.BLUE).show();
            fragment.recyclerView.setVisibility(View.INVISIBLE);
            fragment.emptyView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected Integer doInBackground(String... params) {
        // Runs on the worker thread. params[0] is the query passed from onQueryTextSubmit.
        return loadSongs(params);
    }

    @Override
    protected void onPostExecute(Integer success) {
        // Runs on the UI thread, which the view and dialog changes in onSongsLoaded need.
        onSongsLoaded(success);
    }

    /**
     * 進行應用程式與讀取歌曲動作時，讓使用者等待的過渡環境
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        fragment.progressDialog.setMessage("請稍後...");
        // The user cannot dismiss the spinner; only onSongsLoaded closes it.
        fragment.progressDialog.setCancelable(false);
        fragment.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        fragment.progressDialog.setIndeterminate(true);
        fragment.progressDialog.show();
    }
}
