/*
 * Shows one radio channel's details and its program schedule. onCreate reads the channel id from
 * the arguments and reports a screen view; onCreateView binds the views, attaches an adapter to
 * the programs list and starts a RadioStationInfoTask. The task reads channelId, writes into the
 * package-visible view fields and refills programs, and each swipe on the refresh layout starts
 * another task.
 */
package com.jalvemex.music.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.makeramen.roundedimageview.RoundedImageView;
import com.jalvemex.music.GlobalTempleMusics;
import com.jalvemex.music.R;
import com.jalvemex.music.TrackerType;
import com.jalvemex.music.adapter.ProgramListAdapter;
import com.jalvemex.music.model.ScheduleItem;
import com.jalvemex.music.utility.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;

public class RadioStationFragment extends Fragment {
    /**
     * Log tag, also used by RadioStationInfoTask.
     */
    static final String TAG = RadioStationFragment.class
            .getSimpleName();

    /**
     * Set in onCreate from the channel_id argument and read by every RadioStationInfoTask; the
     * fragment needs its arguments set or onCreate throws.
     */
    String channelId;

    Context context;

    TextView titleView;

    TextView typeView;

    TextView areaView;

    TextView introView;

    TextView showDayView;

    RoundedImageView channelImageView;

    private CustomListView programListView;
    ProgramListAdapter programAdapter;

    SwipeRefreshLayout refreshLayout;

    private ScheduleItem program = null;

    private HashMap programIndex = new HashMap();

    /**
     * Backing list of programAdapter; the task clears and refills this same object and then
     * notifies the adapter, and the field is never reassigned.
     */
    ArrayList programs = new ArrayList();

    /**
     * Has to run before any task result arrives, because the task writes straight into these
     * fields.
     */
    private void bindViews(View v) {
        titleView = (TextView) v.findViewById(R.id.channel_title);
        typeView = (TextView) v.findViewById(R.id.channel_type);
        areaView = (TextView) v.findViewById(R.id.channel_area);
        introView = (TextView) v.findViewById(R.id.channel_intro);
        showDayView = (TextView) v.findViewById(R.id.channel_showday);
        channelImageView = (RoundedImageView) v.findViewById(R.id.channel_image);
        programListView = (CustomListView) v.findViewById(R.id.program_listview);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tracker t = ((GlobalTempleMusics) getActivity().getApplication()).getTracker(
                TrackerType.APP_TRACKER);
        t.setScreenName("RadioStationInformation");
        t.send(new HitBuilders.AppViewBuilder().build());
        context = getActivity();
        Bundle arguments = getArguments();
        this.channelId = arguments.getString("channel_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_radiostation, container, false);

        this.bindViews(v);
        // The adapter is built over the still-empty programs list, which the task fills later.
        programAdapter = new ProgramListAdapter(context, programs,0);
        programListView.setAdapter(programAdapter);


        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each swipe starts a fresh task; the task stops the spinner on both its success
                // and its failure path.
                new RadioStationInfoTask(RadioStationFragment.this, context).execute();
            }
        });
        refreshLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Loads the channel once when the view is created, without waiting for a swipe.
        new RadioStationInfoTask(this, context).execute();

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }



}
