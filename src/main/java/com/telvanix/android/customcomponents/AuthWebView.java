/*
 * A WebView for the LinkedIn sign-in dialog that keeps a reference to that dialog and catches any
 * NullPointerException thrown by the base window-focus handler.
 */
package com.telvanix.android.customcomponents;

import android.content.Context;
import android.webkit.WebView;

public class AuthWebView extends WebView {
    
    final LinkedInAuthDialog dialog;
    
    public AuthWebView(LinkedInAuthDialog dialog, Context context) {
        super(context);
        this.dialog = dialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        try {
            super.onWindowFocusChanged(hasWindowFocus);
        } catch (NullPointerException e) {
            
        }
    }
    
}
