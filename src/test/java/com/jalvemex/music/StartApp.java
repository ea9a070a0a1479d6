/*
 * Walks the app screen by screen in a single test, chaining activities with follow, which builds
 * whatever activity the current one has started. Where the code expects a result from another
 * screen, it hands the result back with receiveResult. Waiting goes through Screens.until and the
 * local until, which keep the looper and background work running until a condition holds or a text
 * shows. show numbers each screen through the screen counter, prints the visible texts of the
 * activity and of any showing dialog, and draws both into a numbered PNG in the target/start
 * folder. collectTexts supplies the text list both for printing and for waiting.
 */
package com.jalvemex.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvemex.music.activities.MainActivity;
import com.jalvemex.music.activities.Screens;
import com.jalvemex.music.activities.SplashScreen;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import standin.StandInServer;

/**
 * The start of the app (README: mvn -q test -Dtest=StartApp). Runs it in its host, Robolectric,
 * against the stand-in server, as a new user meets it: the splash screen and its version check,
 * the tutorial paged through to its finish button, the main screen with the update dialog that the
 * stand-in's newer version brings, then, the dialog closed, the main screen with its drawer open,
 * the radio and the full player; then the sign-in from the cloud box, its folders and songs, a
 * download, the playlists, offline music, online search and the settings.
 * Each screen is printed (activity, title, the texts that show) and drawn to target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * Output folder for the screen images, relative to the working directory and created at the
     * start of the test.
     */
    private final File folder = new File("target/start");
    /**
     * Count of screens shown so far. show increments it before use, so files are numbered from 01
     * and sort in the order they were visited.
     */
    private int screen;

    @Test
    public void start() throws Exception {
        folder.mkdirs();
        System.out.println("Stand-in server at " + StandInServer.start());
        // Created before the splash screen, so the player exists for the isPlaying check on the
        // radio and can be destroyed at the end.
        final MediaPlayerService player = Screens.createServiceOnBind();

        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        show(splash, "splash screen, checking the version");
        ActivityController<? extends Activity> mainScreen = follow(splash);
        MainActivity main = (MainActivity) mainScreen.get();

        // A first start: the main screen opens the tutorial on top of itself.
        Intent tutorialStart = shadowOf(main).peekNextStartedActivity();
        Activity tutorial = follow(main).get();
        show(tutorial, "tutorial page 1");
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.view_pager);
        // Page 1 was shown already, so the loop starts at index 1. For a pager of four pages it
        // shows pages 2, 3 and 4.
        for (int page = 1; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            show(tutorial, "tutorial page " + (page + 1));
        }
        tutorial.findViewById(R.id.finishButtom).performClick();
        // The two activities are built separately, so the tutorial's result code is handed to main
        // by hand with the intent that started the tutorial.
        shadowOf(main).receiveResult(tutorialStart, shadowOf(tutorial).getResultCode(), null);
        show(main, "main screen after the tutorial");

        // The check on isShowing passes over a latest dialog that is already closed, so the cancel
        // click runs only for a dialog still on screen.
        Dialog update = ShadowDialog.getLatestDialog();
        if (update != null && update.isShowing()) {
            // The update is not forced: the user cancels and keeps using this version.
            ((MaterialDialog) update).getActionButton(DialogAction.NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            show(main, "main screen");
        }
        Screens.openDrawer(main);
        show(main, "main screen with its drawer open");

        // The radio, whose first channel the user plays, then opens the player.
        Screens.open(main, 5);
        final ListView channels = (ListView) main.findViewById(R.id.listView);
        Screens.until("the channels", new Callable<Boolean>() {
            public Boolean call() {
                return channels.getChildCount() > 0;
            }
        });
        // Clicks the first visible row, with position 0 and id 0.
        channels.performItemClick(channels.getChildAt(0), 0, 0);
        Screens.until("the channel playing", new Callable<Boolean>() {
            public Boolean call() {
                return player.isPlaying();
            }
        });
        show(main, "a radio channel playing in the mini player");
        final SlidingUpPanelLayout panel = (SlidingUpPanelLayout) main.findViewById(R.id.sliding_layout);
        panel.setPanelState(PanelState.EXPANDED);
        Screens.drawUntil(main, "the full player open", new Callable<Boolean>() {
            public Boolean call() {
                return panel.getPanelState() == PanelState.EXPANDED;
            }
        });
        final TextView onAir = (TextView) main.findViewById(R.id.albumTitle);
        Screens.until("the programme on air", new Callable<Boolean>() {
            public Boolean call() {
                return onAir.getText().length() > 0;
            }
        });
        show(main, "the full player with the programme on air");
        main.findViewById(R.id.imageViewToPlayList).performClick();
        show(main, "the full player with the channel's schedule");

        // The cloud box, logged out: its login button opens the login screen, where the user signs in.
        Screens.open(main, 1);
        show(main, "the cloud box, logged out");
        main.findViewById(R.id.action_login).performClick();
        Intent loginStart = shadowOf(main).peekNextStartedActivity();
        // Main is paused while the login screen is in front and resumed only after the login's
        // result has been handed back, as the host would do.
        mainScreen.pause();
        final Activity login = follow(main).get();
        EditText account = (EditText) login.findViewById(R.id.login_body_account);
        // Focus goes to the account field before text is entered, as it would when a user taps it.
        shadowOf(login).setCurrentFocus(account);
        account.setText("demo");
        ((EditText) login.findViewById(R.id.login_body_password)).setText("demo1234");
        show(login, "the login screen, filled in");
        login.findViewById(R.id.login_body_enter).performClick();
        Screens.until("the login closed", new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        // The sign-in's remaining background tasks are run before main resumes.
        Screens.finishTasks();
        // Back on the main screen: the host hands it the login's result and resumes it.
        shadowOf(main).receiveResult(loginStart, shadowOf(login).getResultCode(), null);
        mainScreen.resume();
        // openDrawer returns the drawer's view, in which the header must show the nickname.
        until(Screens.openDrawer(main), "Demo Listener");
        show(main, "signed in: the drawer header with the nickname");

        Screens.open(main, 1);
        until(main.findViewById(R.id.content_frame), "Jazz");
        show(main, "the cloud box's folders as cards");
        ((ViewGroup) main.findViewById(R.id.carddemo_extras_grid_base1)).getChildAt(0).performClick();
        until(main.findViewById(R.id.content_frame), "Slow Rain");
        show(main, "the Jazz folder's songs");
        ViewGroup rows = (ViewGroup) main.findViewById(R.id.my_recycler_view);
        // Row 1 is clicked to play. Row 0 is kept for the download that follows.
        rows.getChildAt(1).performClick();
        until(main.findViewById(R.id.mini_songTitle), "Harbour Lights");
        show(main, "a song of the folder playing in the mini player");

        // The first row's popup: 下載; the host's downloader (Robolectric's fetches nothing) fetches the file.
        rows.getChildAt(0).findViewById(R.id.popupMenu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = Screens.find(shadowOf(main.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        // The popup's items sit in a ListView inside the latest popup window. Position 1 is passed
        // with a null view, since only the position matters here.
        menu.performItemClick(null, 1, 1);
        Screens.finishTasks();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        // Completes the first download request by hand. Its URI is fetched into the destination
        // file, both sizes are set to the file length so the request reads as finished, and a
        // change on the download's content URI, built from its id, notifies the app.
        ShadowDownloadManager.ShadowRequest download = shadowOf(downloads.getRequest(0));
        File file = new File(download.getDestination().getPath());
        Files.copy(new URL(download.getUri().toString()).openStream(), file.toPath());
        download.setTotalSize(file.length());
        download.setBytesSoFar(file.length());
        main.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/" + download.getId()), null);
        until(rows, "已下載");
        show(main, "a song downloaded from its row's popup");

        Screens.open(main, 2);
        until(main.findViewById(R.id.content_frame), "Morning Drive");
        show(main, "the playlists, restored from the cloud at sign-in");
        ((ListView) main.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        until(main.findViewById(R.id.content_frame), "Harbour Lights");
        show(main, "a playlist's songs");
        Screens.open(main, 3);
        until(main.findViewById(R.id.content_frame), "Blue Evening");
        show(main, "offline music");
        Screens.open(main, 4);
        Screens.find(main.findViewById(R.id.content_frame), SearchView.class).setQuery("blue", true);
        until(main.findViewById(R.id.content_frame), "Blue Balloon");
        show(main, "online search for \"blue\"");
        Screens.open(main, 6);
        // This drawer entry starts a new activity, which follow builds and show then draws.
        show(follow(main).get(), "settings with the account row");
        // Ends the service created at the start of the test.
        player.onDestroy();
    }

    /** Runs the looper and the background work until the view shows this text. */
    private static void until(final View view, final String text) throws Exception {
        Screens.until(text, new Callable<Boolean>() {
            public Boolean call() {
                List<String> texts = new ArrayList<String>();
                collectTexts(view, texts);
                // A match needs the whole text of one visible TextView, not a substring.
                return texts.contains(text);
            }
        });
    }

    /** Lets the looper and the background tasks run until the activity starts another, then starts it. */
    private ActivityController<? extends Activity> follow(Activity from) throws Exception {
        Intent next = Screens.nextStarted(from);
        // The component of the started intent names the class, which is loaded, checked to be an
        // Activity, and then built with the same intent and taken through setup.
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, next).setup();
    }

    private void show(Activity activity, String what) throws Exception {
        // Half a second of looper time lets posted layout work and animations settle before the
        // texts are read and drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View root = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing is included. Its window is separate from the
        // activity's decor view, so it is read and drawn on its own.
        View dialogRoot = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        List<String> texts = new ArrayList<String>();
        collectTexts(root, texts);
        if (dialogRoot != null) {
            texts.add("| dialog:");
            collectTexts(dialogRoot, texts);
        }
        // For example, the third screen, taken of MainActivity, is saved as 03-MainActivity.png.
        String name = String.format("%02d-%s.png", ++screen, activity.getClass().getSimpleName());
        System.out.println("== " + what + ": " + activity.getClass().getSimpleName() + ", title \""
                + activity.getTitle() + "\"\n   " + texts + "\n   " + new File(folder, name));

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialogRoot != null) {
            // A black layer with alpha 120 dims the activity below the dialog, and the dialog is
            // then drawn centred. For a root 720 pixels wide and a dialog 600 wide, the x offset
            // is 60.
            canvas.drawARGB(120, 0, 0, 0);
            canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f, (root.getHeight() - dialogRoot.getHeight()) / 2f);
            dialogRoot.draw(canvas);
        }
        FileOutputStream out = new FileOutputStream(new File(folder, name));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not shown or not visible on screen is skipped together with its whole
        // subtree, so the list holds only what a user could see.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty texts are left out. Subclasses of TextView, such as Button and EditText, count
        // too.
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
