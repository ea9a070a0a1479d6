/*
 * Caches one row's child views so that TrackArrayAdapter.getView skips repeated findViewById
 * lookups.
 */
package com.jalvemex.music.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class TrackViewHolder {
    TextView title;
    ImageView addToListButton;

    ImageView nowPlayingIcon;
    TextView duration;
}
