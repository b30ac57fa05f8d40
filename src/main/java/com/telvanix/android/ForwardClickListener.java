/*
 * Handles the viewer's forward button by building one of two forward dialogs. If the viewer is the
 * sender or forwardingAllowed is "Yes" in any case, it shows the standard dialog, whose Share
 * button hands the typed addresses to ForwardShareClickListener. Otherwise it shows the
 * confidential dialog that asks the owner, and its Request button passes the addresses and a
 * message to ForwardConfirmListener. Both dialogs use a comma-separated autocomplete address field
 * backed by a ContactAdapter, and a text watcher refreshes that adapter as the user types.
 */
package com.telvanix.android;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.telvanix.android.adapters.ContactAdapter;
import com.telvanix.android.utils.TelvanixUtils;
import com.telvanix.android.utils.DebugLog;
import com.telvanix.android.utils.DialogHelper;

class ForwardClickListener implements View.OnClickListener {
   final ViewerActivity activity;
   ForwardClickListener(ViewerActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View v) {
      // forwardingAllowed must be non-null whenever viewAsSender is false, since it is only read
      // when the first test fails.
      if (activity.viewAsSender || activity.forwardingAllowed.equalsIgnoreCase("Yes")) {
         //show standard forward dialog
         View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_forward_standard, null);
         MultiAutoCompleteTextView email = (MultiAutoCompleteTextView) layout.findViewById(R.id.dialog_forward_standard_email);
         // The adapter starts from suggestions built with a null list; RecipientTextWatcher later
         // rebuilds them from the addresses typed so far.
         final ContactAdapter adapter = new ContactAdapter(activity, android.R.layout.simple_list_item_1, TelvanixUtils.getContactsWithSuggestions(activity, null));

         email.setAdapter(adapter);
         // CommaTokenizer completes one address per comma-separated token, which matches the comma
         // split done in ForwardShareClickListener.
         email.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
         email.addTextChangedListener(new RecipientTextWatcher(this, email, adapter));

         // A recipient sees the notify line filled with senderName, plus share-with wording chosen
         // by whether the share came from a note or a file.
         if (!activity.viewAsSender) {
            String notifyText = TelvanixUtils.getResources().getString(R.string.text_forward_standard_notify_owner, activity.senderName);
            ((TextView) layout.findViewById(R.id.dialog_forward_standard_notify_text)).setText(notifyText);

            String shareWithText = TelvanixUtils.getResources().getString(activity.fromNote ? R.string.text_forward_standard_share_this_note_with : R.string.text_forward_standard_share_this_file_with);
            ((TextView) layout.findViewById(R.id.dialog_forward_standard_text)).setText(shareWithText);
         } else {
            // The sender gets no notify line; GONE also frees the space it would take in the
            // layout.
            layout.findViewById(R.id.dialog_forward_standard_notify_text).setVisibility(View.GONE);

            String text = TelvanixUtils.getResources().getString(R.string.text_forward_standard_viewer_dialog_text);
            ((TextView) layout.findViewById(R.id.dialog_forward_standard_text)).setText(text);
         }

         DebugLog.d("Clicked with " + activity.viewAsSender);
         String title = TelvanixUtils.getResources().getString(activity.viewAsSender ? R.string.text_forward_standard_viewer_dialog_title : (activity.fromNote ? R.string.text_forward_standard_note_dialog_title : R.string.text_forward_standard_file_dialog_title));

         // Share validates and sends through ForwardShareClickListener; Cancel only dismisses.
         DialogHelper.showCustomViewDialog(activity, layout, title, null, TelvanixUtils.getResources().getString(R.string.text_cancel), new ForwardCancelClickListener(this), TelvanixUtils.getResources().getString(R.string.text_share), new ForwardShareClickListener(this, email), null);
      } else {
         //show forward dialog that asks the owner for approval
         View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_forward_confidential, null);
         // Same address setup as the standard dialog, but the typed text is watched by
         // ViewerRecipientWatcher.
         MultiAutoCompleteTextView email = (MultiAutoCompleteTextView) layout.findViewById(R.id.dialog_forward_confidential_email);
         EditText message = (EditText) layout.findViewById(R.id.dialog_forward_confidential_message);
         final ContactAdapter adapter = new ContactAdapter(activity, android.R.layout.simple_list_item_1, TelvanixUtils.getContactsWithSuggestions(activity, null));
         email.setAdapter(adapter);
         email.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
         email.addTextChangedListener(new ViewerRecipientWatcher(this, email, adapter));

         // The prompt names the owner and differs for notes and files.
         String text = TelvanixUtils.getResources().getString((activity.fromNote ? R.string.text_forward_confidential_note_ask_owner : R.string.text_forward_confidential_file_ask_owner), activity.senderName);
         ((TextView) layout.findViewById(R.id.dialog_forward_confidential_text)).setText(text);

         // The request button passes both the addresses and the message field to
         // ForwardConfirmListener.
         DialogHelper.showCustomViewDialog(activity, layout, TelvanixUtils.getResources().getString(R.string.text_forward_confidential_dialog_title), null, TelvanixUtils.getResources().getString(R.string.text_cancel), new CancelDialogListener(this), TelvanixUtils.getResources().getString(R.string.text_request), new ForwardConfirmListener(this, email, message), null);
      }
   }
}
