/*
 * Handles the two entries of a song row's popup menu. Adding to a playlist loads all playlists
 * from the DAO and shows them in a chooser dialog with a create-new entry. The chooser, the
 * playlist list and this listener go to PlaylistItemClickListener and
 * OnlineCreatePlaylistClickListener, which read the row position and DAO back from it. Opening in
 * a browser builds a play URL from the song's media id and starts a view intent.
 */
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

class OnlinePopupMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final SongMenuListener listener;
    /**
     * The tapped row in the adapter, used to find the song to add or open.
     */
    final int position;
    /**
     * A MusicDao opened by SongMenuListener for each menu, and shared with the dialogs started
     * from here.
     */
    final MusicDao dbHelper;

    OnlinePopupMenuItemListener(SongMenuListener listener, int position, MusicDao dbHelper){
        this.listener = listener;
        this.position = position;
        this.dbHelper = dbHelper;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_addToPlayList:
                // 將該筆音源的id存入播放清單中
                final ArrayList<SummaryItem> playlists = dbHelper
                        .getPlaylists();
                // The labels keep the order of playlists, so a tapped row index in the chooser maps
                // straight to playlists.get(index) in PlaylistItemClickListener.
                String[] playlist_items = new String[playlists
                        .size()];

                for (int i = 0; i < playlists.size(); i++) {
                    playlist_items[i] = playlists.get(i)
                            .getLabel();
                }
                ArrayAdapter<String> playlistAdapter = new ArrayAdapter<String>(
                        listener.fragment.getActivity(), android.R.layout.simple_list_item_1, playlist_items);

                final MaterialDialog materialDialog = new MaterialDialog.Builder(
                        listener.fragment.getActivity())
                        .title("選擇播放清單")
                        .customView(
                                R.layout.dialog_playlist_layout,
                                false).build();
                // The chooser's list and its create entry are kept in the fragment's fields, and
                // each opening of the menu replaces them.
                listener.fragment.playlistView = (ListView) materialDialog
                        .getCustomView().findViewById(
                                R.id.listView1);
                listener.fragment.createPlaylistView = (TextView) materialDialog
                        .getCustomView()
                        .findViewById(R.id.function_createplaylist);
                listener.fragment.playlistView.setAdapter(playlistAdapter);

                listener.fragment.createPlaylistView
                        .setOnClickListener(new OnlineCreatePlaylistClickListener(this,materialDialog));

                listener.fragment.playlistView
                        .setOnItemClickListener(new PlaylistItemClickListener(this,materialDialog,playlists));

                materialDialog.show();
                break;

            case R.id.action_OpentoBrower:
                // The base comes from the jalvemex.vlog.url system property when it is set, else
                // from the default. For example, media id 42 gives the base followed by /play/42.
                String url =System.getProperty("jalvemex.vlog.url", "http://vlog.jalvemex.net")+"/play/"+listener.fragment.songs.get(position).getMediaId();
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                listener.fragment.startActivity(intent);
                break;
        }
        // Returns true for every item, including ids not handled above.
        return true;
    }
}
