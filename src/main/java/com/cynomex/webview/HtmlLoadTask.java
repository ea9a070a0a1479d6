/*
 * Loads a fetched HTML body into the controller's WebView when the layout's handler runs it.
 */
package com.cynomex.webview;

import com.cynomex.toast.AdUtils;

class HtmlLoadTask implements Runnable {
    final ResponseHandler owner;
    final String html;

    HtmlLoadTask(
        final ResponseHandler owner,
        final String html
    ) {
        super();
        this.owner = owner;
        this.html = html;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // BASE_URL resolves relative links; the request URL becomes the history URL.
        this.owner.owner.webView.loadDataWithBaseURL(AdUtils.BASE_URL, this.html, "text/html", "utf-8", this.owner.url);
    }

}
