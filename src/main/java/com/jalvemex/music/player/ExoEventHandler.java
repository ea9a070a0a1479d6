/*
 * Logs the events of one player session, stamping each with the seconds since init(). init() must
 * run first: otherwise sessionStartTimeMs is 0 and the stamps count from device boot. The wrapper
 * calls onBufferingUpdate and onInternalError through its event and error listener lists.
 */
package com.jalvemex.music.player;

import android.os.SystemClock;
import android.util.Log;

/**
 * Logs what happens in an ExoPlayerWrapper session: state changes, buffering, errors, each with
 * the seconds since init().
 */
public class ExoEventHandler implements AudioListener {
    private static final String TAG = "ExoEventHandler";
    private long sessionStartTimeMs;

    public void init() {
        sessionStartTimeMs = SystemClock.elapsedRealtime();
        Log.d(TAG, "start [0]");
    }

    public void release() {
        Log.d(TAG, "end [" + getSessionTime() + "]");
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.d(TAG, "state [" + getSessionTime() + ", " + playWhenReady + ", " + playbackState + "]");
    }

    @Override
    public void onPlayerError(Exception e) {
        Log.e(TAG, "playerFailed [" + getSessionTime() + "]", e);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int rotationDegrees, float pixelRatio) {
        Log.d(TAG, "videoSizeChanged [" + width + ", " + height + "]");
    }

    void onBufferingUpdate(int percent) {
        // Verbose level, as buffering updates arrive often during a stream.
        Log.v(TAG, "buffered [" + getSessionTime() + ", " + percent + "%]");
    }

    void onInternalError(int what, int extra) {
        Log.e(TAG, "internalError [" + getSessionTime() + ", " + what + ", " + extra + "]");
    }

    private String getSessionTime() {
        // 1534 ms after init gives 1.534f, logged as 1.53; the default locale decides the decimal
        // separator.
        return String.format("%.2f", (SystemClock.elapsedRealtime() - sessionStartTimeMs) / 1000f);
    }
}
