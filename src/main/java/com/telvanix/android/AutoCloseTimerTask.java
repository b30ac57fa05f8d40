/*
 * TimerTask that fires the viewer's automatic close; each run hands the UI thread an
 * AutoCloseRunnable, which holds this task in order to reach the activity.
 */
package com.telvanix.android;

import java.util.TimerTask;

class AutoCloseTimerTask extends TimerTask {
   final ViewerActivity activity;

   AutoCloseTimerTask(ViewerActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      // Timer threads must not touch views, so closing is posted to the UI thread.
      activity.runOnUiThread(new AutoCloseRunnable(this));
   }
}
