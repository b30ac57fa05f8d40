/*
 * The Cancel button of the standard forward dialog dismisses it; dismissing, unlike cancelling,
 * does not fire the dialog's cancel listener.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class ForwardCancelClickListener implements DialogInterface.OnClickListener {
   final ForwardClickListener parent;
   ForwardCancelClickListener(ForwardClickListener parent) {
      this.parent = parent;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }
}
