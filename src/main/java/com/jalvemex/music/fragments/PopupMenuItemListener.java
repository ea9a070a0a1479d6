/*
 * Acts on the item chosen in a row's popup menu. Add to playlist builds a picker dialog that lists
 * playlists from the database, with PlaylistPickListener for existing playlists and
 * CreatePlaylistClickListener for a new one. Delete download asks for confirmation and hands off
 * to DeleteConfirmCallback. Each handler keeps this object to reach the fragment and the row
 * position.
 */
package com.jalvemex.music.fragments;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvemex.music.R;
import com.jalvemex.music.model.SummaryItem;

import java.util.ArrayList;

class PopupMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final ItemMenuListener listener;
    /**
     * Adapter row of the track the menu was opened for.
     */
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
                // The layout is not wrapped in a scroll view, since the ListView scrolls by
                // itself.
                MaterialDialog dialog = new MaterialDialog.Builder(
                        listener.fragment.getActivity()).title("選擇播放清單")
                        .customView(R.layout.dialog_playlist_layout, false)
                        .build();
                listener.fragment.playlistListView = (ListView) dialog.getCustomView().findViewById(R
                        .id.listView1);
                listener.fragment.createPlaylistButton = (TextView) dialog.getCustomView().findViewById(R.id
                        .function_createplaylist);
                listener.fragment.playlistListView.setAdapter(playlistAdapter);
                listener.fragment.createPlaylistButton
                        .setOnClickListener(new CreatePlaylistClickListener(this, dialog));

                listener.fragment.playlistListView
                        .setOnItemClickListener(new PlaylistPickListener(this, dialog, playlists));
                dialog.show();
                break;
            case R.id.action_deletedownload:
                new MaterialDialog.Builder(listener.fragment.getActivity()).title(R.string
                        .pref_dialog_delete_download_confirm)
                        .positiveText(R.string.button_confirm)
                        .negativeText(R.string.button_cancel)
                        .callback(new DeleteConfirmCallback(this))
                        .show();
                break;
            default:
                break;
        }
        // true is returned for every item, including ids with no case, so the click counts as
        // handled.
        return true;
    }
}
