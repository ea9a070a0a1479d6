/*
 * Handles load errors and link clicks for the ad WebView. It shares the loaded flag with
 * ProgressChromeClient, so the layout's onLoadFailed fires at most once and never after the page
 * has reported full progress. Every link is intercepted and the WebView never navigates itself:
 * allowed URLs go to an external activity, and the rest hide the ad.
 */
package com.cynomex.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cynomex.AdError;
import com.cynomex.AdListener;
import com.cynomex.CynoMexLayout;
import com.cynomex.toast.AdUtils;

import java.util.concurrent.atomic.AtomicBoolean;

class AdWebViewClient extends WebViewClient {
    final AdWebController owner;
    final CynoMexLayout layout;
    final AtomicBoolean loaded;
    
    AdWebViewClient(
        final AdWebController owner,
        final CynoMexLayout layout,
        final AtomicBoolean loaded
    ) {
        super();
        this.owner = owner;
        this.layout = layout;
        this.loaded = loaded;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // This is the exact script URL ProgressChromeClient loads after the page completes, so a
        // failure here counts as a script failure, not a load failure, and the view stays visible.
        if("javascript:window.HtmlViewer.showHTML(document.getElementsByName('second')[0].getAttribute('content'));".equals(failingUrl)) {
            this.layout.onScriptFailed(0);
        } else {
            view.setVisibility(View.GONE);
            // The check and the set happen under one lock, so a race with the progress callback
            // still gives a single outcome.
            synchronized(this.loaded) {
                if(!this.loaded.get()) {
                    this.loaded.set(true);
                    this.layout.onLoadFailed();
                }
            }
        }

        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    /**
     * Open http, https, ad domain and tel URLs with an external app; any other URL
     * hides the view and reports a network error.
     * 
     * @param view
     *            the WebView running the creative.
     * @param url
     *            the URL to open.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Example: "mailto:x" matches none of the four tests, so the view is hidden; "tel:123" or
        // any URL containing AD_HOST goes to the else branch.
        if(!url.startsWith("http://") && !url.startsWith("https://") && !url.contains(AdUtils.AD_HOST) && !url.startsWith("tel")) {
            view.setVisibility(View.GONE);
            synchronized(this.loaded) {
                if(!this.loaded.get()) {
                    this.loaded.set(true);
                    this.layout.onLoadFailed();
                }
            }
            // The listener hears NETWORK_ERROR even when the loaded flag was already set.
            AdListener listener = this.layout.getListener();
            if(listener != null) {
                listener.onAdFailed(this.layout, AdError.NETWORK_ERROR);
            }
        } else {
            Activity activity = layout.activityRef.get();
            if(activity != null) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        }
        // Always true, so the WebView itself loads none of these URLs.
        return true;
    }
    
}
