/*
 * Drives the settings screen under Robolectric and checks what each row or button leads to: the
 * user line and login button, the logout with its cleanup and app restart, gift-code redemption,
 * playlist restore and the FAQ web page. Each test sets up the session before open() builds the
 * activity, so the screen reads that state when it is created. tap() clicks a preference row the
 * way a user would, and message() reads a dialog's text. Work the screen starts in the background
 * is let run by idle() or Screens.await before results are checked.
 */
package com.jalvemex.music.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvemex.music.R;
import com.jalvemex.music.UserSession;
import com.jalvemex.music.database.MusicDao;
import com.jalvemex.music.fragments.SettingFragment;
import com.jalvemex.music.fragments.WebViewFragment;

import java.io.File;
import java.security.Permission;
import java.time.Duration;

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
public class SettingActivityTest {

    /**
     * Advances the main looper's clock by 300 ms, so posted and delayed main-thread work (dialogs,
     * fragment transactions) runs; anything scheduled later than that stays queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * setup() runs create, start and resume, and the idle after it lets work posted during startup
     * finish before a test reads any view.
     */
    private static ActivityController<SettingActivity> open() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        idle();
        return controller;
    }

    private static String text(SettingActivity settings, int id) {
        // The view with this id must be a TextView in the current layout, or the cast throws
        // ClassCastException.
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    /** Taps the settings row of this key, as a user does (what it starts runs on idle). */
    private static void tap(SettingActivity settings, String key) {
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content_frame);
        ListView list = Screens.find(fragment.getView(), ListView.class);
        ListAdapter rows = list.getAdapter();
        // Adapter items are compared by identity with the fragment's Preference, so only the row
        // built for this key matches and an unknown key clicks nothing; the child at index i is
        // the row at position i only while the list still starts at its first row.
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == fragment.findPreference(key)) {
                list.performItemClick(list.getChildAt(i), i, rows.getItemId(i));
            }
        }
    }

    private static String message(Dialog dialog) {
        // The dialog must be a MaterialDialog, whose content view holds the message text.
        return ((MaterialDialog) dialog).getContentView().getText().toString();
    }

    @Test
    public void loggedOutTheAccountRowOpensTheLoginAndShowsTheUserAfterIt() throws Exception {
        ActivityController<SettingActivity> controller = open();
        SettingActivity settings = controller.get();
        assertEquals("設定", settings.getTitle().toString());
        assertEquals("尚未登入", text(settings, R.id.user_id));
        assertEquals("登入", text(settings, R.id.login_button));
        settings.findViewById(R.id.login_button).performClick();
        // The button only starts LoginActivity; the login itself is done by Screens.signIn below.
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        Screens.signIn("demo", "demo1234");
        // Pausing and resuming plays the return from the login screen, and the idle after it lets
        // the user line and button refresh from the stored session.
        controller.pause().resume();
        idle();
        assertEquals("Demo Listener", text(settings, R.id.user_id));
        assertEquals("登出", text(settings, R.id.login_button));
    }

    @Test
    public void logoutClearsTheSessionTablesAndDownloadsAndRestartsTheApp() throws Exception {
        // Puts in place each kind of data the logout must remove: a session, a local playlist row
        // and a file in the download folder.
        Screens.signIn("demo", "demo1234");
        Context app = RuntimeEnvironment.getApplication();
        new MusicDao(app).insertPlaylist("Road trip");
        File downloads = new File(Environment.getExternalStorageDirectory(), "JalvemexMusic/xDownloads");
        downloads.mkdirs();
        assertTrue(new File(downloads, "1001.mp3").createNewFile());

        SettingActivity settings = open().get();
        settings.findViewById(R.id.login_button).performClick();
        // The logout button first asks for confirmation, so the latest dialog is that confirm
        // dialog.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("確定要登出嗎？", shadowOf(confirm).getTitle().toString());
        // The logout ends the process (System.exit) once it has started ReloadMainActivity.
        System.setSecurityManager(new SecurityManager() {
            // Every permission check passes, so the rest of the test runs as usual; only checkExit
            // throws, and that exception is caught below.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        } catch (SecurityException exit) {
            // the process would end here
        } finally {
            // Reset in finally, so the exit trap is removed even if the click throws something
            // else.
            System.setSecurityManager(null);
        }

        // These effects happen before the intercepted exit: no access token, no local playlists
        // and an empty download folder.
        assertFalse(new UserSession(app).hasAccessToken());
        assertTrue(new MusicDao(app).getPlaylists().isEmpty());
        assertEquals(0, downloads.list().length);
        Intent reload = shadowOf(settings).getNextStartedActivity();
        assertEquals(ReloadMainActivity.class.getName(), reload.getComponent().getClassName());
        // ReloadMainActivity is built from the very intent the logout started; it must start
        // SplashScreen with the CLEAR_TASK bit set in its flags and then finish itself.
        ReloadMainActivity restart = Robolectric.buildActivity(ReloadMainActivity.class, reload).setup().get();
        Intent splash = shadowOf(restart).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(restart.isFinishing());
    }

    @Test
    public void theGiftCodeIsGrantedOnceAndThenTakenAlready() throws Exception {
        Screens.signIn("demo", "demo1234");
        SettingActivity settings = open().get();
        // Two taps in a row: the first grants the space and the second gets the already-claimed
        // message, because the grant holds for this user between calls.
        tap(settings, "pref_redeem_code");
        Screens.await(ShadowDialog.getLatestDialog());
        assertEquals("恭喜您獲贈使用空間 1024 MB，使用期限至： 2027-12-31", message(ShadowDialog.getLatestDialog()));

        tap(settings, "pref_redeem_code");
        Screens.await(ShadowDialog.getLatestDialog());
        assertEquals("已領取過贈送的活動空間！請注意使用效期呦！", message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void theGiftCodeNeedsALoginAndASessionThatTheServerKnows() throws Exception {
        StandInServer.start();
        // No signIn here, so the first tap finds no session; it shows only a toast, and no dialog
        // is ever created.
        SettingActivity settings = open().get();
        tap(settings, "pref_redeem_code");
        idle();
        assertEquals("尚未登入", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // A session written by hand with a token the server does not accept: the tap passes the
        // local login check, and the failed server call shows the error message.
        RuntimeEnvironment.getApplication().getSharedPreferences("jalvemexAccessCache", Context.MODE_PRIVATE).edit()
                .putString("user_oauth_info", "{\"uid\":\"demo\",\"access_token\":\"expired-token\"}").commit();
        tap(settings, "pref_redeem_code");
        Screens.await(ShadowDialog.getLatestDialog());
        assertEquals("系統錯誤或網路不穩請重試", message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void restoringThePlaylistsShowsItsDialogUntilTheCloudHasAnswered() throws Exception {
        Screens.signIn("demo", "demo1234");
        SettingActivity settings = open().get();
        // The toast count is taken before the tap, so the check below asks for exactly one new
        // toast, whatever earlier steps showed.
        int toasts = ShadowToast.shownToastCount();
        tap(settings, "pref_restore_playlist");
        // The tap shows the progress dialog at once, before any idle, so its message can be read
        // before the restore answers.
        ProgressDialog restore = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("還原播放清單中...", shadowOf(restore).getMessage().toString());
        Screens.await(restore);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void theFaqOpensAsAWebPageWithTheSignOnCookiesAndBackReturns() throws Exception {
        Screens.signIn("demo", "demo1234");
        SettingActivity settings = open().get();
        tap(settings, "pref_faq");
        // The FAQ row first fetches the user data behind a progress dialog, then puts a
        // WebViewFragment into content_frame.
        ProgressDialog sync = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("取得使用者資料中...", shadowOf(sync).getMessage().toString());
        Screens.await(sync);
        idle();

        WebViewFragment page = (WebViewFragment) settings.getFragmentManager().findFragmentById(R.id.content_frame);
        WebView web = (WebView) page.getView();
        // The expected address is the server's base URL followed by /qa.
        assertEquals(StandInServer.start() + "/qa", shadowOf(web).getLastLoadedUrl());
        assertFalse(web.getSettings().getJavaScriptEnabled());
        assertEquals("常見問題", settings.getTitle().toString());
        // Both domains must carry the uid cookie and the app cookie; the cookie string is passed
        // as the message so a failure shows what was set.
        for (String site : new String[] {".jalvemex.net", ".hamicloud.net"}) {
            String cookies = CookieManager.getInstance().getCookie(site);
            assertTrue(cookies, cookies.contains("sso_uid=demo") && cookies.contains("jalvemex_app=1"));
        }

        // Back takes the web page off content_frame and brings the settings fragment back, without
        // finishing the activity.
        settings.onBackPressed();
        idle();
        assertFalse(settings.isFinishing());
        assertTrue(settings.getFragmentManager().findFragmentById(R.id.content_frame) instanceof SettingFragment);
    }
}
