/*
 * Callback for leaving the push channel. On success it blanks the recorded channel and clears
 * pushEnabled; on failure it only logs, and the channel stays recorded.
 */
package com.telvanix.android;

import android.widget.Toast;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.DebugLog;
import com.telvanix.android.utils.TelvanixUtils;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.SaveCallback;

class PushUnsubscribeCallback implements SaveCallback {

	final BaseActivity activity;
	final boolean showToast;

	PushUnsubscribeCallback(BaseActivity activity, boolean showToast) {
		super();
		this.activity = activity;
		this.showToast = showToast;
	}

	@Override
	public void done(ParseException e) {
		if(e!=null){
			DebugLog.d("failed unsub");
			DebugLog.d(e.getMessage());
			e.printStackTrace();
		}else{
			DebugLog.d("Unsub from individual channel");
			if(showToast)TelvanixUtils.showToastDefault(activity, "Push notification is disabled", Toast.LENGTH_SHORT);
			// Blanking the channel lets the next subscribePush subscribe again.
			Messages.pushChannel="";
			Messages.pushEnabled=false;
			DebugLog.d(""+ParseInstallation.getCurrentInstallation().getList("channels").size());
		}
	}

}
