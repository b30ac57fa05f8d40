/*
 * Holds one shared Dropbox session and API client in static fields. initHelper must run first;
 * until it does, or after unlink has dropped the client, the link and auth checks return false and
 * startLink does nothing.
 */
package com.telvanix.android.utils;

import android.content.Context;

import com.telvanix.android.auth.DropboxConfig;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;

public class DropboxHelper {
	private static AndroidAuthSession session;
	private static DropboxAPI<AndroidAuthSession> mDBApi;
	
	public static void initHelper(AccessTokenPair tokens) {
		final AppKeyPair appKeys = new AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
        // The given token pair, if any, is set on the session, and the access type comes from
        // DropboxConfig.
        session = new AndroidAuthSession(appKeys, DropboxConfig.accessType, tokens);
        
        mDBApi = new DropboxAPI<AndroidAuthSession>(session);
	}
	
	public static DropboxAPI<AndroidAuthSession> getDBApi() {
		return mDBApi;
	}
	
	public static AndroidAuthSession getSession() {
		return session;
	}
	
	public static boolean isLinked() {
		return (mDBApi == null)? false : mDBApi.getSession().isLinked();
	}
	
	public static void startLink(Context context) {
		if (mDBApi != null) {
			mDBApi.getSession().startAuthentication(context);
		}
	}

	public static boolean authSuccess() {
		return (mDBApi == null)? false : mDBApi.getSession().authenticationSuccessful();
	}

	public static void unlink() {
		// The client is dropped only when its session was linked; otherwise it stays in place.
		if (mDBApi != null && mDBApi.getSession().isLinked()) {
			mDBApi.getSession().unlink();
			mDBApi = null;
		}
	}
}
