/*
 * Validates the private-note form and moves on to the share security screen. The subject is
 * checked before the message, so each click shows at most one error dialog, and both values are
 * trimmed before they are checked and passed on.
 */
package com.telvanix.android;

import android.os.Bundle;
import android.view.View;

import com.telvanix.android.utils.TelvanixUtils;
import com.telvanix.android.utils.DebugLog;
import com.telvanix.android.utils.DialogHelper;

/**
 * Click listener for the Submit button on the Private Note screen.
 *
 */
class PrivateNoteSubmitListener implements View.OnClickListener {
	
	final PrivateNoteFragment fragment;
	
	PrivateNoteSubmitListener(PrivateNoteFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		// Hide the keyboard
		fragment.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		
		DebugLog.d("Clicked");
		String subjectContent = fragment.subjectBox.getText().toString().trim();
		
		// A subject made only of spaces trims to length zero and is rejected like an empty one.
		if (subjectContent.length() == 0) {
			DialogHelper.showMessage(fragment.getActivity(), TelvanixUtils.getResources().getString(R.string.message_error_share_empty_subject));
		}
		else {
			String noteContent = fragment.messageBox.getText().toString().trim();
			
			if (noteContent.length() == 0) {
				DialogHelper.showMessage(fragment.getActivity(), TelvanixUtils.getResources().getString(R.string.message_private_note_error_empty_message));
			}
			else {
				ShareSecurityFragment nextFragment = new ShareSecurityFragment();
                Bundle args = new Bundle();
                args.putString("noteContent", noteContent);
                args.putString("noteSubject", subjectContent);
                // The next fragment receives the trimmed message, the trimmed subject and the
                // source "Note" in its arguments bundle.
                args.putString("source", "Note");
                
                // The hosting activity must be a UserActivity for this cast to succeed.
                nextFragment.setArguments(args);
                ((UserActivity) fragment.getActivity()).replaceFragmentWithBackStack(nextFragment, true);
			}
		}
	}

}
