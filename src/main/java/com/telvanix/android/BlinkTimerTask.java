/*
 * TimerTask that calls ViewerActivity.onBlinkTick on every run, as often as the schedule given to
 * the Timer makes it fire.
 */
package com.telvanix.android;

import java.util.TimerTask;

class BlinkTimerTask extends TimerTask {
   final ViewerActivity activity;

   BlinkTimerTask(ViewerActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      // Called on the Timer thread; nothing here posts to the UI thread.
      activity.onBlinkTick();
   }
}
