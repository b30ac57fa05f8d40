/*
 * Uploads file bytes and their share settings in the background through TelvanixApi.uploadFile,
 * then reports the result on the UI thread. The loading dialog appears as soon as the task is
 * built. Every result path closes it, the success path 1000 ms later through
 * ShareFileBytesResultRunnable. A Share analytics event is sent first on every path.
 */
package com.telvanix.android;

import android.app.Dialog;
import android.os.AsyncTask;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.auth.UserSession;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;
import com.telvanix.android.utils.DialogHelper;

import java.util.List;

//AsyncTask for sharing raw bytes
class ShareFileBytesTask extends AsyncTask<Void, Void, String> {
   Dialog progressDialog;
   final UserActivity activity;
   private List<String> recipients;
   private String fileName, message, source;
   private long destructTime;
   private boolean isWebView;
   private byte[] content;
   private List<String> shareOptions;

   public ShareFileBytesTask(UserActivity activity, String fileName, byte[] content, long destructTime, String source, List<String> recipients, String message, boolean isWebView, List<String> shareOptions) {
      super();

      this.activity = activity;
      this.fileName = fileName;
      this.content = content;
      this.destructTime = destructTime;
      this.source = source;
      this.recipients = recipients;
      this.message = message;
      this.isWebView = isWebView;
      this.shareOptions = shareOptions;
      this.progressDialog = DialogHelper.createLoadingDialog(activity, TelvanixUtils.getResources().getString(R.string.message_sharing));
      this.progressDialog.show();
   }

   protected String performShare(Void... params) {
      return TelvanixApi.uploadFile(this.fileName, this.content, this.destructTime, this.source, this.recipients, this.message, this.isWebView, this.shareOptions);
   }

   protected void onShareResult(String result) {
      // The label is the text after the last dot, so "report.final.pdf" gives "pdf", and a name
      // with no dot gives null. The value counts recipients, or 0 when the list is null. fileName
      // must be non-null.
      com.google.android.gms.analytics.HitBuilders.EventBuilder shareEvent = new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Share").setAction(this.source).setLabel(fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".") + 1) : null).setValue(this.recipients == null ? 0L : this.recipients.size());

      UserSession.tracker.send(shareEvent.build());

      // Behind the passcode lock it closes the dialog silently.
      if (!Messages.passcodeVerified) {
         this.progressDialog.cancel();
      } else if (result == null) {
         this.progressDialog.cancel();
         DialogHelper.showMessage(this.activity, Messages.noNetworkMessage);
      } else if (result.startsWith("Error")) {
         this.progressDialog.cancel();
         DialogHelper.showMessage(this.activity, result);
      } else {
         // On success the dialog stays up for 1000 ms before the runnable closes it and opens the
         // copy link.
         this.activity.mainHandler.postDelayed(new ShareFileBytesResultRunnable(this, result), 1000L);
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
