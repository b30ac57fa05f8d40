/*
 * Hides the viewer controls, then fits the watermark overlay to the pager's bounds as laid out.
 */
package com.telvanix.android;

class ViewerLayoutRunnable implements Runnable {
   final ViewerActivity activity;

   ViewerLayoutRunnable(ViewerActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      activity.setControlsVisible(false);

      activity.watermarkOverlay.setBoundary(activity.pager);
   }
}
