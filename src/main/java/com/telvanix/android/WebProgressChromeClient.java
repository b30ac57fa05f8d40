/*
 * Keeps a WebView hidden behind a progress view until loading reports 100 percent, then shows the
 * WebView and removes the progress view from the layout. Progress values below 100 change nothing,
 * so the swap happens only on completion.
 */
package com.telvanix.android;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebProgressChromeClient extends WebChromeClient {
    final RegisterActivity activity;

    final WebView webView;
    final View progressView;

    WebProgressChromeClient(RegisterActivity activity, WebView webView, View progressView) {
        this.activity = activity;
        this.webView = webView;
        this.progressView = progressView;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        if (progress == 100) {
            webView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
        }
    }

}
