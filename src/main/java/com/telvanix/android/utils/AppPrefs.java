/*
 * Holds the app's settings in one private SharedPreferences file, and keeps an in-memory bitmap
 * cache, all through static methods. init must run before any other preference method, because
 * each one dereferences prefs; later init calls change nothing. Per-account values use keys made
 * of an email prefix plus a suffix such as _key, _recipients or _autocad_warning, while session,
 * passcode and Google account values use fixed keys. Every writer commits synchronously.
 * clearDropboxToken also drops the matching _dropbox entry, and clearPasscode resets the attempt
 * count and the passcode fields on Messages.
 */
package com.telvanix.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import com.telvanix.android.auth.Messages;
import com.dropbox.client2.session.AccessTokenPair;

public class AppPrefs {

	/**
	 * Null until init runs, and never reset here, so the first context's file serves every later
	 * call.
	 */
	private static SharedPreferences prefs;
	private static LruCache<String, Bitmap> bitmapCache =
			new LruCache<String, Bitmap>(4 * 1024 * 1024) {
				// The limit counts bytes, not bitmaps: 4 MB of pixels.
				@Override
				protected int sizeOf(String id, Bitmap bitmap) {
					// A 1000 x 1000 ARGB_8888 bitmap counts 4,000,000 of the 4,194,304 allowed
					// bytes, so caching a second one evicts the least recently used entry.
					return bitmap.getByteCount();
				}
			};

	public static void init(Context context) {

		// Keeps the first initialization, so a repeated call from another activity is harmless.
		if (prefs != null)
			return;

		prefs = context.getSharedPreferences("Telvanix Dropbox Token", Context.MODE_PRIVATE);
	}

	public static void cacheBitmap(String id, Bitmap bitmap) {
		// Both cache methods lock the same cache object, so a put and a get never interleave.
		synchronized (bitmapCache) {
			// A bitmap put under an existing id replaces the earlier one; LruCache rejects a null
			// id or bitmap with NullPointerException.
			bitmapCache.put(id, bitmap);
		}
	}

	public static Bitmap getCachedBitmap(String id) {
		synchronized (bitmapCache) {
			// Returns null for an id that was never cached or has been evicted, and a hit marks
			// the entry as most recently used.
			return bitmapCache.get(id);
		}
	}

	public static void setPasscodeAttempt(int passcodeAttempt) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("passcode_attempt", passcodeAttempt);
		editor.commit();
	}

	public static int getPasscodeAttempt() {
		// Reads 0 until an attempt count has been stored, and again after clearPasscode.
		return prefs.getInt("passcode_attempt", 0);
	}

	public static void saveDropboxToken(AccessTokenPair tokens, String email) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(email + "_key", tokens.key).putString(email + "_secret", tokens.secret);
		editor.commit();
	}

	public static AccessTokenPair getDropboxToken(String email) {
    	String key = prefs.getString(email + "_key", null);
    	String secret = prefs.getString(email + "_secret", null);
    	AccessTokenPair token = null;
    	// A pair is built only when both halves exist, so a partly stored token reads as no token.
    	if (key != null && secret != null) {
    		token = new AccessTokenPair(key, secret);
    	}
    	return token;
	}

	public static void clearDropboxToken(String email) {
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.remove(email + "_key").remove(email + "_secret");
        editor.commit();
        // The _dropbox value for the same email is removed in its own, second commit.
        removeDropbox(email);
	}

	public static void addRecipient(String email, String recipientEmail) {
		// copy, the set returned by the preferences must not be modified
		Set<String> recipients = new HashSet<String>(prefs.getStringSet(email + "_recipients", new HashSet<String>()));
		// A Set ignores duplicates, so adding a known recipient rewrites the same set.
		recipients.add(recipientEmail);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putStringSet(email + "_recipients", recipients);
		editor.commit();
	}

	public static ArrayList<String> getRecipients(String email) {
		Set<String> recipients = prefs.getStringSet(email + "_recipients", new HashSet<String>());
		ArrayList<String> list = new ArrayList<String>();
		// The list follows the set's iteration order, not the order recipients were added.
		list.addAll(recipients);
		return list;
	}

	public static void saveUserSession(String token, String userInfo) {
		SharedPreferences.Editor editor = prefs.edit();
		// Token and user info go into the same commit, so they are stored together.
		editor.putString("Token", token);
		editor.putString("User Info", userInfo);
		editor.commit();
	}

	public static String getToken() {
		return prefs.getString("Token", null);
	}

	public static JSONObject getUserInfo() {
		try {
			// Returns null when no user info is stored, or when the stored text is not valid JSON,
			// after the parse error is printed.
			if (prefs.contains("User Info"))
				return new JSONObject(prefs.getString("User Info", null));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void clearUserSession() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("Token");
		editor.remove("User Info");
		editor.commit();
	}

	public static void setLastLogin(String email) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("Last Login", email);
		editor.commit();
	}

	public static String getLastLogin() {
		return prefs.getString("Last Login", null);
	}

	public static void setAutocadWarning(String email, boolean value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(email + "_autocad_warning", value);
		editor.commit();
	}

	public static boolean getAutocadWarning(String email) {
		// Defaults to true, so the warning stays on for an account until it is set false.
		return prefs.getBoolean(email + "_autocad_warning", true);
	}

	public static void setWatermark(boolean value) {
		SharedPreferences.Editor editor = prefs.edit();
		// This and the settings below are keyed by the current TelvanixApi.getEmail(), so each
		// account keeps its own values. Unset defaults: watermark false, timer 10 with unit 0,
		// security level 1.
		editor.putBoolean(TelvanixApi.getEmail() + "_watermark", value);
		editor.commit();
	}

	public static boolean getWatermark() {
		return prefs.getBoolean(TelvanixApi.getEmail() + "_watermark", false);
	}

	public static void setRestrictForward(boolean value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(TelvanixApi.getEmail() + "_restrictfw", value);
		editor.commit();
	}

	public static boolean getRestrictForward() {
		// Like the other account settings, a value written under one email is not seen after
		// TelvanixApi.getEmail() changes.
		return prefs.getBoolean(TelvanixApi.getEmail() + "_restrictfw", false);
	}
	
	public static void setTimerNumber(int number) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(TelvanixApi.getEmail() + "_timer_number", number);
		editor.commit();
	}
	
	public static int getTimerNumber() {
		return prefs.getInt(TelvanixApi.getEmail() + "_timer_number", 10);
	}
	
	public static void setTimerUnit(int unit) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(TelvanixApi.getEmail() + "_timer_unit", unit);
		editor.commit();
	}
	
	public static int getTimerUnit	() {
		return prefs.getInt(TelvanixApi.getEmail() + "_timer_unit", 0);
	}
	
	public static void setSecurityLevel(int level) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(TelvanixApi.getEmail() + "_security", level);
		editor.commit();
	}
	
	public static int getSecurityLevel() {
		return prefs.getInt(TelvanixApi.getEmail() + "_security", 1);
	}
	
	public static void setTrack(String key, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		// The caller's key gets a _track suffix, so the same key can also hold separate _receive
		// and _dropbox values.
		editor.putString(key + "_track", value);
		editor.commit();
	}
	
	public static String getTrack(String key) {
		return prefs.getString(key + "_track", null);
	}
	
	public static void setReceive(String key, String value) {
		SharedPreferences.Editor editor = prefs.edit();
    	editor.putString(key + "_receive", value);
    	editor.commit();
	}
	
	public static String getReceive(String key) {
		return prefs.getString(key + "_receive", null);
	}
	
	public static void setDropbox(String key, String value) {
		SharedPreferences.Editor editor = prefs.edit();
    	editor.putString(key + "_dropbox", value);
    	editor.commit();
	}

	public static String getDropbox(String key) {
		return prefs.getString(key + "_dropbox", null);
	}

	/**
	 * Called only by clearDropboxToken, with the email as the key.
	 */
	private static void removeDropbox(String key) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(key + "_dropbox");
		editor.commit();
	}

	public static void setPasscode(String passcode) {
		SharedPreferences.Editor editor = prefs.edit();
    	editor.putString("passcode", passcode);
    	editor.commit();
	}
	
	public static void clearPasscode() {
		SharedPreferences.Editor editor = prefs.edit();
    	editor.remove("passcode");
        editor.commit();
        // The attempt count is reset in a separate commit after the passcode removal.
        AppPrefs.setPasscodeAttempt(0);
        // Also clears the in-memory passcode state, so it agrees with the removed stored passcode.
        Messages.passcode = "";
        Messages.passcodeSet = false;
	}
	
	public static String getPasscode() {
		return prefs.getString("passcode", null);
	}

	public static String getLastUseVersion() {
		// Null until saveLastUseVersion has run at least once.
		return prefs.getString("last_use_version", null);
	}

	public static void saveLastUseVersion() {
		SharedPreferences.Editor editor = prefs.edit();
		// Stores Messages.appVersion as it is at the time of the call.
		editor.putString("last_use_version", Messages.appVersion);
		editor.commit();
	}

	public static void setGoogleAccount(String accountName) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("google_account", accountName);
		editor.commit();
	}

	public static void clearGoogleAccount() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("google_account");
		editor.commit();
	}

	public static String getGoogleAccount() {
		// Null when no account was set or after clearGoogleAccount.
		return prefs.getString("google_account", null);
	}

}
