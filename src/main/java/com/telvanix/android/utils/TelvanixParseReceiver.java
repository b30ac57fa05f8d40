/*
 * Push receiver that picks the activity a notification opens: UserActivity when TelvanixApi
 * reports a login at that moment, otherwise HomePage.
 */
package com.telvanix.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.telvanix.android.HomePage;
import com.telvanix.android.UserActivity;
import com.parse.ParsePushBroadcastReceiver;

public class TelvanixParseReceiver extends ParsePushBroadcastReceiver {

	@Override
	protected Class<? extends Activity> getActivity(Context context, Intent intent) {		
		return (TelvanixApi.isLoggedIn())? UserActivity.class : HomePage.class;
	}
	
}
