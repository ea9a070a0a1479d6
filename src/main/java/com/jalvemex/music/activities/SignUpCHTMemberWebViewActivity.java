/*
 * Shows the member registration web page in a WebView with a progress bar in the title bar.
 * JavaScript is enabled, load errors appear as a toast, and link navigation stays inside the same
 * WebView.
 */
package com.jalvemex.music.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.jalvemex.music.R;

public class SignUpCHTMemberWebViewActivity extends Activity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // request the progress bar to appear in title bar
        getWindow().requestFeature(Window.FEATURE_PROGRESS);

        // Window features cannot be requested once content is set, so this must follow
        // requestFeature.
        setContentView(R.layout.activity_signup_chtmember_webview);

        webView = (WebView) findViewById(R.id.webview);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            // WebView reports 0–100 and the window expects 0–10000, so 50 becomes 5000.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Activities and WebViews measure progress with different scales.
                // The progress meter will automatically disappear when we reach 100%
                setProgress(newProgress * 100);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(SignUpCHTMemberWebViewActivity.this, "網路連線異常" + description, Toast.LENGTH_SHORT).show();
            }

            // Loading the URL here and returning true keeps every followed link in this WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // Base URL comes from the system property jalvemex.member.url or its default;
        // finish_channelurl passes the page to load once registration finishes.
        webView.loadUrl(System.getProperty("jalvemex.member.url", "https://member.isp.example") + "/Regi/mobile_reg.jsp?finish_channelurl=http://my.portal.example/service/account/close_window_cb.php");
    }
}
