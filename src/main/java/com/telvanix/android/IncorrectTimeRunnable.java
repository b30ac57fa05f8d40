/*
 * Shows the incorrect-time message as a long toast in the activity of the time check task's
 * fragment; TimeCheckTask posts it to the UI thread when the device clock is too far off.
 */
package com.telvanix.android;

import android.widget.Toast;

import com.telvanix.android.utils.TelvanixUtils;

import org.joda.time.DateTime;

/**
 * Runnable for notifying the user that his time is incorrect.
 */
class IncorrectTimeRunnable implements Runnable {

	final TimeCheckTask task;
	final DateTime localTime;

	IncorrectTimeRunnable(TimeCheckTask task, DateTime localTime) {
		this.task = task;
		this.localTime = localTime;
	}

	@Override
	public void run() {
		TelvanixUtils.showToastDefault(task.fragment.getActivity(), TelvanixUtils.getResources().getString(R.string.message_error_incorrect_time), Toast.LENGTH_LONG);
	}

}
