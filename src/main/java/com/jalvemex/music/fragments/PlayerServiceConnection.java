/*
 * Receives the bound MediaPlayerService for SongListFragment and stores it in the fragment's
 * player field, which the click listener and the state receiver check before use. On connect it
 * marks the service's current track as playing when that track is among the shown results. On
 * disconnect it clears player.
 */
package com.jalvemex.music.fragments;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.jalvemex.music.LocalBinder;

class PlayerServiceConnection implements ServiceConnection {
    final SongListFragment fragment;

    PlayerServiceConnection(SongListFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        // Bound to MediaPlayerService: cast the IBinder to get the
        // service instance
        LocalBinder player_binder = (LocalBinder) binder;
        // The row is flagged and playingId set only when the service has a current track and that
        // track is in songsById. Otherwise nothing is marked.
        fragment.player = player_binder.getService();

        // 判斷現在正在播放的歌是否為現在查詢的歌
        if (fragment.player != null
                && fragment.songsById.size() != 0
                && fragment.player.getCurrentTrackId() != null
                && fragment.songsById.get(fragment.player.getCurrentTrackId()) != null) {
            fragment.songsById.get(fragment.player.getCurrentTrackId())
                    .setPlayable(true);
            fragment.playingId = fragment.player.getCurrentTrackId();
            fragment.adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // After this, the listeners see null and skip their calls to the service.
        fragment.player = null;
    }
}
