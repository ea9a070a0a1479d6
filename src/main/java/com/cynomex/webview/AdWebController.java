/*
 * Loads and shows a remote HTML ad in a WebView that belongs to one layout. The constructor builds
 * the WebView with a JavaScript bridge, a chrome client and a view client, and those three share
 * one loaded flag. requestAd builds the ad URL and schedules an HTTP request whose ResponseHandler
 * posts the returned HTML into the WebView. When loading reaches 100, ShowAdTask calls showAd,
 * which hands the WebView to the layout. The layout is held weakly, so once it is collected each
 * method returns without acting.
 */
package com.cynomex.webview;

import android.app.Activity;
import android.webkit.WebView;

import com.cynomex.CynoMexLayout;
import com.cynomex.obj.AdWebView;
import com.cynomex.request.HttpRequest;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdWebController {    
    /**
     * Weak, so the controller and its callbacks never keep the layout alive.
     */
    protected final WeakReference<CynoMexLayout> layoutRef;
    
    /**
     * Stays null if the activity was already gone at construction; showAd then reports a failed
     * load.
     */
    WebView webView;
    
    public AdWebController(CynoMexLayout layout) {
        this.layoutRef = new WeakReference<CynoMexLayout>(layout);
        this.initWebView(layout);
    }
    
    private void initWebView(CynoMexLayout layout) {
        Activity activity = layout.activityRef.get();
        if(activity != null) {
            WebView webView = new AdWebView(activity);
            webView.addJavascriptInterface(new JsInterface(this, layout), "HtmlViewer");
            // Shared by both clients so that only the first of completion or failure acts; later
            // events find it true and return.
            AtomicBoolean loaded = new AtomicBoolean(false);
            webView.setWebChromeClient(new ProgressChromeClient(this, loaded, layout, webView));
            webView.setWebViewClient(new AdWebViewClient(this, layout, loaded));
            this.webView = webView;
        } // end if
    }
    
    public void requestAd() {
        CynoMexLayout layout = layoutRef.get();
        if(layout != null) {
            String url = layout.urlBuilder.buildUrl();
            Activity activity = layout.activityRef.get();
            HttpRequest request = new HttpRequest(activity, url);
            request.setListener(new ResponseHandler(this, url));
            // A zero delay runs the request as soon as the scheduler is free, off the caller's
            // thread.
            layout.scheduler.schedule(request, 0, TimeUnit.SECONDS);
        }
    }
    
    public void showAd() {
        CynoMexLayout layout = layoutRef.get();
        if(layout != null) {
            Activity activity = layout.activityRef.get();
            if(activity != null) {
                if(webView != null) {
                    layout.showWebView(webView);
                } else {
                    layout.onLoadFailed();
                }
            }
        }
    }
    
    public void destroy() {
        if(webView != null) {
            webView.stopLoading();
            // Replaces the page with a blank one before destroy, so the creative's content is
            // unloaded first.
            webView.loadUrl("about:blank");
            webView.removeAllViews();
            webView.destroy();
        }
    }
    
}
