/*
 * Checks the addresses typed in the standard forward dialog and starts the forward. The text is
 * split on commas, and each part is trimmed and lower-cased. Blank parts are skipped, duplicates
 * are dropped, and new addresses are saved as suggestions for the signed-in user. One invalid
 * address shows a toast and stops. With valid addresses, the sender's view adds recipients through
 * ViewerAddRecipientsTask, otherwise ForwardTask forwards the share, and the dialog is dismissed.
 */
package com.telvanix.android;

import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Toast;

import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.AppPrefs;
import com.telvanix.android.utils.TelvanixUtils;

import java.util.ArrayList;

class ForwardShareClickListener implements DialogInterface.OnClickListener {
   final ForwardClickListener parent;
   final MultiAutoCompleteTextView emailView;
   ForwardShareClickListener(ForwardClickListener parent, MultiAutoCompleteTextView emailView) {
      this.parent = parent;
      this.emailView = emailView;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // Commits any pending dropdown selection first so it is part of the text read next.
      emailView.performCompletion();
      String emailText = emailView.getText().toString();
      String[] recipientsArray = emailText.split("[,]");
      ArrayList<String> recipientList = new ArrayList<String>();
      ArrayList<String> suggestionList = AppPrefs.getRecipients(TelvanixApi.getEmail());

      // Only a fully empty field is caught here; text like ", ," passes and ends in the
      // no-recipient toast below.
      if (emailText.length() == 0) { //empty email
         TelvanixUtils.showToast(parent.activity, TelvanixUtils.getResources().getString(R.string.message_error_share_norecipient), Toast.LENGTH_SHORT, Gravity.CENTER);

         return;
      }

      for (int i = 0; i < recipientsArray.length; i++) {
         recipientsArray[i] = recipientsArray[i].trim().toLowerCase();

         if (recipientsArray[i].length() == 0) {
            continue;
         }

         if (TelvanixUtils.isValidEmail(recipientsArray[i])) {
            if (!recipientList.contains(recipientsArray[i])) {
               recipientList.add(recipientsArray[i]);

               if (!suggestionList.contains(recipientsArray[i])) {
                  AppPrefs.addRecipient(TelvanixApi.getEmail(), recipientsArray[i]);
               }
            }
         } else {
            TelvanixUtils.showToast(parent.activity, String.format(TelvanixUtils.getResources().getString(R.string.message_error_share_invalid_email), recipientsArray[i]), Toast.LENGTH_SHORT, Gravity.CENTER);

            return;
         }
      }

      if (recipientList.size() == 0) { //no valid emails
         TelvanixUtils.showToast(parent.activity, TelvanixUtils.getResources().getString(R.string.message_error_share_norecipient), Toast.LENGTH_SHORT, Gravity.CENTER);
      } else if (parent.activity.viewAsSender) {
         new ViewerAddRecipientsTask(parent.activity).execute(recipientList);
         dialog.dismiss();
      } else {
         new ForwardTask(parent.activity, parent.activity.senderEmail, parent.activity.guid, recipientList).execute();
         dialog.dismiss();
      }
   }
}
