package com.cynomex;

import android.view.View;
import android.widget.ProgressBar;

/**
 * The screen of a VideoAdActivity: a progress bar while the ad loads, then the ad full screen.
 */
class VideoAdController {
    final AdView adView;
    final ProgressBar progress;

    VideoAdController(VideoAdActivity activity, AdView adView) {
        this.adView = adView;
        progress = new ProgressBar(activity);
        activity.setContentView(progress);
    }

    void onLoaded() {
        progress.setVisibility(View.GONE);
        adView.showDialog();
    }

    void onFailed() {
        progress.setVisibility(View.GONE);
    }

    void onClosed() {
        // The video stops with its page.
        adView.webView.destroy();
    }
}
