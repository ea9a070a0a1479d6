/*
 * Reconciles the database with the download folder on the external storage root, with the file
 * work on a worker thread and the view updates on the UI thread.
 */
package com.jalvemex.music.fragments;

import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import com.jalvemex.music.model.MediaItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Sets the downloaded flag for every file in the download folder, then reloads the list from the
 * database. scanDownloads runs in doInBackground and showResult in onPostExecute, which refills
 * the lists that the adapter shows.
 */
class DownloadScanTask extends AsyncTask<Void, Integer, Integer> {
    final OfflineMusicFragment fragment;
    /**
     * Written by scanDownloads on the worker thread and read by showResult afterwards. It stays
     * null if the scan throws before the query, but showResult only reads it when the result is 1.
     */
    ArrayList<MediaItem> songs;

    DownloadScanTask(OfflineMusicFragment fragment) {
        this.fragment = fragment;
    }

    protected Integer scanDownloads(Void... unused) {
        String path = Environment.getExternalStorageDirectory().getPath() + "//";
        String targetPath = path + "JalvemexMusic//xDownloads";
        int success = 0;
        try {
            File targetDirectory = new File(targetPath);
            File[] files = targetDirectory.listFiles();

            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    // Takes the text after the last slash, e.g.
                    // /sdcard/JalvemexMusic/xDownloads/abc123.mp3 gives abc123.mp3.
                    String name = files[i].getAbsolutePath().substring(files[i].getAbsolutePath
                            ().lastIndexOf("/") + 1);
                    // Drops the last four characters, so abc123.mp3 becomes the key abc123. A name
                    // shorter than four characters throws, and the catch then leaves the result at
                    // 0.
                    name = name.substring(0, name.length() - 4);
                    fragment.database.updateSongDownloadedByKey(name, 1);
                }
            }

            songs = fragment.database.getDownloadedSongs();

            // Only reached when the whole loop and the query ran without an exception. A result of
            // 0 makes showResult change nothing.
            success = 1;

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return success;
    }

    protected void showResult(Integer result) {
        super.onPostExecute(result);
        if (result == 1) {
            // When the query returns no songs, musicList and musicMap keep their earlier contents.
            if (songs.size() != 0) {
                fragment.musicMap.clear();
                for (int i = 0; i < songs.size(); i++) {
                    fragment.musicMap.put(songs.get(i).getMediaId(), songs.get(i));
                }
                // The items from the database replace the old ones, so the service's current track
                // has to be marked playable again on the new objects.
                if (fragment.playerService != null && fragment.playerService.getCurrentTrackId
                        () != null && fragment.musicMap.get(fragment.playerService
                        .getCurrentTrackId()) != null) {
                    fragment.musicMap.get(fragment.playerService.getCurrentTrackId()).setPlayable
                            (true);
                    fragment.currentMusicId = fragment.playerService.getCurrentTrackId();
                }

                fragment.musicList.clear();
                fragment.musicList.addAll(songs);
            }
            // The empty state is decided from musicList as refilled above.
            if (fragment.musicList.size() == 0) {
                fragment.recyclerView.setVisibility(View.INVISIBLE);
                fragment.emptyLayout.setVisibility(View.VISIBLE);
            } else {

                fragment.recyclerView.setVisibility(View.VISIBLE);
                fragment.emptyLayout.setVisibility(View.INVISIBLE);
                fragment.adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Runs on a worker thread, which is why scanDownloads only touches the database and the
        // file system.
        return scanDownloads(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Runs on the UI thread, where showResult can change visibility and notify the adapter.
        showResult(result);
    }
}
