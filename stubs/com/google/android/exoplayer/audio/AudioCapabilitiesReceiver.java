/*
 * Stand-in for com.google.android.exoplayer.audio.AudioCapabilitiesReceiver of ExoPlayer v1
 * (not served): the app implements only its Listener, told when the audio output's capabilities
 * change.
 */
package com.google.android.exoplayer.audio;

public final class AudioCapabilitiesReceiver {

    /** Told when the audio capabilities change. */
    public interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }
}
