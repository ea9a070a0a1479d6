/*
 * Stores the player service on the fragment when binding completes and clears it on disconnect. On
 * connect, it marks the service's current track as playing if that track is in musicMap.
 */
package com.jalvemex.music.fragments;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.jalvemex.music.LocalBinder;

class ServiceConnectionHandler implements ServiceConnection {
    final OfflineMusicFragment fragment;

    ServiceConnectionHandler(OfflineMusicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        LocalBinder binder = (LocalBinder) service;
        fragment.playerService = binder.getService();
        // If musicMap is still empty when this runs, nothing is marked here. showResult in
        // DownloadScanTask marks the current track once the scan finishes.
        if (fragment.playerService != null && fragment.musicMap.size() != 0 && fragment
                .playerService.getCurrentTrackId() != null &&
                fragment.musicMap.get(fragment.playerService.getCurrentTrackId()) != null) {
            fragment.musicMap.get(fragment.playerService.getCurrentTrackId()).setPlayable(true);
            fragment.currentMusicId = fragment.playerService.getCurrentTrackId();
            fragment.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Handlers check this field for null, so clearing it stops them from calling the service.
        fragment.playerService = null;
    }
}
