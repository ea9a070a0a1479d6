/*
 * Binds a list of MediaItem tracks to offline card rows in a RecyclerView, showing the title,
 * duration, cover art and a now-playing highlight. onCreateViewHolder and onBindViewHolder hand
 * off to newHolder and bindHolder. Row taps go through OfflineViewHolder to the
 * OfflineItemClickListener, and bindHolder sends each row's menu button to the
 * OfflineMenuListener. The caller's list is kept by reference.
 */
package com.jalvemex.music.adapter;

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
import com.jalvemex.music.database.MusicDao;
import com.jalvemex.music.model.MediaItem;

import java.util.ArrayList;

public class OfflineMusicAdapter extends RecyclerView.Adapter {
    OfflineItemClickListener itemClickListener;
    OfflineMenuListener menuListener;

    private Context context;

    private ArrayList items;
    /**
     * Starts at -1 so that the first row bound, position 0, gets the slide-in.
     */
    private int lastAnimatedPosition = -1;
    private MusicDao musicStore;

    public OfflineMusicAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
        musicStore = new MusicDao(context);

    }

    private void animateItem(View viewToAnimate, int position) {
        // Only positions beyond the last animated one slide in. With rows 0 to 5 already animated,
        // rebinding row 2 is skipped and row 6 animates.
        if (position > lastAnimatedPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastAnimatedPosition = position;
        }
    }

    public OfflineViewHolder newHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_offline_music, parent, false);
        return new OfflineViewHolder(this, view);
    }

    public MediaItem getTrack(int position) {
        // Returns null for a position at or past the end, such as 3 in a 3-item list.
        return position < items.size() ? (MediaItem) items.get(position) : null;
    }

    public void setMenuListener(OfflineMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public void setItemClickListener(OfflineItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void bindHolder(OfflineViewHolder holder, final int position) {
        holder.title.setText(((MediaItem) items.get(position)).getTitle());
        holder.title.setSelected(true);
        holder.duration.setText(((MediaItem) items.get(position)).getDuration());
        holder.menuButton.setColorFilter(Color.GRAY);
        // The default cover shows while the image loads and if the load fails, and the image is
        // scaled to 100 by 100 pixels.
        Picasso
                .with(context)
                .load(Uri.parse(((MediaItem) items.get(position)).getCover().toString()))
                .placeholder(R.drawable.img_player_default_cover)
                .error(R.drawable.img_player_default_cover)
                .resize(100, 100)
                .into(holder.coverImage);
        // Both branches set the icon visibility and both text colours because holders are reused,
        // and a reused holder would otherwise keep the previous row's look.
        if (((MediaItem) items.get(position)).isPlayable()) {
            holder.nowPlayingIcon.setVisibility(View.VISIBLE);
            holder.title.setTextColor(Color.parseColor("#47aae7"));
            holder.duration.setTextColor(Color.parseColor("#47aae7"));
        } else {
            holder.nowPlayingIcon.setVisibility(View.INVISIBLE);
            holder.title.setTextColor(Color.parseColor("#747474"));
            holder.duration.setTextColor(Color.parseColor("#747474"));
        }

        // position is fixed at bind time. menuListener is called without a null check, so
        // setMenuListener must run before any menu tap.
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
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
        // The cast holds because newHolder is the only source of holders for this adapter.
        bindHolder((OfflineViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return newHolder(parent, viewType);
    }
}
