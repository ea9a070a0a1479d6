package com.jalvemex.music.fragments;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvemex.music.R;
import com.jalvemex.music.database.MusicDao;
import com.jalvemex.music.model.SummaryItem;

import java.util.ArrayList;

/**
 * Handles the two popup actions: adding the song to a playlist, or opening its page in a browser.
 */
class OnlinePopupMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final SongMenuListener outer;
    final int position;
    final MusicDao dbHelper;

    OnlinePopupMenuItemListener(SongMenuListener outer, int position, MusicDao dbHelper){
        this.outer = outer;
        this.position = position;
        this.dbHelper = dbHelper;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_addToPlayList:
                // 將該筆音源的id存入播放清單中
                final ArrayList<SummaryItem> playlist = dbHelper
                        .getPlaylists();
                // The labels keep the order of playlist, so a tapped row index in the chooser maps
                // straight to playlist.get(index) in PlaylistItemClickListener.
                String[] playlist_items = new String[playlist
                        .size()];

                for (int i = 0; i < playlist.size(); i++) {
                    playlist_items[i] = playlist.get(i)
                            .getLabel();
                }
                ArrayAdapter<String> playlistAdapter = new ArrayAdapter<String>(
                        outer.fragment.getActivity(), android.R.layout.simple_list_item_1, playlist_items);

                final MaterialDialog materialDialog = new MaterialDialog.Builder(
                        outer.fragment.getActivity())
                        .title("選擇播放清單")
                        .customView(
                                R.layout.dialog_playlist_layout,
                                false).build();
                // The dialog views are stored on the fragment so the nested listeners can reach
                // them.
                outer.fragment.playlistView = (ListView) materialDialog
                        .getCustomView().findViewById(
                                R.id.listView1);
                outer.fragment.createPlaylistView = (TextView) materialDialog
                        .getCustomView()
                        .findViewById(R.id.function_createplaylist);
                outer.fragment.playlistView.setAdapter(playlistAdapter);

                // Both listeners get the dialog so each can dismiss it before acting.
                outer.fragment.createPlaylistView
                        .setOnClickListener(new OnlineCreatePlaylistClickListener(this,materialDialog));

                outer.fragment.playlistView
                        .setOnItemClickListener(new PlaylistItemClickListener(this,materialDialog,playlist));

                materialDialog.show();
                break;

            case R.id.action_OpentoBrower:
                // songs is indexed by the adapter position here, which holds only while the
                // adapter shows songs in the same order.
                String url =System.getProperty("jalvemex.vlog.url", "http://vlog.jalvemex.net")+"/play/"+outer.fragment.songs.get(position).getMediaId();
                Intent icon = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                outer.fragment.startActivity(icon);
                break;
        }
        // Returns true for every item, including ids that neither case handles.
        return true;
    }
}
