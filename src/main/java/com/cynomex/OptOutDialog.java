/*
 * Shows the opt-out settings page in a full-screen dialog. The dialog holds a RelativeLayout with
 * a WebView, a close button and a loading label. The label is removed by LoadingWebViewClient once
 * the page finishes. The close button dismisses the dialog, and the dismiss listener then runs the
 * optional callback. The page URL carries the device id and the app key.
 */
package com.cynomex;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynomex.toast.AdUtils;

public class OptOutDialog {
    /**
     * オプトアウト設定ダイアログを表示する
     * 
     * @param activity
     *            ダイアログを表示するActivity
     * @param appKey
     *            アプリのキー
     */
    public static void showOptOutDialog(Activity activity, String appKey) {
        // The public form has no close callback.
        showOptOutDialog(activity, appKey, null);
    }

    /**
     * オプトアウト設定ダイアログを表示する
     * 
     * @param activity
     *            ダイアログを表示するActivity
     * @param appKey
     *            アプリのキー
     * @param callback
     *            ダイアログが閉じられたときに呼ばれるコールバック（null可）
     */
    static void showOptOutDialog(Activity activity, String appKey,
            CloseCallback callback) {

        // WebViewを載せるダイアログ
        final Dialog dlg = new Dialog(activity,
                android.R.style.Theme_Light_NoTitleBar);
        final RelativeLayout layout = new RelativeLayout(activity);
        final TextView tv = new TextView(activity);
        tv.setText("讀取中...");
        tv.setTextSize(
                TypedValue.COMPLEX_UNIT_DIP, 20);
        final RelativeLayout.LayoutParams tvp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        tvp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // This WebView subclass only overrides onMeasure, so loadUrl goes straight to WebView
        // rather than through PageLoadThread.
        final WebView wv = new com.cynomex.obj.AdWebView(activity);
        wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Software rendering is only requested on API level 11 or higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        final WebSettings settings = wv.getSettings();
        // 自动的内容运行
        settings.setJavaScriptEnabled(true);
        // ディスプレイは、ズーム不可
        settings.setSupportZoom(false);
        settings.setAllowFileAccess(false);
        settings.setUseWideViewPort(false);
        wv.setWebViewClient(new LoadingWebViewClient(layout, tv));

        // Plugin state is only set above API level 7.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            settings.setPluginState(WebSettings.PluginState.ON);
        }

        // Webviewを追加する
        layout.addView(wv, new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));

        // 閉じるボタンを追加します。
        final Button closeButton = new Button(activity);
        closeButton.setOnClickListener(new DialogDismissListener(dlg));
        // The dismiss listener is set before show, so every way of closing the dialog reaches the
        // callback.
        dlg.setOnDismissListener(new DismissCallbackListener(callback));
        StateListDrawable imageStateButton = new StateListDrawable();
        Drawable pressImage = AdUtils
                .loadDrawable(activity, "btn_closeevent_click");
        Drawable normalImage = AdUtils
                .loadDrawable(activity, "btn_closeevent");
        imageStateButton.addState(new int[] { android.R.attr.state_checked },
                pressImage);
        imageStateButton.addState(new int[] { android.R.attr.state_focused },
                pressImage);
        imageStateButton.addState(new int[] { android.R.attr.state_pressed },
                pressImage);
        // StateListDrawable uses the first state that matches. The empty state matches anything,
        // so it must be added last or the pressed image would never show.
        imageStateButton
                .addState(new int[] {}, normalImage);
        closeButton.setBackgroundDrawable(imageStateButton);

        final float scale = activity.getResources().getDisplayMetrics().density;
        // The button is 40 dp square with 5 dp top and left margins, converted with the screen
        // density.
        final int buttonSize = AdUtils.dipToPixels(40, scale);
        final int margin = AdUtils.dipToPixels(5, scale);

        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                buttonSize, buttonSize);
        buttonParams.topMargin = margin;
        buttonParams.leftMargin = margin;
        layout.addView(closeButton, buttonParams);
        // Children added later draw on top, so the button and the label sit above the WebView.
        layout.addView(tv, tvp);
        dlg.setContentView(layout);

        // 設定ページの負荷を提供するappId
        wv.loadUrl(String.format(
                System.getProperty("cynomex.user.base", "https://user.ads.example/") + "pref/set?device_id=%s&app_key=%s",
                AdUtils.getDeviceId(activity), appKey));

        // The dialog is shown only after its content and listeners are in place.
        dlg.show();
    }

}
