/*
 * Cancelling the dialog it is attached to calls goHome on the activity reached through the stored
 * ShareInfoTask.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class InProgressCancelListener implements DialogInterface.OnCancelListener
{

  final ShareInfoTask task;

  InProgressCancelListener( final ShareInfoTask task )
  {
    this.task = task;
  }

  public void onCancel( final DialogInterface dialog )
  {
    this.task.activity.goHome();
  }
}
