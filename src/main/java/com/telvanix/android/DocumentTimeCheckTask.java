/*
 * Guards DocumentOpenTask: doInBackground measures the device clock offset against the listed NTP
 * time servers, and onPostExecute starts DocumentOpenTask for the URL only if the offset is within
 * bounds. The offset measured here is passed on to DocumentOpenTask together with the request code
 * and the skipPrompt flag. Failures are reported by runnables that are posted to the UI thread
 * from the background, each holding this task.
 */
package com.telvanix.android;

import android.os.AsyncTask;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.DebugLog;
import com.telvanix.android.utils.TelvanixUtils;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.joda.time.DateTime;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Checks the device clock against the listed time servers before DocumentOpenTask may start.
 */
class DocumentTimeCheckTask extends AsyncTask<Void, Integer, Boolean>
{

  protected DocumentTimeCheckTask( final UserActivity activity,
      final String url, final int requestCode,
      final boolean skipPrompt )
  {
    this.activity = activity;
    this.url = url;
    this.requestCode = requestCode;
    this.skipPrompt = skipPrompt;
  }

  protected Boolean checkClockOffset( final Void... params )
  {
    // Servers are tried in order, and the first one that answers sets clockOffset and stops the
    // loop.
    for ( int i = 0; i < Messages.timeServers.length; ++i )
    {
      try
      {
        final NTPUDPClient timeClient = new NTPUDPClient();
        // Each server gets 2000 ms to reply, so with n silent servers the check can take roughly n
        // times two seconds before it fails.
        timeClient.setDefaultTimeout( 2000 );
        final long serverTime = timeClient
            .getTime( InetAddress.getByName( Messages.timeServers[i] ) ).getMessage().getTransmitTimeStamp().getTime();

        // The offset is positive when the device clock runs ahead: a device at 10:00:05 and a
        // server at 10:00:00 give 5000 ms.
        this.clockOffset = ( new DateTime() ).getMillis() - serverTime;
        DebugLog.d( this.clockOffset + "" );
        break;
      }
      catch ( final UnknownHostException uhe )
      {
        DebugLog.d( "Receive tab: UnknownHostException." );
        uhe.printStackTrace();
      }
      catch ( final IOException ioe )
      {
        DebugLog.d( "Receive tab: IOException." );
        ioe.printStackTrace();
      }

      // Reached only after a failure, since a success breaks out first; a failure on the last
      // server ends the check.
      if ( i == Messages.timeServers.length - 1 )
      {
        // none of the time servers answered
        this.activity.runOnUiThread( new ShowTimeVerifyErrorRunnable( this ) );
        return false;
      }
    }

    // Reached only once a server has answered, or when the server list is empty and the offset is
    // still 0.
    if ( TelvanixUtils.divideRounded( Math.abs( this.clockOffset ) ) > 30L )
    {
      // clock offset is beyond the allowed limit
      this.activity.runOnUiThread( new ShowIncorrectTimeRunnable( this ) );
      return false;
    }

    // Reached when the rounded absolute offset is 30 or less; because the absolute value is taken,
    // a clock that is behind is judged the same as one ahead by the same amount.
    return true;
  }

  protected void onTimeChecked( final Boolean timeOk )
  {
    super.onPostExecute( timeOk );
    // On false, the matching dialog has already been posted to the UI thread, so nothing more
    // happens here.
    if ( timeOk )
    {
      ( new DocumentOpenTask( this.activity, this.requestCode, this.clockOffset, this.skipPrompt ) )
          .execute( new String[] { this.url } );
    }
  }

  // -- Inherited methods
  @Override
  protected Boolean doInBackground( final Void[] params )
  {
    return this.checkClockOffset( params );
  }

  @Override
  protected void onPostExecute( final Boolean timeOk )
  {
    this.onTimeChecked( timeOk );
  }

  final UserActivity activity;

  private String url;

  private int requestCode;

  private boolean skipPrompt;

  /**
   * Device time minus server time in milliseconds, 0 until a server answers; it is set in
   * doInBackground and read later on the UI thread in onTimeChecked.
   */
  private long clockOffset;

}
