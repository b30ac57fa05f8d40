/*
 * After a successful reset request, sends the user back to LoginActivity when the success message
 * is dismissed. The lowercased e-mail from the reset form goes along under "EMAIL_RESET".
 */
package com.telvanix.android;

import android.content.DialogInterface;
import android.content.Intent;

class ResetSuccessCancelListener implements DialogInterface.OnCancelListener {
	final ResetPasswordTask task;

	ResetSuccessCancelListener(final ResetPasswordTask task) {
		this.task = task;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		final Intent intent = new Intent(task.activity, LoginActivity.class);
		intent.putExtra("EMAIL_RESET", task.activity.emailField.getText().toString().toLowerCase());
		// FLAG_ACTIVITY_CLEAR_TOP reuses a LoginActivity already in the task and closes the
		// activities above it, rather than stacking a second login screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		task.activity.startActivity(intent);
	}
}
