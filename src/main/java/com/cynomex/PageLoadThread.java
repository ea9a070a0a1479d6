/*
 * Fetches a page off the UI thread, then posts the result to the AdView handler. A
 * LoadedPageRunnable loads the HTML; a LoadErrorRunnable reports the failure.
 */
package com.cynomex;

import com.cynomex.request.HttpRequest;

/**
 * 広告ページを別スレッドで取得する
 */
class PageLoadThread extends Thread {
    final AdWebView webView;
    final String url;

    PageLoadThread(AdWebView webView, String url) {
        this.webView = webView;
        this.url = url;
    }

    @Override
    public void run() {
        final HttpRequest request = new HttpRequest(webView.adView.context, url);
        // The request runs synchronously on this thread. Its status and response are read only
        // after run returns.
        request.run();
        final int code = request.getStatusCode();
        // Only exactly 200 is success. For example, 204 goes to LoadErrorRunnable and is reported
        // as NETWORK_ERROR.
        if (code == 200) {
            webView.adView.handler.post(new LoadedPageRunnable(this,request));
        } else { // エラー時はUIスレッドでリスナーに通知する
            webView.adView.handler.post(new LoadErrorRunnable(this, code));
        }
    }
}
