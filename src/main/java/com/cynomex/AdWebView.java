/*
 * WebView for ad pages that fetches http and https URLs itself on a background PageLoadThread. Any
 * other URL is passed straight to WebView.
 */
package com.cynomex;

import android.content.Context;
import android.webkit.WebView;

class AdWebView extends WebView {
    final AdView adView;

    AdWebView(AdView adView,final Context context) {
        super(context);
        this.adView = adView;
    }

    @Override
    public void loadUrl(final String url) {
         // Any URL beginning with "http" (https included) goes to PageLoadThread, which later
         // loads the fetched HTML through loadDataWithBaseURL. The URL must not be null.
         if (!url.startsWith("http")) {
            super.loadUrl(url);
        } else {
            // HTTPのURLは別スレッドで読み込む
            new PageLoadThread(this, url).start();
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
                             final int heightMeasureSpec) {
        // Invalidating before measuring forces a redraw on every measure pass.
        invalidate();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
