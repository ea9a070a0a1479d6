package com.jalvemex.music;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.jalvemex.music.d.HiChannelApi;
import com.jalvemex.music.d.JalvemexApi;
import com.jalvemex.music.model.MediaItem;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Finds the stream URL of the service's current item and hands it to service.playUrl: a song's
 * file URL from the music API (kind 0 private, kind 1 cooperate vlog), a radio channel's stream
 * from the radio site. For a channel the HTTP status of the stream is kept in the service's
 * currentUrl, which MainActivity reads when ACTION_RADIO_LINK_ERROR arrives ("" when no stream
 * URL could be had).
 */
class StreamUrlFetchTask extends AsyncTask<Void, Void, String> {
    final MediaPlayerService service;
    private int index;
    private MediaItem item;
    private String status = "";

    StreamUrlFetchTask(MediaPlayerService service) {
        this.service = service;
    }

    @Override
    protected void onPreExecute() {
        index = service.currentIndex;
        item = (MediaItem) service.playlist.get(index);
    }

    @Override
    protected String doInBackground(Void... params) {
        if (item.getKind() != 2) {
            return new JalvemexApi(service).getVlogVideoUrl(item.getMediaId(), item.getKind());
        }
        JSONObject playInfo = new HiChannelApi(service).getPlayInfo(item.getMediaId());
        String url = playInfo == null ? "" : playInfo.optString("url", "");
        if (url.isEmpty()) {
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("HEAD");
            status = String.valueOf(connection.getResponseCode());
            connection.disconnect();
        } catch (IOException e) {
            return null;
        }
        return "200".equals(status) ? url : null;
    }

    @Override
    protected void onPostExecute(String url) {
        // The user has moved on to another item while the URL was fetched.
        if (index != service.currentIndex || service.playlist.isEmpty()) {
            return;
        }
        if (url != null) {
            service.currentUrl = status;
            service.playUrl(url);
            return;
        }
        service.buffering = false;
        service.state = PlayerState.Stopped;
        service.updateNotification();
        ConnectivityManager connectivityManager = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            service.sendBroadcast(new Intent(AppConstants.ACTION_CONNECTION_LOSS));
        } else if (item.getKind() == 2) {
            service.currentUrl = status;
            service.sendBroadcast(new Intent(AppConstants.ACTION_RADIO_LINK_ERROR));
        }
    }
}
