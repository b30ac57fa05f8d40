/*
 * A dialog button listener that cancels rather than dismisses, so any OnCancelListener set on that
 * dialog also runs.
 */
package com.telvanix.android;

import android.content.DialogInterface;

// On click, cancel dialog
class DialogCancelClickListener implements DialogInterface.OnClickListener {
   final ViewerActivity activity;

   DialogCancelClickListener(ViewerActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      dialog.cancel();
   }
}
