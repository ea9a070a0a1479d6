package com.jalvemex.music;

/**
 * Constants shared by the app: broadcast actions, the API credentials and the base URLs. Each URL
 * comes from a system property, so that a run can point the app at another server; the default is
 * the one that the app names.
 */
public class AppConstants {

    // Broadcast actions between the player service, its fragments and the activities.
    public static final String ACTION_CONNECTION_LOSS = "com.jalvemex.music.ACTION_CONNECTION_LOSS";
    public static final String ACTION_CONTINUE_PLAYER = "com.jalvemex.music.ACTION_CONTINUE_PLAYER";
    public static final String ACTION_FINISH = "com.jalvemex.music.ACTION_FINISH";
    public static final String ACTION_PLAYLIST_RESTORED = "com.jalvemex.music.ACTION_PLAYLIST_RESTORED";
    public static final String ACTION_PLAY_ITEM_CHANGED = "com.jalvemex.music.ACTION_PLAY_ITEM_CHANGED";
    public static final String ACTION_PLAY_ITEM_PREPARING = "com.jalvemex.music.ACTION_PLAY_ITEM_PREPARING";
    public static final String ACTION_QUIT_LOGIN = "com.jalvemex.music.ACTION_QUIT_LOGIN";
    public static final String ACTION_RADIO_LINK_ERROR = "com.jalvemex.music.ACTION_RADIO_LINK_ERROR";
    public static final String ACTION_STOP_PLAYER = "com.jalvemex.music.ACTION_STOP_PLAYER";
    public static final String ACTION_USER_PROFILE_READY = "com.jalvemex.music.ACTION_USER_PROFILE_READY";
    public static final String REQUIRE_FOCUS_TITLE_KEY = "com.jalvemex.music.REQUIRE_FOCUS_TITLE_KEY";

    public static final boolean ANALYTICS_ENABLED = true;

    // api_key of every signed call, and the secret that its api_sig is computed with.
    public static final String CLIENT_TOKEN = "YOUR_CLIENT_TOKEN";
    public static final String CLIENT_ID = "YOUR_CLIENT_ID";

    // Prefix of the radio channel images, which the radio site gives as paths.
    public static final String IMAGE_BASE_URL = System.getProperty("hichannel.url", "https://hichannel.hinet.net");
    public static final String STORE_URL = System.getProperty("jalvemex.store.url", "market://details?id=com.jalvemex.music");
}
