/*
 * Sends a file share request from UserActivity and reports the result on the UI thread. The
 * constructor captures all request fields and shows the loading dialog. doInBackground calls
 * performShare, which wraps TelvanixApi.shareFile, and onPostExecute calls onShareResult.
 * onShareResult always sends an analytics event, then picks one of four outcomes. On success it
 * leaves closing the dialog to ShareFileUrlResultRunnable through the activity's mainHandler,
 * which is why progressDialog and activity are package-visible.
 */
package com.telvanix.android;

import android.app.Dialog;
import android.os.AsyncTask;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.auth.UserSession;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;
import com.telvanix.android.utils.DebugLog;
import com.telvanix.android.utils.DialogHelper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import org.json.JSONException;

/**
 * Shares a file by its URL in the background. The loading dialog appears as soon as the task
 * is constructed, and each result path closes it.
 */
class ShareFileUrlTask extends AsyncTask<Void, Void, String> {
   Dialog progressDialog;
   final UserActivity activity;
   private List<String> recipients;
   /**
    * All are passed to shareFile as given. filePath is also read for the analytics label, where
    * contains is called on it, so it must be non-null.
    */
   private String filePath, fileUrl, source, sourceToken, mimeType, message;
   private long destructTime;
   private boolean isWebView;
   private List<String> shareOptions;

   public ShareFileUrlTask(UserActivity activity, long destructTime, List<String> recipients, String message, String filePath, String fileUrl, String source, String sourceToken, String mimeType, boolean isWebView, List<String> shareOptions) {
      super();

      this.activity = activity;
      this.destructTime = destructTime;
      this.recipients = recipients;
      this.filePath = filePath;
      this.fileUrl = fileUrl;
      this.source = source;
      this.sourceToken = sourceToken;
      this.mimeType = mimeType;
      this.message = message;
      this.isWebView = isWebView;
      this.shareOptions = shareOptions;
      this.progressDialog = DialogHelper.createLoadingDialog(activity, TelvanixUtils.getResources().getString(R.string.message_sharing));
      this.progressDialog.show();
   }

   /**
    * Runs off the UI thread; its Void parameters are unused.
    */
   protected String performShare(Void... params) {
      try {
         // Network, URL and JSON failures are logged and turn into a null result.
         return TelvanixApi.shareFile(this.destructTime, this.source, this.filePath, this.fileUrl, this.mimeType, this.recipients, this.message, this.isWebView, this.sourceToken, this.shareOptions);
      } catch (MalformedURLException ex) {
         ex.printStackTrace();
      } catch (IOException e1) {
         e1.printStackTrace();
      } catch (JSONException e) {
         e.printStackTrace();
      }

      return null;
   }

   protected void onShareResult(String result) {
      // Built and stored for every outcome, before the session check. The extension is the text
      // after the last dot, so "report.v2.pdf" gives "pdf". A name without a dot gives null, and a
      // null recipient list counts as 0.
      com.google.android.gms.analytics.HitBuilders.EventBuilder shareEvent = new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Share").setAction(this.source).setLabel(filePath.contains(".") ? filePath.substring(filePath.lastIndexOf(".") + 1) : null).setValue(this.recipients == null ? 0L : this.recipients.size());

      UserSession.tracker.send(shareEvent.build());

      // Behind the passcode lock, only the loading dialog is closed and no message is shown.
      if (!Messages.passcodeVerified) {
         // The locked path drops the result, a success included, so no copy link opens.
         this.progressDialog.cancel();
      } else if (result == null) {
         this.progressDialog.cancel();
         DialogHelper.showMessage(this.activity, Messages.noNetworkMessage);
      } else {
         // Only a non-null result under a verified passcode reaches the debug log.
         DebugLog.d(result);

         // Only the prefix is tested, so any text beginning with "Error" is treated as a failure
         // and shown whole.
         if (result.startsWith("Error")) {
            this.progressDialog.cancel();
            DialogHelper.showMessage(this.activity, result);
         } else {
            // On success, the dialog stays up for one more second. The runnable then closes it and
            // opens the copy link from the response.
            this.activity.mainHandler.postDelayed(new ShareFileUrlResultRunnable(this, result), 1000L);
         }
      }
   }

   @Override
   protected String doInBackground(Void... params) {
      return performShare(params);
   }

   @Override
   protected void onPostExecute(String result) {
      onShareResult(result);
   }
}
