/*
 * Opens the fragment's current share for forwarding by passing its shareGuid to the hosting
 * activity, which must be a UserActivity for the cast to succeed.
 */
package com.telvanix.android;

import android.view.View;

class OpenShareClickListener implements View.OnClickListener {
	final TrackInfoFragment fragment;

	OpenShareClickListener(TrackInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		((UserActivity) fragment.getActivity()).openShareForForward(fragment.shareGuid);
	}
}
