package com.jalvemex.music.fragments;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import com.jalvemex.music.R;

/**
 * Replaces the playlist chooser with a name-entry dialog for a new playlist.
 */
class OnlineCreatePlaylistClickListener implements View.OnClickListener {
    final OnlinePopupMenuItemListener itemListener;
    final com.a.a.c dialog;

    OnlineCreatePlaylistClickListener(OnlinePopupMenuItemListener itemListener, com.a.a.c dialog){
        this.itemListener = itemListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The chooser is dismissed first, so only one dialog is on screen.
        dialog.dismiss();
        com.a.a.c renameDialog = new com.a.a.d(
                itemListener.listener.fragment.getActivity())
                .a("請輸入播放清單名稱")
                .a(R.layout.dialog_rename_editetext, true)
                .c("確認").e("取消")
                .d(Color.RED)
                .e(Color.BLUE)
                .a(new CreatePlaylistCallback(this)).a();
        itemListener.listener.fragment.positiveButton = renameDialog.a(com.a.a.a_2.POSITIVE);
        itemListener.listener.fragment.renameInput = (EditText) renameDialog
                .a().findViewById(R.id.rename);
        // Prefilled with a default name, so the field is never empty when the dialog opens.
        itemListener.listener.fragment.renameInput.setText("線上音樂");
        itemListener.listener.fragment.renameInput.addTextChangedListener(new PlaylistNameWatcher(this));
        renameDialog.show();
        // Enabled explicitly because the field is prefilled, while PlaylistNameWatcher only reacts
        // to later edits.
        itemListener.listener.fragment.positiveButton.setEnabled(true);

    }

}
