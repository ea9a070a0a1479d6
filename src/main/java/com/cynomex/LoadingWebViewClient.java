/*
 * WebViewClient for the opt-out page. It keeps a loading label up until the page finishes.
 */
package com.cynomex;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class LoadingWebViewClient extends WebViewClient {
    final RelativeLayout layout;
    final TextView loadingView;

    LoadingWebViewClient(RelativeLayout layout, TextView loadingView) {
        this.layout = layout;
        this.loadingView = loadingView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        layout.removeView(loadingView);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView follow every link itself.
        return false;
    }
}
