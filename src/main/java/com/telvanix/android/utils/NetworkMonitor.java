package com.telvanix.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkMonitor {
	
	static ConnectivityManager cm;

    public static void setContext(Context context) {
    	cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
	
	/**
	 * setContext must run first. A connecting network counts as available; no active network gives
	 * false.
	 */
	public static boolean isAvailable() {
		NetworkInfo activeNet = cm.getActiveNetworkInfo();
		boolean isNetworkAvailable = 
				(activeNet != null) && activeNet.isConnectedOrConnecting();
		
		return isNetworkAvailable;
	}
}
