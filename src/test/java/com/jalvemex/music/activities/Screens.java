package com.jalvemex.music.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.jalvemex.music.MediaPlayerService;
import com.jalvemex.music.PlayerState;
import com.jalvemex.music.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;

/**
 * Helpers of the app's start and its tests: the host's part in binding the player service, signing
 * in, the main screen and its drawer, playing a queue, running the main looper and the background
 * tasks until something holds (an activity starts another, a dialog closes), and finding a view by
 * type.
 */
public class Screens {
    private static MediaPlayerService service;

    /**
     * The player service is created when the app binds it, as Android does. The host's audio
     * device: Robolectric's players take each data source as three minutes of sound, ready at once.
     */
    public static MediaPlayerService createServiceOnBind() {
        endService();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(180000, 0);
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MediaPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MediaPlayerService.class),
                new ComponentName(app, MediaPlayerService.class), service.onBind(null));
        return service;
    }

    /**
     * The service of the test before ends with its app, as Android ends it with the process: its
     * players are static, and a stream URL that it still fetches finds no queue.
     */
    private static void endService() {
        if (service != null) {
            service.onDestroy();
            service = null;
        }
    }

    /** The main screen as it opens once the tutorial is done, with the player service bound. */
    public static MainActivity startMain() {
        RuntimeEnvironment.getApplication().getSharedPreferences("jalvemexMusicCache", Context.MODE_PRIVATE)
                .edit().putBoolean("user_first_start_application", true).commit();
        createServiceOnBind();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return main;
    }

    /** Opens the main screen's drawer, as its toolbar button does, and draws until it is open. */
    public static DrawerLayout openDrawer(MainActivity main) throws Exception {
        final DrawerLayout drawer = find(main.getWindow().getDecorView(), DrawerLayout.class);
        drawer.openDrawer(Gravity.START);
        drawUntil(main, "the drawer open", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return drawer.isDrawerOpen(Gravity.START);
            }
        });
        return drawer;
    }

    /**
     * Opens the drawer and taps this item; the fragment that content_frame then shows once the
     * drawer has closed and the player has settled collapsed (a tap collapses an open player).
     */
    public static Fragment open(MainActivity main, int item) throws Exception {
        final DrawerLayout drawer = openDrawer(main);
        final SlidingUpPanelLayout panel = (SlidingUpPanelLayout) main.findViewById(R.id.sliding_layout);
        ListView sections = find(drawer.getChildAt(1), ListView.class);
        // The drawer's header comes before the items.
        int position = sections.getHeaderViewsCount() + item;
        sections.performItemClick(sections.getChildAt(position), position, position);
        drawUntil(main, "the drawer closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !drawer.isDrawerVisible(Gravity.START) && panel.getPanelState() != PanelState.EXPANDED
                        && panel.getPanelState() != PanelState.DRAGGING;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** As a song list's tap does it: the songs become the queue and the one at index plays. */
    public static void play(MediaPlayerService service, ArrayList songs, int index) throws Exception {
        service.setPlaylist(songs);
        service.setIndex(index);
        service.pause();
        service.playPause();
        playing(service, index);
    }

    /** Runs the main looper and the background tasks until the service plays the song at index. */
    public static void playing(final MediaPlayerService player, final int index) throws Exception {
        until("playing song " + index, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player.state == PlayerState.Playing && player.getCurrentIndex() == index;
            }
        });
    }

    /** Runs the background tasks started so far to their end, then what they post. */
    public static void finishTasks() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        until("the tasks ended", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done.getCount() == 0;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Runs the main looper and the background tasks until the condition holds. */
    public static void until(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("never " + what);
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Runs frames as the display does until the condition holds: each frame draws the activity's
     * window (a drawer or a panel that slides moves on as it is drawn) and runs the main looper
     * for 16 ms.
     */
    public static void drawUntil(Activity activity, String what, Callable<Boolean> condition) throws Exception {
        View window = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()),
                Bitmap.Config.ARGB_8888));
        for (int frame = 0; !condition.call(); frame++) {
            if (frame == 600) {
                throw new AssertionError("never " + what);
            }
            window.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Runs the main looper and the background tasks until this dialog has closed. */
    public static void await(final Dialog dialog) throws Exception {
        until("the dialog closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !dialog.isShowing();
            }
        });
    }

    /**
     * Signs in as a user does, through LoginActivity against the stand-in server (started here):
     * types the account and password, presses the login button and runs the looper and the
     * background work until the screen closes after a login (the session is then stored as the
     * app stores it; UserSession reads it) and the playlists that it restores are in, or until it
     * shows that the login failed or never started.
     */
    public static LoginActivity signIn(String account, String password) throws Exception {
        endService();
        StandInServer.start();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText accountInput = (EditText) login.findViewById(R.id.login_body_account);
        // The field that the user types into has the focus (Robolectric keeps it apart).
        shadowOf(login).setCurrentFocus(accountInput);
        accountInput.setText(account);
        ((EditText) login.findViewById(R.id.login_body_password)).setText(password);
        login.findViewById(R.id.login_body_enter).performClick();
        until("the login ended", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.loadingDialog == null || login.isFinishing()
                        || Boolean.TRUE.equals(login.loginFailed) && !login.loadingDialog.isShowing();
            }
        });
        if (login.isFinishing()) {
            finishTasks();
        }
        return login;
    }

    public static Intent nextStarted(final Activity from) throws Exception {
        until(from.getClass().getSimpleName() + " starting an activity", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(from).getNextStartedActivity();
    }

    /** The first view of this type in the tree, depth first. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
