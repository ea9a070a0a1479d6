/*
 * Adapter for a filterable list of radio stations. It keeps two list references: originalStations,
 * the full list from the constructor, and radioStations, the list shown; getCount, getItem and
 * getView read only radioStations. The filter builds a new list from originalStations and
 * publishResults swaps it into radioStations. Rows cache their views in RadioViewHolder tags, and
 * the favorite button forwards clicks to the RadioItemClickListener with the row position.
 */
package com.jalvemex.music.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.squareup.picasso.Picasso;
import com.jalvemex.music.R;
import com.jalvemex.music.model.MediaItem;

import java.util.ArrayList;

public class RadioStationAdapter extends ArrayAdapter implements Filterable {
    RadioItemClickListener itemClickListener;
    ArrayList<MediaItem> radioStations = new ArrayList<>();
    /**
     * Starts as the same object as radioStations; filtering never modifies it, it only replaces
     * the radioStations reference.
     */
    ArrayList<MediaItem> originalStations = new ArrayList<>();
    /**
     * Holder of the row most recently bound; reassigned on every getView call.
     */
    RadioViewHolder currentHolder = null;
    private Context context;
    int layoutResId;

    public RadioStationAdapter(Context context,
                               int layoutResourceId, ArrayList<MediaItem> radioStations) {
        super(context, layoutResourceId, radioStations);
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.radioStations = radioStations;
        this.originalStations = radioStations;
    }

    public MediaItem getStation(int position) {
        return radioStations.get(position);
    }

    /**
     * Must be set before any favorite button is clicked, since the click handler calls it without
     * a null check.
     */
    public void setItemClickListener(RadioItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return radioStations.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter delivers results on the UI thread, so swapping the list and notifying
                // here is ordered with drawing.
                radioStations = (ArrayList<MediaItem>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<MediaItem> allStations = originalStations;

                // A null or empty constraint restores the full original list object.
                if (constraint == null || constraint.length() == 0) {
                    results.values = allStations;
                    results.count = allStations.size();
                } else {
                    // Case-insensitive substring match using the default-locale lowercase; a
                    // station titled Jazz FM matches the constraint AZ.
                    constraint = constraint.toString().toLowerCase();
                    ArrayList<MediaItem> matches = new ArrayList<>();
                    for (MediaItem station : allStations) {
                        if (station.getTitle().toLowerCase().contains(constraint)) {
                            matches.add(station);
                        }
                    }
                    results.values = matches;
                    results.count = matches.size();
                }

                return results;
            }
        };
    }

    @Override
    public Object getItem(int position) {
        return getStation(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Assumes context is an Activity, since it casts to reach its layout inflater.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(layoutResId, parent, false);
            // One holder is made per inflated view and kept in its tag, so later binds skip the
            // findViewById lookups.
            currentHolder = new RadioViewHolder(view, position);
            view.setTag(currentHolder);
        } else {
            currentHolder = (RadioViewHolder) view.getTag();
        }

        // Loads the cover from its string form, resized to 100 by 50 pixels, with the same
        // drawable as placeholder and error image.
        Picasso.with(context).load(Uri.parse(
                        radioStations.get(position).getCover().toString())
        ).placeholder(R.drawable.icon_radiostation_uncover).resize(100, 50).error(R.drawable.icon_radiostation_uncover).into(currentHolder.coverImage);
        currentHolder.titleText.setText(radioStations.get(position).getTitle());
        currentHolder.titleText.setSelected(true);

        // Type codes 1 to 7 map to fixed category labels; any other code gets the unknown label.
        switch (radioStations.get(position).getRadioType()) {
            case 1:
                currentHolder.typeText.setText("音樂");
                break;
            case 2:
                currentHolder.typeText.setText("生活資訊");
                break;
            case 3:
                currentHolder.typeText.setText("新聞");
                break;
            case 4:
                currentHolder.typeText.setText("綜合");
                break;
            case 5:
                currentHolder.typeText.setText("外語");
                break;
            case 6:
                currentHolder.typeText.setText("多元文化");
                break;
            case 7:
                currentHolder.typeText.setText("交通");
                break;
            default:
                currentHolder.typeText.setText("未知");
        }

        // INVISIBLE keeps the icon's space, so row layout does not shift between playable and
        // non-playable stations.
        if (radioStations.get(position).isPlayable()) {
            currentHolder.nowPlayingIcon.setVisibility(View.VISIBLE);
        } else {
            currentHolder.nowPlayingIcon.setVisibility(View.INVISIBLE);
        }

        // The favorite icon follows isAvailable.
        if (radioStations.get(position).isAvailable()) {
            currentHolder.favoriteButton.setImageResource(R.drawable.icon_radio_is_favorite);
        } else {
            currentHolder.favoriteButton.setImageResource(R.drawable.icon_radio_not_favorite);
        }

        // The listener is replaced on every bind and captures this call's position, so a recycled
        // button reports its current row.
        currentHolder.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(v, position);
            }
        });

        if (radioStations.get(position).isPlayable()) {
            currentHolder.nowPlayingIcon.setVisibility(View.VISIBLE);
        } else {
            currentHolder.nowPlayingIcon.setVisibility(View.INVISIBLE);
        }
        return view;
    }
}
