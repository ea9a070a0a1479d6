package com.jalvemex.music;

/**
 * State of the player in MediaPlayerService. HaltForPlay marks playback paused by a call or a
 * broadcast, which the matching end of the interruption resumes.
 */
public enum PlayerState {
    Stopped, Playing, Paused, Preparing, HaltForPlay
}
