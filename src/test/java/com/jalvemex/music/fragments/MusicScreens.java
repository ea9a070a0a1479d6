package com.jalvemex.music.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvemex.music.R;
import com.jalvemex.music.activities.MainActivity;
import com.jalvemex.music.activities.Screens;
import com.jalvemex.music.model.MediaItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helper of the song screens (cloud box, playlists, offline, online): what a screen shows,
 * the rows of a song list, a row's popup menu and the dialog on top, the session, the background
 * work, and songs of the stand-in's catalogue.
 */
class MusicScreens {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Screens.until, then the views are laid out. */
    static void until(String what, Callable<Boolean> condition) throws Exception {
        Screens.until(what, condition);
        idle();
    }

    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The texts that show in this view, depth first. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The title shown by each row of the list. */
    static String titles(RecyclerView list) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.append(titles.length() == 0 ? "" : ",")
                    .append(((TextView) list.getChildAt(i).findViewById(R.id.songTitle)).getText());
        }
        return titles.toString();
    }

    /** Opens the popup menu of the row and picks the item with this title. */
    static void pick(RecyclerView list, int row, String title) {
        list.getChildAt(row).findViewById(R.id.popupMenu).performClick();
        idle();
        menu(title);
    }

    /** Picks the item with this title in the popup menu that shows. */
    static void menu(String title) {
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            ListView menu = Screens.find(window, ListView.class);
            for (int i = 0; menu != null && i < menu.getAdapter().getCount(); i++) {
                if (title.equals(menu.getAdapter().getItem(i).toString())) {
                    menu.performItemClick(null, i, menu.getAdapter().getItemId(i));
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** The latest dialog if it is a MaterialDialog (not the progress dialog of a load), else null. */
    static MaterialDialog dialog() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest instanceof MaterialDialog ? (MaterialDialog) latest : null;
    }

    static void press(MaterialDialog dialog, DialogAction button) {
        dialog.getActionButton(button).performClick();
        idle();
    }

    /** The stored session keeps a token that the server no longer knows (it has expired). */
    static void expireSession() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("jalvemexAccessCache", Context.MODE_PRIVATE);
        JSONObject session = new JSONObject(prefs.getString("user_oauth_info", "{}")).put("access_token", "expired");
        prefs.edit().putString("user_oauth_info", session.toString()).commit();
    }

    /** Holds the background tasks that start after it until the latch is counted down (60 s at most). */
    static CountDownLatch holdTasks() {
        final CountDownLatch latch = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    latch.await(60, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        return latch;
    }

    /** A song of the stand-in's catalogue, as the API lists it. */
    static MediaItem song(String vlogId, String title) throws Exception {
        MediaItem song = new MediaItem();
        song.parseVlog(new JSONObject().put("vlog_id", vlogId).put("title", title).put("duration", "03:12")
                .put("artist", "Nora Quartet").put("album", "Night Lines").put("album_artist", "Nora Quartet")
                .put("year", "2014").put("genre", "Jazz").put("composer", "N. Lin").put("cover", "")
                .put("lyrics", ""));
        return song;
    }
}
