package com.jalvemex.music.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvemex.music.R;
import com.jalvemex.music.activities.MainActivity;
import com.jalvemex.music.activities.Screens;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Helpers of the tests of the cloud box and the playlists: the main screen after the tutorial,
 * its drawer, what a view shows, the popup menus, and the background work.
 */
class Drawer {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static MainActivity start() {
        RuntimeEnvironment.getApplication().getSharedPreferences("jalvemexMusicCache", Context.MODE_PRIVATE)
                .edit().putBoolean("user_first_start_application", true).commit();
        Screens.createServiceOnBind();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** Taps this item of the drawer; the fragment that content_frame then shows. */
    static Fragment open(MainActivity main, int item) {
        DrawerLayout drawer = Screens.find(main.getWindow().getDecorView(), DrawerLayout.class);
        ListView sections = Screens.find(drawer.getChildAt(1), ListView.class);
        drawer.openDrawer(Gravity.START);
        idle();
        sections.performItemClick(sections.getChildAt(item), item, item);
        idle();
        return shown(main);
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

    /** Taps the item with this title in the popup menu (the support library's) that shows last. */
    static void menu(String title) {
        ListView items = Screens.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < items.getCount(); i++) {
            if (title.equals(((MenuItem) items.getItemAtPosition(i)).getTitle().toString())) {
                items.performItemClick(items.getChildAt(i), i, i);
            }
        }
        idle();
    }

    /** Runs the main looper and the background tasks until the condition holds. */
    static void until(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("never " + what);
            }
            Thread.sleep(20);
            idle();
        }
    }

    /** Runs the main looper and the background tasks until this dialog has closed. */
    static void await(final Dialog dialog) throws Exception {
        until("the dialog closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !dialog.isShowing();
            }
        });
    }

    /** The stored session keeps a token that the server no longer knows (it has expired). */
    static void expireSession() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("jalvemexAccessCache", Context.MODE_PRIVATE);
        JSONObject session = new JSONObject(prefs.getString("user_oauth_info", "{}")).put("access_token", "expired");
        prefs.edit().putString("user_oauth_info", session.toString()).commit();
    }

    /** Holds the background tasks that start after it until the latch is counted down (10 s at most). */
    static CountDownLatch holdTasks() {
        final CountDownLatch latch = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    latch.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        return latch;
    }
}
