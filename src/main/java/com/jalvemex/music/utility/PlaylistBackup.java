package com.jalvemex.music.utility;

import android.app.ProgressDialog;
import android.content.Context;

import com.jalvemex.music.database.MusicDao;

/**
 * State shared by one cloud playlist restore (CloudPlaylistRestoreTask and the
 * PlaylistRestoreTask it starts per playlist). mode 0 restores from the settings, mode 1 sets up
 * the user profile after a login.
 */
public class PlaylistBackup {
    final int mode;
    final Context context;
    final ProgressDialog progressDialog;
    final MusicDao database;
    int failedCount;
    int pendingCount;

    public PlaylistBackup(Context context, int mode) {
        this.context = context;
        this.mode = mode;
        this.progressDialog = new ProgressDialog(context);
        this.database = new MusicDao(context);
    }
}
