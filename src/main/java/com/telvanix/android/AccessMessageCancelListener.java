/*
 * Cancelling the dialog that shows a server reply starting with "Error" calls cancelRequest on the
 * requesting task's activity.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class AccessMessageCancelListener implements DialogInterface.OnCancelListener {
   final RequestAccessTask task;

   AccessMessageCancelListener(RequestAccessTask task) {
      this.task = task;
   }

   @Override
   public void onCancel(DialogInterface dialog) {
      this.task.activity.cancelRequest();
   }
}
