/*
 * Shows the time-verification failure message on the task's activity. Its cancel listener receives
 * this runnable so it can reach the task and its activity.
 */
package com.telvanix.android;

import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixUtils;

/**
 * Posted through runOnUiThread because the time check fails on a background thread.
 */
class ShowTimeVerifyErrorRunnable implements Runnable
{

  final DocumentTimeCheckTask task;

  ShowTimeVerifyErrorRunnable( final DocumentTimeCheckTask task )
  {
    this.task = task;
  }

  public void run()
  {
    DialogHelper.showMessageWithCancel( this.task.activity,
        TelvanixUtils.getResources().getString(
            R.string.message_error_verify_time ), new TimeVerifyErrorCancelListener( this ) );
  }
}
