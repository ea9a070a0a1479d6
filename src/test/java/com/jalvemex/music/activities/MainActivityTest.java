/*
 * Starts MainActivity under Robolectric with the player service bound and checks what it does on
 * its own: the first-start tutorial, the update dialog built from intent extras or from the splash
 * screen's reply, the sleep timer after recreation, the drawer's sections, the order in which back
 * closes things, and the deep link to the radio. Every test but the tutorial and deep-link ones
 * first marks the tutorial as seen, directly or through Screens.startMain. Each start binds a
 * fresh service before the build and idles the looper so posted startup work runs. Dialogs are
 * read as the latest one ShadowDialog saw, and each press idles the looper so its callback
 * finishes before the checks.
 */
package com.jalvemex.music.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvemex.music.R;
import com.jalvemex.music.fragments.CloudboxFolderFragment;
import com.jalvemex.music.fragments.HiChannelListFragment;
import com.jalvemex.music.fragments.OfflineMusicFragment;
import com.jalvemex.music.fragments.PlaylistFragment;
import com.jalvemex.music.fragments.SongListFragment;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Setting user_first_start_application to true marks the tutorial as seen; commit writes at
     * once, so the next MainActivity reads it.
     */
    private static void tutorialDone() {
        RuntimeEnvironment.getApplication().getSharedPreferences("jalvemexMusicCache", Context.MODE_PRIVATE)
                .edit().putBoolean("user_first_start_application", true).commit();
    }

    /**
     * MainActivity binds the player service while it sets up, so a fresh service is bound first;
     * the 500 ms idle lets posted work such as the update dialog run.
     */
    private static MainActivity start(Intent intent) {
        Screens.createServiceOnBind();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return main;
    }

    /**
     * The extras carry the online version name, its timestamp and whether the update is forced, as
     * MainActivity reads them.
     */
    private static Intent update(String version, String timestamp, boolean force) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("verNameInOnline", version).putExtra("timestamp", timestamp).putExtra("forceToUpdate", force);
    }

    /**
     * A dialog that has already been dismissed counts as none, so a test can check that nothing is
     * showing; a latest dialog of another kind makes the cast throw.
     */
    private static MaterialDialog shownDialog() {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void press(MaterialDialog dialog, DialogAction button) {
        dialog.getActionButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(MaterialDialog dialog) {
        return dialog.getContentView().getText().toString();
    }

    @Test
    public void aFirstStartPagesThroughTheTutorialWhoseFinishButtonKeepsItAway() {
        // Without the tutorial flag, MainActivity starts TutorialActivity.
        MainActivity main = start(new Intent());
        Intent tutorialIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorialIntent.getComponent().getClassName());

        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, tutorialIntent).setup().get();
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.view_pager);
        View finish = tutorial.findViewById(R.id.finishButtom);
        assertEquals(5, pager.getAdapter().getCount());
        // Pages 0 to 3 keep the finish button hidden; setting the current item to 4, the last of
        // five, shows it and hides the dot indicator.
        for (int page = 1; page < 5; page++) {
            assertEquals(View.GONE, finish.getVisibility());
            pager.setCurrentItem(page);
        }
        assertEquals(View.VISIBLE, finish.getVisibility());
        assertEquals(View.GONE, tutorial.findViewById(R.id.viewPagerCountDots).getVisibility());
        finish.performClick();

        assertTrue(tutorial.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tutorial).getResultCode());
        // A second start begins no tutorial, which shows that pressing finish keeps it away.
        assertNull(shadowOf(start(new Intent())).getNextStartedActivity());
    }

    @Test
    public void aNewerVersionFromTheServerShowsTheUpdateDialog() throws Exception {
        StandInServer.start();
        tutorialDone();
        // The splash screen gets the version info from the server and starts MainActivity with it,
        // so the update extras come from the server's reply.
        Intent fromSplash = Screens.nextStarted(Robolectric.buildActivity(SplashScreen.class).setup().get());
        MainActivity main = start(fromSplash);

        MaterialDialog dialog = shownDialog();
        // The server reports version 1.1, newer than the app's own 1.0.
        assertTrue(message(dialog).contains("1.1"));
        // Declining an update that is not forced leaves the screen open.
        press(dialog, DialogAction.NEGATIVE);
        assertFalse(main.isFinishing());
    }

    @Test
    public void cancellingAForcedUpdateClosesTheApp() {
        tutorialDone();
        // Version 9.9 with a past timestamp and the force flag shows a forced update dialog, and
        // declining it closes the app with a toast.
        MainActivity main = start(update("9.9", "1000000000", true));
        press(shownDialog(), DialogAction.NEGATIVE);

        assertTrue(main.isFinishing());
        assertEquals("此次更新是必須的！更新後才能使用隨意廳", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noUpdateDialogForTheSameVersionOrATimestampStillToCome() {
        tutorialDone();
        // The same version as the app's own shows no dialog even when forced.
        start(update("1.0", "1000000000", true));
        assertNull(shownDialog());
        // A newer version whose timestamp is still to come shows nothing yet.
        start(update("9.9", "9999999999", true));
        assertNull(shownDialog());
    }

    private static void confirmSleepTimer(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_setSleepTimer);
        press(shownDialog(), DialogAction.POSITIVE);
    }

    @Test
    public void aSleepTimerConfirmedAgainOnceTheScreenIsRecreatedRuns() {
        tutorialDone();
        Screens.createServiceOnBind();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        confirmSleepTimer(screen.get());
        assertNotNull(screen.get().sleepTimer);

        // recreate rebuilds the activity as a rotation does; confirming on the new instance must
        // still set its own sleepTimer.
        MainActivity rotated = screen.recreate().get();
        confirmSleepTimer(rotated);
        assertNotNull(rotated.sleepTimer);
        // The controller now holds the recreated activity, so this tears that one down.
        screen.pause().stop().destroy();
    }

    @Test
    public void theDrawerListsItsSixSectionsAndEachOpensItsScreen() throws Exception {
        StandInServer.start();
        MainActivity main = Screens.startMain();
        DrawerLayout drawer = Screens.openDrawer(main);
        ListView sections = Screens.find(drawer.getChildAt(1), ListView.class);

        int[] names = {R.string.drawer_item_cloudbox, R.string.drawer_item_playlist, R.string.drawer_item_offline,
                R.string.drawer_item_online, R.string.drawer_item_hichannel, R.string.drawer_item_setting};
        Class[] screens = {CloudboxFolderFragment.class, PlaylistFragment.class, OfflineMusicFragment.class,
                SongListFragment.class, HiChannelListFragment.class};
        String[] tags = {"CloudboxFolder", "Playlist", "OfflineMusic", "OnlineMusic", "HiChannel"};
        // The drawer's header, then the user item and the six sections.
        int header = sections.getHeaderViewsCount();
        // The adapter counts the header too: header, user item and six sections give header + 7
        // rows.
        assertEquals(header + 7, sections.getAdapter().getCount());
        for (int i = 0; i < 6; i++) {
            // The + 1 skips the user item after the header; with one header view, the first
            // section is at position 2.
            int position = header + i + 1;
            View row = sections.getChildAt(position);
            assertEquals(main.getString(names[i]), Screens.find(row, TextView.class).getText().toString());
            sections.performItemClick(row, position, position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // The first five sections put a fragment with the listed tag into content_frame; the
            // sixth starts SettingActivity instead, which is checked after the loop.
            if (i < 5) {
                Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
                assertEquals(screens[i], shown.getClass());
                assertEquals(tags[i], shown.getTag());
            }
        }
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Lets the fragments' background loads end so they don't run into the next test.
        Screens.finishTasks();
    }

    @Test
    public void backClosesTheDrawerThenCollapsesThePlayerThenAsksBeforeExit() throws Exception {
        MainActivity main = Screens.startMain();
        final DrawerLayout drawer = Screens.openDrawer(main);
        final SlidingUpPanelLayout panel = (SlidingUpPanelLayout) main.findViewById(R.id.sliding_layout);
        // Both the drawer and the expanded player are open before the first back press; drawUntil
        // draws frames so their slides move on.
        panel.setPanelState(PanelState.EXPANDED);
        Screens.drawUntil(main, "the player open", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return panel.getPanelState() == PanelState.EXPANDED;
            }
        });

        // The first back closes only the drawer and leaves the player expanded.
        main.onBackPressed();
        Screens.drawUntil(main, "the drawer closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !drawer.isDrawerVisible(Gravity.START);
            }
        });
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertEquals(PanelState.EXPANDED, panel.getPanelState());

        // The second back collapses the player without any dialog.
        main.onBackPressed();
        Screens.drawUntil(main, "the player collapsed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return panel.getPanelState() == PanelState.COLLAPSED;
            }
        });
        assertNull(shownDialog());

        // The third back asks before exit, and its positive button finishes the screen.
        main.onBackPressed();
        MaterialDialog exit = shownDialog();
        assertEquals("感謝您使用XuiteMusic隨意聽", exit.getTitleView().getText().toString());
        press(exit, DialogAction.POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aDeepLinkOpensTheRadioWithoutTheTutorial() throws Exception {
        StandInServer.start();
        // The custom-scheme link resolves to MainActivity through the manifest.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("xuitemusic://hichannel"));
        assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);

        MainActivity main = start(link);
        // The tutorial flag is not set, yet the link starts no tutorial and content_frame shows
        // the HiChannel fragment.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("HiChannel", main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getTag());
        Screens.finishTasks();
    }
}
