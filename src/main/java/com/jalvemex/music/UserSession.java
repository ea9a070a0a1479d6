package com.jalvemex.music;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The saved login: the JSON that LoginActivity stores under jalvemexAccessCache /
 * user_oauth_info (uid, pw, access_token, expire_in, code, nickname, avatar_url). Each call reads
 * the stored value again, so a login or logout in another screen shows at once.
 */
public class UserSession {
    static final String PREFS_NAME = "jalvemexAccessCache";
    static final String KEY_OAUTH_INFO = "user_oauth_info";

    private final Context context;

    public UserSession(Context context) {
        this.context = context;
    }

    private JSONObject readOauthInfo() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String info = prefs.getString(KEY_OAUTH_INFO, null);
        if (info == null) {
            return new JSONObject();
        }
        try {
            return new JSONObject(info);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * The access token that signed API calls send as auth; empty when nobody is logged in, so the
     * public methods can still be signed.
     */
    public String getAccessToken() {
        return readOauthInfo().optString("access_token", "");
    }

    public boolean hasAccessToken() {
        return !getAccessToken().isEmpty();
    }

    public String getNickname() {
        return readOauthInfo().optString("nickname", "");
    }

    /**
     * null when no avatar was stored, which the image loader takes as "show the placeholder".
     */
    public String getAvatarUrl() {
        String url = readOauthInfo().optString("avatar_url", "");
        return url.isEmpty() ? null : url;
    }

    public void clearOauthInfo(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().remove(KEY_OAUTH_INFO).commit();
    }
}
