package com.cynomex;

import android.app.Activity;
import android.os.Bundle;

/**
 * A full-screen video ad for the app key in AdActivity.EXTRA_APP_KEY. It ends with RESULT_OK once
 * the ad is closed. When the ad fails to load, its progress bar goes and it stays open until the
 * user leaves it, ending with RESULT_CANCELED.
 */
public class VideoAdActivity extends Activity {
    VideoAdController controller;
    Activity hostActivity;
    boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = this;
        final AdView adView = new AdView(this);
        adView.setAdListener(new VideoAdListener(this));
        controller = new VideoAdController(this, adView);
        loading = true;
        adView.loadAd(new UrlBuilder(this, getIntent().getStringExtra(AdActivity.EXTRA_APP_KEY), null));
    }
}
