/*
 * Fetches a channel's program list in the background and shows it in a RadioStationFragment.
 * doInBackground asks HiChannelApi for the JSON of fragment.channelId and parses it into channel,
 * returning 1 when data came back and 0 when the API gives null. On the UI thread showResult
 * either fills the fragment's text views, image and program list and flags the program airing now,
 * or shows a failure dialog; both paths stop the refresh spinner.
 */
package com.jalvemex.music.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvemex.music.R;
import com.jalvemex.music.d.HiChannelApi;
import com.jalvemex.music.model.Channel;
import com.jalvemex.music.model.ScheduleItem;

import java.sql.Time;
import java.util.ArrayList;

import org.json.JSONObject;

class RadioStationInfoTask extends AsyncTask<Void, Void, Integer> {
    Channel channel;
    private Context context;
    final RadioStationFragment fragment;
    HiChannelApi api;

    public RadioStationInfoTask(RadioStationFragment fragment,
                                Context context) {
        super();
        this.fragment = fragment;
        this.context = context;
        api = new HiChannelApi(context);
    }

    /**
     * Runs on the worker thread; channel is created even on failure but is read only when the
     * result is 1.
     */
    protected Integer loadChannel(Void... params) {
        JSONObject json = api.getProgramList(fragment.channelId);
        channel = new Channel(fragment.channelId);

        if (json != null) {
            channel.parseChannel(json);
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return loadChannel(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        showResult(result);
    }

    protected void showResult(Integer result) {
        super.onPostExecute(result);
        if (result == 1) {
            fragment.titleView.setText(channel.getTitle());
            fragment.typeView.setText(channel.getType());
            fragment.areaView.setText(channel.getArea());
            fragment.introView.setText(channel.getDescription());
            fragment.showDayView.setText(channel.getShowDate());

            Picasso.with(context)
                    .load(channel.getImageUrl())
                    .placeholder(R.drawable.icon_radiostation_uncover)
                    .error(R.drawable.icon_radiostation_uncover)
                    .into(fragment.channelImageView);

            // The local time becomes "HH:mm" text, e.g. 9:05 gives "09:05", and is compared as a
            // string with each start and end; string order matches clock order only when those
            // times use the same zero-padded 24-hour form.
            int currHour = new Time(System.currentTimeMillis()).getHours();
            int currMin = new Time(System.currentTimeMillis()).getMinutes();
            String currentTime = String.format("%02d", currHour)
                    + ":" + String.format("%02d", currMin);

            // Mark the first program whose time range contains the current time
            ArrayList items = channel.getItems();
            for (int i = 0; i < items.size(); i++) {
                int startCompare = currentTime.compareTo(((ScheduleItem) items.get(i))
                        .getStartTime());
                int endCompare = currentTime.compareTo(((ScheduleItem) items.get(i))
                        .getEndTime());

                // Start is inclusive and end exclusive: at "10:00" a 09:00 to 10:00 program is
                // passed over and a 10:00 to 11:00 one gets the expired flag set; a range whose
                // end sorts before its start, such as 23:00 to 01:00, matches no time.
                if (startCompare >= 0 && endCompare < 0) {
                    ((ScheduleItem) items.get(i)).setExpired(true);
                    break;
                }
            }
            // The fragment's list is refilled in place before the adapter is told to redraw.
            fragment.programs.clear();
            fragment.programs.addAll(items);

            fragment.programAdapter.notifyDataSetChanged();
            fragment.refreshLayout.setRefreshing(false);

            Log.d(fragment.TAG, Integer.toString(currHour));

        } else {
            // On failure the previous views and program list stay as they were.
            fragment.refreshLayout.setRefreshing(false);
            new MaterialDialog.Builder(context)
                    .title("更新失敗")
                    .content("請檢查網路")
                    .positiveText("確定")
                    .show();
        }

    }
}
