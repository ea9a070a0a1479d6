/*
 * Starts playback of a tapped search result. It gives the whole result list to the app and to the
 * player service, and moves the playing flag from the old row to the new one. It then sets the
 * player to that song's index in sequential mode and toggles playback.
 */
package com.jalvemex.music.fragments;

import android.view.View;

import com.jalvemex.music.GlobalTempleMusics;
import com.jalvemex.music.ShuffleMode;
import com.jalvemex.music.adapter.OnlineItemClickListener;
import com.jalvemex.music.model.MediaItem;

class SongPlayClickListener implements OnlineItemClickListener {
    final SongListFragment fragment;
    final GlobalTempleMusics app;

    SongPlayClickListener(SongListFragment fragment, GlobalTempleMusics app){
        this.fragment = fragment;
        this.app = app;
    }

    @Override
    public void onItemClick(View v, int position) {
        // The app's playlist and source label are updated even when player is null; in that case
        // nothing else happens.
        app.setPlaylist(fragment.songs);
        app.setCurrentSource("搜尋："+fragment.lastQuery);
        fragment.searchView.clearFocus();
        if (fragment.player != null) {
            MediaItem current = fragment.adapter.getTrack(position);
            // The index is looked up in songs, the list the player receives below, rather than
            // taken from the adapter position.
            int index = fragment.songs.indexOf(current);
            // 當有歌曲正在播放或暫停時
            if (fragment.songsById.get(fragment.playingId) != null) {
                // 將正在播放或是暫停的歌暫存狀態改成false
                fragment.songsById.get(fragment.playingId).setPlayable(false);
            }
            // 將新播放的歌曲存進去，狀態改為true
            current.setPlayable(true);
            fragment.playingId = current.getMediaId();
            fragment.adapter.notifyDataSetChanged();
            // 設定播放器狀態
            fragment.player.setPlaylist(fragment.songs);
            fragment.player.setIndex(index);
            fragment.player.pause();
            fragment.player.playMode = ShuffleMode.Sequential;
            fragment.player.playPause();
        }
    }
}
