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
 * Shares a note with recipients in the background. The loading dialog appears as soon as the task
 * is constructed, and each result path closes it.
 */
class ShareNoteTask extends AsyncTask<Void, Void, String> {
   Dialog progressDialog;
   final UserActivity activity;
   private List<String> recipients;
   private String fileName, title, subject, ownerName, mimeType, message;
   private long noteId;
   private boolean confidential;
   private List<String> ccList;

   public ShareNoteTask(UserActivity activity, long noteId, List<String> recipients, String message, String fileName, String title, String subject, String ownerName, String mimeType, boolean confidential, List<String> ccList) {
      super();

      this.activity = activity;
      this.noteId = noteId;
      this.recipients = recipients;
      this.fileName = fileName;
      this.title = title;
      this.subject = subject;
      this.ownerName = ownerName;
      this.mimeType = mimeType;
      this.message = message;
      this.confidential = confidential;
      this.ccList = ccList;
      this.progressDialog = DialogHelper.createLoadingDialog(activity, TelvanixUtils.getResources().getString(R.string.message_sharing));
      this.progressDialog.show();
   }

   protected String performShare(Void... params) {
      try {
         // Network, URL and JSON failures are logged and turn into a null result.
         return TelvanixApi.shareFile(this.noteId, this.subject, this.fileName, this.title, this.mimeType, this.recipients, this.message, this.confidential, this.ownerName, this.ccList);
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
      com.google.android.gms.analytics.HitBuilders.EventBuilder shareEvent = new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Share").setAction(this.subject).setLabel(fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".") + 1) : null).setValue(this.recipients == null ? 0L : this.recipients.size());

      UserSession.tracker.send(shareEvent.build());

      // Behind the passcode lock, only the loading dialog is closed and no message is shown.
      if (!Messages.passcodeVerified) {
         this.progressDialog.cancel();
      } else if (result == null) {
         this.progressDialog.cancel();
         DialogHelper.showMessage(this.activity, Messages.noNetworkMessage);
      } else {
         DebugLog.d(result);

         if (result.startsWith("Error")) {
            this.progressDialog.cancel();
            DialogHelper.showMessage(this.activity, result);
         } else {
            // On success, the dialog stays up for one more second. The runnable then closes it and
            // opens the copy link from the response.
            this.activity.mainHandler.postDelayed(new ShareNoteResultRunnable(this, result), 1000L);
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
