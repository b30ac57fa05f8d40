/*
 * Refreshes the fragment's contact suggestions from its address field on every text change. The
 * entries found are passed to TelvanixUtils.getContactsWithSuggestions, and the result replaces
 * the suggestion adapter's contacts.
 */
package com.telvanix.android;

import android.text.Editable;
import android.text.TextWatcher;

import com.telvanix.android.utils.TelvanixUtils;

import java.util.ArrayList;

class EnterEmailsTextWatcher implements TextWatcher {
	/**
	 * Gives access to both the address view that is read and the suggestion adapter that is
	 * updated.
	 */
	final EnterEmailsFragment fragment;
	
	EnterEmailsTextWatcher(EnterEmailsFragment fragment){
		this.fragment = fragment;
	}

	/**
	 * Runs on every edit and rebuilds suggestions from the whole field, not just the changed
	 * range. Only trimmed, non-blank entries are passed on.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Filter contacts which match this
		String[] emails = fragment.addressView.getText().toString().split("[,]");
		ArrayList<String> emailList = new ArrayList<String>();
		for(String email : emails){
			if(email.trim().length() != 0)
				emailList.add(email.trim());
		}
		
		// Update the adapter
		fragment.suggestionAdapter.setContacts(TelvanixUtils.getContactsWithSuggestions(fragment.getActivity(), emailList));
	}
	/**
	 * Not needed; suggestions are updated only in onTextChanged.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

}
