/*
 * A click calls closeViewer, but only while the activity's closing flag is false; once it is set,
 * clicks are ignored.
 */
package com.telvanix.android;

import android.view.View;

class ViewerClickListener implements View.OnClickListener {
   final ViewerActivity activity;

   ViewerClickListener(ViewerActivity activity){
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      if (!activity.closing) {
         activity.closeViewer();
      }
   }
}
