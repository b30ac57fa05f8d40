/*
 * Handles the share security screen's submit button. It saves the chosen settings, turns the timer
 * into seconds, and then either uploads at once or opens the email or password step. The upload
 * call it uses depends on whether the fragment holds file bytes, a file URL, or only note text.
 */
package com.telvanix.android;

import android.os.Bundle;
import android.view.View;

import com.telvanix.android.utils.AppPrefs;

import java.util.ArrayList;

class SubmitClickListener implements View.OnClickListener {
	final ShareSecurityFragment fragment; SubmitClickListener(ShareSecurityFragment fragment) { this.fragment = fragment; }

	@Override
	public void onClick(View v) {
		
		// These are saved first so the next share screen opens with the same timer, options and
		// level.
		AppPrefs.setTimerNumber(fragment.valuePicker.getValue());
		AppPrefs.setTimerUnit(fragment.unitPicker.getValue());
		AppPrefs.setRestrictForward(fragment.optionEnabled[0]);
		AppPrefs.setWatermark(fragment.optionEnabled[1]);
		AppPrefs.setSecurityLevel(fragment.securityLevel);
		
		long destructTime;
		// Unit 3 is "off" and is sent as -1.
		if (fragment.unitPicker.getValue() == 3)
			destructTime = -1;
		else {
			destructTime = 0;
			int value = fragment.valuePicker.getValue();
			switch (fragment.unitPicker.getValue()) {
				// Seconds per unit: 5 hours gives 5 * 3600 = 18000, and the largest, 60 days,
				// gives 5,184,000, which fits an int.
				case 0: destructTime = value * 60; break;
				case 1: destructTime = value * 3600; break;
				case 2: destructTime = value * 3600 * 24; break;
			}
		}
		// Only watermark and password are listed here; the email lock instead decides the branch
		// below.
		ArrayList<String> shareOptions = new ArrayList<String>();
		if (fragment.optionEnabled[1]) shareOptions.add("watermark");
		if (fragment.optionEnabled[2]) shareOptions.add("password");
		
		// A public link skips the email and password steps, sends to one fixed recipient string,
		// and passes true where the other branches pass securityLevel == 1.
		if (fragment.securityLevel == 0) { // Public Link
			ArrayList<String> emails = new ArrayList<String>();
			emails.add("public@share-service.example");
			if (fragment.fileData != null) {
				((UserActivity) fragment.getActivity()).uploadFileShareAsync(fragment.fileName,
						fragment.fileData, destructTime, fragment.source, emails, null, true, shareOptions);
			} else if (fragment.fileUrl != null) {
				((UserActivity) fragment.getActivity()).uploadShareAsync(destructTime, null, emails, fragment.filePath,
						fragment.fileUrl, fragment.source, fragment.sourceToken, fragment.fileMime, true, shareOptions);
			} else {
				((UserActivity) fragment.getActivity()).sendShareAsync(destructTime, emails,
						fragment.noteSubject, fragment.noteContent, true, fragment.source, shareOptions);
			}
		} else if (fragment.optionEnabled[0]) { // Lock by email
			// The email lock takes precedence over the password lock; the bundle forwards every
			// field so the next screen has the same data this one had.
			EnterEmailsFragment emailsFragment = new EnterEmailsFragment();
			Bundle bundle = new Bundle();
			bundle.putString("filePath", fragment.filePath);
			bundle.putString("fileURL", fragment.fileUrl);
			bundle.putString("fileName", fragment.fileName);
			bundle.putString("fileInfo", fragment.fileInfo);
			bundle.putString("fileMime", fragment.fileMime);
			bundle.putString("source", fragment.source);
			bundle.putString("sourceToken", fragment.sourceToken);
			bundle.putString("iconLink", fragment.iconLink);
			bundle.putString("noteContent", fragment.noteContent);
			bundle.putString("noteSubject", fragment.noteSubject);
			bundle.putByteArray("fileData", fragment.fileData);
			// isWebView is true only at level 1; level 0 never reaches this branch.
			bundle.putBoolean("isWebView", fragment.securityLevel == 1);
			bundle.putLong("destructTime", destructTime);
			bundle.putStringArrayList("shareOptions", shareOptions);
			emailsFragment.setArguments(bundle);
			((UserActivity) fragment.getActivity()).replaceFragmentWithBackStack(
					emailsFragment, true);
		} else if (fragment.optionEnabled[2]) { // Lock with password
			// This is the same bundle as the email branch, sent to the password screen instead.
			AddPasswordFragment passwordFragment = new AddPasswordFragment();
			Bundle bundle = new Bundle();
			bundle.putString("filePath", fragment.filePath);
			bundle.putString("fileURL", fragment.fileUrl);
			bundle.putString("fileName", fragment.fileName);
			bundle.putString("fileInfo", fragment.fileInfo);
			bundle.putString("fileMime", fragment.fileMime);
			bundle.putString("source", fragment.source);
			bundle.putString("sourceToken", fragment.sourceToken);
			bundle.putString("iconLink", fragment.iconLink);
			bundle.putString("noteContent", fragment.noteContent);
			bundle.putString("noteSubject", fragment.noteSubject);
			bundle.putByteArray("fileData", fragment.fileData);
			bundle.putBoolean("isWebView", fragment.securityLevel == 1);
			bundle.putLong("destructTime", destructTime);
			bundle.putStringArrayList("shareOptions", shareOptions);
			passwordFragment.setArguments(bundle);
			((UserActivity) fragment.getActivity()).replaceFragmentWithBackStack(
					passwordFragment, true);
		} else {
			// No options
			if (fragment.fileData != null) {
				((UserActivity) fragment.getActivity()).uploadFileShareAsync(fragment.fileName,
						fragment.fileData, destructTime, fragment.source, null, null, fragment.securityLevel == 1, shareOptions);
			} else if (fragment.fileUrl != null) {
				((UserActivity) fragment.getActivity()).uploadShareAsync(destructTime, null, null, fragment.filePath,
						fragment.fileUrl, fragment.source, fragment.sourceToken, fragment.fileMime, fragment.securityLevel == 1, shareOptions);
			} else {
				// It's a text note
				((UserActivity) fragment.getActivity()).sendShareAsync(destructTime, null,
						fragment.noteSubject, fragment.noteContent, fragment.securityLevel == 1, fragment.source, shareOptions);
			}
		}
	}
}
