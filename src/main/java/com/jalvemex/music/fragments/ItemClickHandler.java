/*
 * Starts playback of a tapped row. It hands the fragment's list to the app as the current
 * playlist, moves the playing mark from the old track to the tapped one, and points the bound
 * player service at the same list and index. When no service is connected, only the app playlist
 * and source are updated.
 */
package com.jalvemex.music.fragments;

import android.view.View;

import com.jalvemex.music.GlobalTempleMusics;
import com.jalvemex.music.ShuffleMode;
import com.jalvemex.music.adapter.OfflineItemClickListener;
import com.jalvemex.music.model.MediaItem;

class ItemClickHandler implements OfflineItemClickListener {
    final OfflineMusicFragment fragment;
    final GlobalTempleMusics app;

    ItemClickHandler(OfflineMusicFragment fragment, GlobalTempleMusics app) {
        this.fragment = fragment;
        this.app = app;
    }

    @Override
    public void onItemClick(View view, int position) {
        app.setPlaylist(fragment.musicList);
        app.setCurrentSource("離線音樂");

        if (fragment.playerService != null) {
            int index;
            MediaItem item = fragment.adapter.getTrack(position);
            // position is an adapter position. indexOf maps it to the index in the list handed to
            // the service, using MediaItem equality.
            index = fragment.musicList.indexOf(item);
            if (fragment.musicMap.get(fragment.currentMusicId) != null) {
                fragment.musicMap.get(fragment.currentMusicId).setPlayable(false);
            }
            fragment.adapter.getTrack(position).setPlayable(true);
            // currentMusicId follows the tapped track, so the next tap or broadcast can unmark it
            // through musicMap.
            fragment.currentMusicId = fragment.adapter.getTrack(position).getMediaId();
            fragment.adapter.notifyDataSetChanged();
            fragment.playerService.setPlaylist(fragment.musicList);
            fragment.playerService.setIndex(index);
            fragment.playerService.pause();
            fragment.playerService.playPause();
            fragment.playerService.playMode = ShuffleMode.Sequential;
        }
    }
}
