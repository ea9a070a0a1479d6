/*
 * Plays three cloud-box songs through MediaPlayerService and checks the main activity's full
 * player, mini player and the sliding panel that holds them. The @Before method signs in, writes a
 * start-up preference and creates the service. It then builds the activity with an
 * ActivityController, stores three songs whose covers come from the test server, sets the current
 * source to "Jazz" and starts playback at index 1. playing(index) checks the service first and
 * then polls until the player shows that song's title. click() performs a click and advances the
 * main looper 600 ms, so each test's button presses see their delayed UI updates.
 */
package com.jalvemex.music.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvemex.music.EndOfTrackAction;
import com.jalvemex.music.GlobalTempleMusics;
import com.jalvemex.music.MediaPlayerService;
import com.jalvemex.music.R;
import com.jalvemex.music.ShuffleMode;
import com.jalvemex.music.activities.MainActivity;
import com.jalvemex.music.activities.Screens;
import com.jalvemex.music.database.MusicDao;
import com.jalvemex.music.model.MediaItem;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The full and the mini player in the main screen's sliding panel, with songs of the cloud box playing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaPlayerFragmentTest {
    private MediaPlayerService service;
    /**
     * Kept so a test can run the activity through pause, stop, start and resume.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private MusicDao dao;
    /**
     * Raw list of the three MediaItems, each carrying the row id that insertSong returned; it is
     * the queue handed to Screens.play.
     */
    private ArrayList songs = new ArrayList();
    /**
     * Base URL of the server started by StandInServer, used for the cover images.
     */
    private String base;

    @Before
    public void startWithThreeSongs() throws Exception {
        base = StandInServer.start();
        Screens.signIn("demo", "demo1234");
        // Written before the activity is built, so it is in place when the activity starts up.
        RuntimeEnvironment.getApplication().getSharedPreferences("jalvemexMusicCache", Context.MODE_PRIVATE)
                .edit().putBoolean("user_first_start_application", true).commit();
        service = Screens.createServiceOnBind();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        dao = new MusicDao(main);
        for (String id : new String[] {"1001", "1002", "1003"}) {
            MediaItem song = new MediaItem();
            song.setMediaId(id);
            song.setTitle("song " + id);
            song.setDuration("03:00");
            // The cover is fetched from the server; playing() waits for the title because the
            // player sets it once the cover is in.
            song.setCover(base + "/files/cover2.png");
            song.setId(dao.insertSong(song));
            songs.add(song);
        }
        // As a song list's tap does it.
        ((GlobalTempleMusics) main.getApplication()).setCurrentSource("Jazz");
        // Index 1 (song 1002) is in the middle of the queue, so both next and previous have a song
        // to move to.
        Screens.play(service, songs, 1);
        playing(1);
    }

    @After
    public void stop() {
        dao.close();
    }

    /** The service plays the song at index, and the player shows its title (set once its cover is in). */
    private void playing(final int index) throws Exception {
        // Service first, then the UI, so a failure shows which side fell behind.
        Screens.playing(service, index);
        MusicScreens.until("the title of song " + index, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(R.id.songTitle).equals(((MediaItem) songs.get(index)).getTitle());
            }
        });
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // 600 ms lets delayed main-thread work triggered by the click run before the test asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void theFullPlayerFollowsTheServiceAndItsButtonsControlIt() throws Exception {
        assertEquals("song 1002", text(R.id.songTitle));
        // "2/3" is the 1-based position of index 1 among three songs.
        assertEquals("2/3", text(R.id.numberofsongs));
        assertEquals("03:00", text(R.id.songTotalDurationLabel));

        // btnPlay toggles: the first press pauses and the second resumes.
        click(R.id.btnPlay);
        assertTrue(service.isPaused());
        click(R.id.btnPlay);
        assertTrue(service.isPlaying());
        click(R.id.btnNext);
        playing(2);
        click(R.id.btnPrevious);
        playing(1);

        SeekBar progress = (SeekBar) main.findViewById(R.id.songProgressBar);
        // 65000 ms of progress; the listener is called directly because setProgress alone does not
        // end a drag, and the seek then shows as "01:05".
        progress.setProgress(65000);
        shadowOf(progress).getOnSeekBarChangeListener().onStopTrackingTouch(progress);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("01:05", text(R.id.songCurrentDurationLabel));

        // Each of these buttons toggles between two modes, so two presses bring the service back
        // to the mode it started in.
        click(R.id.btm_tocycle);
        assertEquals(EndOfTrackAction.OneSongCycle, service.autoNextMode);
        click(R.id.btm_tocycle);
        assertEquals(EndOfTrackAction.AutoNext, service.autoNextMode);
        click(R.id.btm_to_shuffle);
        assertEquals(ShuffleMode.Random, service.playMode);
        click(R.id.btm_to_shuffle);
        assertEquals(ShuffleMode.Sequential, service.playMode);
    }

    @Test
    public void aTapOnTheQueueJumpsToThatSong() throws Exception {
        click(R.id.imageViewToPlayList);
        assertEquals(View.VISIBLE, main.findViewById(R.id.mp_function_currentPlayList).getVisibility());
        ListView queue = (ListView) main.findViewById(R.id.currentPlayList);
        assertEquals(3, queue.getCount());
        // Tapping row 0 plays index 0, after which only that row shows the now-playing mark.
        queue.performItemClick(queue.getChildAt(0), 0, 0);
        playing(0);
        assertEquals(View.VISIBLE, queue.getChildAt(0).findViewById(R.id.now_playing).getVisibility());
        assertEquals(View.INVISIBLE, queue.getChildAt(1).findViewById(R.id.now_playing).getVisibility());
    }

    @Test
    public void theCurrentSongGoesIntoAPickedOrANewPlaylist() throws Exception {
        long favourites = dao.insertPlaylist("Favourites");
        // Counted after Favourites exists, so the new-playlist path must add exactly one more.
        int playlists = dao.getPlaylists().size();
        click(R.id.btm_add_tolist);
        MaterialDialog pick = MusicScreens.dialog();
        ListView lists = (ListView) pick.findViewById(R.id.listView1);
        // Row 0 of the picker is Favourites, which gets the current song (1002) and the "新增成功"
        // toast.
        lists.performItemClick(lists.getChildAt(0), 0, 0);
        assertEquals("新增成功", ShadowToast.getTextOfLatestToast());
        assertEquals("song 1002", ((MediaItem) dao.getPlaylistSongs(favourites).get(0)).getTitle());

        click(R.id.btm_add_tolist);
        MusicScreens.dialog().findViewById(R.id.function_createplaylist).performClick();
        MaterialDialog name = MusicScreens.dialog();
        // The offered name is the current source set in the setup, "Jazz".
        assertEquals("Jazz", ((TextView) name.findViewById(R.id.rename)).getText().toString());
        MusicScreens.press(name, DialogAction.POSITIVE);
        assertEquals(playlists + 1, dao.getPlaylists().size());
    }

    @Test
    public void aPlayerOpenedWhileASongPlaysAddsItToAPlaylistAndOneNotYetBoundStaysUp() throws Exception {
        long favourites = dao.insertPlaylist("Favourites");
        // A second main activity opened while 1002 plays; its add-to-playlist button also adds the
        // service's current song.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        again.findViewById(R.id.btm_add_tolist).performClick();
        ListView lists = (ListView) MusicScreens.dialog().findViewById(R.id.listView1);
        lists.performItemClick(lists.getChildAt(0), 0, 0);
        assertEquals("song 1002", ((MediaItem) dao.getPlaylistSongs(favourites).get(0)).getTitle());

        // The next song prepares before a newly opened player is bound.
        shadowOf(main.getApplication()).declareComponentUnbindable(new ComponentName(main, MediaPlayerService.class));
        // This activity is still unbound when btnNext makes the service prepare song 2; the test
        // passes only if the bound player still reaches song 2 regardless.
        Robolectric.buildActivity(MainActivity.class).setup();
        click(R.id.btnNext);
        playing(2);
    }

    @Test
    public void theMiniPlayerShowsTheSongAndADragOnItOpensTheFullPlayer() throws Exception {
        assertEquals("song 1002", text(R.id.mini_songTitle));
        click(R.id.mini_button_play);
        assertTrue(service.isPaused());
        click(R.id.mini_button_next);
        playing(2);

        final SlidingUpPanelLayout panel = (SlidingUpPanelLayout) main.findViewById(R.id.sliding_layout);
        // The touch starts 20 px below the top of the panel's second child, moves up in two steps
        // to y 0 and lifts; drawUntil keeps drawing until the panel reports EXPANDED.
        float top = panel.getChildAt(1).getTop() + 20;
        long now = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, top, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100, top - 50, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 100, 0, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 100, 0, 0));
        Screens.drawUntil(main, "the full player open", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return panel.getPanelState() == PanelState.EXPANDED;
            }
        });
        // With the panel expanded, the mini player is hidden and the full player's top bar shows.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.mini_player).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mp_function_up).getVisibility());
    }

    @Test
    public void oneProgressUpdaterRunsWhileThePlayerIsStarted() {
        MediaPlayerFragment player = (MediaPlayerFragment) main.getSupportFragmentManager().findFragmentById(R.id.media_player_fragment);
        // The updater created when the activity first started.
        PlayerProgressUpdater first = player.progressTask;
        // Two full lifecycle cycles, each starting the player again.
        controller.pause().stop().start().resume();
        controller.pause().stop().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // After idling, the first updater is marked stopped and no longer queued on its fragment's
        // handler, while the current one is queued, so restarts do not pile up updaters.
        assertTrue(first.stopped);
        assertFalse(first.fragment.handler.hasCallbacks(first));
        assertTrue(player.handler.hasCallbacks(player.progressTask));
    }
}
