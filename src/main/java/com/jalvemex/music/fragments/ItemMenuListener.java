/*
 * Opens a row's overflow menu, anchored to the tapped button and aligned to its end, and passes
 * the row position to PopupMenuItemListener, which acts on the chosen item.
 */
package com.jalvemex.music.fragments;

import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.View;

import com.jalvemex.music.R;
import com.jalvemex.music.adapter.OfflineMenuListener;

class ItemMenuListener implements OfflineMenuListener {
    final OfflineMusicFragment fragment;

    ItemMenuListener(OfflineMusicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMenuClick(View button, int position) {
        final PopupMenu popup = new PopupMenu(fragment.getActivity(), button, Gravity.END);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.offlinemusic_popupmenu, popup.getMenu());
        // The position is captured now. The dialogs opened later read the track through it, so it
        // has to still match the adapter row when they act.
        popup.setOnMenuItemClickListener(new PopupMenuItemListener(this, position));
        popup.show();
    }
}
