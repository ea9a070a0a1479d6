package com.cynomex;

import android.content.Context;
import android.webkit.WebView;

final class MeasuringWebView extends WebView {
    MeasuringWebView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is redrawn on every measure pass, as in AdWebView.
        invalidate();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
