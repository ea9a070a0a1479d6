/*
 * Adds the popup's track to the playlist tapped in the picker dialog, after closing the dialog.
 */
package com.jalvemex.music.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvemex.music.model.SummaryItem;

import java.util.ArrayList;

class PlaylistPickListener implements AdapterView.OnItemClickListener {
    final PopupMenuItemListener itemListener;
    final MaterialDialog dialog;
    /**
     * The same list, in the same order, that supplied the ListView labels, so a row position
     * indexes it directly.
     */
    final ArrayList playlists;

    PlaylistPickListener(PopupMenuItemListener itemListener, MaterialDialog dialog, ArrayList
            playlists) {
        this.itemListener = itemListener;
        this.dialog = dialog;
        this.playlists = playlists;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        dialog.dismiss();
        // Links the playlist's id to the track's database id from getId, not its media id.
        itemListener.listener.fragment.database.insertPlMapIfAbsent(((SummaryItem) playlists.get
                        (position)).getId(),
                itemListener.listener.fragment.adapter.getTrack(itemListener.position).getId());
    }
}
