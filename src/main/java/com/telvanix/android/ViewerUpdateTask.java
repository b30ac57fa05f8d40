package com.telvanix.android;

import java.util.TimerTask;

class ViewerUpdateTask extends TimerTask {
   final ViewerActivity activity;

   ViewerUpdateTask(ViewerActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      // Called on the Timer thread; nothing here posts to the UI thread.
      activity.refreshViewerUi();
   }
}
