/*
 * When its dialog is cancelled, calls goHome on the activity that the stored ShareInfoTask holds.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class NotReadyCancelListener implements DialogInterface.OnCancelListener
{

  final ShareInfoTask task;

  NotReadyCancelListener( final ShareInfoTask task )
  {
    this.task = task;
  }

  public void onCancel( final DialogInterface dialog )
  {
    this.task.activity.goHome();
  }
}
