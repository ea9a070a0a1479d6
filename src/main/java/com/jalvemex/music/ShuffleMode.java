package com.jalvemex.music;

/**
 * Order of the play queue: the playlist order, or the shuffled play order.
 */
public enum ShuffleMode {
    Sequential, Random
}
