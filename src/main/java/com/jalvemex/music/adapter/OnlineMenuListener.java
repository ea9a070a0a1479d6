/*
 * Callback for a menu-button tap in OnlineMusicAdapter, given the button and the position at bind
 * time.
 */
package com.jalvemex.music.adapter;

import android.view.View;

public interface OnlineMenuListener {
    public void onMenuClick(View view, int position);
}
