/*
 * Fetches the receive list for UserActivity in the background and reads the reply on the main
 * thread. fetchReceives returns the server text, an "Error: Unauthorized" marker for one
 * authentication failure, or null for other failures. showReceives turns null into a no-network
 * toast and the marker into a session-expired toast plus goToHome. Other "Error" texts go to a
 * dialog, and JSON with a non-empty Receives array goes to updateReceiveCount.
 */
package com.telvanix.android;

import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.DebugLog;
import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the receive list and hands non-empty results to the activity.
 */
class ReceivesTask extends AsyncTask<Void, Integer, String>
{

  UserActivity activity;

  ReceivesTask( final UserActivity activity )
  {
    this.activity = activity;
  }

  /**
   * MalformedURLException, JSONException and I/O errors with any other message are logged and end
   * in null.
   */
  protected String fetchReceives( final Void... params )
  {
    String message;
    try
    {
      return TelvanixApi.listReceives();
    }
    catch ( final MalformedURLException mue )
    {
      mue.printStackTrace();
    }
    catch ( final IOException ioe )
    {
      message = ioe.getMessage();
      // This I/O message becomes the "Error: Unauthorized" marker that showReceives checks;
      // comparing from the literal side keeps a null message from throwing.
      if ( "No authentication challenges found".equals( message ) )
      {
        return "Error: Unauthorized";
      }
      ioe.printStackTrace();
    }
    catch ( final JSONException je )
    {
      je.printStackTrace();
    }

    return null;
  }

  protected void showReceives( final String response )
  {
    super.onPostExecute( response );
    // Branches run in this order: null, then session expiry, then server error texts; "Error: No
    // receive records found" shows nothing.
    if ( response == null )
    {
      DebugLog.d( "null response" );
      TelvanixUtils.showToastDefault( activity,
          Messages.noNetworkMessage, Toast.LENGTH_LONG );
    }
    else if ( response.equals( "Error: Unauthorized" ) )
    {
      TelvanixUtils.showToast( activity, TelvanixUtils.getResources().getString(
          R.string.message_session_expired ), Toast.LENGTH_LONG, Gravity.CENTER );
      activity.goToHome();
    }
    else if ( response.startsWith( "Error" )
        && !response.startsWith( "Error: No receive records found" ) )
    {
      // For example, "Error: Invalid token" lands here, while "Error: No receive records found"
      // skips both this branch and the next one.
      DialogHelper.showMessage( activity, response );
    }
    else if ( !response.startsWith( "Error: No receive records found" ) )
    {

      // A task cancelled in the meantime does not update the activity.
      if ( isCancelled() )
      {
        return;
      }

      JSONObject json;
      try
      {
        // A non-error reply that is not a JSON object, or that lacks a Receives array, throws
        // JSONException and is only logged.
        json = new JSONObject( response );
        // An empty Receives array leaves the count as it is.
        if ( json.getJSONArray( "Receives" ).length() != 0 )
        {
          DebugLog.d( "Post execute" );
          // The whole response text is passed on, not the parsed object.
          activity.updateReceiveCount( response );
        }
      }
      catch ( final JSONException je )
      {
        je.printStackTrace();
      }
    }
  }

  @Override
  protected String doInBackground( final Void[] params )
  {
    return fetchReceives( params );
  }

  @Override
  protected void onPostExecute( final String result )
  {
    showReceives( result );
  }

  @Override
  protected void onPreExecute()
  {
    super.onPreExecute();
  }

}
