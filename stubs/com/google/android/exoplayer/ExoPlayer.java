/*
 * Stand-in for com.google.android.exoplayer.ExoPlayer of ExoPlayer v1 (not served): the
 * playback states that the app's player listener receives. The playing itself is done by the
 * app's own player code.
 */
package com.google.android.exoplayer;

public interface ExoPlayer {

    /** Nothing is loaded. */
    int STATE_IDLE = 1;
    /** The source is being prepared. */
    int STATE_PREPARING = 2;
    /** Playback waits for more data. */
    int STATE_BUFFERING = 3;
    /** Playback can go on at once. */
    int STATE_READY = 4;
    /** The end of the media was reached. */
    int STATE_ENDED = 5;
}
