package com.cynomex.obj;

import android.content.Context;
import android.webkit.WebView;

public class AdWebView extends WebView {
    public AdWebView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is redrawn on every measure pass, as in com.cynomex.AdWebView.
        invalidate();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
