/*
 * Tests in the background whether Drive calls are authorized by emptying the trash through
 * DriveServiceHelper, then acts on the UI thread. Success calls onDriveReady on the activity, and
 * a recoverable auth failure launches the exception's intent. Any other IOException only prints a
 * stack trace, and nothing further happens.
 */
package com.telvanix.android;

import android.os.AsyncTask;

import com.telvanix.android.utils.DriveServiceHelper;

import java.io.IOException;

class AuthCheckTask extends AsyncTask<Void, Void, Boolean> {
   final UserActivity activity;
   /**
    * Set only when the Drive call throws a recoverable auth error; read after the background work
    * ends to decide whether to launch the consent intent.
    */
   private com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException authException;

   AuthCheckTask(UserActivity activity) {
      super();
      this.activity = activity;
   }

   protected Boolean checkAuthorization(Void... params) {
      try {
         DriveServiceHelper.emptyTrash();
         return true;
      } catch (com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException authEx) {
         this.authException = authEx;
      } catch (IOException e) {
         e.printStackTrace();
      }

      return false;
   }

   protected void onAuthorizationResult(Boolean result) {
      if (!result) {
         if (this.authException != null) {
            // Starts the Intent from the stored exception's getIntent(). The result returns under request
            // code 6.
            this.activity.startActivityForResult(this.authException.getIntent(), 6);
         }
      } else {
         this.activity.onDriveReady();
      }
   }

   @Override
   protected Boolean doInBackground(Void... params) {
      return checkAuthorization(params);
   }

   @Override
   protected void onPostExecute(Boolean result) {
      onAuthorizationResult(result);
   }
}
