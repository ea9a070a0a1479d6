/*
 * Handles the naming dialog's confirm button. A blank or whitespace-only name shows an error
 * dialog and creates nothing. Otherwise it inserts a playlist with the name and links the popup's
 * track to the new playlist id.
 */
package com.jalvemex.music.fragments;

import android.graphics.Color;

import com.afollestad.materialdialogs.MaterialDialog;

class RenameDialogCallback extends MaterialDialog.ButtonCallback {
    final CreatePlaylistClickListener clickListener;

    RenameDialogCallback(CreatePlaylistClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        if ("".equals(
                clickListener.itemListener.listener.fragment.renameInput.getText().toString().trim
                        ())) {
            new MaterialDialog.Builder(clickListener.itemListener.listener.fragment.getActivity())
                    .content("清單名稱請勿空白")
                    .positiveText("確定")
                    .positiveColor(Color.RED)
                    .show();
        } else {
            // The text is stored untrimmed, so " Mix " keeps its spaces; only the blank check uses
            // trim.
            long id = clickListener.itemListener.listener.fragment
                    .database
                    .insertPlaylist(clickListener.itemListener.listener.fragment
                            .renameInput.getText().toString());
            // Uses the id returned by insertPlaylist. The track comes from the position saved when
            // the popup opened.
            clickListener.itemListener.listener.fragment
                    .database.insertPlMapIfAbsent(id, clickListener.itemListener.listener.fragment
                    .adapter.getTrack(clickListener.itemListener.position).getId());
        }

    }

}
