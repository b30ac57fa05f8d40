/*
 * On a button click, cancels the dialog first and then calls goHome on the activity reached
 * through the runnable's task field.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class IncorrectTimeOkClickListener implements DialogInterface.OnClickListener
{

  final ShowIncorrectTimeRunnable runnable;

  IncorrectTimeOkClickListener( final ShowIncorrectTimeRunnable runnable )
  {
    this.runnable = runnable;
  }

  public void onClick( final DialogInterface dialog, final int which )
  {
    dialog.cancel();
    this.runnable.task.activity.goHome();
  }
}
