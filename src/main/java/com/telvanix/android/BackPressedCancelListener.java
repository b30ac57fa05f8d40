/*
 * Cancelling the dialog this listens to acts as a back press on the viewer, through the activity's
 * onBackPressed.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class BackPressedCancelListener implements DialogInterface.OnCancelListener {
   final ViewerActivity activity;

   BackPressedCancelListener(ViewerActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onCancel(DialogInterface dialog) {
      activity.onBackPressed();
   }
}
