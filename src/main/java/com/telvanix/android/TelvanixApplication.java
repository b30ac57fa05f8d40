/*
 * Runs once when the app process starts, before any activity, so push setup happens on every
 * launch.
 */
package com.telvanix.android;

import android.app.Application;

import com.parse.Parse;
import com.parse.ParseInstallation;
import com.parse.ParsePush;

/**
 * Sets up Parse push for the whole app: the installation, and the broadcast channel ("") that
 * every user receives; the user's own channel is subscribed by BaseActivity.subscribePush.
 */
public class TelvanixApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Parse is initialized before the installation and push calls below.
		Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
		ParseInstallation.getCurrentInstallation().saveInBackground();
		// The subscription runs in the background; BroadcastSubscribeCallback is built with this
		// application and receives the outcome.
		ParsePush.subscribeInBackground("", new BroadcastSubscribeCallback(this));
	}
}
