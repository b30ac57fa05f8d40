package com.telvanix.android;

import android.widget.Toast;

import com.telvanix.android.utils.TelvanixUtils;

import org.joda.time.DateTime;

/**
 * Runnable for notifying the user that his time is incorrect.
 */
class IncorrectTimeRunnable implements Runnable {

	final TimeCheckTask task;
	final DateTime serverTime;

	IncorrectTimeRunnable(TimeCheckTask task, DateTime serverTime) {
		this.task = task;
		this.serverTime = serverTime;
	}

	/**
	 * Must run on the UI thread. TimeCheckTask posts it with runOnUiThread from the background
	 * check.
	 */
	@Override
	public void run() {
		TelvanixUtils.showToastDefault(task.fragment.getActivity(), TelvanixUtils.getResources().getString(R.string.message_error_incorrect_time), Toast.LENGTH_LONG);
	}

}
