/*
 * Runs after the pager's global layout, when its size is known, and fits the watermark overlay to
 * the pager, refreshes it and links it to the activity.
 */
package com.telvanix.android;

import android.view.ViewTreeObserver;

class BoundaryLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
   final ViewerActivity activity;

   @SuppressWarnings("deprecation")
   BoundaryLayoutListener(ViewerActivity activity) {
      this.activity = activity;
   }

   @SuppressWarnings("deprecation")
   @Override
   public void onGlobalLayout() {
      ViewTreeObserver obs = activity.pager.getViewTreeObserver();

      activity.watermarkOverlay.setBoundary(activity.pager);
      activity.watermarkOverlay.update();
      activity.watermarkOverlay.setActivity(activity);

      // Removing itself makes this a one-shot listener, so later layouts do not redo the setup.
      obs.removeGlobalOnLayoutListener(this);
   }
}
