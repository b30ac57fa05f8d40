/*
 * Runs on the UI thread after AutoCloseTimerTask posts it, and closes the ViewerActivity reached
 * through that task unless its closing flag is already set.
 */
package com.telvanix.android;

class AutoCloseRunnable implements Runnable {
   final AutoCloseTimerTask task;

   AutoCloseRunnable(AutoCloseTimerTask task) {
      this.task = task;
   }

   @Override
   public void run() {
      // Skipped if the viewer is already closing, for example after a tap.
      if (!task.activity.closing) {
         task.activity.closeViewer();
      }
   }
}
