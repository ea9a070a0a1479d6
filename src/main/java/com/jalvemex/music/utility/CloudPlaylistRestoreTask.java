/*
 * Runs the first stage of a cloud playlist restore. It shows a spinner dialog on the UI thread,
 * fetches the list of backed up playlists in the background, and then on the UI thread clears the
 * local playlists and starts one PlaylistRestoreTask for each entry. Every task shares the one
 * PlaylistBackup, whose dialog, database, mode and pendingCount and failedCount counters the child
 * tasks use to report the outcome.
 */
package com.jalvemex.music.utility;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.jalvemex.music.AppConstants;
import com.jalvemex.music.R;
import com.jalvemex.music.d.JalvemexApi;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the playlists backed up in the cloud and starts one restore task per playlist.
 */
public class CloudPlaylistRestoreTask extends AsyncTask<Void, Void, Integer> {

    /**
     * Shared with every child restore task, which reads the same context, dialog, database and
     * mode and updates the same counters.
     */
    final PlaylistBackup backup;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs the second after the
     * first returns, so the list is set before it is read.
     */
    private JSONArray backupList;

    public CloudPlaylistRestoreTask(PlaylistBackup backup) {
        this.backup = backup;
    }

    @Override
    protected void onPreExecute() {
        // mode 0: restoring playlists, mode 1: setting up the user profile
        if (this.backup.mode == 0) {
            this.backup.progressDialog.setMessage(backup.context.getResources().getString(R.string.pref_dialog_restore_playlist));
        } else if (this.backup.mode == 1) {
            this.backup.progressDialog.setMessage(backup.context.getResources().getString(R.string.pref_dialog_setup_user_profile));
        }
        // The user cannot dismiss the dialog; the failure paths below close it, and after a
        // successful fetch the child tasks close it.
        this.backup.progressDialog.setCancelable(false);
        this.backup.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.backup.progressDialog.setIndeterminate(true);
        this.backup.progressDialog.show();
    }

    @Override
    protected Integer doInBackground(Void... args) {
        try {
            JalvemexApi api = new JalvemexApi(this.backup.context);
            // 1 means the list was fetched and 0 means the call failed (the API gives null or
            // throws).
            backupList = api.getMyPlaylists("cloudbox");
            return backupList == null ? 0 : 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // A failed fetch leaves local playlists untouched. In mode 1 the profile-ready broadcast
        // is still sent, so its receivers learn that this step has ended.
        if (result == 0) {
            this.backup.progressDialog.dismiss();
            Toast.makeText(this.backup.context, R.string.pref_toast_restore_playlist_fail, Toast.LENGTH_LONG).show();
            if (this.backup.mode == 1) {
                this.backup.context.sendBroadcast(new Intent(AppConstants.ACTION_USER_PROFILE_READY));
            }
        } else if (result == 1) {
            // Local playlists are emptied on the UI thread once the cloud list is fetched, so
            // restored playlists are added to an empty set and a failed fetch loses none.
            this.backup.database.beginTransaction();
            this.backup.database.clearPlaylists();
            this.backup.database.setTransactionSuccessful();
            this.backup.database.endTransaction();
            try {
                if (backupList.length() > 0) {
                    // Both counters are set before any child task starts. Child onPostExecute
                    // calls also run on the UI thread and only after this method returns, so none
                    // can decrement too early. For example, 3 entries set pendingCount to 3, and
                    // the third task to finish reports the result.
                    this.backup.failedCount = 0;
                    this.backup.pendingCount = backupList.length();
                    for (int i = 0; i < this.backupList.length(); i++) {
                        JSONObject jsonObj = backupList.getJSONObject(i);
                        // Each entry gives its id and title, which the child reads as args[0] and
                        // args[1]. A missing key throws JSONException, which the catch below
                        // handles.
                        new PlaylistRestoreTask(this.backup).execute(
                                jsonObj.getString("plid"),
                                jsonObj.getString("title"));
                    }
                } else {
                    // An empty backup list has still cleared the local playlists above, and it
                    // then reports that nothing was backed up.
                    this.backup.progressDialog.dismiss();
                    Toast.makeText(this.backup.context, R.string.pref_toast_no_playlist_backuped, Toast.LENGTH_LONG).show();
                    if (this.backup.mode == 1) {
                        this.backup.context.sendBroadcast(new Intent(AppConstants.ACTION_USER_PROFILE_READY));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.backup.progressDialog.dismiss();
                Toast.makeText(this.backup.context, R.string.pref_toast_no_playlist_backuped, Toast.LENGTH_LONG).show();
                if (this.backup.mode == 1) {
                    Intent intent = new Intent();
                    intent.setAction(AppConstants.ACTION_USER_PROFILE_READY);
                    this.backup.context.sendBroadcast(intent);
                }
            }
        }
    }
}
