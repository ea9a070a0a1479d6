/*
 * Opens the song row's popup menu with bottom gravity and hands the row position, together with a
 * new MusicDao, to OnlinePopupMenuItemListener.
 */
package com.jalvemex.music.fragments;

import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.View;

import com.jalvemex.music.R;
import com.jalvemex.music.adapter.OnlineMenuListener;
import com.jalvemex.music.database.MusicDao;

class SongMenuListener implements OnlineMenuListener {
    final SongListFragment fragment;

    SongMenuListener(SongListFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onMenuClick(View v, int position) {
        // A new DAO is opened on every menu tap instead of reusing the fragment's, and the dialogs
        // started from the menu use this one.
        MusicDao dbHelper = new MusicDao(fragment.getActivity());

        PopupMenu popupMenu = new PopupMenu(fragment.getActivity(), v, Gravity.BOTTOM);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.onlinenusic_popupmenu, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new OnlinePopupMenuItemListener(this,position,dbHelper));
        popupMenu.show();
    }
}
