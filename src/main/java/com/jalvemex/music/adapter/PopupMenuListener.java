package com.jalvemex.music.adapter;

import android.view.View;

/**
 * Called when a row's menu button is tapped, with the adapter position captured at bind time.
 */
public interface PopupMenuListener {
    public void onMenuClick(View view, int position);
}
