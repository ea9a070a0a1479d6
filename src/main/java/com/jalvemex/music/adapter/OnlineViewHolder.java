/*
 * Holds one online row's child views, found once by id for OnlineMusicAdapter's bindHolder. title
 * and duration are public and the rest are package-private. Unlike the cloud and offline holders,
 * it has no download views.
 */
package com.jalvemex.music.adapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.jalvemex.music.R;

public class OnlineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView title;
    public TextView duration;
    ImageView menuButton;
    RoundedImageView coverImage;
    ImageView nowPlayingIcon;
    CardView cardView;

    final OnlineMusicAdapter adapter;

    public OnlineViewHolder(OnlineMusicAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;

        title = (TextView) view.findViewById(R.id.songTitle);
        duration = (TextView) view.findViewById(R.id.duration);
        coverImage = (RoundedImageView) view.findViewById(R.id.coverImage);
        menuButton = (ImageView) view.findViewById(R.id.popupMenu);
        cardView = (CardView) view.findViewById(R.id.card_view);
        nowPlayingIcon = (ImageView) view.findViewById(R.id.now_playing);

        // Taps on the row reach onClick, except taps on children that have their own listener.
        view.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // The listener that this row's adapter was given.
        if (adapter.itemClickListener != null) {
            // This runs only after setItemClickListener has been called, and the position is read
            // when the tap happens.
            adapter.itemClickListener.onItemClick(view, getPosition());
        }
    }
}
