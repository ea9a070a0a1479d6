package com.jalvemex.music;

/**
 * Why the player was last stopped.
 */
public enum PauseReason {
    UserRequest
}
