/*
 * Callback for a whole-row tap in OnlineMusicAdapter, given the row view and its position.
 */
package com.jalvemex.music.adapter;

import android.view.View;

public interface OnlineItemClickListener {
    public void onItemClick(View view, int position);
}
