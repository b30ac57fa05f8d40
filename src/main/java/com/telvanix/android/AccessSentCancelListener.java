/*
 * Cancelling the "request sent" dialog, shown for any status other than "Approved", calls
 * cancelRequest on the task's activity.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class AccessSentCancelListener implements DialogInterface.OnCancelListener {
   final RequestAccessTask task;

   AccessSentCancelListener(RequestAccessTask task) {
      this.task = task;
   }

   @Override
   public void onCancel(DialogInterface dialog) {
      this.task.activity.cancelRequest();
   }
}
