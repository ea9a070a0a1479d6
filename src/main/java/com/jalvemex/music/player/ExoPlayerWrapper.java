/*
 * Turns MediaPlayer callbacks into ExoPlayer state numbers and fans them out to three listener
 * lists: audioListeners get state changes, errors and video size; eventListeners get buffering
 * percent; errorListeners get MediaPlayer's raw error codes. playbackState and playWhenReady are
 * the shared state: start() sets the flag and onPrepared acts on it. Listeners are added first,
 * then prepare() and getPlayer().start() may come in either order; release() ends the wrapper for
 * good.
 */
package com.jalvemex.music.player;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.google.android.exoplayer.ExoPlayer;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The player of the radio streams, with the ExoPlayer-style interface that MediaPlayerService
 * uses (listeners, prepare, playWhenReady through getPlayer().start(), the ExoPlayer.STATE_*
 * states), doing the playing on android.media.MediaPlayer.
 */
public class ExoPlayerWrapper implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnVideoSizeChangedListener {

    /**
     * Start and play state of the wrapper, as the service reads it.
     */
    public class PlayerControl {
        public boolean isPlaying() {
            try {
                // MediaPlayer throws IllegalStateException from isPlaying in some states, e.g.
                // after release; that counts as not playing.
                return player.isPlaying();
            } catch (IllegalStateException e) {
                return false;
            }
        }

        // Playback starts as soon as the source is ready; at once when it already is.
        public void start() {
            playWhenReady = true;
            // Before READY only the flag is set, and onPrepared starts playback later.
            if (playbackState == ExoPlayer.STATE_READY) {
                player.start();
            }
        }
    }

    private final DataSourceFactory dataSourceFactory;
    private final MediaPlayer player = new MediaPlayer();
    private final PlayerControl playerControl = new PlayerControl();
    /**
     * Copy-on-write lists iterate over a snapshot, so a listener added during a callback does not
     * disturb the loop.
     */
    private final CopyOnWriteArrayList<AudioListener> audioListeners = new CopyOnWriteArrayList<AudioListener>();
    private final CopyOnWriteArrayList<ExoEventHandler> eventListeners = new CopyOnWriteArrayList<ExoEventHandler>();
    private final CopyOnWriteArrayList<ExoEventHandler> errorListeners = new CopyOnWriteArrayList<ExoEventHandler>();
    /**
     * IDLE means nothing loaded or the last load failed; refreshAudioCapabilities checks it.
     */
    private int playbackState = ExoPlayer.STATE_IDLE;
    private boolean playWhenReady;

    public ExoPlayerWrapper(DataSourceFactory dataSourceFactory) {
        this.dataSourceFactory = dataSourceFactory;
        // Stream type is set once here, before any data source, as MediaPlayer requires.
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
        player.setOnCompletionListener(this);
        player.setOnInfoListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnVideoSizeChangedListener(this);
    }

    public void addAudioListener(AudioListener listener) {
        audioListeners.add(listener);
    }

    public void addPlayerListener(PlayerListener listener) {
        // No timed metadata is handed on: MediaPlayer gives it only from API 23 on.
    }

    public void addPlayerEventListener(ExoEventHandler listener) {
        eventListeners.add(listener);
    }

    public void addErrorListener(ExoEventHandler listener) {
        errorListeners.add(listener);
    }

    public PlayerControl getPlayer() {
        return playerControl;
    }

    /**
     * Loads the source and prepares it in the background; the listeners hear PREPARING, then
     * READY or an error.
     */
    public void prepare() {
        try {
            // reset returns MediaPlayer to its idle state, so setDataSource works on a second
            // prepare; without it that call would throw IllegalStateException.
            player.reset();
            dataSourceFactory.setDataSource(player);
            // Announced before prepareAsync, so listeners hear PREPARING before READY can arrive.
            setPlaybackState(ExoPlayer.STATE_PREPARING);
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            // A failed setup goes back to IDLE and reaches only audioListeners, as there are no
            // MediaPlayer error codes for errorListeners.
            setPlaybackState(ExoPlayer.STATE_IDLE);
            for (AudioListener listener : audioListeners) {
                listener.onPlayerError(e);
            }
        }
    }

    public void pause() {
        // Clearing the flag first keeps a pending onPrepared from starting playback.
        playWhenReady = false;
        if (playerControl.isPlaying()) {
            player.pause();
        }
    }

    public void release() {
        audioListeners.clear();
        eventListeners.clear();
        errorListeners.clear();
        // Listeners are cleared before release, so nothing is called afterwards.
        player.release();
    }

    /**
     * The audio output changed: the source is prepared again, so that playback goes on with the
     * new output.
     */
    public void refreshAudioCapabilities() {
        if (playbackState != ExoPlayer.STATE_IDLE) {
            // The flag is kept, so playback resumes once the new prepare finishes.
            prepare();
        }
    }

    private void setPlaybackState(int state) {
        playbackState = state;
        for (AudioListener listener : audioListeners) {
            // Each listener gets the current flag along with the new state.
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (playWhenReady) {
            // Started before READY is announced, so a listener hearing READY with the flag set
            // finds it playing.
            mp.start();
        }
        setPlaybackState(ExoPlayer.STATE_READY);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        for (ExoEventHandler listener : errorListeners) {
            listener.onInternalError(what, extra);
        }
        setPlaybackState(ExoPlayer.STATE_IDLE);
        Exception error = new IOException("MediaPlayer error " + what + ", " + extra);
        for (AudioListener listener : audioListeners) {
            listener.onPlayerError(error);
        }
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setPlaybackState(ExoPlayer.STATE_ENDED);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            setPlaybackState(ExoPlayer.STATE_BUFFERING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            setPlaybackState(ExoPlayer.STATE_READY);
        }
        // False reports the info as not handled; other codes change no state.
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        for (ExoEventHandler listener : eventListeners) {
            listener.onBufferingUpdate(percent);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        for (AudioListener listener : audioListeners) {
            // MediaPlayer gives only width and height, so rotation is 0 and pixel ratio 1.
            listener.onVideoSizeChanged(width, height, 0, 1f);
        }
    }
}
