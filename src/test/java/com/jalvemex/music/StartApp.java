package com.jalvemex.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvemex.music.activities.Screens;
import com.jalvemex.music.activities.SplashScreen;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.c;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * The start of the app (README: mvn -q test -Dtest=StartApp). Runs it in its host, Robolectric,
 * against the stand-in server, as a new user meets it: the splash screen and its version check,
 * the tutorial paged through to its finish button, the main screen with the update dialog that the
 * stand-in's newer version brings, then, the dialog closed, the main screen with its drawer open.
 * Each screen is printed (activity, title, the texts that show) and drawn to target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private final File folder = new File("target/start");
    private int screen;

    @Test
    public void start() throws Exception {
        folder.mkdirs();
        System.out.println("Stand-in server at " + StandInServer.start());
        final MediaPlayerService player = Screens.createServiceOnBind();

        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        show(splash, "splash screen, checking the version");
        Activity main = follow(splash);

        // A first start: the main screen opens the tutorial on top of itself.
        Intent tutorialStart = shadowOf(main).peekNextStartedActivity();
        Activity tutorial = follow(main);
        show(tutorial, "tutorial page 1");
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.view_pager);
        for (int page = 1; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            show(tutorial, "tutorial page " + (page + 1));
        }
        tutorial.findViewById(R.id.finishButtom).performClick();
        shadowOf(main).receiveResult(tutorialStart, shadowOf(tutorial).getResultCode(), null);
        show(main, "main screen after the tutorial");

        Dialog update = ShadowDialog.getLatestDialog();
        if (update != null && update.isShowing()) {
            // The update is not forced: the user cancels and keeps using this version.
            ((android.app.AlertDialog) update).getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            show(main, "main screen");
        }
        DrawerLayout drawer = Screens.find(main.getWindow().getDecorView(), DrawerLayout.class);
        drawer.openDrawer(Gravity.START);
        show(main, "main screen with its drawer open");

        // The radio, whose first channel the user plays, then opens the player.
        ListView sections = Screens.find(drawer.getChildAt(1), ListView.class);
        sections.performItemClick(sections.getChildAt(5), 5, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        final ListView channels = (ListView) main.findViewById(R.id.listView);
        Screens.until("the channels", new Callable<Boolean>() {
            public Boolean call() {
                return channels.getChildCount() > 0;
            }
        });
        channels.performItemClick(channels.getChildAt(0), 0, 0);
        Screens.until("the channel playing", new Callable<Boolean>() {
            public Boolean call() {
                return player.isPlaying2();
            }
        });
        show(main, "a radio channel playing in the mini player");
        ((SlidingUpPanelLayout) main.findViewById(R.id.sliding_layout)).setPanelState(c.EXPANDED);
        final TextView onAir = (TextView) main.findViewById(R.id.albumTitle);
        Screens.until("the programme on air", new Callable<Boolean>() {
            public Boolean call() {
                return onAir.getText().length() > 0;
            }
        });
        show(main, "the full player with the programme on air");
        main.findViewById(R.id.imageViewToPlayList).performClick();
        show(main, "the full player with the channel's schedule");
        player.onDestroy();
    }

    /** Lets the looper and the background tasks run until the activity starts another, then starts it. */
    private Activity follow(Activity from) throws Exception {
        Intent next = Screens.nextStarted(from);
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private void show(Activity activity, String what) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View root = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View dialogRoot = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        List<String> texts = new ArrayList<String>();
        collectTexts(root, texts);
        if (dialogRoot != null) {
            texts.add("| dialog:");
            collectTexts(dialogRoot, texts);
        }
        String name = String.format("%02d-%s.png", ++screen, activity.getClass().getSimpleName());
        System.out.println("== " + what + ": " + activity.getClass().getSimpleName() + ", title \""
                + activity.getTitle() + "\"\n   " + texts + "\n   " + new File(folder, name));

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialogRoot != null) {
            canvas.drawARGB(120, 0, 0, 0);
            canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f, (root.getHeight() - dialogRoot.getHeight()) / 2f);
            dialogRoot.draw(canvas);
        }
        FileOutputStream out = new FileOutputStream(new File(folder, name));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
