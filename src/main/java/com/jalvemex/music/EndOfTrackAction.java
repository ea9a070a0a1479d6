package com.jalvemex.music;

/**
 * What the player does when a track ends: go on to the next, stop after the last, or repeat the
 * same track.
 */
public enum EndOfTrackAction {
    AutoNext, StopAtLast, OneSongCycle
}
