/*
 * Drives CynoMexLayout and AdWebController under Robolectric against the server that
 * StandInServer.start() starts in setUp. Each test builds its layout through layout(appKey), whose
 * listener copies any AdError into the error field. idleUntil then polls until the WebView has
 * loaded page data or an error has arrived. The tests follow an ad from request through loading,
 * display at full progress and removal after the seconds named in the page's meta tag. They also
 * cover failures from a bad key and from a link scheme that is not handled, a controller built
 * once the activity is gone, and a layout that waits until it is attached before loading again.
 */
package com.cynomex.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.cynomex.AdError;
import com.cynomex.AdListener;
import com.cynomex.CynoMexLayout;
import com.cynomex.UrlBuilder;
import com.cynomex.toast.AdUtils;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CynoMexLayoutTest {

    private Activity activity;
    /**
     * Volatile, so a write made from another thread is seen by the loop condition in idleUntil.
     */
    private volatile AdError error;

    @Before
    public void setUp() {
        StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private CynoMexLayout layout(String appKey) {
        CynoMexLayout layout = new CynoMexLayout(activity, new UrlBuilder(activity, appKey, null));
        layout.setListener(new AdListener() {
            @Override
            public void onAdFailed(CynoMexLayout failed, AdError e) {
                error = e;
            }
        });
        return layout;
    }

    /**
     * Runs at most 500 rounds of a 10 ms sleep plus a main-looper idle, about five seconds, and
     * stops early once page data is loaded or error is set. On timeout it returns quietly, and the
     * assertions that follow report the failure.
     */
    private void idleUntil(ShadowWebView web) throws InterruptedException {
        for (int i = 0; i < 500 && web.getLastLoadDataWithBaseURL() == null && error == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void adShowsItsWebViewForThePagesSeconds() throws Exception {
        CynoMexLayout layout = layout("demo-key");
        activity.setContentView(layout);
        AdWebController controller = new AdWebController(layout);
        controller.requestAd();
        ShadowWebView web = shadowOf(controller.webView);
        idleUntil(web);
        ShadowWebView.LoadDataWithBaseURL page = web.getLastLoadDataWithBaseURL();
        assertEquals(AdUtils.BASE_URL, page.baseUrl);
        assertEquals(layout.urlBuilder.buildUrl(), page.historyUrl);
        // The page is loaded but not yet shown, because the WebView joins the layout only once
        // progress reports 100.
        assertEquals(0, layout.getChildCount());

        web.getWebChromeClient().onProgressChanged(controller.webView, 100);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(controller.webView, layout.getChildAt(0));
        // At full progress the controller also runs a script that calls showHTML on the HtmlViewer
        // interface.
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:window.HtmlViewer.showHTML("));

        // What the injected script does: hand on the page's 'second' meta.
        Matcher second = Pattern.compile("name=\"second\" content=\"(\\d+)\"").matcher(page.data);
        assertTrue(second.find());
        int seconds = Integer.parseInt(second.group(1));
        ((JsInterface) web.getJavascriptInterface("HtmlViewer")).showHTML(second.group(1));
        // If the meta named 8, then after 7 seconds of looper time the WebView would still be the
        // first child, and after the 8th it would be gone. This pins the removal to exactly the
        // named seconds.
        shadowOf(Looper.getMainLooper()).idleFor(seconds - 1, TimeUnit.SECONDS);
        assertSame(controller.webView, layout.getChildAt(0));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(0, layout.getChildCount());
    }

    @Test
    public void failuresReachTheListenerAndHideTheLayout() throws Exception {
        AdWebController controller = new AdWebController(layout("broken-key"));
        controller.requestAd();
        idleUntil(shadowOf(controller.webView));
        // The server rejects this key, so idleUntil stops on the error rather than on loaded data.
        assertEquals(AdError.SERVICE_ERROR, error);

        CynoMexLayout layout = layout("demo-key");
        controller = new AdWebController(layout);
        // Cleared so that the link checks below start with no error recorded.
        error = null;
        // a link to a secure page elsewhere opens outside and is no failure
        shadowOf(controller.webView).getWebViewClient().shouldOverrideUrlLoading(controller.webView, "https://shop.example/offer");
        assertEquals("https://shop.example/offer", shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(error);
        // A market: link is reported to the listener as NETWORK_ERROR, and both the layout and its
        // WebView are set to GONE.
        shadowOf(controller.webView).getWebViewClient().shouldOverrideUrlLoading(controller.webView, "market://details?id=x");
        assertEquals(AdError.NETWORK_ERROR, error);
        assertEquals(View.GONE, layout.getVisibility());
        assertEquals(View.GONE, controller.webView.getVisibility());
    }

    @Test
    public void aControllerMadeAfterTheActivityWentHasNoWebViewAndIsDestroyedAsIs() {
        CynoMexLayout layout = layout("demo-key");
        // With activityRef cleared, the layout has no activity, so the controller builds no
        // WebView. destroy must then return without failing on the null webView.
        layout.activityRef.clear();
        AdWebController controller = new AdWebController(layout);
        assertNull(controller.webView);
        controller.destroy();
    }

    @Test
    public void outOfItsWindowTheLayoutLoadsTheNextAdOnlyOncePlacedAgain() {
        CynoMexLayout layout = layout("demo-key");
        WebView shown = new WebView(activity);
        layout.showWebView(shown);
        // The layout was never attached, so after the 5 seconds of showFor it keeps the shown
        // WebView instead of loading the next ad. Attaching it through setContentView then clears
        // it.
        layout.showFor(5);
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertSame(shown, layout.getChildAt(0));
        activity.setContentView(layout);
        assertEquals(0, layout.getChildCount());
    }
}
