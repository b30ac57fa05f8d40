/*
 * Cancelling the dialog it is attached to calls goHome on the activity of the stored
 * ShareInfoTask.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class KilledShareCancelListener implements DialogInterface.OnCancelListener
{

  final ShareInfoTask task;

  KilledShareCancelListener( final ShareInfoTask task )
  {
    this.task = task;
  }

  public void onCancel( final DialogInterface dialog )
  {
    this.task.activity.goHome();
  }
}
