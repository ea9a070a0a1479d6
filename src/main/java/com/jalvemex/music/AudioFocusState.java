package com.jalvemex.music;

/**
 * Audio focus of the player: none, allowed to play softly (duck), or full focus.
 */
public enum AudioFocusState {
    NoFocusNoDuck, NoFocusCanDuck, Focused
}
