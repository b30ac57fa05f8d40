/*
 * Cancelling the no-network dialog that RequestAccessTask shows after a failed or unreadable
 * request calls cancelRequest on that task's activity.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class AccessErrorCancelListener implements DialogInterface.OnCancelListener {
   final RequestAccessTask task;

   AccessErrorCancelListener(RequestAccessTask task) {
      this.task = task;
   }

   @Override
   public void onCancel(DialogInterface dialog) {
      this.task.activity.cancelRequest();
   }
}
