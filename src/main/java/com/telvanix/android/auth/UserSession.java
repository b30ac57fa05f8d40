/*
 * Builds a user id from three reordered eight-character slices of a key and sets it on a shared
 * analytics tracker.
 */
package com.telvanix.android.auth;

import com.google.android.gms.analytics.Tracker;

public class UserSession {
	public static Tracker tracker;
	public static void saveUserId(String key) {
		// The key must have at least 32 characters, or substring throws, and tracker must already
		// be assigned.
		String userId = key.substring(24, 32) + key.substring(16, 24) + key.substring(8, 16);
		tracker.set("userId", userId);
	}
}
