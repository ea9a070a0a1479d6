package com.jalvemex.music;

/**
 * One entry of the service's play order: playlistIndex is the playlist index played at this
 * position, and wasPlaying tells whether it has been played.
 */
public class FocusInfo {
    public int playlistIndex;
    public boolean wasPlaying;

    public FocusInfo(MediaPlayerService service) {
    }
}
