/*
 * Opens the terms-of-use page in a WebViewFragment inside the host UserActivity. The address is
 * passed under the same "URL" argument key that the other web links use.
 */
package com.telvanix.android;

import android.os.Bundle;
import android.view.View;

class TermsClickListener implements View.OnClickListener {
	final SettingsFragment fragment;
	
	TermsClickListener(final SettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		final WebViewFragment webViewFragment = new WebViewFragment();
		Bundle args = new Bundle();
		args.putString("URL", "https://app.vendor.example/Home/TermsOfUsage");
		webViewFragment.setArguments(args);
		((UserActivity)fragment.getActivity()).replaceFragmentWithBackStack(webViewFragment, true);
	}
}
