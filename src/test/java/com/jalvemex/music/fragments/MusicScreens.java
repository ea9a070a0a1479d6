package com.jalvemex.music.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvemex.music.R;
import com.jalvemex.music.activities.MainActivity;
import com.jalvemex.music.activities.Screens;
import com.jalvemex.music.model.MediaItem;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helper of the song screens: the main screen after the tutorial, its drawer, the rows of a
 * song list, a row's popup menu and the dialog on top, and songs of the stand-in's catalogue.
 */
class MusicScreens {

    static MainActivity main() {
        RuntimeEnvironment.getApplication().getSharedPreferences("jalvemexMusicCache", Context.MODE_PRIVATE)
                .edit().putBoolean("user_first_start_application", true).commit();
        Screens.createServiceOnBind();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        idle();
        return main;
    }

    /** Clicks the drawer item with this identifier and returns the screen in content_frame. */
    static <T> T open(MainActivity main, int item, Class<T> screen) {
        DrawerLayout drawer = Screens.find(main.getWindow().getDecorView(), DrawerLayout.class);
        ListView sections = Screens.find(drawer.getChildAt(1), ListView.class);
        sections.performItemClick(null, item, item);
        idle();
        return screen.cast(main.getSupportFragmentManager().findFragmentById(R.id.content_frame));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Screens.until, then the views are laid out. */
    static void until(String what, Callable<Boolean> condition) throws Exception {
        Screens.until(what, condition);
        idle();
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

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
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
