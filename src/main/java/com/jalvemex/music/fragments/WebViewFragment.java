package com.jalvemex.music.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows one web page (with the cookies that CookieSyncTask set) in the activity's content_frame.
 * The optional title goes to the activity; JavaScript is on unless the caller turns it off.
 */
public class WebViewFragment extends Fragment {
    static final String ARG_URL = "url";
    static final String ARG_TITLE = "title";
    static final String ARG_JAVASCRIPT = "javascript";

    public static WebViewFragment newInstance(String url) {
        return newInstance(url, null);
    }

    public static WebViewFragment newInstance(String url, String title) {
        return newInstance(url, title, true);
    }

    public static WebViewFragment newInstance(String url, String title, boolean javaScriptEnabled) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_TITLE, title);
        args.putBoolean(ARG_JAVASCRIPT, javaScriptEnabled);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(getArguments().getBoolean(ARG_JAVASCRIPT));
        // Links open in this page, not in the browser, so the cookies stay with them.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString(ARG_URL));
        return webView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getArguments().getString(ARG_TITLE) != null) {
            getActivity().setTitle(getArguments().getString(ARG_TITLE));
        }
    }
}
