package com.telvanix.android;

/**
 * Runs 2000 ms after approval. It opens the requested share, then closes the loading dialog.
 */
class AccessApprovedRunnable implements Runnable {
   final RequestAccessTask task;

   AccessApprovedRunnable(RequestAccessTask task) {
      this.task = task;
   }

   @Override
   public void run() {
      this.task.activity.startViewTask(this.task.shareGuid, true);
      this.task.progressDialog.cancel();
   }
}
