/*
 * RecyclerView holder for a playlist song row. It finds the title, duration, cover, menu, download
 * progress and status views once, and forwards clicks on the whole row to the parent
 * PlaylistMusicAdapter's itemClickListener with the holder's position.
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

public class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    TextView titleText;
    TextView durationText;
    RoundedImageView coverImage;
    ImageView popupMenu, nowPlayingIcon;
    ProgressBar downloadProgress;
    CardView cardView;
    TextView downloadPercent, downloadedText;
    /**
     * Kept so the listener is read at click time; a listener set on the adapter after this holder
     * was created is still used.
     */
    final PlaylistMusicAdapter parentAdapter;

    public SongViewHolder(PlaylistMusicAdapter parentAdapter, View itemView) {
        super(itemView);
        this.parentAdapter = parentAdapter;
        titleText = (TextView) itemView.findViewById(R.id.songTitle);
        durationText = (TextView) itemView.findViewById(R.id.duration);
        coverImage = (RoundedImageView) itemView.findViewById(R.id.coverImage);
        popupMenu = (ImageView) itemView.findViewById(R.id.popupMenu);
        downloadProgress = (ProgressBar) itemView.findViewById(R.id.download_progress);
        nowPlayingIcon = (ImageView) itemView.findViewById(R.id.now_playing);
        cardView = (CardView) itemView.findViewById(R.id.card_view);
        downloadPercent = (TextView) itemView.findViewById(R.id.download_precent);
        downloadedText = (TextView) itemView.findViewById(R.id.downloaded);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // With no listener set, row clicks are ignored.
        if (parentAdapter.itemClickListener != null) {
            // Uses the holder's position at the moment of the click, not the position when it was
            // bound.
            parentAdapter.itemClickListener.onItemClick(view, getPosition());
        }
    }
}
