/*
 * Signs in, opens MainActivity against StandInServer and drives the bound MediaPlayerService
 * through the screen: the foreground notification's buttons, media keys, setting, resetting and
 * running out the sleep timer, and the dialogs for a lost connection and a radio link error.
 * startMainScreen takes the service from the main screen, so the test and the screen act on one
 * player. play fills the queue as a song list's tap does and waits until that index plays. Every
 * button press and broadcast is followed by idling the main looper, so its handlers run before the
 * checks.
 */
package com.jalvemex.music.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvemex.music.AppConstants;
import com.jalvemex.music.MediaPlayerService;
import com.jalvemex.music.R;
import com.jalvemex.music.model.MediaItem;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The main screen's part in playback: notification, media keys, sleep timer and error dialogs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerScreenTest {
    /**
     * The service the main screen is bound to; the tests play through it and check its state.
     */
    private MediaPlayerService service;
    private MainActivity main;
    /**
     * The server's base URL, from which the cover addresses are built.
     */
    private String base;

    @Before
    public void startMainScreen() throws Exception {
        base = StandInServer.start();
        // Signing in first lets the main screen open with a stored session.
        Screens.signIn("demo", "demo1234");
        main = Screens.startMain();
        service = main.playerService;
    }

    /** As a song list's tap does it. */
    private void play(int index, String... ids) throws Exception {
        ArrayList songs = new ArrayList();
        for (String id : ids) {
            MediaItem song = new MediaItem();
            song.setMediaId(id);
            song.setTitle("song " + id);
            // Each cover points at a file on the server, which the notification loads.
            song.setCover(base + "/files/cover3.png");
            songs.add(song);
        }
        Screens.play(service, songs, index);
    }

    /**
     * Clicks a button inside the inflated notification view, then idles the looper so what the
     * click sends is handled.
     */
    private void press(View notification, int button) {
        notification.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void sleepTimer() {
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar_actionbar);
        // Calls the menu handler directly with the toolbar's own item, as a tap on it does.
        main.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_setSleepTimer));
    }

    /** The latest dialog if it is a MaterialDialog (not the progress dialog of a load), else null. */
    private MaterialDialog dialog() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // Gives null both when no dialog exists and when the latest one is of another kind.
        return latest instanceof MaterialDialog ? (MaterialDialog) latest : null;
    }

    @Test
    public void theNotificationButtonsActOnTheServiceAndQuitClosesTheMainScreen() throws Exception {
        // Index 1 of three plays, so the notification shows song 1002.
        play(1, "1001", "1002", "1003");
        Notification shown = shadowOf(service).getLastForegroundNotification();
        // bigContentView holds the expanded layout as RemoteViews; apply inflates it into a view
        // whose buttons can be clicked.
        View expanded = shown.bigContentView.apply(service, new FrameLayout(service));
        assertEquals("song 1002", ((TextView) expanded.findViewById(R.id.track_title)).getText().toString());

        press(expanded, R.id.track_next);
        Screens.playing(service, 2);
        press(expanded, R.id.track_prev);
        Screens.playing(service, 1);
        press(expanded, R.id.track_play);
        assertTrue(service.isPaused());
        // Quit stops the service and also finishes the main screen.
        press(expanded, R.id.media_quit);
        assertTrue(service.isStopped());
        assertTrue(main.isFinishing());
    }

    @Test
    public void mediaKeysActOnTheService() throws Exception {
        play(0, "1001", "1002");
        // Media keys reach the service through the activity's key dispatch, on key release.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
        Screens.playing(service, 1);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE));
        assertTrue(service.isPaused());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY));
        assertTrue(service.isPlaying());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        Screens.playing(service, 0);
    }

    @Test
    public void theSleepTimerStopsPlaybackAndLeavesAPausedPlayerPaused() throws Exception {
        play(0, "1001");
        sleepTimer();
        NumberPicker minutes = (NumberPicker) dialog().findViewById(R.id.numberPicker);
        // The picker opens at 30 minutes; 45 is then confirmed.
        assertEquals(30, minutes.getValue());
        minutes.setValue(45);
        ok();
        String when = ShadowToast.getTextOfLatestToast();
        // The toast gives the stop time as hours and two-digit minutes.
        assertTrue(when.matches("將於 \\d+:\\d\\d 關閉"));

        sleepTimer();
        // Reopening the dialog shows the same time text as the toast.
        assertEquals(when, ((TextView) dialog().findViewById(R.id.setTime)).getText().toString());
        dialog().getActionButton(DialogAction.NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("重置睡眠時間", ShadowToast.getTextOfLatestToast());
        assertNull(main.sleepTimer);

        sleepTimer();
        ok();
        // The timer's task runs at once instead of waiting for it; it pauses playback and clears
        // sleepTimer.
        main.sleepTimerTask.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isPaused());
        assertNull(main.sleepTimer);

        // One more playPause before the last round, whose timer must again leave the player
        // paused.
        service.playPause();
        sleepTimer();
        ok();
        main.sleepTimerTask.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isPaused());
    }

    private void ok() {
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLostConnectionAndARadioLinkErrorShowTheirDialogs() throws Exception {
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ArrayList songs = new ArrayList();
        MediaItem song = new MediaItem();
        song.setMediaId("9999");
        // An empty cover, and with no network the play attempt fails.
        song.setCover("");
        songs.add(song);
        service.setPlaylist(songs);
        service.setIndex(0);
        service.pause();
        // Pause then playPause starts index 0 as play does, but without waiting for playback,
        // which must fail here.
        service.playPause();
        Screens.until("the dialog of a lost connection", new Callable<Boolean>() {
            public Boolean call() {
                return dialog() != null && "未連結網路".equals(dialog().getTitleView().getText().toString());
            }
        });
        assertTrue(service.isStopped());

        // With the current URL set to 403, the first link error shows the 403 title; after ok, the
        // second broadcast shows a different title.
        service.setCurrentUrl("403");
        main.sendBroadcast(new Intent(AppConstants.ACTION_RADIO_LINK_ERROR));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("伺服器拒絕存取", dialog().getTitleView().getText().toString());
        ok();

        main.sendBroadcast(new Intent(AppConstants.ACTION_RADIO_LINK_ERROR));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("服務暫不可用請稍後再試", dialog().getTitleView().getText().toString());
    }
}
