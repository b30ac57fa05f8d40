/*
 * Writes debug messages to Android's log under one fixed tag.
 */
package com.telvanix.android.utils;

import android.util.Log;

public class Logger {
	
	public static void logDebug(String msg) {
		Log.d("Telvanix Android Debug", msg);
	}
}
