/*
 * Ticks down one per run: from 1 it shows 0, and the next run, seeing 0, shows the destructed page
 * instead.
 */
package com.telvanix.android;

//Runnable to decrement the countdown timer
class CountdownRunnable implements Runnable {
   final ViewerActivity activity;

   CountdownRunnable(ViewerActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      if (activity.timeLeft == 0) {
         activity.showDestructedPage();
      } else {
         activity.timeLeft--;

         activity.updateTimerText(activity.timeLeft);
      }
   }
}
