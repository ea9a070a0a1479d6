/*
 * Opens the dialog for naming a new playlist when the create entry of the playlist chooser is
 * tapped. It closes the chooser and builds a name dialog whose confirm button goes to
 * CreatePlaylistCallback. It stores that dialog's confirm button and text field on the fragment,
 * where PlaylistNameWatcher and the callback read them.
 */
package com.jalvemex.music.fragments;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvemex.music.R;

class OnlineCreatePlaylistClickListener implements View.OnClickListener {
    final OnlinePopupMenuItemListener itemListener;
    final MaterialDialog dialog;

    OnlineCreatePlaylistClickListener(OnlinePopupMenuItemListener itemListener, MaterialDialog dialog){
        this.itemListener = itemListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        MaterialDialog renameDialog = new MaterialDialog.Builder(
                itemListener.listener.fragment.getActivity())
                .title("請輸入播放清單名稱")
                .customView(R.layout.dialog_rename_editetext, true)
                .positiveText("確認").negativeText("取消")
                .positiveColor(Color.RED)
                .negativeColor(Color.BLUE)
                .callback(new CreatePlaylistCallback(this)).build();
        // These must be stored before the watcher is added and before the dialog can be confirmed,
        // because both of them read the fields through the fragment.
        itemListener.listener.fragment.positiveButton = renameDialog.getActionButton(DialogAction.POSITIVE);
        itemListener.listener.fragment.renameInput = (EditText) renameDialog
                .getCustomView().findViewById(R.id.rename);
        // The field is prefilled with a default name. setText runs before the watcher is attached,
        // so it does not trigger the watcher.
        itemListener.listener.fragment.renameInput.setText("線上音樂");
        itemListener.listener.fragment.renameInput.addTextChangedListener(new PlaylistNameWatcher(this));
        renameDialog.show();
        // Enabled after show so that the button matches the non-blank prefilled name.
        itemListener.listener.fragment.positiveButton.setEnabled(true);

    }

}
