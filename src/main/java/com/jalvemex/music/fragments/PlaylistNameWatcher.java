/*
 * Keeps the name dialog's confirm button enabled only while the text field holds a non-blank name.
 */
package com.jalvemex.music.fragments;

import android.text.Editable;
import android.text.TextWatcher;

class PlaylistNameWatcher implements TextWatcher {

    final OnlineCreatePlaylistClickListener clickListener;

    PlaylistNameWatcher(OnlineCreatePlaylistClickListener clickListener){
        this.clickListener = clickListener;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // do nothing
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        // do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The text is trimmed before the length check, so a name made only of spaces disables the
        // button. This matches the blank check in CreatePlaylistCallback.
        clickListener.itemListener.listener.fragment.positiveButton
                .setEnabled(s.toString().trim().length() > 0);
    }
}
