/*
 * Cancel handler for the sign-in dialog's progress dialog: it stops the web view's page load and
 * dismisses the whole sign-in dialog.
 */
package com.telvanix.android.customcomponents;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {
    
    final LinkedInAuthDialog dialog;
    
    CancelListener(LinkedInAuthDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // this.dialog is the sign-in dialog, not the cancelled dialog passed in as the parameter.
        this.dialog.webView.stopLoading();
        this.dialog.dismiss();
    }
}
