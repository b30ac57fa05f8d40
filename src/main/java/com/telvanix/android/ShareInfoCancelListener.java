/*
 * On dialog cancel, calls goHome on the activity that the stored ShareInfoTask holds.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class ShareInfoCancelListener implements DialogInterface.OnCancelListener
{
  final ShareInfoTask task;

  ShareInfoCancelListener( ShareInfoTask task )
  {
    this.task = task;
  }

  public void onCancel( DialogInterface dialog )
  {
    task.activity.goHome();
  }
}
