/*
 * Moves the playing mark to the track that the player service broadcasts it is preparing. The
 * fragment's playingId, songsById and adapter are shared with SongPlayClickListener and
 * PlayerServiceConnection, which change the same flags.
 */
package com.jalvemex.music.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvemex.music.AppConstants;

class PlayerStateReceiver extends BroadcastReceiver {
    final SongListFragment fragment;

    PlayerStateReceiver(SongListFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Before the service connects, PlayerServiceConnection marks the track instead.
        if (intent.getAction().equals(
                AppConstants.ACTION_PLAY_ITEM_PREPARING) && fragment.player != null) {
            // The new track id is read from the service, not from the intent. If that id is not in
            // the current results, nothing changes and the old mark stays.
            String trackId = fragment.player.getTrackId();
            if (fragment.songsById.get(trackId) != null) {
                // playingId may be null, or absent from the map after a new search. Either way the
                // lookup gives null and the clear is skipped.
                if (fragment.songsById.get(fragment.playingId) != null) {
                    // 將前一首正在播放或是暫停的歌暫存狀態改成false
                    fragment.songsById.get(fragment.playingId)
                            .setPlayable(false);
                }
                fragment.playingId = trackId;
                fragment.songsById.get(fragment.playingId).setPlayable(true);
                fragment.adapter.notifyDataSetChanged();
            }
        }
    }
}
