/*
 * Submit handler for EnterEmailsFragment: it reads the comma-separated recipients, checks and
 * de-duplicates them, and saves new ones to the stored contacts of the signed-in email before
 * handing off to UserActivity. All input comes from package-visible fields of the fragment, and
 * any validation error shows a dialog and stops before share work begins. After validation the
 * password option wins and forwards everything to AddPasswordFragment; otherwise source and
 * fileData choose one of three UserActivity calls, and the Note branch sends noteSubject and
 * noteContent without the typed message.
 */
package com.telvanix.android;

import android.os.Bundle;
import android.view.View;

import com.telvanix.android.utils.AppPrefs;
import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;

import java.util.ArrayList;

// Click listener for the submit button
class EnterEmailsSubmitListener implements View.OnClickListener {
	
    final EnterEmailsFragment fragment;

	EnterEmailsSubmitListener(EnterEmailsFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Validation matches ShareLinkClickListener, but errors appear as dialogs. Valid input is then
	 * routed by share option and source.
	 */
	@Override
	public void onClick(View v) {
		// Hide the keyboard
		fragment.inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		// Perform auto completion
		fragment.addressView.performCompletion();
		
		// Get the recipients
		String recips = fragment.addressView.getText().toString();
		String[] recipString = recips.split("[,]");
		// Initialize array list to hold valid recipients
		ArrayList<String> recipients = new ArrayList<String>();
		
		// Saved contacts are read once per click. The recipients check below prevents saving an
		// address twice.
		ArrayList<String> contacts = AppPrefs.getRecipients(TelvanixApi.getEmail());
		
		// If the string is empty, show an error
		if(recips.length() == 0){
			// Only a completely empty field comes here; text made only of spaces or commas passes
			// this check and is caught later by the size test.
			DialogHelper.showMessage(fragment.getActivity(), TelvanixUtils.getResources().getString(R.string.message_error_share_norecipient));
		}
		else{
		
			// Check if the emails are valid
			for(int i = 0; i < recipString.length; i++){
				// Lowercasing merges addresses that differ only in case.
				recipString[i] = recipString[i].trim().toLowerCase();
				// Ignore the blank strings
				if(recipString[i].length() != 0){
					// If the address is invalid, show an error
					if(!TelvanixUtils.isValidEmail(recipString[i])){
						// The dialog shows the trimmed, lowercased form of the bad entry, so "
						// Bob@" is reported as "bob@".
						String result = String.format(TelvanixUtils.getResources().getString(R.string.message_error_share_invalid_email), recipString[i]);
						DialogHelper.showMessage(fragment.getActivity(), result);
						// One invalid address stops everything, but earlier valid addresses are
						// already saved as contacts.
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
				// Reached for input such as " , ," where every piece was blank after trimming.
				DialogHelper.showMessage(fragment.getActivity(), TelvanixUtils.getResources().getString(R.string.message_error_share_norecipient));
			}
			else{					
				// The trimmed message may be empty here; it is not turned into null.
				String message = fragment.messageField.getText().toString().trim();		
				
				// Check if password is needed
				if(fragment.shareOptions.contains("password")){
					// Create the password fragment
			        AddPasswordFragment addPasswordFragment= new AddPasswordFragment();			       
			        //use a bundle to pass data
			        Bundle bundle = new Bundle();

			        // Forward the upload variables
			        bundle.putString("filePath", fragment.filePath);
			        bundle.putString("fileURL", fragment.fileUrl);
			        // Upload fields are forwarded under the same keys EnterEmailsFragment reads,
			        // plus the validated message and recipients.
			        bundle.putString("fileName", fragment.fileName);
			        bundle.putString("fileInfo", fragment.fileInfo);
			        bundle.putString("fileMime", fragment.fileMime);
			        // source is also compared with "Note" further down without a null check, so it
			        // must be non-null whenever the password option is absent.
			        bundle.putString("source", fragment.source);
			        bundle.putString("sourceToken", fragment.sourceToken);
			        bundle.putString("iconLink", fragment.iconLink);
			        bundle.putString("noteContent", fragment.noteContent);
					bundle.putString("noteSubject", fragment.noteSubject);
			        // fileData is forwarded as well and may be null for path or URL uploads;
			        // putByteArray stores the null as it is.
			        bundle.putByteArray("fileData", fragment.fileData);
			        bundle.putBoolean("isWebView", fragment.isWebView);
			        bundle.putLong("destructTime", fragment.destructTime);
			        bundle.putString("message",message);
			        // The cast holds when shareOptions came from getStringArrayList, which returns
			        // an ArrayList.
			        bundle.putStringArrayList("shareOptions", (ArrayList<String>) fragment.shareOptions);
			        // At this point recipients holds only checked, lowercased and distinct
			        // addresses.
			        bundle.putStringArrayList("recipients", recipients);
			        
			        // Order matters: a password request takes precedence and starts no send here.
			        // Otherwise notes go first, then path or URL uploads when fileData is null,
			        // then in-memory data. The host activity must be a UserActivity.
			        addPasswordFragment.setArguments(bundle);
					
					// Replace the fragment
					((UserActivity)fragment.getActivity()).replaceFragmentWithBackStack(addPasswordFragment,true);
				}
				// The source is a note
				else if(fragment.source.equals("Note")){					
					((UserActivity)fragment.getActivity()).sendShareAsync(fragment.destructTime, recipients, fragment.noteSubject, fragment.noteContent, fragment.isWebView, fragment.source, fragment.shareOptions);
				}
				// The source is other than note and has no file data
				else if (fragment.fileData == null){
					((UserActivity)fragment.getActivity()).uploadShareAsync(
							fragment.destructTime, 
							message, 
							recipients, 
							fragment.filePath, 
							fragment.fileUrl, 
							fragment.source, 
							fragment.sourceToken,
							fragment.fileMime,
							fragment.isWebView,
							fragment.shareOptions);
				}
				else{
					// The file data is held in memory
					((UserActivity)fragment.getActivity()).uploadFileShareAsync(
							fragment.fileName,
							fragment.fileData,
							fragment.destructTime, 
							fragment.source, 
							recipients, 
							message,
							fragment.isWebView,
							fragment.shareOptions);

				}					
			}

		}		
	}

}
