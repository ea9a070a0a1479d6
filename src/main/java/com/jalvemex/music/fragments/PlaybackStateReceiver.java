/*
 * Moves the playing mark when the service broadcasts that an item is preparing. The service's
 * track id is looked up in musicMap, the previous item is unmarked, the new one is marked, and the
 * adapter is refreshed.
 */
package com.jalvemex.music.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvemex.music.AppConstants;

class PlaybackStateReceiver extends BroadcastReceiver {
    final OfflineMusicFragment fragment;

    PlaybackStateReceiver(OfflineMusicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Before the service connects, ServiceConnectionHandler marks the track instead.
        if (intent.getAction().equals(AppConstants.ACTION_PLAY_ITEM_PREPARING) && fragment.playerService != null) {
            String trackId = fragment.playerService.getTrackId();
            // Tracks that are not in this screen's list are ignored, so currentMusicId keeps
            // pointing at the last offline track.
            if (fragment.musicMap.get(trackId) != null) {
                if (fragment.musicMap.get(fragment.currentMusicId) != null) {
                    fragment.musicMap.get(fragment.currentMusicId).setPlayable(false);
                }
                fragment.currentMusicId = trackId;
                fragment.musicMap.get(fragment.currentMusicId).setPlayable(true);
                fragment.adapter.notifyDataSetChanged();
            }
        }
    }
}
