/*
 * Sends debug messages to Android's log under one fixed tag, writing null as NULL.
 */
package com.telvanix.android.utils;

import android.util.Log;

public class DebugLog {
    public static void d(String message) {
        Log.d("Telvanix Android Debug", message == null ? "NULL" : message);
    }
}
