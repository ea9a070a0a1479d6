package com.cynomex;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.cynomex.webview.AdWebController;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * A layout that shows HTML ads through an AdWebController. Each ad stays for the seconds that its
 * page names and is then followed by the next one.
 */
public class CynoMexLayout extends FrameLayout {
    public final WeakReference<Activity> activityRef;
    public final UrlBuilder urlBuilder;
    public final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    public final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private AdWebController controller;
    /** Set when the next ad came due while the layout was out of its window. */
    private boolean nextAdDue;

    public CynoMexLayout(Activity activity, UrlBuilder urlBuilder) {
        super(activity);
        this.activityRef = new WeakReference<Activity>(activity);
        this.urlBuilder = urlBuilder;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public AdListener getListener() {
        return listener;
    }

    /** Requests an ad in place of the one shown. */
    public void loadAd() {
        removeAllViews();
        if (controller != null) {
            controller.destroy();
        }
        controller = new AdWebController(this);
        controller.requestAd();
    }

    /** Back in a window, the ads that stopped out of it go on. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (nextAdDue) {
            nextAdDue = false;
            loadAd();
        }
    }

    public void showWebView(WebView webView) {
        removeAllViews();
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setVisibility(VISIBLE);
    }

    public void onLoadFailed() {
        setVisibility(GONE);
    }

    /** The page's seconds could not be read; 0 keeps the ad. */
    public void onScriptFailed(int seconds) {
        showFor(seconds);
    }

    /** Keeps the ad shown for the page's seconds, then loads the next; 0 keeps it. */
    public void showFor(int seconds) {
        if (seconds > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Out of its window (its screen has closed) the layout loads no more ads, each
                    // of which would hold it and its activity on.
                    if (getWindowToken() == null) {
                        nextAdDue = true;
                    } else {
                        loadAd();
                    }
                }
            }, seconds * 1000L);
        }
    }
}
