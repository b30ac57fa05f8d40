/*
 * Shows the incorrect-time confirm dialog on the task's activity. Each button's listener is given
 * this runnable so it can reach the task.
 */
package com.telvanix.android;

import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixUtils;

/**
 * Offers two buttons: the step-by-step guide, or OK to leave for the home screen.
 */
class ShowIncorrectTimeRunnable implements Runnable
{
  final DocumentTimeCheckTask task;

  ShowIncorrectTimeRunnable( final DocumentTimeCheckTask task )
  {
    this.task = task;
  }

  public void run()
  {
    // The title argument is null, so only the message and the two buttons appear.
    DialogHelper.showConfirmDialog( this.task.activity, null,
        TelvanixUtils.getResources().getString(
            R.string.message_error_incorrect_time ),
        TelvanixUtils.getResources().getString(
            R.string.text_step_by_step_guide ),
        new OpenTimeGuideClickListener( this ),
        TelvanixUtils.getResources().getString( R.string.text_ok ),
        new IncorrectTimeOkClickListener( this ) );
  }
}
