/*
 * Callback for a whole-row tap on a playlist row, given the row view and its position.
 */
package com.jalvemex.music.adapter;

import android.view.View;

public interface PlaylistItemClickListener {
    public void onItemClick(View view, int position);
}
