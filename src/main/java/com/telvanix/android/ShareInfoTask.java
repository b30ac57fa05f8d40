/*
 * Looks up a share by its guid and routes the user according to its status. onPreExecute shows a
 * loading dialog. doInBackground calls fetchShareInfo, which stores the guid and returns the raw
 * response of TelvanixApi.getShareInfo. onPostExecute hands that response to showShareInfo on the
 * UI thread. showShareInfo parses the ShareInfo object and checks RenderStatus, then ShareStatus,
 * then IsForwardingAllowed, so the first check that fails decides which message and cancel
 * listener appear. Every cancel listener is constructed with this task.
 */
package com.telvanix.android;

import android.app.Dialog;
import android.os.AsyncTask;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches share info for one share guid in the background, then opens the share or asks for access.
 */
class ShareInfoTask extends AsyncTask<String, Integer, String>
{

  /**
   * Created in onPreExecute and cancelled at the top of showShareInfo, so execute must have run
   * before the result arrives.
   */
  Dialog loadingDialog;

  /**
   * Written on the worker thread in fetchShareInfo and read on the UI thread in showShareInfo.
   * AsyncTask runs doInBackground before onPostExecute, so the value is set by the time it is
   * read.
   */
  String shareGuid;

  /**
   * The result dialogs are shown on this activity, and it opens the share or the access request.
   */
  final UserActivity activity;

  ShareInfoTask( final UserActivity activity )
  {
    this.activity = activity;
  }

  /**
   * Returns the raw response, or null after any URL, I/O or JSON failure; null brings up the
   * connection error dialog.
   */
  protected String fetchShareInfo( final String... params )
  {

    try
    {
      // Kept for the dialogs that showShareInfo opens after this returns.
      this.shareGuid = params[0];
      // At least one param is required; only params[0] is read and sent.
      return TelvanixApi.getShareInfo( params[0] );
    }
    catch ( final MalformedURLException mue )
    {
      mue.printStackTrace();
    }
    catch ( final IOException ioe )
    {
      ioe.printStackTrace();
    }
    catch ( final JSONException je )
    {
      je.printStackTrace();
    }

    return null;
  }

  protected void showShareInfo( final String result )
  {
    // Calls the AsyncTask base onPostExecute directly, since this method stands in for it.
    super.onPostExecute( result );

    // Closed before any branch, so no result path leaves the spinner up.
    this.loadingDialog.cancel();

    if ( result == null )
    {
      DialogHelper.showMessageWithCancel( this.activity, Messages.noNetworkMessage,
          new ShareInfoCancelListener( this ) );
    }
    else
    {
      try
      {
        final JSONObject shareInfo = ( new JSONObject( result ) )
            .getJSONObject( "ShareInfo" );
        // Only an exact "Rendered" goes on to ShareStatus; every other render status ends in a
        // message whose cancel sends the user home.
        if ( !shareInfo.getString( "RenderStatus" ).equals( "Rendered" ) )
        {
          // For example, "Deleted" shows the destructed message, "In Progress" the in-progress
          // one, and an unlisted text such as "Queued" falls through to the not-ready format.
          if ( shareInfo.getString( "RenderStatus" ).equals( "Deleted" ) )
          {
            DialogHelper
                .showMessageWithCancel(
                    this.activity,
                    TelvanixUtils
                        .getResources()
                        .getString(
                            R.string.message_customurl_content_destructed ),
                    new DeletedShareCancelListener( this ) );
          }
          else if ( shareInfo.getString( "RenderStatus" ).equals( "In Progress" ) )
          {
            DialogHelper
                .showMessageWithCancel(
                    this.activity,
                    TelvanixUtils.getResources().getString(
                        R.string.message_open_status_inprogress ),
                    new InProgressCancelListener( this ) );
          }
          else if ( shareInfo.getString( "RenderStatus" ).equals( "Error" ) )
          {
            DialogHelper
                .showMessageWithCancel(
                    this.activity,
                    TelvanixUtils
                        .getResources()
                        .getString( R.string.message_open_status_error ),
                    new RenderErrorCancelListener( this ) );
          }
          else
          {
            // Any other status text becomes the format argument of the not-ready message.
            DialogHelper
                .showMessageWithCancel(
                    this.activity,
                    String
                        .format(
                            TelvanixUtils
                                .getResources()
                                .getString(
                                    R.string.message_open_error_doc_not_ready ),
                            shareInfo.getString( "RenderStatus" ) ),
                    new NotReadyCancelListener( this ) );
          }
        }
        else
        {
          // "Yes" in any letter case counts; an empty string, "No" or any other text turns
          // forwarding off.
          final boolean forwardingAllowed = shareInfo.getString( "IsForwardingAllowed" )
              .equalsIgnoreCase( "Yes" );
          // isNote picks the note wording over the file wording in the two messages below.
          final boolean isNote = shareInfo.getString( "Source" ).equals( "Note" );
          // Read only once RenderStatus is exactly "Rendered"; a missing ShareStatus throws
          // JSONException into the catch below.
          final String shareStatus = shareInfo.getString( "ShareStatus" );
          // ShareStatus is matched ignoring case, unlike RenderStatus.
          if ( shareStatus.equalsIgnoreCase( "Killed" ) )
          {
            DialogHelper
                .showMessageWithCancel(
                    this.activity,
                    TelvanixUtils
                        .getResources()
                        .getString(
                            isNote ? R.string.message_customurl_note_disabled
                                : R.string.message_customurl_file_disabled ),
                    new KilledShareCancelListener( this ) );
          }
          else if ( shareStatus.equalsIgnoreCase( "Deleted" ) )
          {
            DialogHelper
                .showMessageWithCancel(
                    this.activity,
                    TelvanixUtils
                        .getResources()
                        .getString(
                            isNote ? R.string.message_customurl_note_destructed
                                : R.string.message_customurl_file_destructed ),
                    new DeletedFileCancelListener( this ) );
          }
          else
          {
            // With forwarding allowed, the share opens directly under the name after the last
            // slash; "/a/b/report.pdf" gives "report.pdf", and a path with no slash is kept whole.
            if ( forwardingAllowed )
            {
              // DestructSeconds is read with getInt, so a value that cannot be converted to an int
              // throws JSONException and nothing opens.
              this.activity.showCustomUrlDialog(
                  shareInfo.getString( "DocumentPath" ).substring(
                      1 + shareInfo.getString( "DocumentPath" ).lastIndexOf( "/" ) ),
                  this.shareGuid, shareInfo.getInt( "DestructSeconds" ), isNote );
              return;
            }
            else
            {
              // Without forwarding, the user is asked to request access instead.
              this.activity.showRequestAccessDialog( this.shareGuid );
            }
          }
        }
      }
      catch ( final JSONException je )
      {
        // A missing or mistyped field ends here after the spinner is gone, and no dialog is shown.
        je.printStackTrace();
      }
    }
  }

  // -- Inherited methods
  @Override
  protected String doInBackground( final String[] params )
  {
    return this.fetchShareInfo( params );
  }

  @Override
  protected void onPostExecute( final String result )
  {
    this.showShareInfo( result );
  }

  @Override
  protected void onPreExecute()
  {
    super.onPreExecute();
    // Created without a message, unlike the share tasks' loading dialogs.
    this.loadingDialog = DialogHelper.createLoadingDialog( this.activity, null );
    this.loadingDialog.show();
  }
}
