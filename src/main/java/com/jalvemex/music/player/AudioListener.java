package com.jalvemex.music.player;

/**
 * Listener of ExoPlayerWrapper's playback: state changes (the ExoPlayer.STATE_* values), errors
 * and the size of a video track.
 */
public interface AudioListener {
    void onPlayerStateChanged(boolean playWhenReady, int playbackState);

    void onPlayerError(Exception e);

    void onVideoSizeChanged(int width, int height, int rotationDegrees, float pixelRatio);
}
