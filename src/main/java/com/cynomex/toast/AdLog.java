/*
 * Three static helpers pass each message unchanged to android.util.Log; log writes at verbose
 * level, not info.
 */
package com.cynomex.toast;

import android.util.Log;

/**
 * The library's log, under one tag.
 */
public class AdLog {
    private static final String TAG = "CynoMex";

    public static void log(String message) {
        Log.v(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    /**
     * Log.e writes the throwable's stack trace after the message.
     */
    public static void error(String message, Throwable error) {
        Log.e(TAG, message, error);
    }
}
