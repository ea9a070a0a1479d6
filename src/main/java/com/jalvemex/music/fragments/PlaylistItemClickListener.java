/*
 * Adds the song from the popup's row to the playlist tapped in the chooser dialog. It then closes
 * the chooser and shows a toast when the mapping insert returns an id other than -1.
 */
package com.jalvemex.music.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvemex.music.model.SummaryItem;

import java.util.ArrayList;

class PlaylistItemClickListener implements AdapterView.OnItemClickListener {
    final OnlinePopupMenuItemListener itemListener;
    final MaterialDialog dialog;
    final ArrayList<SummaryItem> playlists;

    PlaylistItemClickListener(OnlinePopupMenuItemListener itemListener, MaterialDialog dialog, ArrayList<SummaryItem> playlists){
        this.itemListener = itemListener;
        this.dialog = dialog;
        this.playlists = playlists;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Dismissed first, so the chooser closes even when the insert fails.
        dialog.dismiss();
        // position indexes playlists, the list the chooser labels were built from. itemListener.position
        // is the song's row.
        long mapId = itemListener.dbHelper.insertPlMapIfAbsent(playlists.get(position)
                .getId(), itemListener.listener.fragment.adapter.getTrack(itemListener.position).getId());

        // When the insert returns -1, no message is shown at all.
        if (mapId != -1) {
            Toast.makeText(itemListener.listener.fragment.getActivity(), "新增成功", Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
