/*
 * Watches each address the sign-in web view is about to load or has started loading, and ends the
 * sign-in at the first one that begins with REDIRECT_URI. The dialog's progress dialog shows while
 * an ordinary page loads and closes when that page finishes or when the redirect is caught.
 */
package com.telvanix.android.customcomponents;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Follows the LinkedIn sign-in pages in the dialog. LinkedIn ends the sign-in by sending the web
 * view to the app's redirect_uri, with the authorization code (or an error) in the query: the code
 * is kept in the dialog, and the dialog closes without loading that address.
 */
class AuthWebViewClient extends WebViewClient {

    // The redirect_uri of the authorization request in LinkedInAuthDialog
    static final String REDIRECT_URI = "https://www.sampleapp.example";

    final LinkedInAuthDialog dialog;

    AuthWebViewClient(LinkedInAuthDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true keeps the web view from loading the redirect; false lets every other page
        // load as usual.
        return handleRedirect(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (handleRedirect(url)) {
            // Stops the redirect that has already begun, and returns before the progress dialog
            // can be shown again.
            view.stopLoading();
            return;
        }
        super.onPageStarted(view, url, favicon);
        dialog.progressDialog.show();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        dialog.progressDialog.dismiss();
    }

    /**
     * A denied sign-in comes back with "error" instead of "code", which leaves the code null.
     */
    private boolean handleRedirect(String url) {
        // A plain prefix test, so the redirect address followed by any query matches.
        if (!url.startsWith(REDIRECT_URI)) {
            return false;
        }
        dialog.code = dialog.parseUrlParams(url).get("code");
        dialog.progressDialog.dismiss();
        dialog.dismiss();
        return true;
    }
}
