/*
 * Keeps the naming dialog's confirm button enabled only while the field holds a non-space
 * character, e.g. "   " disables it and " a" enables it.
 */
package com.jalvemex.music.fragments;

import android.text.Editable;
import android.text.TextWatcher;

class RenameTextWatcher implements TextWatcher {
    final CreatePlaylistClickListener clickListener;

    RenameTextWatcher(CreatePlaylistClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // positiveButton has to be set before this watcher is added, which
        // CreatePlaylistClickListener does.
        clickListener.itemListener.listener.fragment.positiveButton
                .setEnabled(s.toString().trim().length() > 0);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
