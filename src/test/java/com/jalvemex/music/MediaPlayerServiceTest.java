/*
 * Exercises MediaPlayerService after signing in through Screens, against the server that
 * StandInServer.start() starts; every cover and expected data source is built from that server's
 * base URL. song(id) fills a MediaItem with the id, a title, a fixed 03:00 duration and a cover on
 * that server. Most tests start playback with Screens.play and wait with Screens.until or
 * Screens.playing. They then drive events such as call-state changes, broadcasts, player listener
 * callbacks, skips and mode changes. After each event they read the static mediaPlayer or
 * exoPlayer and the service's state, buffering, albumArt and index to check the result.
 */
package com.jalvemex.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvemex.music.activities.Screens;
import com.jalvemex.music.database.MusicDao;
import com.jalvemex.music.model.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;

/**
 * The player service as the app binds it, playing the stand-in's songs on Robolectric's audio
 * device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaPlayerServiceTest {
    /**
     * Created fresh by bind before every test, with the sign-in done before the service is
     * created.
     */
    private MediaPlayerService service;
    /**
     * Base URL returned by StandInServer.start(), used as the prefix of every file path the tests
     * expect.
     */
    private String base;

    @Before
    public void bind() throws Exception {
        base = StandInServer.start();
        Screens.signIn("demo", "demo1234");
        service = Screens.createServiceOnBind();
    }

    private MediaItem song(String id) {
        MediaItem item = new MediaItem();
        item.setMediaId(id);
        item.setTitle("song " + id);
        item.setDuration("03:00");
        item.setCover(base + "/files/cover1.png");
        return item;
    }

    /**
     * Keeps the argument order, so the index passed to Screens.play selects the id at that
     * position. Duplicate ids still give separate items.
     */
    private ArrayList songs(String... ids) {
        ArrayList items = new ArrayList();
        for (String id : ids) {
            items.add(song(id));
        }
        return items;
    }

    /**
     * Looks up the static mediaPlayer each time it is called, so it follows any new player the
     * service has created since the last call.
     */
    private ShadowMediaPlayer player() {
        return shadowOf(MediaPlayerService.mediaPlayer);
    }

    /**
     * Inflates the notification's expanded RemoteViews into a throwaway FrameLayout so its views
     * can be found by id.
     */
    private View expanded(Notification notification) {
        return notification.bigContentView.apply(service, new FrameLayout(service));
    }

    @Test
    public void aCloudSongPlaysFromTheUrlThatTheApiGivesWithItsCoverInTheNotification() throws Exception {
        Screens.play(service, songs("1001", "1002"), 1);
        // Index 1 selects song 1002. The server answers with the tone.wav URL, and the player must
        // use that as its data source.
        assertEquals(DataSource.toDataSource(base + "/files/tone.wav"), player().getDataSource());
        assertTrue(MediaPlayerService.mediaPlayer.isPlaying());
        // The cover loads in the background, so the test waits for both the plain and the blurred
        // bitmap.
        Screens.until("the cover", new Callable<Boolean>() {
            public Boolean call() {
                return service.albumArt != null && service.albumArtBlurred != null;
            }
        });

        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals(R.layout.notification_collapsed, shown.contentView.getLayoutId());
        assertEquals(R.layout.notification_expanded, shown.bigContentView.getLayoutId());
        assertEquals("song 1002", ((TextView) expanded(shown).findViewById(R.id.track_title)).getText().toString());
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel(shown.getChannelId()).getImportance());

        // A cover that comes while the song plays shows in the notification.
        final Bitmap first = service.albumArt;
        ((MediaItem) service.getPlaylist().get(1)).setCover(base + "/files/cover3.png");
        service.loadTrackArtwork(1);
        Screens.until("the new cover", new Callable<Boolean>() {
            public Boolean call() {
                return service.albumArt != first;
            }
        });
        // Runs the main looper so the notification rebuilt with the new art is posted before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView art = (ImageView) expanded(shadowOf(service).getLastForegroundNotification()).findViewById(R.id.track_image);
        assertTrue(((BitmapDrawable) art.getDrawable()).getBitmap().sameAs(service.albumArt));
    }

    @Test
    public void aDownloadedSongPlaysItsFileAndOneWhoseFileIsGoneStreamsAndLosesItsMark() throws Exception {
        MusicDao dao = new MusicDao(service);
        // Each song is inserted and then marked as downloaded, so getDownloadedSongs returns both.
        for (String id : new String[] {"2001", "2002"}) {
            dao.updateSongDownloaded(dao.insertSong(song(id)), 1);
        }
        ArrayList downloaded = dao.getDownloadedSongs();
        File folder = new File(Environment.getExternalStorageDirectory(), "JalvemexMusic/xDownloads");
        folder.mkdirs();
        // Only 2001 gets a file on disk. 2002 stays marked as downloaded but has no file, which is
        // the case the second half checks.
        File file = new File(folder, "2001.mp3");
        file.createNewFile();

        Screens.play(service, downloaded, 0);
        assertEquals(DataSource.toDataSource(file.getPath()), player().getDataSource());
        Screens.until("the default cover", new Callable<Boolean>() {
            public Boolean call() {
                return service.albumArt != null;
            }
        });

        // Skipping to 2002 finds no file for it. The song then streams from the server and loses
        // its mark, so only 2001 is left in the downloaded list.
        service.skipNext();
        Screens.playing(service, 1);
        assertEquals(DataSource.toDataSource(base + "/files/tone.wav"), player().getDataSource());
        assertEquals(1, dao.getDownloadedSongs().size());
        dao.close();
    }

    @Test
    public void aRadioChannelPlaysThroughTheWrapperAndACallPausesItUntilItEnds() throws Exception {
        MediaItem channel = song("radio1");
        // With this kind, the item plays through exoPlayer while mediaPlayer stays null, as the
        // assertions after playUrl show.
        channel.setKind(2);
        ArrayList channels = new ArrayList();
        channels.add(channel);
        service.setPlaylist(channels);
        service.setIndex(0);
        service.pause();
        // The URL that StreamUrlFetchTask hands on for a channel.
        service.playUrl(base + "/files/tone.wav");
        Screens.playing(service, 0);
        assertNull(MediaPlayerService.mediaPlayer);
        assertTrue(MediaPlayerService.exoPlayer.getPlayer().isPlaying());

        TelephonyManager phone = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        // No looper idle comes between setting the call state and the assertions, so the service
        // reacts to the change within this call.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(PlayerState.HaltForPlay, service.state);
        assertFalse(MediaPlayerService.exoPlayer.getPlayer().isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(PlayerState.Playing, service.state);
        assertTrue(MediaPlayerService.exoPlayer.getPlayer().isPlaying());
    }

    @Test
    public void aSongStartedOnAFreshServiceIsHaltedByACallOrTheStopBroadcastUntilTheyEnd() throws Exception {
        service.setPlaylist(songs("1001", "1002"));
        service.setIndex(1);
        // Started with playCurrent instead of Screens.play, on a service that has played nothing
        // yet, so the call and broadcast handling must already work on this path.
        service.playCurrent();
        Screens.playing(service, 1);

        TelephonyManager phone = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(MediaPlayerService.mediaPlayer.isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(PlayerState.Playing, service.state);
        assertTrue(MediaPlayerService.mediaPlayer.isPlaying());

        // The stop and continue broadcasts reach the service only once the main looper runs, hence
        // the idle after each one.
        service.sendBroadcast(new Intent(AppConstants.ACTION_STOP_PLAYER));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayerState.HaltForPlay, service.state);
        assertFalse(MediaPlayerService.mediaPlayer.isPlaying());
        service.sendBroadcast(new Intent(AppConstants.ACTION_CONTINUE_PLAYER));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayerState.Playing, service.state);
        assertTrue(MediaPlayerService.mediaPlayer.isPlaying());
    }

    @Test
    public void noisyAudioPausesASong() throws Exception {
        Screens.play(service, songs("1001"), 0);
        // Unlike a call or the stop broadcast, which end in HaltForPlay, noisy audio leaves the
        // service in Paused.
        service.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayerState.Paused, service.state);
        assertFalse(MediaPlayerService.mediaPlayer.isPlaying());
    }

    @Test
    public void aSongThatTheApiRefusesIsNotPlayed() throws Exception {
        // The server refuses this id. The service is paused first and then toggled with playPause
        // to request the song.
        service.setPlaylist(songs("9999"));
        service.setIndex(0);
        service.pause();
        service.playPause();
        // buffering turns false once the service gives up. After that the state must be Stopped
        // and no MediaPlayer may be left.
        Screens.until("given up", new Callable<Boolean>() {
            public Boolean call() {
                return !service.buffering;
            }
        });
        assertEquals(PlayerState.Stopped, service.state);
        assertNull(MediaPlayerService.mediaPlayer);
    }

    @Test
    public void aPlayerErrorResetsThePlayerBeforePreparingItAgainAndAnIoErrorSkips() throws Exception {
        Screens.play(service, songs("1001", "1002", "1003"), 0);
        // EMULATE makes the shadow treat calls in an invalid state as a device would, instead of
        // ignoring them, so the ERROR state set next takes effect.
        player().setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        player().setState(ShadowMediaPlayer.State.ERROR);
        // An unknown error with the MALFORMED extra is recovered in place. The player is reset and
        // prepared again, so it ends STARTED on the same index 0.
        player().invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
        assertEquals(0, service.getCurrentIndex());

        // An IO extra is handled by skipping instead, so the service moves on to index 1.
        player().invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        Screens.playing(service, 1);
    }

    @Test
    public void atTheEndOfTheQueueAutoNextStartsOverOneSongCycleRepeatsAndStopAtLastStops() throws Exception {
        Screens.play(service, songs("1001", "1002"), 1);
        // Completing the last of two songs, in the mode the service starts with, wraps round to
        // index 0.
        player().invokeCompletionListener();
        Screens.playing(service, 0);

        service.autoNextMode = EndOfTrackAction.OneSongCycle;
        // OneSongCycle prepares the same song again, so the test waits for buffering to end before
        // checking that index 0 still plays.
        player().invokeCompletionListener();
        Screens.until("prepared again", new Callable<Boolean>() {
            public Boolean call() {
                return !service.buffering;
            }
        });
        Screens.playing(service, 0);

        service.autoNextMode = EndOfTrackAction.StopAtLast;
        service.skipNext();
        Screens.playing(service, 1);
        // Under StopAtLast, completing index 1, the last song, stops the service and keeps index 1
        // instead of wrapping.
        player().invokeCompletionListener();
        // Runs the background tasks to their end, so the stopped state is final before it is read.
        Screens.finishTasks();
        assertEquals(PlayerState.Stopped, service.state);
        assertEquals(1, service.getCurrentIndex());
        // Play in the notification, with OneSongCycle chosen, starts the stopped song again.
        service.autoNextMode = EndOfTrackAction.OneSongCycle;
        // The play broadcast from the notification restarts the stopped song under OneSongCycle,
        // keeping index 1.
        service.sendBroadcast(new Intent(MediaPlayerService.PLAY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, service.getCurrentIndex());
        Screens.playing(service, 1);
    }

    @Test
    public void inRandomModeATapKeepsNextAndPreviousInTheShuffledOrder() throws Exception {
        // Duplicate ids make the index, not the id, the only thing that tells these eight
        // positions apart.
        Screens.play(service, songs("1001", "1002", "1003", "2001", "2002", "1001", "1002", "1003"), 0);
        service.playMode = ShuffleMode.Random;
        service.shufflePlayOrder();
        // The shuffled order, read from its first song on (previous stops there).
        int[] order = new int[8];
        // Eight steps back reach the start of the shuffled order from any of the eight positions,
        // because previous stops at the first song.
        for (int i = 0; i < 8; i++) {
            service.skipPrevious();
        }
        // After this loop, order[i] holds the playlist index at shuffled position i.
        for (int i = 0; i < 8; i++) {
            order[i] = service.getCurrentIndex();
            service.skipNext();
        }
        // Taps positions 1 to 6, which have a neighbour on each side. Next must give order[tapped
        // + 1]. Two previous steps, one back to the tapped song and one further, must give
        // order[tapped - 1]. For tapped 3 that is order[4], then order[2].
        for (int tapped = 1; tapped < 7; tapped++) {
            service.setIndex(order[tapped]);
            service.playCurrent();
            service.skipNext();
            assertEquals(order[tapped + 1], service.getCurrentIndex());
            service.skipPrevious();
            service.skipPrevious();
            assertEquals(order[tapped - 1], service.getCurrentIndex());
        }
    }
}
