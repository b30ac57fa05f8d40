/*
 * Delayed success step for ShareFileUrlTask, posted to the activity's main handler. It reaches
 * into the task's package-visible progressDialog and activity fields.
 */
package com.telvanix.android;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.DialogHelper;

import org.json.JSONException;

/**
 * Runs one second after a successful URL share. It closes the loading dialog first, then opens
 * the copy link from the response.
 */
class ShareFileUrlResultRunnable implements Runnable {
   final ShareFileUrlTask task;
   final String result;

   ShareFileUrlResultRunnable(ShareFileUrlTask task, String result) {
      this.task = task;
      this.result = result;
   }

   @Override
   public void run() {
      this.task.progressDialog.cancel();

      try {
         // openCopyLink throws JSONException when the response cannot be read. The user then sees
         // the generic network message, never the raw response.
         this.task.activity.openCopyLink(this.result);
      } catch (JSONException e) {
         e.printStackTrace();
         DialogHelper.showMessage(this.task.activity, Messages.noNetworkMessage);
      }
   }
}
