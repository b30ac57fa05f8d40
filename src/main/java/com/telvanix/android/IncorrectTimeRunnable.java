package com.telvanix.android;

import android.widget.Toast;

import com.telvanix.android.utils.AppUtils;

import b.b.a.b_2;

/**
 * Runnable for notifying the user that his time is incorrect.
 */
class IncorrectTimeRunnable implements Runnable {

	final TimeCheckTask task;
	final b_2 serverTime;

	IncorrectTimeRunnable(TimeCheckTask task, b_2 serverTime) {
		this.task = task;
		this.serverTime = serverTime;
	}

	/**
	 * Must run on the UI thread. TimeCheckTask posts it with runOnUiThread from the background
	 * check.
	 */
	@Override
	public void run() {
		AppUtils.showToastDefault(task.fragment.getActivity(), AppUtils.getAppContext().getString(R.string.message_error_incorrect_time), Toast.LENGTH_LONG);
	}

}
