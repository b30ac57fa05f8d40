/*
 * Sends a note share to a list of recipients and handles the reply on the UI thread. The
 * constructor keeps every request field and opens the loading dialog. doInBackground runs
 * performShare around TelvanixApi.shareNote. onPostExecute runs onShareResult, which sends an
 * analytics event and then either closes the dialog with a message or, on success, leaves closing
 * it to SharePrivateNoteResultRunnable. The analytics label is taken from the note subject.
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
 * Shares a note with recipients in the background. The loading dialog appears in the
 * constructor, and each result path closes it.
 */
class SharePrivateNoteTask extends AsyncTask<Void, Void, String> {

   /**
    * Package-visible so the delayed runnable can cancel it.
    */
   Dialog progressDialog;
   final UserActivity activity;
   private List<String> recipients;
   /**
    * noteSubject must be non-null because onShareResult calls contains on it. source is both sent
    * to the API and used as the analytics action.
    */
   private String noteSubject, noteContent, source;
   private long destructTime;
   private boolean isWebView;
   private List<String> shareOptions;

   public SharePrivateNoteTask(UserActivity activity, long destructTime, List<String> recipients, String noteSubject, String noteContent, boolean isWebView, String source, List<String> shareOptions) {
      super();

      this.activity = activity;
      this.destructTime = destructTime;
      this.recipients = recipients;
      this.noteContent = noteContent;
      this.isWebView = isWebView;
      this.source = source;
      this.noteSubject = noteSubject;
      this.shareOptions = shareOptions;
      this.progressDialog = DialogHelper.createLoadingDialog(activity, TelvanixUtils.getResources().getString(R.string.message_sharing));
      this.progressDialog.show();
   }

   /**
    * Called on the worker thread; the Void arguments are not used.
    */
   protected String performShare(Void... params) {
      try {
         // Network, URL and JSON failures are logged and turn into a null result.
         return TelvanixApi.shareNote(this.destructTime, this.noteSubject, this.recipients, this.source, this.noteContent, this.isWebView, this.shareOptions);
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
      // Built and stored for every outcome. The extension comes after the last dot, so "a.b.docx"
      // gives "docx". With no dot it is null, and a null recipient list counts as 0.
      com.google.android.gms.analytics.HitBuilders.EventBuilder shareEvent = new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Share").setAction(this.source).setLabel(noteSubject.contains(".") ? noteSubject.substring(noteSubject.lastIndexOf(".") + 1) : null).setValue(this.recipients == null ? 0L : this.recipients.size());

      UserSession.tracker.send(shareEvent.build());

      // Behind the passcode lock it only closes the dialog, without any message.
      if (!Messages.passcodeVerified) {
         // With the passcode unverified, a successful share is dropped too, so no copy link opens.
         this.progressDialog.cancel();
      } else if (result == null) {
         this.progressDialog.cancel();
         DialogHelper.showMessage(this.activity, Messages.noNetworkMessage);
      } else {
         DebugLog.d(result);

         // Only the prefix is checked; the whole server text becomes the message.
         if (result.startsWith("Error")) {
            this.progressDialog.cancel();
            DialogHelper.showMessage(this.activity, result);
         } else {
            // Success keeps the dialog up for 1000 ms before the runnable closes it and opens the
            // copy link.
            this.activity.mainHandler.postDelayed(new SharePrivateNoteResultRunnable(this, result), 1000L);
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
