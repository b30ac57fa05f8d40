/*
 * Sends a tap on the second dialog button to the negative listener of its
 * TwoButtonDialogShowListener, also with which set to 0.
 */
package com.telvanix.android.utils;

import android.view.View;

class SecondDialogClickListener implements View.OnClickListener {
    final TwoButtonDialogShowListener owner;

    SecondDialogClickListener(TwoButtonDialogShowListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.negativeListener.onClick(DialogHelper.currentDialog, 0);
    }
}
