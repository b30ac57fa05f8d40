/*
 * Back-key handler for the LinkedIn sign-in dialog: a back press stops the web view's loading,
 * dismisses and cancels the dialog, and reports the key as handled.
 */
package com.telvanix.android.customcomponents;

import android.content.DialogInterface;
import android.view.KeyEvent;

class KeyListener implements DialogInterface.OnKeyListener {
    
    final LinkedInAuthDialog dialog;
    
    KeyListener(LinkedInAuthDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only ACTION_DOWN acts, so the matching key-up does not close the dialog a second time.
        // Every other key returns false and falls through to default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            this.dialog.webView.stopLoading();
            this.dialog.dismiss();
            this.dialog.cancel();
            handled = true;
        }
        return handled;
    }
        
}
