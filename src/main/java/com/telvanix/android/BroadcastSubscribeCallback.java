/*
 * Parse SaveCallback that receives the outcome of a broadcast channel subscription; done is called
 * once when the save finishes, and its only effect is a debug log line.
 */
package com.telvanix.android;

import com.parse.ParseException;
import com.parse.SaveCallback;

import com.telvanix.android.utils.DebugLog;

// Subscribe to the broadcast channel
class BroadcastSubscribeCallback implements SaveCallback {
	final TelvanixApplication application;

	BroadcastSubscribeCallback(TelvanixApplication application) {
		this.application = application;
	}
	
	@Override
	public void done(ParseException ex) {
		// A null exception means success. A failure is only logged and never retried.
		if(ex == null){
			DebugLog.d("successfully subscribed to the broadcast channel.");
		}
		else{
			DebugLog.d("failed to subscribe for push");
		}
	}

}
