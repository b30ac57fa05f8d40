/*
 * Button handler for a dialog raised through ShowIncorrectTimeRunnable. The activity that starts
 * the intent is reached through runnable.task.activity.
 */
package com.telvanix.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Cancels the dialog first, then opens the guide page through a VIEW intent.
 */
class OpenTimeGuideClickListener implements DialogInterface.OnClickListener
{

  final ShowIncorrectTimeRunnable runnable;

  OpenTimeGuideClickListener( final ShowIncorrectTimeRunnable runnable )
  {
    this.runnable = runnable;
  }

  public void onClick( final DialogInterface dialog, final int which )
  {
    // cancel, unlike dismiss, also fires any cancel listener set on the dialog before closing it.
    dialog.cancel();

    final Intent browser = new Intent( Intent.ACTION_VIEW, Uri
        .parse( "http://www.docvault.example/time-android" ) );
    this.runnable.task.activity.startActivity( browser );
  }
}
