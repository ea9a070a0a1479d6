/*
 * Runs on the AdView handler after a 200 response. It puts the fetched HTML into the ad WebView.
 */
package com.cynomex;

import com.cynomex.request.HttpRequest;
import com.cynomex.toast.AdUtils;

/**
 * 取得したHTMLをWebViewに読み込む
 */
class LoadedPageRunnable implements Runnable {
    final PageLoadThread loader;
    final HttpRequest request;

    LoadedPageRunnable(PageLoadThread loader, HttpRequest request) {
        this.loader = loader;
        this.request = request;
    }

    @Override
    public void run() {
        // loadDataWithBaseURL is not routed through AdWebView.loadUrl, so no new fetch starts.
        // BASE_URL resolves relative links, and the fetched URL is recorded as the history URL.
        loader.webView.loadDataWithBaseURL(
                AdUtils.BASE_URL, request.getResponse(),
                "text/html", "utf-8", loader.url);
    }

}
