/*
 * Forwards each change reported under the downloads URI to the fragment, which then re-reads every
 * stored download's progress.
 */
package com.jalvemex.music.fragments;

import android.database.ContentObserver;
import android.os.Handler;

// 監聽下載變化
class DownloadObserver extends ContentObserver {
    final CloudboxMusicFragment fragment;

    public DownloadObserver(CloudboxMusicFragment fragment) {
        super(new Handler());
        this.fragment = fragment;
    }

    @Override
    public void onChange(boolean selfChange) {
        fragment.refreshDownloadProgress();
    }
}
