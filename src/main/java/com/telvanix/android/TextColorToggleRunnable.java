/*
 * Each run flips the timer's color: white becomes red, and any other color, red included, becomes
 * white, so repeated posts make it blink.
 */
package com.telvanix.android;

import android.graphics.Color;

//Toggle timer text color between white and red
class TextColorToggleRunnable implements Runnable {
   final ViewerActivity activity;

   TextColorToggleRunnable(ViewerActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      if (activity.timerView.getTextColors().getDefaultColor() == Color.WHITE) {
         activity.timerView.setTextColor(Color.RED);
      } else {
         activity.timerView.setTextColor(Color.WHITE);
      }
   }
}
