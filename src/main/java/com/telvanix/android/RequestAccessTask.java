package com.telvanix.android;

import android.app.Dialog;
import android.os.AsyncTask;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;
import com.telvanix.android.utils.DebugLog;
import com.telvanix.android.utils.DialogHelper;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends an access request for a share guid in the background and reports the outcome in dialogs.
 * The loading dialog is shown as soon as the task is constructed.
 */
class RequestAccessTask extends AsyncTask<String, String, String> {
   final UserActivity activity;
   Dialog progressDialog;
   String shareGuid;

   public RequestAccessTask(UserActivity activity) {
      super();

      this.activity = activity;
      this.progressDialog = DialogHelper.createLoadingDialog(activity, String.format(TelvanixUtils.getResources().getString(R.string.message_access_request_sending)));
      this.progressDialog.show();
   }

   protected String requestAccess(String... params) {
      try {
         // Only the first parameter is used. It is kept in shareGuid so the approval path can open the
         // same address later.
         this.shareGuid = params[0];
         return TelvanixApi.requestShareAccess(this.shareGuid);
      } catch (MalformedURLException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      } catch (JSONException e) {
         e.printStackTrace();
      }

      // Network, URL and JSON failures are logged and become null, which onRequestResult reports
      // with the generic error message.
      return null;
   }

   protected void onRequestResult(String result) {
      if (result == null) {
         DialogHelper.showMessageWithCancel(activity, Messages.noNetworkMessage, new AccessErrorCancelListener(this));
         progressDialog.cancel();
      } else {
         DebugLog.d(result);

         // A response starting with "Error" is shown to the user word for word.
         if (result.startsWith("Error")) {
            DialogHelper.showMessageWithCancel(activity, result, new AccessMessageCancelListener(this));
            progressDialog.cancel();
         } else {
            try {
               // Expects a "ShareForward" object holding "ShareForwardStatus". A parse failure is
               // reported as a null result is.
               JSONObject json = (JSONObject) new JSONObject(result).get("ShareForward");
               String status = json.getString("ShareForwardStatus");

               if (status.equals("Approved")) {
                  // When approved, the loading dialog stays up for 2000 ms, then the runnable
                  // opens the share and closes it. Any other status counts as "request sent".
                  activity.mainHandler.postDelayed(new AccessApprovedRunnable(this), 2000L);
               } else {
                  DialogHelper.showTitledMessage(activity, TelvanixUtils.getResources().getString(R.string.text_request_sent), TelvanixUtils.getResources().getString(R.string.message_access_request_success), new AccessSentCancelListener(this));
                  progressDialog.cancel();
               }
            } catch (JSONException e) {
               e.printStackTrace();
               DialogHelper.showMessageWithCancel(activity, Messages.noNetworkMessage, new AccessErrorCancelListener(this));
               progressDialog.cancel();
            }
         }
      }
   }

   @Override
   protected String doInBackground(String... params) {
      return requestAccess(params);
   }

   @Override
   protected void onPostExecute(String result) {
      onRequestResult(result);
   }
}
