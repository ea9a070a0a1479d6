/*
 * Binds a list of MediaItem tracks to online card rows in a RecyclerView, showing the title,
 * duration, cover art and a now-playing highlight, with no download state. onCreateViewHolder and
 * onBindViewHolder hand off to newHolder and bindHolder. OnlineViewHolder forwards row taps to the
 * OnlineItemClickListener, and bindHolder sends menu-button taps to the OnlineMenuListener.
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
import com.jalvemex.music.model.MediaItem;

import java.util.ArrayList;

public class OnlineMusicAdapter extends RecyclerView.Adapter {

    OnlineItemClickListener itemClickListener;
    OnlineMenuListener menuListener;

    private Context context;

    /**
     * The constructor replaces this empty list with its argument, which is kept by reference.
     */
    private ArrayList items = new ArrayList<>();
    private int lastAnimatedPosition = -1;

    public OnlineMusicAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    private void animateItem(View viewToAnimate, int position) {
        // Only positions beyond the last animated one slide in. After rows 0 to 4 have animated,
        // rebinding row 1 is skipped and row 5 animates.
        if (position > lastAnimatedPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastAnimatedPosition = position;
        }
    }

    public OnlineViewHolder newHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_online_music, parent, false);
        return new OnlineViewHolder(this, view);
    }

    public MediaItem getTrack(int position) {
        // Returns null for a position at or past the end, such as 4 in a 4-item list.
        return position < items.size() ? (MediaItem) items.get(position) : null;
    }

    public void setMenuListener(OnlineMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public void setItemClickListener(OnlineItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void bindHolder(OnlineViewHolder holder, final int position) {
        holder.title.setText(((MediaItem) items.get(position)).getTitle());
        holder.title.setSelected(true);
        holder.duration.setText(((MediaItem) items.get(position)).getDuration());
        holder.menuButton.setColorFilter(Color.GRAY);
        // Picasso shows the default cover while the image loads and on failure, and it resizes the
        // image to 100 by 100 pixels.
        Picasso
                .with(context)
                .load(Uri.parse(((MediaItem) items.get(position)).getCover().toString()))
                .placeholder(R.drawable.img_player_default_cover)
                .error(R.drawable.img_player_default_cover)
                .resize(100, 100)
                .into(holder.coverImage);
        // Both branches set the icon and both colours because holders are recycled, and a recycled
        // holder would otherwise keep the last row's highlight.
        if (((MediaItem) items.get(position)).isPlayable()) {
            holder.nowPlayingIcon.setVisibility(View.VISIBLE);
            holder.title.setTextColor(Color.parseColor("#47aae7"));
            holder.duration.setTextColor(Color.parseColor("#47aae7"));
        } else {
            holder.nowPlayingIcon.setVisibility(View.INVISIBLE);
            holder.title.setTextColor(Color.parseColor("#747474"));
            holder.duration.setTextColor(Color.parseColor("#747474"));
        }

        // The captured position is the one at bind time. menuListener has no null check, so
        // setMenuListener must be called before a menu tap.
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
        bindHolder((OnlineViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return newHolder(parent, viewType);
    }
}
