/*
 * When its dialog is cancelled, looks up the activity through the stored ShareInfoTask and calls
 * goHome on it.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class DeletedShareCancelListener implements DialogInterface.OnCancelListener
{
  final ShareInfoTask task;

  DeletedShareCancelListener( final ShareInfoTask task )
  {
    this.task = task;
  }

  public void onCancel( final DialogInterface dialog )
  {
    this.task.activity.goHome();
  }
}
