package com.jalvemex.music.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvemex.music.R;
import com.jalvemex.music.model.MediaItem;

import java.util.ArrayList;

/**
 * ArrayAdapter over MediaItem tracks. Each row shows the title, duration and a now-playing icon,
 * and is inflated from the layout id passed in.
 */
public class TrackArrayAdapter extends ArrayAdapter {

    // declare variable
    private Context context;

    int layoutResId;
    /**
     * This empty list is always replaced by the constructor's argument.
     */
    private ArrayList<MediaItem> tracks = new ArrayList<>();

    /**
     * Instantiates a new track array adapter.
     *
     * @param context the context
     */
    public TrackArrayAdapter(Context context, int layoutResourceId, ArrayList<MediaItem> tracks) {
        // getCount, getItem and getView all read tracks, not the list handed to super.
        super(context, layoutResourceId, tracks);

        this.layoutResId = layoutResourceId;

        this.context = context;

        this.tracks = tracks;
    }

    /**
     * Gets the track.
     *
     * @param position the position
     */
    public MediaItem getTrack(int position) {
        // Throws IndexOutOfBoundsException outside 0 to size-1. Unlike the RecyclerView adapters,
        // it has no null fallback.
        return tracks.get(position);
    }

    /**
     * Swaps the list without redrawing. The caller must call notifyDataSetChanged to show the new
     * tracks.
     */
    public void setTracks(ArrayList<MediaItem> tracks) {
        this.tracks = tracks;
    }


    /**
     * <p>Returns the number of items in the data set.</p>
     */
    @Override
    public int getCount() {
        return tracks.size();
    }

    /**
     * Get the data item associated with the specified position in the data set.
     *
     * @param position Position of the item whose data we want within the adapter's
     *                 data set.
     * @return The data at the specified position.
     */
    @Override
    public Object getItem(int position) {
        return getTrack(position);
    }


    /**
     * Get the row id associated with the specified position in the list.
     *
     * @param position The position of the item within the adapter's data set
     *                 whose row id we want.
     * @return The id of the item at the specified position.
     */
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when tracks are inserted or removed.
        return position;
    }


    /**
     * Get a View that displays the data at the specified position in the data set.
     * You can either create a View manually or inflate it from an XML layout file.
     *
     * @param position    The position of the item within the adapter's data set of the
     *                    item whose view we want.
     * @param convertView The old view to reuse, if possible. Note: You should check
     *                    that this view is non-null and of an appropriate type before
     *                    using. If it is not possible to convert this view to display
     *                    the correct data, this method can create a new view.
     * @param parent      The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView;
        TrackViewHolder holder;
        // The context must be an Activity, because its layout inflater is taken through a cast
        // that otherwise throws ClassCastException.
        if (convertView == null) {
            // A ViewHolder keeps references to children views to avoid unneccessary calls
            // to findViewById() on each row.
            holder = new TrackViewHolder();

            // get row view by layoutResId
            rowView = ((Activity) context).getLayoutInflater().inflate(layoutResId, parent, false);

            // get each item object from row view
            holder.nowPlayingIcon = (ImageView) rowView.findViewById(R.id.now_playing);
            holder.addToListButton = (ImageView) rowView.findViewById(R.id.addToList);

            // The layout must contain songTitle, duration and now_playing. A missing id leaves the
            // field null, and binding then throws.
            holder.title = (TextView) rowView.findViewById(R.id.songTitle);
            holder.duration = (TextView) rowView.findViewById(R.id.duration);

            // Cache the ViewHolder object inside the fresh view.
            rowView.setTag(holder);
        } else {
            // Otherwise we are re-using a recycled view. This is what makes lists performant,
            // by skipping the potentially expensive inflate() operation
            rowView = convertView;

            // Get the ViewHolder back to get fast access to the TextViews,
            // here is how we do that
            holder = (TrackViewHolder) rowView.getTag();
        }

        holder.title.setText(tracks.get(position).getTitle());
        holder.duration.setText(tracks.get(position).getDuration());

        // Both branches set the icon, so a recycled row drops the previous row's playing state.
        if (tracks.get(position).isPlayable()) {
            holder.nowPlayingIcon.setVisibility(View.VISIBLE);
        } else {
            holder.nowPlayingIcon.setVisibility(View.INVISIBLE);
        }
        // Selected state lets a marquee-ellipsized title scroll.
        holder.title.setSelected(true);

        return rowView;
    }
}
