/*
 * TimerTask that calls ViewerActivity.onCountdownTick on every run, at whatever period the Timer
 * was scheduled with.
 */
package com.telvanix.android;

import java.util.TimerTask;

class CountdownTimerTask extends TimerTask {
   final ViewerActivity activity;

   CountdownTimerTask(ViewerActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      // Runs on the Timer thread, not the UI thread.
      activity.onCountdownTick();
   }
}
