package com.cynomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cynomex.toast.AdUtils;
import com.jalvemex.music.activities.Screens;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {

    private Activity activity;
    private AdView adView;
    private AdView loaded;
    private AdError error;

    @Before
    public void setUp() {
        StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adView = new AdView(activity);
        // A fresh listener per test writes into loaded and error, which stay null until the
        // matching callback runs.
        adView.setAdListener(new AdListener2() {
            @Override
            public void onAdLoaded(AdView view) {
                loaded = view;
            }

            @Override
            public void onAdFailed(AdView view, AdError e) {
                error = e;
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /** Loads the ad of this key and idles the main looper until the page or the failure is back. */
    private ShadowWebView load(String appKey, TargetingInfo targeting) throws InterruptedException {
        adView.loadAd(new UrlBuilder(activity, appKey, targeting));
        return pageOrFailure();
    }

    /**
     * Each round sleeps to give work outside the main looper time and then idles the looper so
     * that results posted to it run.
     */
    private ShadowWebView pageOrFailure() throws InterruptedException {
        ShadowWebView web = shadowOf((WebView) adView.webView);
        // The loop stops when page data arrives, when an error is recorded, or after 500 rounds of
        // 10 ms, about five seconds. It returns either way and leaves the assertions to fail on a
        // timeout.
        for (int i = 0; i < 500 && web.getLastLoadDataWithBaseURL() == null && error == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return web;
    }

    @Test
    public void adLoadsAndItsClicksOpenOutside() throws Exception {
        ShadowWebView web = load("demo-key",
                new TargetingInfo().setEnabled(true).setGender(Gender.FEMALE).setKeywords("jazz"));
        ShadowWebView.LoadDataWithBaseURL page = web.getLastLoadDataWithBaseURL();
        assertEquals(AdUtils.BASE_URL, page.baseUrl);
        // The history URL records the request: the key and device id come first, and the targeting
        // ends it as lowercase gender and keywords.
        assertTrue(page.historyUrl.startsWith(AdUtils.BASE_URL + "ad?app_key=demo-key&device_id="));
        assertTrue(page.historyUrl.endsWith("&gender=female&keywords=jazz"));
        assertTrue(page.data.contains("<meta name=\"second\""));
        // Handing the page data to the WebView does not yet count as a load.
        assertNull(loaded);

        // Full progress followed by a short idle is what reports the ad as loaded, with the same
        // AdView instance.
        web.getWebChromeClient().onProgressChanged(adView.webView, 100);
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertSame(adView, loaded);

        // A page's own impression beacon is no click, even under the finger.
        web.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, null));
        web.getWebViewClient().onLoadResource(adView.webView, AdUtils.BASE_URL + "dev_html5/imp");
        assertNull(shadowOf(activity).getNextStartedActivity());
        String click = AdUtils.BASE_URL + "click?ad=demo";
        // A click URL under the base, loaded while the same anchor hit test stands, goes to an
        // ACTION_VIEW intent with the URL unchanged.
        web.getWebViewClient().onLoadResource(adView.webView, click);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(click, opened.getDataString());

        // A link to a secure page elsewhere opens outside too, and is no failure.
        String secure = "https://shop.example/offer";
        // True tells the WebView not to load the link itself. The activity gets a view intent for
        // it instead.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(adView.webView, secure));
        assertEquals(secure, shadowOf(activity).getNextStartedActivity().getDataString());
        // Opening links outside never counts as a failure, so error is still null.
        assertNull(error);
    }

    @Test
    public void failedRequestsReportTheirAdError() throws Exception {
        String[] keys = { "revoked-key", "unfilled-key", "broken-key", "busy-key" };
        AdError[] errors = { AdError.INVAILD_KEY, AdError.NO_FILL, AdError.SERVICE_ERROR, AdError.NETWORK_ERROR };
        for (int i = 0; i < keys.length; i++) {
            // The AdView and listener are reused across keys, so error is cleared before each
            // round.
            error = null;
            ShadowWebView web = load(keys[i], null);
            assertEquals(keys[i], errors[i], error);
            assertNull(web.getLastLoadDataWithBaseURL());
            // A failed request loads no page and clears both flags. That leaves the same AdView
            // ready for the next key.
            assertTrue(!adView.loading.get() && !adView.loaded.get());
        }
    }

    @Test
    public void videoAdShowsFullScreenAndEndsOkWhenClosed() throws Exception {
        // The activity builds its own controller and AdView from the key extra. The test points
        // its field at that view before polling.
        Intent intent = new Intent(activity, VideoAdActivity.class).putExtra(AdActivity.EXTRA_APP_KEY, "demo-key");
        VideoAdActivity video = Robolectric.buildActivity(VideoAdActivity.class, intent).setup().get();
        adView = video.controller.adView;
        ShadowWebView web = pageOrFailure();
        web.getWebChromeClient().onProgressChanged(adView.webView, 100);
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertFalse(video.loading);
        // Once loaded, the activity's own loading flag is off and the ad sits in a showing dialog.
        assertTrue(adView.dialog.isShowing());

        ((ViewGroup) adView.getParent()).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(adView.dialog);
        assertTrue(video.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
    }

    @Test
    public void aFailedVideoAdLeavesItsActivityOpenUntilTheUserLeavesWithResultCanceled() throws Exception {
        Intent intent = new Intent(activity, VideoAdActivity.class).putExtra(AdActivity.EXTRA_APP_KEY, "broken-key");
        final VideoAdActivity video = Robolectric.buildActivity(VideoAdActivity.class, intent).setup().get();
        // The controller's progress view going out of view marks the end of loading, even when
        // loading failed.
        Screens.until("the loading ended", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return video.controller.progress.getVisibility() != View.VISIBLE;
            }
        });
        // A failure alone does not close the activity.
        assertFalse(video.isFinishing());

        // Back press finishes it, and the result is then RESULT_CANCELED.
        video.onBackPressed();
        assertTrue(video.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(video).getResultCode());
    }
}
