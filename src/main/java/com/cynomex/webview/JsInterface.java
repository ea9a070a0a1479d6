package com.cynomex.webview;

import android.webkit.JavascriptInterface;

import com.cynomex.CynoMexLayout;

class JsInterface {
    final AdWebController owner;
    private CynoMexLayout layout;

    JsInterface(
        final AdWebController owner,
        final CynoMexLayout layout
    ) {
        super();
        this.owner = owner;
        this.layout = layout;
    }

    /**
     * Called by the page with the content of its 'second' meta: how long the ad stays.
     */
    @JavascriptInterface
    public void showHTML(String second) {
        int seconds = 0;
        try {
            seconds = Integer.parseInt(second.trim());
        } catch (RuntimeException e) {
            // no number (or no meta): the ad stays
        }
        layout.showFor(seconds);
    }

}
