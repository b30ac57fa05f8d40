/*
 * WebView client for the registration screen that reports a page load error as a short toast
 * reading "Error: " plus the WebView's description; the error code and failing URL are not used.
 */
package com.telvanix.android;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.telvanix.android.utils.TelvanixUtils;

class WebErrorClient extends WebViewClient {
    final RegisterActivity activity;

    WebErrorClient(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
        TelvanixUtils.showToastDefault(activity,"Error: " + description, Toast.LENGTH_SHORT);
    }

}
