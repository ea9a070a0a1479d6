/*
 * Runs on the AdView handler after PageLoadThread gets a status other than 200. It clears the
 * loading and loaded flags, then maps the HTTP status to an AdError for the listener.
 */
package com.cynomex;

/**
 * ページ取得エラーをリスナーに通知する
 */
class LoadErrorRunnable implements Runnable {

    final PageLoadThread loader;
    final int code;

    LoadErrorRunnable(PageLoadThread loader, int code) {
        this.loader = loader;
        this.code = code;
    }

    @Override
    public void run() {
        // Locks are nested loading then loaded, the same order as the other runnables.
        synchronized (loader.webView.adView.loading) {
            loader.webView.adView.loading.set(false);
            synchronized (loader.webView.adView.loaded) {
                loader.webView.adView.loaded
                        .set(false);
                if (loader.webView.adView.listener != null) {
                    switch (code) {
                        case 403:
                            loader.webView.adView.listener
                                    .onAdFailed(loader.webView.adView,
                                            AdError.INVAILD_KEY);
                            break;
                        case 404:
                            loader.webView.adView.listener
                                    .onAdFailed(loader.webView.adView,
                                            AdError.NO_FILL);
                            break;
                        default:
                            // Only codes strictly above 500 count as a service error. For example,
                            // 503 gives SERVICE_ERROR, while 500 and 400 both give NETWORK_ERROR.
                            if (code > 500) {
                                loader.webView.adView.listener
                                        .onAdFailed(
                                                loader.webView.adView,
                                                AdError.SERVICE_ERROR);
                            } else {
                                loader.webView.adView.listener
                                        .onAdFailed(
                                                loader.webView.adView,
                                                AdError.NETWORK_ERROR);
                            }
                            break;
                    }
                }
            }

        }

    }

}
