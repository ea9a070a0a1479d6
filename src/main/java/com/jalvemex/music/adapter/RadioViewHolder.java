/*
 * Caches the child views of one radio station row, so RadioStationAdapter looks them up once per
 * inflated view and reuses them through the view tag.
 */
package com.jalvemex.music.adapter;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvemex.music.R;

class RadioViewHolder {
    ImageView coverImage, nowPlayingIcon;
    TextView titleText, typeText;
    ImageButton favoriteButton;
    CardView cardView;
    /**
     * Row index at the time the holder was created; rebinding a recycled view does not update it.
     */
    int position;

    RadioViewHolder(View view, int position) {
        nowPlayingIcon = (ImageView) view.findViewById(R.id.now_playing);
        favoriteButton = (ImageButton) view.findViewById(R.id.function_add_favorite);
        coverImage = (ImageView) view.findViewById(R.id.Radio_Cover);
        titleText = (TextView) view.findViewById(R.id.Radio_Title);
        typeText = (TextView) view.findViewById(R.id.Radio_Type);
        cardView = (CardView) view.findViewById(R.id.card_view);
        this.position = position;
    }
}
