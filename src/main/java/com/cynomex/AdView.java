package com.cynomex;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.cynomex.toast.AdUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A view that loads an HTML ad into its AdWebView and tells its AdListener2 how the load ends.
 * Links and clicks in the ad open through goToUrl. showDialog shows the ad full screen with a
 * close button; closing it ends in onAdClosed.
 */
public class AdView extends FrameLayout {
    final Handler handler = new Handler(Looper.getMainLooper());
    final Context context;
    AdListener2 listener;
    final AtomicBoolean loading = new AtomicBoolean(false);
    final AtomicBoolean loaded = new AtomicBoolean(false);
    private final AtomicBoolean failed = new AtomicBoolean(false);
    Dialog dialog;
    final AdWebView webView;

    public AdView(Context context) {
        super(context);
        this.context = context;
        webView = new AdWebView(this, context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new AdWebViewClient(this, failed));
        webView.setWebChromeClient(new ProgressChromeClient(this));
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdListener(AdListener2 listener) {
        this.listener = listener;
    }

    /** Loads the ad that the builder's URL names. */
    public void loadAd(UrlBuilder urlBuilder) {
        failed.set(false);
        loaded.set(false);
        loading.set(true);
        webView.setVisibility(VISIBLE);
        webView.loadUrl(urlBuilder.buildUrl());
    }

    /** Shows this view full screen in a dialog with a close button. */
    public void showDialog() {
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        final RelativeLayout layout = new RelativeLayout(context);
        layout.addView(this, new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        final Button closeButton = new Button(context);
        closeButton.setBackgroundDrawable(AdUtils.loadDrawable(context, "btn_closeevent"));
        closeButton.setOnClickListener(new CloseClickListener(this));
        final int size = AdUtils.dipToPixels(40, getResources().getDisplayMetrics().density);
        layout.addView(closeButton, new RelativeLayout.LayoutParams(size, size));
        dialog.setOnCancelListener(new CancelListener(this));
        dialog.setOnDismissListener(new DismissListener(this));
        dialog.setContentView(layout);
        dialog.show();
    }

    /** Opens a link of the ad outside the app. */
    void goToUrl(String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** A cancel also dismisses, so only the first of the two reports the close. */
    void onDialogClosed() {
        if (dialog != null) {
            dialog = null;
            if (listener != null) {
                listener.onAdClosed();
            }
        }
    }
}
