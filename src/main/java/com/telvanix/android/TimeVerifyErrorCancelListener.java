/*
 * When its dialog is cancelled, reaches the task through the held runnable and calls goHome on
 * that task's activity.
 */
package com.telvanix.android;

import android.content.DialogInterface;

class TimeVerifyErrorCancelListener implements DialogInterface.OnCancelListener
{

  final ShowTimeVerifyErrorRunnable runnable;

  TimeVerifyErrorCancelListener( final ShowTimeVerifyErrorRunnable runnable )
  {
    this.runnable = runnable;
  }

  public void onCancel( final DialogInterface dialog )
  {
    this.runnable.task.activity.goHome();
  }
}
