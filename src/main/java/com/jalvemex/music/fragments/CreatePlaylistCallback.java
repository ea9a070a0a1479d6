/*
 * Handles the confirm button of the new-playlist name dialog. It reads the name from the
 * fragment's renameInput and warns when the name is blank. Otherwise it creates the playlist and
 * links the song at the menu's row position to it, reaching the fragment, the DAO and the row
 * through the chain of listeners that opened the dialog.
 */
package com.jalvemex.music.fragments;

import android.graphics.Color;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

class CreatePlaylistCallback extends MaterialDialog.ButtonCallback {
    final OnlineCreatePlaylistClickListener clickListener;

    CreatePlaylistCallback(OnlineCreatePlaylistClickListener clickListener){
        this.clickListener = clickListener;
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        // 當按下確認鍵的時候,建造新的播放清單,然後將該資料透過id存到playlistmap中

        if ("".equals(clickListener.itemListener.listener.fragment.renameInput.getText().toString()
                .trim())) {
            // 若是使用者沒有輸入自製清單名稱的時候跳出提醒視窗
            new MaterialDialog.Builder(
                    clickListener.itemListener.listener.fragment.getActivity()).content("清單名稱請勿空白")
                    .positiveText("確定").positiveColor(Color.RED).show();
        } else {
            // The name is stored untrimmed, because only the blank check above trims it. A name
            // typed as "  rock " is saved with its spaces.
            long playlist_id = clickListener.itemListener.dbHelper
                    .insertPlaylist(clickListener.itemListener.listener.fragment.renameInput.getText()
                            .toString());
            long mapId = clickListener.itemListener.dbHelper.insertPlMapIfAbsent(playlist_id,
                    clickListener.itemListener.listener.fragment.adapter.getTrack(clickListener.itemListener.position).getId());

            // The success toast needs both inserts to return an id other than -1. When either
            // returns -1, no message is shown.
            if (playlist_id != -1 && mapId != -1) {
                Toast.makeText(clickListener.itemListener.listener.fragment.getActivity(), "新增成功", Toast.LENGTH_SHORT)
                        .show();
            }
        }

    }
}
