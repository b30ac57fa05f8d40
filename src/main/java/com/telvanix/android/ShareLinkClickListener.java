package com.telvanix.android;

import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Toast;

import com.telvanix.android.utils.AppPrefs;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;

import java.util.ArrayList;

// Click listener for the send button of the share link dialog
class ShareLinkClickListener implements DialogInterface.OnClickListener {

	final CopyLinkActivity activity;	
	final MultiAutoCompleteTextView recipientView;
	final EditText messageView;

	ShareLinkClickListener(
			CopyLinkActivity activity,
			MultiAutoCompleteTextView recipientView, 
			EditText messageView) {
		this.activity = activity;
		this.recipientView = recipientView;
		this.messageView = messageView;
	}
		
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Perform auto completion
		recipientView.performCompletion();		
		
		// Get the recipients
		String recips = recipientView.getText().toString();		
		// Splitting on commas matches the CommaTokenizer used for completion. Blank pieces such as
		// the middle of "a,,b" are skipped below, and String.split drops trailing empty pieces.
		String[] recipString = recips.split("[,]");
		// Initialize array list to hold valid recipients
		ArrayList<String> recipients = new ArrayList<String>();
		// Saved contacts are read once per click. The recipients check below keeps an address
		// typed twice from being saved twice.
		ArrayList<String> contacts = AppPrefs.getRecipients(TelvanixApi.getEmail());
		
		// If the string is empty, show an error
		if(recips.length() == 0){
			TelvanixUtils.showToast(activity, TelvanixUtils.getResources().getString(R.string.message_error_share_norecipient), Toast.LENGTH_SHORT, Gravity.CENTER);
		}
		else{
		
			// Check if the emails are valid
			for(int i = 0; i < recipString.length; i++){
				recipString[i] = recipString[i].trim().toLowerCase();
				// Ignore the blank strings
				if(recipString[i].length() != 0){
					// If the address is invalid, show an error
					if(!TelvanixUtils.isValidEmail(recipString[i])){
						String result = String.format(TelvanixUtils.getResources().getString(R.string.message_error_share_invalid_email), recipString[i]);
						TelvanixUtils.showToast(activity, result, Toast.LENGTH_SHORT, Gravity.CENTER);
						// One invalid address cancels the whole send, but valid addresses before
						// it have already been saved to preferences.
						return;
					}

					// Add this address to the recipient list
					if(!recipients.contains(recipString[i])){
						recipients.add(recipString[i]);
						// Add this address to app preferences				
						if(!contacts.contains(recipString[i])){
							AppPrefs.addRecipient(TelvanixApi.getEmail(), recipString[i]);
						}
					}
				}
			}
			// If no recipient is left, report an error
			if(recipients.size()==0){
				// Reached when the text holds only commas and spaces, e.g. " , ,".
				TelvanixUtils.showToast(activity, TelvanixUtils.getResources().getString(R.string.message_error_share_norecipient), Toast.LENGTH_SHORT, Gravity.CENTER);
			}
			else{					
				String message = messageView.getText().toString().trim();					
				new SendLinkTask(activity, activity.shareGuid, recipients, message).execute();
				// The dialog is dismissed here only after a send has started.
				dialog.dismiss();
			}

		}						
	}


}
