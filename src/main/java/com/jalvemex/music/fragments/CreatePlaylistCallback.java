package com.jalvemex.music.fragments;

import android.graphics.Color;
import android.widget.Toast;

/**
 * Confirm handler of the name dialog. It creates the playlist and adds the menu's song to it.
 */
class CreatePlaylistCallback extends com.a.a.e {
    final OnlineCreatePlaylistClickListener parent;

    CreatePlaylistCallback(OnlineCreatePlaylistClickListener parent){
        this.parent = parent;
    }

    @Override
    public void a(com.a.a.c dialog) {
        // 當按下確認鍵的時候,建造新的播放清單,然後將該資料透過id存到playlistmap中

        if ("".equals(parent.outer.outer.fragment.renameInput.getText().toString()
                .trim())) {
            // 若是使用者沒有輸入自製清單名稱的時候跳出提醒視窗
            new com.a.a.d(
                    parent.outer.outer.fragment.getActivity()).b("清單名稱請勿空白")
                    .c("確定").d(Color.RED).b();;
        } else {
            // The trim only decides validity; the name is stored exactly as typed.
            long playlist_id = parent.outer.dbHelper
                    .insertPlaylist(parent.outer.outer.fragment.renameInput.getText()
                            .toString());
            long mapId = parent.outer.dbHelper.insertPlMapIfAbsent(playlist_id,
                    parent.outer.outer.fragment.adapter.getTrack(parent.outer.position).getId());

            // If either insert returns -1, no toast is shown, and no other message either.
            if (playlist_id != -1 && mapId != -1) {
                Toast.makeText(parent.outer.outer.fragment.getActivity(), "新增成功", Toast.LENGTH_SHORT)
                        .show();
            }
        }

    }
}
