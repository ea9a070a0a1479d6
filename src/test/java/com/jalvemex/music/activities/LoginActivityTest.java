/*
 * Drives LoginActivity under Robolectric against StandInServer and checks each way a login ends. A
 * right password stores the session in the jalvemexAccessCache preferences, closes the screen and
 * runs the playlist restore, and a new MainActivity's drawer then shows the user. A wrong
 * password, an unreachable API, an empty field and a missing network each leave no token. The
 * sign-up button opens a web page whose load drives the window's progress bar, and a signed API
 * request is refused once a parameter changes after signing. Screens.signIn runs the looper and
 * background tasks before a test reads loadingDialog or the latest dialog.
 */
package com.jalvemex.music.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvemex.music.R;
import com.jalvemex.music.UserSession;
import com.jalvemex.music.d.JalvemexRequest;
import com.jalvemex.music.utility.XorStringDecoder;

import java.net.ServerSocket;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Reads the body text of a MaterialDialog; any other kind of latest dialog makes the cast
     * throw ClassCastException.
     */
    private static String message(Dialog dialog) {
        return ((MaterialDialog) dialog).getContentView().getText().toString();
    }

    @Test
    public void aRightPasswordStoresTheSessionClosesTheScreenAndTheDrawerShowsTheUser() throws Exception {
        // signIn returns only once the screen is finishing, and in that case has already run the
        // background tasks to their end, so the restore dialog and the stored session below are
        // settled.
        LoginActivity login = Screens.signIn("demo", "demo1234");
        assertTrue(login.isFinishing());
        assertFalse(login.loadingDialog.isShowing());
        // The cloud playlist restore ran, and its dialog is closed.
        ProgressDialog restore = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.pref_dialog_setup_user_profile), shadowOf(restore).getMessage().toString());
        assertFalse(restore.isShowing());

        // The session is read straight from the preferences under user_oauth_info as JSON, so the
        // stored form is checked and not only what UserSession reports.
        JSONObject stored = new JSONObject(RuntimeEnvironment.getApplication()
                .getSharedPreferences("jalvemexAccessCache", Context.MODE_PRIVATE).getString("user_oauth_info", null));
        assertEquals("demo", stored.getString("uid"));
        // The password is stored encoded; decoding it with the same XorStringDecoder and key must
        // give back the typed text.
        assertEquals("demo1234", new XorStringDecoder().decrypt(stored.getString("pw"), "YOUR_XOR_KEY"));
        assertFalse(stored.getString("access_token").isEmpty());
        assertEquals("2592000", stored.getString("expire_in"));

        // startMain binds a new service and builds a fresh MainActivity, which reads the session
        // just stored.
        MainActivity main = Screens.startMain();
        // The drawer's second child holds the item list; find returns the first ListView under it,
        // depth first.
        final ListView items = Screens.find(Screens.find(main.getWindow().getDecorView(), DrawerLayout.class).getChildAt(1), ListView.class);
        // The user item comes first after the drawer's header.
        final int user = items.getHeaderViewsCount();
        // The avatar comes from the server in place of the user icon.
        Screens.until("the avatar", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The user row starts with the drawer_icon_user resource; once the avatar is
                // loaded the drawable no longer comes from that id, and until keeps running the
                // looper for up to 30 seconds.
                return shadowOf(Screens.find(items.getChildAt(user), ImageView.class).getDrawable())
                        .getCreatedFromResId() != R.drawable.drawer_icon_user;
            }
        });
        assertEquals("Demo Listener", Screens.find(items.getChildAt(user), TextView.class).getText().toString());
        // StandInServer.start gives the server's base URL, from which the expected avatar address
        // is built.
        assertEquals(StandInServer.start() + "/files/avatar.png", new UserSession(main).getAvatarUrl());
    }

    @Test
    public void aWrongPasswordShowsTheFailureAndStoresNothing() throws Exception {
        // With a wrong password the screen stays open; signIn returns once loginFailed is set and
        // the loading dialog has closed.
        LoginActivity login = Screens.signIn("demo", "wrong");
        assertFalse(login.isFinishing());
        assertEquals("登入失敗", message(ShadowDialog.getLatestDialog()));
        assertFalse(new UserSession(login).hasAccessToken());
    }

    @Test
    public void anApiThatCannotBeReachedAfterTheMemberCheckShowsTheFailure() throws Exception {
        // A blank password stops signIn before any request, which leaves the screen open with the
        // account field filled for a second try.
        final LoginActivity login = Screens.signIn("demo", " ");
        // Binding port 0 takes a free port, and closing it at once leaves an address where nothing
        // listens, so connecting to it is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        String api = System.getProperty("jalvemex.api.url");
        // The API base is read from this system property, so the calls that follow the member
        // check go to the closed port.
        System.setProperty("jalvemex.api.url", "http://127.0.0.1:" + closed.getLocalPort());
        try {
            ((EditText) login.findViewById(R.id.login_body_password)).setText("demo1234");
            login.findViewById(R.id.login_body_enter).performClick();
            Screens.until("the login ended", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !login.loadingDialog.isShowing();
                }
            });
        } finally {
            // Restoring the property keeps later tests in the same JVM on the server; setProperty
            // throws on a null value, so the property must be set beforehand.
            System.setProperty("jalvemex.api.url", api);
        }
        assertEquals("登入失敗", message(ShadowDialog.getLatestDialog()));
        assertFalse(new UserSession(login).hasAccessToken());
    }

    @Test
    public void anEmptyFieldShowsItsDialogAndSendsNothing() throws Exception {
        LoginActivity login = Screens.signIn("demo", " ");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("帳號或密碼不能為空", shadowOf(dialog).getTitle().toString());
        assertTrue(dialog.isShowing());
        // loadingDialog stays null because the empty-field alert appears before any loading dialog
        // is made.
        assertEquals(null, login.loadingDialog);
    }

    @Test
    public void withoutANetworkLoginAndSignUpSayNotConnected() throws Exception {
        // With no active network the connectivity check reports no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        LoginActivity login = Screens.signIn("demo", "demo1234");
        assertEquals("尚未連結網路", message(ShadowDialog.getLatestDialog()));
        assertEquals(null, login.loadingDialog);

        login.findViewById(R.id.login_body_register).performClick();
        // Offline, the sign-up button starts no activity either.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void theSignUpButtonOpensTheMembersSignUpPage() throws Exception {
        String base = StandInServer.start();
        // Built directly rather than through signIn, so no login runs and the service is not
        // reset.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_body_register).performClick();
        Intent started = shadowOf(login).getNextStartedActivity();
        // The captured intent starts the sign-up screen as Android would start it.
        SignUpCHTMemberWebViewActivity signUp = Robolectric.buildActivity(SignUpCHTMemberWebViewActivity.class, started).setup().get();

        WebView page = (WebView) signUp.findViewById(R.id.webview);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(base + "/Regi/mobile_reg.jsp?"));
        assertTrue(page.getSettings().getJavaScriptEnabled());

        // The page's load shows in the window's progress bar, which goes once the page is in.
        WebChromeClient chrome = shadowOf(page).getWebChromeClient();
        ProgressBar bar = (ProgressBar) signUp.getWindow().getDecorView()
                .findViewById(signUp.getResources().getIdentifier("progress_horizontal", "id", "android"));
        chrome.onProgressChanged(page, 40);
        // The window's horizontal bar runs to 10000, so a page progress of 40 out of 100 becomes
        // 4000.
        assertEquals(4000, bar.getProgress());
        assertEquals(View.VISIBLE, bar.getVisibility());
        chrome.onProgressChanged(page, 100);
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    @Test
    public void theApiRefusesARequestWhoseSignatureIsNotItsOwn() throws Exception {
        String base = StandInServer.start();
        JalvemexRequest request = new JalvemexRequest(RuntimeEnvironment.getApplication());
        // A TreeMap keeps the parameters in key order for both computeSignature and buildUrl.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("api_key", request.getApiKey());
        params.put("method", "jalvemex.id.public.getInfo");
        params.put("uid", "demo");
        params.put("auth_code", "0");
        params.put("api_sig", request.computeSignature(params));
        String signed = request.buildUrl(base.substring("http://".length()), "api.php", params);
        assertEquals("ok", new JSONObject(request.sendGetData(signed)).getString("stat"));

        // Changing uid after signing keeps the old api_sig, and the server answers fail.
        params.put("uid", "somebody");
        String tampered = request.buildUrl(base.substring("http://".length()), "api.php", params);
        assertEquals("fail", new JSONObject(request.sendGetData(tampered)).getString("stat"));
    }
}
