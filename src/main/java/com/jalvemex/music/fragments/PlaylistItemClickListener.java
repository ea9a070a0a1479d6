package com.jalvemex.music.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvemex.music.model.SummaryItem;

import java.util.ArrayList;

/**
 * Adds the menu's song to the existing playlist tapped in the chooser.
 */
class PlaylistItemClickListener implements AdapterView.OnItemClickListener {
    final OnlinePopupMenuItemListener outer;
    final MaterialDialog dialog;
    final ArrayList<SummaryItem> playlist;

    PlaylistItemClickListener(OnlinePopupMenuItemListener outer, MaterialDialog dialog, ArrayList<SummaryItem> playlist){
        this.outer = outer;
        this.dialog = dialog;
        this.playlist = playlist;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        dialog.dismiss();
        // position indexes playlist, the list the chooser labels were built from. outer.position
        // is the song's row.
        long real_id = outer.dbHelper.insertPlMapIfAbsent(playlist.get(position)
                .getId(), outer.outer.fragment.adapter.getTrack(outer.position).getId());

        // The success toast shows only when the insert did not return -1.
        if (real_id != -1) {
            Toast.makeText(outer.outer.fragment.getActivity(), "新增成功", Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
