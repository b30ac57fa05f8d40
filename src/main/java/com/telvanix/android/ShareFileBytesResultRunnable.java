/*
 * Runs on the main handler after a successful upload. It closes the sharing dialog, then hands the
 * server reply to openCopyLink, and shows the no-network message if that reply fails JSON parsing.
 */
package com.telvanix.android;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.DialogHelper;

import org.json.JSONException;

class ShareFileBytesResultRunnable implements Runnable {
   final ShareFileBytesTask task;
   final String result;

   ShareFileBytesResultRunnable(ShareFileBytesTask task, String result) {
      this.task = task;
      this.result = result;
   }

   @Override
   public void run() {
      this.task.progressDialog.cancel();

      try {
         this.task.activity.openCopyLink(this.result);
      } catch (JSONException e) {
         e.printStackTrace();
         DialogHelper.showMessage(this.task.activity, Messages.noNetworkMessage);
      }
   }
}
