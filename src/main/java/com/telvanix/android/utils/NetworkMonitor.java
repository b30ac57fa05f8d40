/*
 * Reports whether any network is connected or connecting, using a ConnectivityManager that
 * setContext must store before isAvailable runs.
 */
package com.telvanix.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkMonitor {
	
	static ConnectivityManager connectivityManager;

    public static void setContext(Context context) {
    	connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
	
	public static boolean isAvailable() {
		NetworkInfo activeNet = connectivityManager.getActiveNetworkInfo();
		// No active network yields false.
		return (activeNet != null) && activeNet.isConnectedOrConnecting();
	}
}
