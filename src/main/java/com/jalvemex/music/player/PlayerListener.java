package com.jalvemex.music.player;

import java.util.Map;

/**
 * Listener of the timed metadata (ID3 frames) that a stream carries, keyed by type.
 */
public interface PlayerListener {
    void onMetadata(Map metadata);
}
