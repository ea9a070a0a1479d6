/*
 * Signs a member in and caches the resulting session. attemptLogin checks the two input fields and
 * connectivity, shows a non-cancelable progress dialog, copies the typed credentials into fields
 * and starts loginRunnable on a new thread. That runnable verifies the credentials with the member
 * authentication endpoint, then calls the service API for the profile and an access token, storing
 * results in shared fields and in loginFailed. It finally posts a message to handler, which
 * dismisses the dialog and either reports failure or saves the session JSON to SharedPreferences
 * and launches a cloud playlist restore. A receiver registered in onCreate and unregistered in
 * onDestroy finishes the activity on quit-login or profile-ready broadcasts.
 */
package com.jalvemex.music.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalvemex.music.AppConstants;
import com.jalvemex.music.GlobalTempleMusics;
import com.jalvemex.music.R;
import com.jalvemex.music.TrackerType;
import com.jalvemex.music.d.JalvemexRequest;
import com.jalvemex.music.utility.CloudPlaylistRestoreTask;
import com.jalvemex.music.utility.PlaylistBackup;
import com.jalvemex.music.utility.XorStringDecoder;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

    /**
     * Built in onCreate; every runnable dereferences it, so none of them may run before onCreate.
     */
    JalvemexRequest apiClient;
    String tokenUrl = "https://my.portal.example/service/account/MbrToken.php";
    /**
     * Base URL comes from the system property jalvemex.member.url, falling back to the literal
     * default; it is evaluated once, when the activity object is constructed.
     */
    String hinetAuthUrl = System.getProperty("jalvemex.member.url", "https://member.isp.example") + "/Reg/ClientAuthentication";
    String defaultTokenUrl = "https://my.portal.example/service/account/MbrToken.php";
    String extraInfo = "";
    String username = "";
    String password = "";
    String extraData = "";
    String extraValue = "";
    /**
     * Together with expireIn, authCode, nickname and avatarUrl, written by loginRunnable on the
     * worker thread and read by handler only after the worker posts its message.
     */
    String accessToken = "";
    String expireIn = "";
    String authCode = "";
    String nickname = "";
    String avatarUrl = "";
    EditText passwordInput;
    EditText accountInput;
    Button loginButton;
    Button registerButton;

    /**
     * Null until a login runs; loginRunnable sets it to true first and to false only after a valid
     * token arrives, and handler unboxes it, so handler must only be messaged after that
     * assignment.
     */
    Boolean loginFailed;
    // Progress dialog
    ProgressDialog loadingDialog = null;
    private final int requestCode = 1;
    final Context context = this;
    InputMethodManager inputMethodManager;
    String logTag = LoginActivity.class.getSimpleName();
    /**
     * Created during field initialization on the activity's thread, so handleMessage runs on the
     * UI thread; it ignores the message contents and branches only on loginFailed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            XorStringDecoder xorDecoder = new XorStringDecoder();
            if (loginFailed) {
                // loadingDialog is assigned in attemptLogin before the worker starts, so it is set
                // on this path.
                loadingDialog.dismiss();
                new MaterialDialog.Builder(context).content("登入失敗").positiveText("確定").positiveColor(Color.BLUE).show();
            } else {
                //reconstruct user session
                JSONObject userOAuthInfo = new JSONObject();
                try {
                    userOAuthInfo.put("uid", username);
                    // The password is stored encoded with the same XorStringDecoder key used in
                    // the token request; if encoding or a put throws, the JSON is left partly
                    // filled and is still saved below.
                    userOAuthInfo.put("pw", xorDecoder.encrypt(password, "YOUR_XOR_KEY"));
                    userOAuthInfo.put("access_token", accessToken);
                    userOAuthInfo.put("expire_in", expireIn);
                    userOAuthInfo.put("code", authCode);
                    userOAuthInfo.put("nickname", nickname);
                    userOAuthInfo.put("avatar_url", avatarUrl);
                } catch (JSONException | XorStringDecoder.XorDecoderException e) {
                    e.printStackTrace();
                }

                //Store session string to the persistence storage (SharedPreferences)
                SharedPreferences prefs = getSharedPreferences("jalvemexAccessCache", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("user_oauth_info", userOAuthInfo.toString());
                editor.commit();

                if (loadingDialog != null)
                    loadingDialog.dismiss();

                // Runs only on the success path, after the session has been written.
                PlaylistBackup backup = new PlaylistBackup(LoginActivity.this, 1);
                new CloudPlaylistRestoreTask(backup).execute();
            }
        }
    };

    /**
     * Runs on a worker thread: member authentication, then profile lookup, then token request,
     * then a cloudbox check, ending with exactly one message to handler.
     */
    Runnable loginRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                String loginResult = "";

                // Assume failure up front so every early exit or swallowed exception reports a
                // failed login.
                loginFailed = true;

                // Member authentication
                try {
                    // The password is sent as its MD5 hex digest; if the request throws,
                    // loginResult stays empty and the success check below fails.
                    loginResult = apiClient.sendGetData(hinetAuthUrl + "?usid=" + username + "&pwd=" + md5(password) + "&refer_acn=0&act=1");
                } catch (Exception e) {
                    // loginResult stays empty when the request fails
                }

                // If login success
                if (loginResult.contains("<login_succ>Y</login_succ>")) {
                    Map<String, String> requestParams;
                    JSONObject requestObj;
                    // Get user avatar and nickname
                    requestParams = new TreeMap<>();
                    // TreeMap keeps the request parameters ordered by key name.
                    requestParams.put("api_key", apiClient.getApiKey());
                    requestParams.put("method", "jalvemex.id.public.getInfo");
                    requestParams.put("uid", username);
                    requestParams.put("auth_code", "0");

                    // A failed profile lookup is only logged; login continues and nickname and
                    // avatarUrl keep their previous values, empty on a first attempt.
                    try {
                        requestObj = new JSONObject(apiClient.callJalvemexApi(requestParams));
                        JSONObject result = requestObj.getJSONObject("rsp");

                        nickname = result.getString("nick_name");
                        avatarUrl = result.getString("avatar_l_path");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Get access token
                    requestParams = new TreeMap<>();
                    requestParams.put("api_key", apiClient.getApiKey());
                    requestParams.put("method", "jalvemex.oauth.private.getAccessToken");
                    requestParams.put("auth_code", "0");
                    requestParams.put("client_id", "YOUR_CLIENT_ID");
                    requestParams.put("response_type", "code");
                    requestParams.put("user", username);

                    XorStringDecoder xorDecoder = new XorStringDecoder();
                    try {
                        requestParams.put("password", xorDecoder.encrypt(password, "YOUR_XOR_KEY"));
                    } catch (XorStringDecoder.XorDecoderException e) {
                        e.printStackTrace();
                    }
                    try {
                        requestObj = new JSONObject(apiClient.callJalvemexApi(requestParams));
                        JSONObject result = requestObj.getJSONObject("rsp");
                        String stat = requestObj.getString("stat");

                        // All four conditions must hold; a non-ok stat or a null code, expire_in
                        // or access_token leaves loginFailed true.
                        if ("ok".equals(stat) && !result.isNull("code") && !result.isNull("expire_in") && !result.isNull("access_token")) {
                            accessToken = result.getString("access_token");
                            expireIn = result.getString("expire_in");
                            authCode = result.getString("code");

                            requestParams = new TreeMap<>();
                            requestParams.put("api_key", apiClient.getApiKey());
                            requestParams.put("method", "jalvemex.webhd.private.cloudbox.checker");
                            requestParams.put("auth", accessToken);

                            // The checker's JSON errors are only logged and its result does not
                            // affect loginFailed, so login succeeds once the token is obtained.
                            try {
                                requestObj = new JSONObject(apiClient.callJalvemexApi(requestParams));
                                result = requestObj.getJSONObject("rsp");
                                stat = requestObj.getString("stat");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            loginFailed = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Notify the UI thread of the result
                handler.sendEmptyMessage(0);

            } catch (Exception e) {
                Log.i(logTag, e.toString());
                handler.sendEmptyMessage(0);
            }
        }
    };
    /**
     * Sends a quota request carrying the current access token; any failure is only logged.
     */
    Runnable addQuotaRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Map<String, String> requestParams = new TreeMap<>();
                requestParams.put("api_key", apiClient.getApiKey());
                requestParams.put("method", "jalvemex.my.private.addQuotaByCode");
                requestParams.put("auth", accessToken);
                requestParams.put("pcode", "2014sync4musicapp");
                apiClient.callJalvemexApi(requestParams);
            } catch (Exception e) {
                Log.i(logTag, e.toString());
            }
        }
    };
    /**
     * Sends a gallery reload request with the current access token; errors are only logged.
     */
    Runnable galleryReloadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Map<String, String> requestParams = new TreeMap<>();
                requestParams.put("api_key", apiClient.getApiKey());
                requestParams.put("method", "jalvemex.webhd.private.cloudbox.gallery.reload");
                requestParams.put("auth", accessToken);
                apiClient.callJalvemexApi(requestParams);
            } catch (Exception e) {
                Log.i(logTag, e.toString());
            }
        }
    };

    /**
     * Hashes the string's bytes in the platform default charset and returns lowercase hex; null
     * only when MD5 is unavailable.
     */
    public static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
            digest.update(s.getBytes());
            // BigInteger drops leading zero bytes, so %032x pads back to 32 hex digits; a digest
            // starting 0x0f would otherwise print 31 characters.
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Exception while encrypting to md5");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Must run on the UI thread, since it reads views and shows dialogs.
     */
    final void attemptLogin() {

        inputMethodManager.hideSoftInputFromWindow(
                getWindow().getDecorView().getWindowToken(), 0);

        // The emptiness check trims, so whitespace-only input is rejected, but the values actually
        // sent are taken untrimmed.
        if ("".equals(accountInput.getText().toString().trim())
                || "".equals(passwordInput.getText().toString().trim())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("帳號或密碼不能為空");
            builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
        } else {
            ConnectivityManager connMgr = (ConnectivityManager)
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no network, hence the null check.
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                loadingDialog = ProgressDialog.show(
                        context, "請稍候...", "正在登入中...", true);
                // Non-cancelable so the user cannot trigger a second login while the worker runs;
                // handler dismisses it.
                loadingDialog.setCancelable(false);

                // Both fields are set before the thread starts, so the worker sees these values.
                password = passwordInput.getText().toString();
                username = accountInput.getText().toString();
                (new Thread(loginRunnable)).start();
            } else {
                new MaterialDialog.Builder(context)
                        .content("尚未連結網路")
                        .positiveText("確定")
                        .positiveColor(Color.BLUE)
                        .show();
            }
        }
    }

    public void bindViews() {
        accountInput = (EditText) findViewById(R.id.login_body_account);
        passwordInput = (EditText) findViewById(R.id.login_body_password);
        loginButton = (Button) findViewById(R.id.login_body_enter);
        registerButton = (Button) findViewById(R.id.login_body_register);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sends an analytics screen view for this activity before the layout is set.
        Tracker mTracker = ((GlobalTempleMusics) getApplication()).getTracker(TrackerType.APP_TRACKER);
        mTracker.setScreenName("LoginActivity");
        mTracker.send(new HitBuilders.AppViewBuilder().build());

        setContentView(R.layout.activity_login);

        bindViews();

        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.ACTION_QUIT_LOGIN);
        filter.addAction(AppConstants.ACTION_USER_PROFILE_READY);
        // Registered here and unregistered in onDestroy; both registered actions close this
        // screen.
        registerReceiver(logoutReceiver, filter);

        inputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        apiClient = new JalvemexRequest(context);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ConnectivityManager connMgr = (ConnectivityManager)
                        getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    Intent intent = new Intent(
                            LoginActivity.this,
                            SignUpCHTMemberWebViewActivity.class);
                    startActivity(intent);
                } else {
                    new MaterialDialog.Builder(context)
                            .content("尚未連結網路")
                            .positiveText("確定")
                            .positiveColor(Color.BLUE)
                            .show();
                }
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        // Enter on the password field submits like the login button; only the key-down is
        // consumed, other keys pass through.
        passwordInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
    }

    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registers only these two actions, so any broadcast received here calls
            // finish.
            if (intent.getAction().equals(AppConstants.ACTION_QUIT_LOGIN) || intent.getAction().equals(AppConstants.ACTION_USER_PROFILE_READY)) {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(logoutReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics start and stop calls are paired in onStart and onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
