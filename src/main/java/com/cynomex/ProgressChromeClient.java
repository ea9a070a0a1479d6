/*
 * Watches page progress and, once a page reaches 100, schedules the ad-loaded report on the AdView
 * handler.
 */
package com.cynomex;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressChromeClient extends WebChromeClient {
    final AdView adView;

    ProgressChromeClient(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // The report is posted 100 ms later. If 100 is reported more than once, the loaded check
        // in ProgressFinishRunnable keeps onAdLoaded to one call.
        if (newProgress == 100) {
            adView.handler.postDelayed(new ProgressFinishRunnable(this),
                    100);
        }

    }
}
