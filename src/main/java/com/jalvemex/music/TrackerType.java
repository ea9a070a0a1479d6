package com.jalvemex.music;

/**
 * The analytics trackers that GlobalTempleMusics.getTracker hands out, one per type.
 */
public enum TrackerType {
    APP_TRACKER
}
