/*
 * Binds a list of MediaItem tracks to playlist card rows in a RecyclerView. Each row shows the
 * title, duration and cover art, a now-playing highlight, download progress, and a label for local
 * items. onCreateViewHolder and onBindViewHolder hand off to newHolder and bindHolder, which fill
 * a SongViewHolder. bindHolder wires each menu button to the PlaylistMenuListener, and
 * setItemClickListener stores a PlaylistItemClickListener in a package-private field. The caller's
 * list is kept by reference.
 */
package com.jalvemex.music.adapter;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.squareup.picasso.Picasso;
import com.jalvemex.music.R;
import com.jalvemex.music.model.MediaItem;

import java.util.ArrayList;

public class PlaylistMusicAdapter extends RecyclerView.Adapter {

    PlaylistItemClickListener itemClickListener;
    PlaylistMenuListener menuListener;

    private Context context;

    private ArrayList items = new ArrayList<>();
    /**
     * Starts at -1 so that position 0 animates on its first bind.
     */
    private int lastAnimatedPosition = -1;

    public PlaylistMusicAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    private void animateItem(View viewToAnimate, int position) {
        // Only positions past the last animated one slide in. After rows 0 to 9 have animated,
        // rebinding row 4 is skipped and row 10 animates.
        if (position > lastAnimatedPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastAnimatedPosition = position;
        }
    }

    public SongViewHolder newHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_playlist_music, parent, false);
        return new SongViewHolder(this, view);
    }

    public MediaItem getTrack(int position) {
        // Returns null for a position at or past the end, such as 6 in a 6-item list; a negative
        // position reaches ArrayList.get and throws.
        return position < items.size() ? (MediaItem)items.get(position) : null;
    }

    public void setMenuListener(PlaylistMenuListener menuListener){
        this.menuListener = menuListener;
    }

    public void setItemClickListener(PlaylistItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    public void bindHolder(SongViewHolder holder, final int position) {
        holder.titleText.setText(((MediaItem) items.get(position)).getTitle());
        holder.titleText.setSelected(true);
        holder.durationText.setText(((MediaItem) items.get(position)).getDuration());
        holder.popupMenu.setColorFilter(Color.GRAY);

        // Both branches set the icon visibility and both text colours because holders are reused,
        // and an unset value would carry over from the previous row.
        if (((MediaItem) items.get(position)).isPlayable()) {
            holder.nowPlayingIcon.setVisibility(View.VISIBLE);
            holder.titleText.setTextColor(Color.parseColor("#47aae7"));
            holder.durationText.setTextColor(Color.parseColor("#47aae7"));
        } else {
            holder.nowPlayingIcon.setVisibility(View.INVISIBLE);
            holder.titleText.setTextColor(Color.parseColor("#747474"));
            holder.durationText.setTextColor(Color.parseColor("#747474"));
        }
        // Picasso shows the default cover while the image loads and when loading fails, and it
        // scales the image to 100 by 100 pixels.
        Picasso
                .with(context)
                .load(Uri.parse(((MediaItem) items.get(position)).getCover().toString()))
                .placeholder(R.drawable.img_player_default_cover)
                .error(R.drawable.img_player_default_cover)
                .resize(100, 100)
                .into(holder.coverImage);
        // For downloaded items, getTrackNo is compared against DownloadManager status codes, and
        // getPlayCount is shown as a percentage, so 75 is shown as "75%". Any other status hides
        // the progress views, as a finished download does.
        if (((MediaItem) items.get(position)).isDownloaded()) {
            switch (((MediaItem) items.get(position)).getTrackNo()) {
                case DownloadManager.STATUS_RUNNING:
                    holder.downloadProgress.setVisibility(View.VISIBLE);
                    holder.downloadPercent.setVisibility(View.VISIBLE);

                    holder.downloadProgress.setProgress(((MediaItem) items.get(position)).getPlayCount());
                    holder.downloadPercent.setText(((MediaItem) items.get(position)).getPlayCount() +
                            "%");
                    break;

                case DownloadManager.STATUS_SUCCESSFUL:
                default:
                    // INVISIBLE rather than GONE keeps the progress views' space, so row height
                    // does not change when a download ends.
                    holder.downloadProgress.setVisibility(View.INVISIBLE);
                    holder.downloadPercent.setVisibility(View.INVISIBLE);
                    break;
            }
        } else {
            holder.downloadPercent.setVisibility(View.INVISIBLE);
            holder.downloadProgress.setVisibility(View.INVISIBLE);
        }

        // The label follows isLocal alone, separately from isDownloaded, so a row can show
        // progress and the label together.
        if (((MediaItem) items.get(position)).isLocal()) {
            holder.downloadedText.setVisibility(View.VISIBLE);
            holder.downloadedText.setText("已下載");
            holder.downloadedText.setTextColor(Color.RED);
        } else {
            holder.downloadedText.setVisibility(View.INVISIBLE);
        }

        // position is captured when the row is bound. menuListener is called without a null check,
        // so setMenuListener must be called before any menu button is tapped.
        holder.popupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuListener.onMenuClick(view, position);
            }
        });

        animateItem(holder.cardView, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The cast holds because onCreateViewHolder only returns holders made by newHolder.
        bindHolder((SongViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // newHolder ignores viewType, so every row uses the same layout.
        return newHolder(parent, viewType);
    }
}
