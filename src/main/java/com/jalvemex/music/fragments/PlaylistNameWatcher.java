package com.jalvemex.music.fragments;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the confirm button enabled only while the name holds a non-whitespace character.
 */
class PlaylistNameWatcher implements TextWatcher {

    final OnlineCreatePlaylistClickListener parent;

    PlaylistNameWatcher(OnlineCreatePlaylistClickListener parent){
        this.parent = parent;
    }

    @Override
    public void afterTextChanged(Editable arg0) {
        // do nothing
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {
        // do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // For example, "  " trims to length 0 and disables the button, while " a " enables it.
        parent.outer.outer.fragment.positiveButton
                .setEnabled(s.toString().trim().length() > 0);
    }
}
