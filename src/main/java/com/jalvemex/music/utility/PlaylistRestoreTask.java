/*
 * Restores one cloud playlist in the background. It fetches the playlist's items, then in one
 * transaction finds or creates the local playlist by title and inserts or refreshes each song and
 * its playlist mapping. On the UI thread each finished task updates the shared failedCount and
 * pendingCount on PlaylistBackup. The task that brings pendingCount to zero shows the overall
 * result and, if no task failed, broadcasts ACTION_PLAYLIST_RESTORED.
 */
package com.jalvemex.music.utility;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import com.jalvemex.music.AppConstants;
import com.jalvemex.music.R;
import com.jalvemex.music.d.JalvemexApi;
import com.jalvemex.music.model.MediaItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Restores the songs of one backed up playlist into the local database.
 */
class PlaylistRestoreTask extends AsyncTask<String, Void, Integer> {
    final PlaylistBackup backup;

    PlaylistRestoreTask(PlaylistBackup backup) {
        this.backup = backup;
    }

    @Override
    protected Integer doInBackground(String... args) {
        String plid = args[0];
        String plname = args[1];
        JalvemexApi api = new JalvemexApi(this.backup.context);
        // Fetched outside the try. A null result skips the database and still returns 1, so it
        // counts as a success.
        JSONArray songs = api.getPlaylistItems(plid);

        try {
            if (songs != null) {
                this.backup.database.beginTransaction();
                // Matched by name, so a title already present reuses that playlist. Together with
                // insertPlMapIfAbsent, a song listed twice is mapped only once.
                long listIdNew = this.backup.database.findOrCreatePlaylist(plname);
                for (int j = 0; j < songs.length(); j++) {
                    JSONObject song = songs.getJSONObject(j);
                    MediaItem media = new MediaItem();
                    media.parseSongJson(song);
                    Cursor mediaCursor = this.backup.database.getSongCursorByKey(media.getMediaId());
                    // A new media id is inserted and mapped by its new row id. A known one keeps
                    // the row id read from column 0, gets its metadata refreshed and is mapped
                    // only if not already.
                    if (mediaCursor.getCount() == 0) {
                        Long id = this.backup.database.insertSong(media);
                        this.backup.database.insertPlMapIfAbsent(listIdNew, id);
                    } else {
                        Long id = mediaCursor.getLong(0);
                        this.backup.database.updateSongMetadata(media);
                        this.backup.database.insertPlMapIfAbsent(listIdNew, id);
                    }
                    // Closed for each song before the next query.
                    mediaCursor.close();
                }
                // Reached only if every song went through; any exception skips it, so
                // endTransaction in the finally block rolls back the whole playlist.
                this.backup.database.setTransactionSuccessful();
            }
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            // The transaction ends whatever happened; without the successful mark it rolls back.
            if (songs != null) {
                this.backup.database.endTransaction();
            }
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result == 0) {
            // Runs on the UI thread, so the shared counters need no locking. For example, with 4
            // tasks of which one returns 0, pendingCount goes from 4 to 0 and failedCount ends at
            // 1, so the last task shows the failure toast.
            this.backup.failedCount++;
        }
        this.backup.pendingCount--;
        // the last finished task reports the overall result
        if (this.backup.pendingCount == 0) {
            if (this.backup.failedCount > 0) {
                // Only mode 0 closes the dialog here. Mode 1 closes it with the broadcast below.
                if (this.backup.mode == 0) {
                    this.backup.progressDialog.cancel();
                }
                Toast.makeText(this.backup.context, R.string.pref_toast_restore_playlist_fail, Toast.LENGTH_LONG).show();
            } else {
                if (this.backup.mode == 0) {
                    this.backup.progressDialog.cancel();
                }
                Toast.makeText(this.backup.context, R.string.pref_toast_restore_playlist_success, Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                intent.setAction(AppConstants.ACTION_PLAYLIST_RESTORED);
                this.backup.context.sendBroadcast(intent);
            }
        }
        // In mode 1 this runs after every finished task, not only the last, dismissing the dialog
        // and sending the profile-ready broadcast each time.
        if (this.backup.mode == 1) {
            this.backup.progressDialog.dismiss();
            Intent intent = new Intent();
            intent.setAction(AppConstants.ACTION_USER_PROFILE_READY);
            this.backup.context.sendBroadcast(intent);
        }
    }
}
