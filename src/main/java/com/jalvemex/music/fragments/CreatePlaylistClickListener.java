package com.jalvemex.music.fragments;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import com.a.a.a_2;
import com.a.a.c;
import com.a.a.d;
import com.jalvemex.music.R;

/**
 * Closes the playlist picker and opens a name prompt, whose confirm goes through
 * RenameDialogCallback.
 */
class CreatePlaylistClickListener implements View.OnClickListener {
    final PopupMenuItemListener itemListener;
    final c dialog;

    CreatePlaylistClickListener(PopupMenuItemListener itemListener, c dialog) {
        this.itemListener = itemListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        c renameDialog = new d(
                itemListener.listener.fragment.getActivity())
                .a("請輸入播放清單名稱")
                .a(R.layout.dialog_rename_editetext, true)
                .c("確認")
                .e("取消")
                .d(Color.RED)
                .e(Color.BLUE)
                .a(new RenameDialogCallback(this))
                .a();

        // Both views are stored on the fragment because RenameTextWatcher and RenameDialogCallback
        // read them from there.
        itemListener.listener.fragment.positiveButton = renameDialog.a(a_2.POSITIVE);
        itemListener.listener.fragment.renameInput = (EditText) renameDialog.a()
                .findViewById(R.id.rename);
        // The text is set before the watcher is added, so the watcher does not run for the default
        // name. The button is enabled explicitly after show() instead.
        itemListener.listener.fragment.renameInput.setText("離線音樂");
        itemListener.listener.fragment.renameInput.addTextChangedListener(new
                                                                                  RenameTextWatcher(this));
        renameDialog.show();
        itemListener.listener.fragment.positiveButton.setEnabled(true);
    }
}
