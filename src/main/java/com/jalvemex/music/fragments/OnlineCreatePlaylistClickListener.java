package com.jalvemex.music.fragments;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvemex.music.R;

/**
 * Replaces the playlist chooser with a name-entry dialog for a new playlist.
 */
class OnlineCreatePlaylistClickListener implements View.OnClickListener {
    final OnlinePopupMenuItemListener outer;
    final MaterialDialog dialog;

    OnlineCreatePlaylistClickListener(OnlinePopupMenuItemListener outer, MaterialDialog dialog){
        this.outer = outer;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View arg0) {
        // The chooser is dismissed first, so only one dialog is on screen.
        dialog.dismiss();
        MaterialDialog renameDialog = new MaterialDialog.Builder(
                outer.outer.fragment.getActivity())
                .title("請輸入播放清單名稱")
                .customView(R.layout.dialog_rename_editetext, true)
                .positiveText("確認").negativeText("取消")
                .positiveColor(Color.RED)
                .negativeColor(Color.BLUE)
                .callback(new CreatePlaylistCallback(this)).build();
        outer.outer.fragment.positiveButton = renameDialog.getActionButton(DialogAction.POSITIVE);
        outer.outer.fragment.renameInput = (EditText) renameDialog
                .getCustomView().findViewById(R.id.rename);
        // Prefilled with a default name, so the field is never empty when the dialog opens.
        outer.outer.fragment.renameInput.setText("線上音樂");
        outer.outer.fragment.renameInput.addTextChangedListener(new PlaylistNameWatcher(this));
        renameDialog.show();
        // Enabled explicitly because the field is prefilled, while PlaylistNameWatcher only reacts
        // to later edits.
        outer.outer.fragment.positiveButton.setEnabled(true);

    }

}
