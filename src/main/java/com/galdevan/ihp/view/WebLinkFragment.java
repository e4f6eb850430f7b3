/*
 * Makes a WebView the fragment's whole view, with JavaScript enabled, and loads the URL set by
 * withURL, which must be called before the view is created.
 */
package com.galdevan.ihp.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * Shows the page at the URL given with withURL, opened in the host's fragment container.
 */
public class WebLinkFragment extends Fragment {
    private String url;

    /**
     * Returns the fragment itself so the call chains onto the constructor.
     */
    public WebLinkFragment withURL(String url) {
        this.url = url;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links opening inside this WebView instead of another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        return webView;
    }
}
