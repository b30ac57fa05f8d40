/*
 * Copies the fragment's share link text to the clipboard under the label URL, after writing the
 * same text to the debug log.
 */
package com.telvanix.android;

import android.view.View;

import com.telvanix.android.utils.DebugLog;
import com.telvanix.android.utils.TelvanixUtils;

class ShareUrlClickListener implements View.OnClickListener {
	final TrackInfoFragment fragment;

	ShareUrlClickListener(TrackInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		DebugLog.d("Clicked " + fragment.linkMessage);
		TelvanixUtils.copyToClipboard(fragment.getActivity(), "URL", fragment.linkMessage);
	}
}
