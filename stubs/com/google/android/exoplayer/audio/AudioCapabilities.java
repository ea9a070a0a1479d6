/*
 * Stand-in for com.google.android.exoplayer.audio.AudioCapabilities of ExoPlayer v1 (not
 * served): what the audio output can play, handed to AudioCapabilitiesReceiver.Listener. The
 * app only passes it on, so it carries nothing here.
 */
package com.google.android.exoplayer.audio;

public final class AudioCapabilities {
}
