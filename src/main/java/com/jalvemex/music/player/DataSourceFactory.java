package com.jalvemex.music.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The source that ExoPlayerWrapper plays: a stream URL, fetched with the given user agent, or a
 * local file path.
 */
public class DataSourceFactory {
    private final Context context;
    private final String userAgent;
    private final String url;

    public DataSourceFactory(Context context, String userAgent, String url) {
        this.context = context;
        this.userAgent = userAgent;
        this.url = url;
    }

    void setDataSource(MediaPlayer player) throws IOException {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("User-Agent", userAgent);
            player.setDataSource(context, Uri.parse(url), headers);
        } else {
            player.setDataSource(url);
        }
    }
}
