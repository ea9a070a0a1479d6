package com.jalvemex.music.fragments;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.a.a.c;
import com.a.a.d;
import com.jalvemex.music.R;
import com.jalvemex.music.model.SummaryItem;

import java.util.ArrayList;

/**
 * Handles the per-track popup. position is the adapter position captured when the menu opened, and
 * every follow-up dialog resolves the track through it.
 */
class PopupMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final ItemMenuListener listener;
    final int position;

    PopupMenuItemListener(ItemMenuListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_addToPlayList:
                ArrayList<SummaryItem> playlists = listener.fragment.database.getPlaylists();
                // Labels are copied in list order, so a ListView position maps back to the same
                // entry in playlists. With no playlists the picker is empty, and the create button is
                // the only way to add the track.
                String[] summaries = new String[playlists.size()];

                for (int i = 0; i < playlists.size(); i++) {
                    summaries[i] = playlists.get(i).getLabel();
                }
                ArrayAdapter<String> playlistAdapter = new ArrayAdapter<String>(listener.fragment.getActivity(),
                        android.R
                                .layout.simple_list_item_1,
                        summaries);
                c dialog = new d(
                        listener.fragment.getActivity()).a("選擇播放清單")
                        .a(R.layout.dialog_playlist_layout, false)
                        .a();
                // Stored on the fragment and then wired up. Both listeners get this listener and
                // the dialog, so they can dismiss it and reach position.
                listener.fragment.playlistListView = (ListView) dialog.a().findViewById(R
                        .id.listView1);
                listener.fragment.createPlaylistButton = (TextView) dialog.a().findViewById(R.id
                        .function_createplaylist);
                listener.fragment.playlistListView.setAdapter(playlistAdapter);
                listener.fragment.createPlaylistButton
                        .setOnClickListener(new CreatePlaylistClickListener(this, dialog));

                listener.fragment.playlistListView
                        .setOnItemClickListener(new PlaylistPickListener(this, dialog, playlists));
                dialog.show();
                break;
            case R.id.action_deletedownload:
                new d(listener.fragment.getActivity()).a(R.string
                        .pref_dialog_delete_download_confirm)
                        .b(R.string.button_confirm)
                        .c(R.string.button_cancel)
                        .a(new DeleteConfirmCallback(this))
                        .b();
                break;
            default:
                break;
        }
        // Returns true for every item, unknown ids included, so the click always counts as
        // handled.
        return true;
    }
}
