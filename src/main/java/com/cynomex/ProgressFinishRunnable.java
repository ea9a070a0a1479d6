/*
 * Marks the ad as loaded and tells the listener once. It holds the same loading-then-loaded locks
 * as the error runnables.
 */
package com.cynomex;

/**
 * ページの読み込み完了時に広告の読み込みをリスナーに通知する
 */
class ProgressFinishRunnable implements Runnable {
    final ProgressChromeClient chromeClient;

    ProgressFinishRunnable(ProgressChromeClient chromeClient) {
        this.chromeClient = chromeClient;
    }

    @Override
    public void run() {
        synchronized (chromeClient.adView.loading) {
            synchronized (chromeClient.adView.loaded) {
                // An ad already marked loaded returns early. Only the first run after loaded is
                // reset calls onAdLoaded.
                if (chromeClient.adView.loaded.get()) {
                    // 既に読み込み済みの場合は何もしない
                    return;
                }
                chromeClient.adView.loaded.set(true);
                chromeClient.adView.loading.set(false);
                if (chromeClient.adView.listener != null) {
                    chromeClient.adView.listener.onAdLoaded(chromeClient.adView);
                }
            }
        }
    }
}
