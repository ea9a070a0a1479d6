/*
 * Handles the create-playlist button inside the playlist picker: it closes the picker and opens a
 * second dialog that asks for a name. The dialog's confirm button and text field are stored on the
 * fragment, where RenameTextWatcher and RenameDialogCallback reach them through the itemListener
 * chain, so both are set before the dialog is shown.
 */
package com.jalvemex.music.fragments;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvemex.music.R;

class CreatePlaylistClickListener implements View.OnClickListener {
    /**
     * Leads to the fragment through listener, and holds the row position of the track the popup
     * menu was opened for.
     */
    final PopupMenuItemListener itemListener;
    final MaterialDialog dialog;

    CreatePlaylistClickListener(PopupMenuItemListener itemListener, MaterialDialog dialog) {
        this.itemListener = itemListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The picker is dismissed first, so only the naming dialog stays on screen.
        dialog.dismiss();
        MaterialDialog renameDialog = new MaterialDialog.Builder(
                itemListener.listener.fragment.getActivity())
                .title("請輸入播放清單名稱")
                .customView(R.layout.dialog_rename_editetext, true)
                .positiveText("確認")
                .negativeText("取消")
                .positiveColor(Color.RED)
                .negativeColor(Color.BLUE)
                .callback(new RenameDialogCallback(this))
                .build();

        itemListener.listener.fragment.positiveButton = renameDialog.getActionButton(DialogAction.POSITIVE);
        itemListener.listener.fragment.renameInput = (EditText) renameDialog.getCustomView()
                .findViewById(R.id.rename);
        itemListener.listener.fragment.renameInput.setText("離線音樂");
        itemListener.listener.fragment.renameInput.addTextChangedListener(new
                                                                                  RenameTextWatcher(this));
        renameDialog.show();
        // The watcher only fires on edits, and the prefilled name is not blank, so the button is
        // enabled by hand once the dialog is showing.
        itemListener.listener.fragment.positiveButton.setEnabled(true);
    }
}
