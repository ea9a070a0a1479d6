/*
 * Holds one offline row's child views, looked up once by id so that OfflineMusicAdapter can bind
 * them through package-private fields. The row view itself is the click target for the adapter's
 * OfflineItemClickListener.
 */
package com.jalvemex.music.adapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.jalvemex.music.R;

public class OfflineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    final OfflineMusicAdapter adapter;
    TextView title;
    TextView duration;
    RoundedImageView coverImage;
    ImageView menuButton;
    ProgressBar downloadProgress;
    TextView downloadPercent;

    ImageView nowPlayingIcon;

    CardView cardView;

    public OfflineViewHolder(OfflineMusicAdapter adapter, View view) {
        super(view);

        this.adapter = adapter;

        title = (TextView) view.findViewById(R.id.songTitle);
        duration = (TextView) view.findViewById(R.id.duration);
        coverImage = (RoundedImageView) view.findViewById(R.id.coverImage);
        menuButton = (ImageView) view.findViewById(R.id.popupMenu);
        downloadProgress = (ProgressBar) view.findViewById(R.id.download_progress);

        nowPlayingIcon = (ImageView) view.findViewById(R.id.now_playing);
        cardView = (CardView) view.findViewById(R.id.card_view);

        // The resource id is spelled download_precent.
        downloadPercent = (TextView) view.findViewById(R.id.download_precent);
        // The holder receives taps on the row, except on children that have their own listener,
        // such as the menu button.
        view.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Taps that arrive before a listener is set are dropped. getPosition gives the row's
        // position at tap time rather than at bind time.
        if (adapter.itemClickListener != null) {
            adapter.itemClickListener.onItemClick(view, getPosition());
        }
    }
}
