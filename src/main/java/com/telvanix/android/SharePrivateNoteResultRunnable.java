/*
 * Delayed success step for SharePrivateNoteTask, posted to the activity's main handler. It reaches
 * into the task's package-visible progressDialog and activity fields.
 */
package com.telvanix.android;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.DialogHelper;

import org.json.JSONException;

/**
 * Runs one second after a successful note share. It closes the loading dialog, then opens the copy
 * link from the response.
 */
class SharePrivateNoteResultRunnable implements Runnable {
   final SharePrivateNoteTask task;
   final String result;

   SharePrivateNoteResultRunnable(SharePrivateNoteTask task, String result) {
      this.task = task;
      this.result = result;
   }

   @Override
   public void run() {
      this.task.progressDialog.cancel();

      try {
         // A JSONException means the success response could not become a copy link; the generic
         // network message is shown instead of the raw text.
         this.task.activity.openCopyLink(this.result);
      } catch (JSONException e) {
         e.printStackTrace();
         DialogHelper.showMessage(this.task.activity, Messages.noNetworkMessage);
      }
   }
}
