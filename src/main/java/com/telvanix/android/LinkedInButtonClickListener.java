/*
 * Starts LinkedIn sign-in from the home page by showing a LinkedInAuthDialog. The code that the
 * dialog collects is picked up by LinkedInDialogDismissListener when the dialog closes.
 */
package com.telvanix.android;

import android.view.View;

import com.telvanix.android.customcomponents.LinkedInAuthDialog;

class LinkedInButtonClickListener implements View.OnClickListener {
    final HomePage homePage;

    LinkedInButtonClickListener(HomePage homePage) {
        this.homePage = homePage;
    }

    @Override
    public void onClick(View v) {
        // A new dialog is created on each click. The dismiss listener is set before show, so every
        // way of closing it is handled.
        LinkedInAuthDialog linkedInDialog = new LinkedInAuthDialog(homePage);
        // The dialog instance is passed along so the listener can read its code after dismissal.
        linkedInDialog.setOnDismissListener(new LinkedInDialogDismissListener(this, linkedInDialog));
        linkedInDialog.show();
    }
}
