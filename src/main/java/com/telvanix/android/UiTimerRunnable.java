package com.telvanix.android;

class UiTimerRunnable implements Runnable {
   final UiTimerTask task;

   UiTimerRunnable(UiTimerTask task) {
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
