package com.jalvemex.music;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The application: hands out one analytics tracker per TrackerType, and holds the playlist that
 * is playing with the name of the screen it came from (the source that the player offers as a
 * new playlist's name).
 */
public class GlobalTempleMusics extends Application {
    // The analytics property that the hits are sent to.
    static final String PROPERTY_ID = "UA-00000000-1";

    private final HashMap<TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();
    private ArrayList playlist = new ArrayList();
    private String currentSource = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // With analytics turned off the trackers still exist, but no hit leaves the device.
        GoogleAnalytics.getInstance(this).setAppOptOut(!AppConstants.ANALYTICS_ENABLED);
    }

    public synchronized Tracker getTracker(TrackerType type) {
        if (!trackers.containsKey(type)) {
            Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID);
            trackers.put(type, tracker);
        }
        return trackers.get(type);
    }

    public void setPlaylist(ArrayList playlist) {
        this.playlist = new ArrayList(playlist);
    }

    public void setCurrentSource(String currentSource) {
        this.currentSource = currentSource;
    }

    public String getCurrentSource() {
        return currentSource;
    }
}
