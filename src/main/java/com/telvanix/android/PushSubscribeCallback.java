/*
 * Callback for a push channel subscribe. On success it records the channel in Messages and
 * optionally toasts; on failure it only logs.
 */
package com.telvanix.android;

import android.widget.Toast;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.DebugLog;
import com.telvanix.android.utils.TelvanixUtils;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.SaveCallback;

class PushSubscribeCallback implements SaveCallback {

	final BaseActivity activity;
	final boolean showToast;
	final String channel;

	PushSubscribeCallback(BaseActivity activity, boolean showToast, String channel) {
		super();
		this.activity = activity;
		this.showToast = showToast;
		this.channel = channel;
	}

	@Override
	public void done(ParseException e) {
		if(e!=null)
			DebugLog.d("failed to subscribe for push");
		else{
			if(showToast)TelvanixUtils.showToastDefault(activity, "Push notification is enabled", Toast.LENGTH_SHORT);
			DebugLog.d("successfully subscribed to the individual channel.");
			// Recording the channel is what stops subscribePush from subscribing again and tells
			// unsubscribePush which channel to leave. After a failure nothing is recorded, so a
			// later subscribePush retries.
			Messages.pushEnabled=true;
			Messages.pushChannel=channel;			
			DebugLog.d(""+ParseInstallation.getCurrentInstallation().getList("channels").size());
		}
	}

}
