/*
 * Dialog button listener that carries a URL captured at construction; a click passes the URL and
 * the held UserActivity to a new ApproveAccessRequestTask, with its third argument set to true.
 */
package com.telvanix.android;

import android.content.DialogInterface;

/**
 * Confirm button that starts ApproveAccessRequestTask for the stored URL and then closes the
 * dialog.
 */
class ConfirmOpenClickListener implements DialogInterface.OnClickListener
{
  final UserActivity activity;
  final String url;

  ConfirmOpenClickListener( final UserActivity activity, final String url )
  {
    this.activity = activity;
    this.url = url;
  }

  @Override
public void onClick( final DialogInterface dialog, final int which )
  {
    ( new ApproveAccessRequestTask( this.activity, this.url, true ) )
      .execute( new Void[0] );
    // execute() returns at once, so the dialog closes while the request runs in the background.
    dialog.dismiss();
  }
}
