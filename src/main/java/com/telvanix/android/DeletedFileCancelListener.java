/*
 * Reacts to the dialog being cancelled by calling goHome on the activity held by the given share
 * task.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class DeletedFileCancelListener implements DialogInterface.OnCancelListener
{
  final ShareInfoTask task;

  DeletedFileCancelListener(final ShareInfoTask task )
  {
    this.task = task;
  }

  public void onCancel( final DialogInterface dialog )
  {
    this.task.activity.goHome();
  }
}
