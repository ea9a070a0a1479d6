package com.jalvemex.music.utility;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the app's settings from the default shared preferences.
 */
public class PreferenceHelper {

    public static int getPlayType(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("play_type", 0);
    }
}
