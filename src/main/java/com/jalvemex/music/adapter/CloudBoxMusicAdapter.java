/*
 * Binds a list of MediaItem tracks to card rows in a RecyclerView. Each row shows the title,
 * duration and cover art, a now-playing highlight, download progress, and a label for items held
 * locally. RecyclerView calls onCreateViewHolder and onBindViewHolder, which hand off to newHolder
 * and bindHolder. Each CloudBoxViewHolder reports taps on the whole row to the ItemClickListener,
 * and bindHolder wires each row's menu button to the PopupMenuListener. The caller's list is kept
 * by reference, so every method reads its current contents.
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

import cn.trinea.android.common.util.DownloadManagerPro;

import com.squareup.picasso.Picasso;
import com.jalvemex.music.GlobalTempleMusics;
import com.jalvemex.music.R;
import com.jalvemex.music.database.MusicDao;
import com.jalvemex.music.model.MediaItem;

import java.util.ArrayList;

public class CloudBoxMusicAdapter extends RecyclerView.Adapter {
    public static final Uri DOWNLOADS_URI = Uri.parse("content://JalvemexMusic/Downloads");
    GlobalTempleMusics app;
    ItemClickListener itemClickListener;
    PopupMenuListener popupMenuListener;
    private Context context;
    private ArrayList items;
    /**
     * Highest position that has already played the slide-in animation; -1 means none has, so
     * position 0 animates on its first bind.
     */
    private int lastAnimatedPosition = -1;
    private MusicDao musicStore;
    private DownloadManager downloadManager;
    private DownloadManagerPro downloader;
    private long lastDownloadId = 0l;

    public CloudBoxMusicAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
        // The application object must be a GlobalTempleMusics, or this cast throws
        // ClassCastException and the adapter cannot be built.
        app = (GlobalTempleMusics) context.getApplicationContext();
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloader = new DownloadManagerPro(downloadManager);
        musicStore = new MusicDao(context);
    }

    /**
     * Animates only positions beyond every earlier animated row, so scrolling back does not replay
     * the effect. For example, once rows 0 to 7 have animated, rebinding row 3 does nothing and
     * binding row 8 slides it in.
     */
    private void animateItem(View viewToAnimate, int position) {
        if (position > lastAnimatedPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastAnimatedPosition = position;
        }
    }

    public CloudBoxViewHolder newHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_cloudbox_music, parent, false);
        return new CloudBoxViewHolder(this, view);
    }

    /**
     * Returns null for a position at or past the end, such as 5 in a 5-item list; a negative
     * position still reaches ArrayList.get and throws.
     */
    public MediaItem getTrack(int position) {
        return position < items.size() ? (MediaItem) items.get(position) : null;
    }

    public void setPopupMenuListener(PopupMenuListener menuListener) {
        this.popupMenuListener = menuListener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void bindHolder(CloudBoxViewHolder holder, final int position) {
        holder.title.setText(((MediaItem) items.get(position)).getTitle());
        holder.title.setSelected(true);
        holder.duration.setText(((MediaItem) items.get(position)).getDuration());
        holder.menuButton.setColorFilter(Color.GRAY);

        // Playable items show the now-playing icon with blue text, and all others hide it and turn
        // grey. Both branches set every attribute because RecyclerView reuses holders, and an
        // unset value would carry over from the row bound before.
        if (((MediaItem) items.get(position)).isPlayable()) {
            holder.nowPlayingIcon.setVisibility(View.VISIBLE);
            holder.title.setTextColor(Color.parseColor("#47aae7"));
            holder.duration.setTextColor(Color.parseColor("#47aae7"));
        } else {
            holder.nowPlayingIcon.setVisibility(View.INVISIBLE);
            holder.title.setTextColor(Color.parseColor("#747474"));
            holder.duration.setTextColor(Color.parseColor("#747474"));
        }
        // Picasso shows the default cover while the image loads and again if the load fails, and
        // it scales the bitmap to 100 by 100 pixels.
        Picasso
                .with(holder.coverImage.getContext())
                .load(Uri.parse(((MediaItem) items.get(position)).getCover().toString()))
                .placeholder(R.drawable.img_player_default_cover)
                .error(R.drawable.img_player_default_cover)
                .resize(100, 100)
                .into(holder.coverImage);
        // For downloaded items, getTrackNo is compared against DownloadManager status codes, and
        // getPlayCount is shown as a percentage, so 42 is shown as "42%". Any other status hides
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
                    // INVISIBLE rather than GONE keeps the views' space, so a row is the same
                    // height whether or not progress is shown.
                    holder.downloadProgress.setVisibility(View.INVISIBLE);
                    holder.downloadPercent.setVisibility(View.INVISIBLE);
                    break;
            }
        } else {
            holder.downloadPercent.setVisibility(View.INVISIBLE);
            holder.downloadProgress.setVisibility(View.INVISIBLE);
        }

        // The label depends only on isLocal, separately from isDownloaded, so one row can show
        // both progress and the label.
        if (((MediaItem) items.get(position)).isLocal()) {
            holder.downloadedLabel.setVisibility(View.VISIBLE);
            holder.downloadedLabel.setText("已下載");
            holder.downloadedLabel.setTextColor(Color.RED);
        } else {
            holder.downloadedLabel.setVisibility(View.INVISIBLE);
        }

        // The listener captures position at bind time, whereas a row tap asks the holder for its
        // position at tap time. popupMenuListener is called without a null check, so
        // setPopupMenuListener must run before any menu button can be tapped.
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupMenuListener.onMenuClick(view, position);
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
        // The cast holds because onCreateViewHolder only returns CloudBoxViewHolder instances made
        // by newHolder.
        bindHolder((CloudBoxViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return newHolder(parent, viewType);
    }
}
