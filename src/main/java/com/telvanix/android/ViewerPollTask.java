package com.telvanix.android;

import java.util.TimerTask;

class ViewerPollTask extends TimerTask {
   final ViewerActivity activity;

   ViewerPollTask(ViewerActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      // Runs on the Timer thread, not the UI thread.
      activity.onTimeExpired();
   }
}
