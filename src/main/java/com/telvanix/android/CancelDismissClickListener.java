/*
 * Dialog button listener that dismisses whichever dialog called it; the button index in which is
 * ignored, so it can be attached to any button.
 */
package com.telvanix.android;

import android.content.DialogInterface;

/**
 * Cancel button handler; it closes the dialog and nothing else.
 */
class CancelDismissClickListener implements DialogInterface.OnClickListener
{

  final UserActivity activity;

  CancelDismissClickListener( final UserActivity activity )
  {
    this.activity = activity;
  }

  public void onClick( final DialogInterface dialog, final int which )
  {
    dialog.dismiss();
  }
}
