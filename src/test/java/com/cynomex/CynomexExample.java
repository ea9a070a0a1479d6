/*
 * Builds the example activity and polls until both ads are in. It then prints what each part
 * produced: the AdView page title, the CynoMexLayout page with its request URL, the 'second' value
 * passed to the layout's JavaScript bridge, and the opt-out page fetched directly with
 * HttpRequest. The PageLoadingWebView shadow makes every installed WebViewClient see a finished
 * page. run reads views back by child index, so it relies on the order in which the SDK builds
 * them.
 */
package com.cynomex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.cynomex.request.HttpRequest;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

/**
 * The cynomex example: an Activity that shows an AdView ad, a CynoMexLayout ad and the opt-out
 * dialog, run under Robolectric against the stand-in ad service, printing what loads.
 * Run with: mvn -q test -Dtest=CynomexExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CynomexExample.PageLoadingWebView.class)
public class CynomexExample {

    static final String APP_KEY = "demo-key";

    /**
     * Because the activity implements both listener interfaces, onAdFailed is overloaded: one form
     * takes the AdView, the other the CynoMexLayout.
     */
    public static class ExampleActivity extends Activity implements AdListener2, AdListener {
        AdView adView;
        CynoMexLayout layout;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout screen = new LinearLayout(this);
            screen.setOrientation(LinearLayout.VERTICAL);
            adView = new AdView(this);
            adView.setAdListener(this);
            screen.addView(adView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
            // The layout carries its own UrlBuilder targeting age 28 and the keyword music, while
            // the AdView below gets one with no targeting.
            layout = new CynoMexLayout(this, new UrlBuilder(this, APP_KEY,
                    new TargetingInfo().setEnabled(true).setBirthDate(28).setKeywords("music")));
            layout.setListener(this);
            screen.addView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
            setContentView(screen);

            // Both loads and the opt-out dialog start in onCreate, so they are all under way when
            // setup() returns.
            adView.loadAd(new UrlBuilder(this, APP_KEY, null));
            layout.loadAd();
            OptOutDialog.showOptOutDialog(this, APP_KEY);
        }

        @Override
        public void onAdLoaded(AdView view) {
            // The title comes from the page data last handed to the ad's WebView.
            System.out.println("AdView: ad loaded: " + title(shadowOf((WebView) view.webView).getLastLoadDataWithBaseURL().data));
        }

        @Override
        public void onAdFailed(AdView view, AdError error) {
            System.out.println("AdView: ad failed: " + error);
        }

        @Override
        public void onAdClosed() {
            System.out.println("AdView: ad closed");
        }

        @Override
        public void onAdFailed(CynoMexLayout failed, AdError error) {
            System.out.println("CynoMexLayout: ad failed: " + error);
        }
    }

    /** Plays the part of the WebView engine, which Robolectric leaves out: every page loads. */
    @Implements(WebView.class)
    public static class PageLoadingWebView extends ShadowWebView {
        /**
         * Reporting a successful load as soon as a client is set lets the SDK's page-finished
         * logic run without a real engine.
         */
        @Implementation
        protected void setWebViewClient(WebViewClient client) {
            super.setWebViewClient(client);
            performSuccessfulPageLoadClientCallbacks();
        }
    }

    static String title(String page) {
        // Returns the text between the title tags in quotes, or "(no title)" when the page has
        // none on a single line.
        Matcher title = Pattern.compile("<title>(.*)</title>").matcher(page);
        return title.find() ? "\"" + title.group(1) + "\"" : "(no title)";
    }

    @Test
    public void run() throws Exception {
        System.out.println("Stand-in ad service at " + StandInServer.start());
        // The emulated device gets the id that every real one has.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f2c0e7a91b3d846");
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Polls for up to 300 rounds. Each round advances the looper clock by 10 ms so that
        // delayed posts also run, until the layout has added its WebView and the AdView reports
        // loaded.
        for (int i = 0; i < 300 && (activity.layout.getChildCount() == 0 || !activity.adView.loaded.get()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        }

        // The layout's first child is taken to be its ad WebView.
        WebView ad = (WebView) activity.layout.getChildAt(0);
        String page = shadowOf(ad).getLastLoadDataWithBaseURL().data;
        System.out.println("CynoMexLayout: showing " + title(page) + " from " + activity.layout.urlBuilder.buildUrl());
        // The script that the layout injects reads the page's 'second' meta and hands it on.
        Matcher second = Pattern.compile("name=\"second\" content=\"(\\d+)\"").matcher(page);
        // Plays the page's part: it calls showHTML on the object registered as HtmlViewer, passing
        // the digits from the meta tag.
        if (second.find()) {
            Object viewer = shadowOf(ad).getJavascriptInterface("HtmlViewer");
            Method showHTML = viewer.getClass().getMethod("showHTML", String.class);
            // setAccessible lets the reflective call go through even when the interface class is
            // not public.
            showHTML.setAccessible(true);
            showHTML.invoke(viewer, second.group(1));
            System.out.println("CynoMexLayout: the page shows for " + second.group(1) + " s, then the next ad loads");
        }

        // The opt-out dialog is the latest one shown. Its content layout holds the page at index 0
        // and the close button at index 1.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup optOut = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf((WebView) optOut.getChildAt(0)).getLastLoadedUrl();
        // The shadow WebView fetches nothing, so the page's URL is requested directly to show what
        // the service answers.
        HttpRequest request = new HttpRequest(activity, url);
        request.run();
        System.out.println("Opt-out dialog: " + url + " -> " + request.getStatusCode() + " "
                + title(request.getResponse()) + ", " + request.getResponse().replaceAll(".*<p>(.*)</p>.*", "$1"));
        // The opt-out dialog test expects this click to dismiss the dialog, so the printout should
        // show false.
        optOut.getChildAt(1).performClick();
        System.out.println("Opt-out dialog: closed with its button, showing: " + dialog.isShowing());
    }
}
