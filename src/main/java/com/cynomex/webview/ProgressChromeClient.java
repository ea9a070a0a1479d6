package com.cynomex.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.cynomex.CynoMexLayout;

import java.util.concurrent.atomic.AtomicBoolean;

class ProgressChromeClient extends WebChromeClient {
    final AdWebController owner;
    final AtomicBoolean loaded;
    final CynoMexLayout layout;
    final WebView webView;

    ProgressChromeClient(
        final AdWebController owner,
        final AtomicBoolean loaded,
        final CynoMexLayout layout,
        final WebView webView
    ) {
        super();
        this.owner = owner;
        this.loaded = loaded;
        this.layout = layout;
        this.webView = webView;
    }

    /**
     * Monitor the progress of the WebView to assure that the WebView has finished
     * loading an HTML creative before rendering it in the app.
     * 
     * @param wv
     *            the WebView running the creative.
     * @param progress
     *            the current progress loading the creative.
     */
    @Override
    public void onProgressChanged(WebView wv, int progress) {
        super.onProgressChanged(wv, progress);

        if(progress == 100) {
            // WebView is fully loaded.
            synchronized(this.loaded) {
                if(this.loaded.get()) {
                    return;
                }
                this.loaded.set(true);
            }
            
            layout.handler.post(new ShowAdTask(owner));
            
            this.webView.loadUrl("javascript:window.HtmlViewer.showHTML(document.getElementsByName('second')[0].getAttribute('content'));");
        } // end if
    }

}
