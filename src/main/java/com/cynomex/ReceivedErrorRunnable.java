/*
 * Runs on the AdView handler after the WebView reports a load error. It clears the loading and
 * loaded flags and maps the code to an AdError for the listener.
 */
package com.cynomex;

/**
 * WebViewの読み込みエラーをリスナーに通知する
 */
class ReceivedErrorRunnable implements Runnable{
    final AdWebViewClient client;
    final int errorCode;

    ReceivedErrorRunnable(AdWebViewClient client, int errorCode){
        this.client = client;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        // Locks are nested loading then loaded, the same order as the other runnables.
        synchronized (client.adView.loading) {
            client.adView.loading.set(false);
            synchronized (client.adView.loaded) {
                client.adView.loaded.set(false);

                if (client.adView.listener != null) {
                    switch (errorCode) {
                        case 403:
                            client.adView.listener
                                    .onAdFailed(client.adView,
                                            AdError.INVAILD_KEY);
                            break;
                        case 404:
                            client.adView.listener
                                    .onAdFailed(client.adView,
                                            AdError.NO_FILL);
                            break;
                        default:
                            // WebViewClient error codes are the negative ERROR_ constants, so they
                            // reach this branch and report NETWORK_ERROR. Only codes strictly
                            // above 500 give SERVICE_ERROR.
                            if (errorCode > 500) {
                                client.adView.listener
                                        .onAdFailed(client.adView,
                                                AdError.SERVICE_ERROR);
                            } else {
                                client.adView.listener
                                        .onAdFailed(client.adView,
                                                AdError.NETWORK_ERROR);
                            }
                            break;
                    }
                }

            }
        }
    }
}
