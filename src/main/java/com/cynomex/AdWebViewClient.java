/*
 * Routes ad page navigation and errors from the WebView to its AdView. Links are opened through
 * AdView.goToUrl. Load errors are posted to the AdView's handler as ReceivedErrorRunnable. A URL
 * with a scheme the ad cannot open marks the ad as failed. The failed flag is shared with whoever
 * built the client; the loading and loaded flags belong to the AdView.
 */
package com.cynomex;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cynomex.toast.AdLog;
import com.cynomex.toast.AdUtils;

import java.util.concurrent.atomic.AtomicBoolean;

class AdWebViewClient extends WebViewClient {
    final AdView adView;
    final AtomicBoolean failed;

    AdWebViewClient(AdView adView, AtomicBoolean failed) {
        this.adView = adView;
        this.failed = failed;
    }

    @Override
    public void onLoadResource(WebView view, String url) {

        AdLog.log(url);

        // ユーザーのクリックによる読み込みは広告のクリックとして扱う
        if (view.getHitTestResult() != null
                && view.getHitTestResult().getType() > WebView.HitTestResult.UNKNOWN_TYPE
                && !url.contains("/dev_html5/imp")
                && !url.contains("/dev_html5/fscb")
                && !url.contains("get_video_info")) {

            // A hit-test type above UNKNOWN_TYPE means the load came from a tap on the page.
            // Impression, fscb and video-info requests are left to load. Any other such resource
            // is stopped and handed to goToUrl as an ad click.
            view.stopLoading();
            adView.goToUrl(url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        // The error is handled on the AdView handler's thread. The listener is called there, not
        // on the WebView callback.
        adView.handler.post(new ReceivedErrorRunnable(this,errorCode));
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Web, ad host and tel URLs are opened through goToUrl only while the AdView has a
        // context. Otherwise they are dropped.
        if (url.startsWith("http://") || url.startsWith("https://") || url.contains(AdUtils.AD_HOST)
                || url.startsWith("tel")) {
            if (adView.context != null) {
                adView.goToUrl(url);
            }
        } else {
            // Any other scheme hides the view and sets the shared failed flag. The ad is then
            // reported as a NETWORK_ERROR on the current thread.
            view.setVisibility(View.GONE);
            synchronized (failed) {
                if (!failed.get()) {
                    failed.set(true);
                }
            }
            final AdListener2 listener = adView.listener;

            // Locks are taken loading first, then loaded, the same nesting used by the error and
            // finish runnables.
            synchronized (adView.loading) {
                adView.loading.set(false);
                synchronized (adView.loaded) {
                    adView.loaded.set(false);
                    if (listener != null) {
                        listener.onAdFailed(adView,
                                AdError.NETWORK_ERROR);
                    }
                }
            }
            return true;
        }
        // Both branches return true, so the WebView never navigates on its own.
        return true;
    }
}
