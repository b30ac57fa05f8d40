/*
 * Keeps a bounded in-memory bitmap cache and, in one private SharedPreferences file, both per-user
 * and app-wide values. Per-user keys are the username plus a suffix such as "_key", "_recipients"
 * or "_dropbox", so several accounts share one file. Removing a Dropbox token also clears that
 * user's cached Dropbox list. Reads return null when nothing is stored, or a fixed default for the
 * number and flag values.
 */
package com.telvanix.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.telvanix.android.auth.Messages;
import com.dropbox.client2.session.AccessTokenPair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static store for bitmaps and settings. init must run before any settings method, since
 * they all dereference settings; every write uses commit, which writes before returning.
 */
public class TelvanixCache {
	
	/**
	 * sizeOf counts each bitmap's bytes, so this caps the cache at 4 MB of pixels.
	 */
	private static final int MAX_CACHE_SIZE = 4 * 1024 * 1024;
	/**
	 * Least recently used entries are evicted once the byte total passes the cap, so getBitmap can
	 * return null for a key saved earlier.
	 */
	private static LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(MAX_CACHE_SIZE) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};
	
	private static SharedPreferences settings;
	
	public static void init(Context context) {
		// Only the first call opens the file; later calls keep the existing SharedPreferences and
		// ignore the new context.
		if (settings == null) {
			settings = context.getSharedPreferences("Telvanix Dropbox Token", Context.MODE_PRIVATE);			
		}
	}
	
	public static void saveBitmap(String key, Bitmap bitmap) {
		// Put and get both lock the cache object itself, so calls from different threads run one
		// at a time.
		synchronized (bitmapCache) {
			bitmapCache.put(key, bitmap);
		}
	}
	
	public static Bitmap getBitmap(String key) {
		synchronized (bitmapCache) {
			return bitmapCache.get(key);
		}
	}
	
	public static void saveDropboxAccessToken(AccessTokenPair tokens, String username) {
		final SharedPreferences.Editor prefEditor = settings.edit();
		
		// For username "u1" this writes the keys "u1_key" and "u1_secret".
		prefEditor
			.putString(username + "_key", tokens.key)
			.putString(username + "_secret", tokens.secret);
		prefEditor.commit();
	}
	
	public static AccessTokenPair getDropboxAccessToken(String username) {
		
		String key = settings.getString(username + "_key", null);
		String secret = settings.getString(username + "_secret", null);
		
		// A token is returned only when both halves are stored; if either half is missing, the
		// result is null.
		if (key != null && secret != null) {
			return new AccessTokenPair(key, secret);
		} else {
			return null;
		}
	}
	
	public static void removeDropboxAccessToken(String username) {
		final SharedPreferences.Editor prefEditor = settings.edit();
		
		prefEditor
			.remove(username + "_key")
			.remove(username + "_secret");			
		prefEditor.commit();
		
		// The user's cached Dropbox list is removed as well, after the token keys are committed.
		removeCachedDropboxList(username);
	}
	
	public static void addRecipient(String owner, String newRecipient) {
		// Copy the stored set, since the instance returned by getStringSet must not be modified.
		Set<String> recipients = new HashSet<String>(settings.getStringSet(owner + "_recipients", new HashSet<String>()));
		recipients.add(newRecipient);
		
		final SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putStringSet(owner + "_recipients", recipients);
		prefEditor.commit();
	}
	
	public static ArrayList<String> getCachedRecipient(String owner) {
		// The list has no set order, and it holds each recipient only once because recipients are
		// stored as a set.
		Set<String> recipients = settings.getStringSet(owner + "_recipients", new HashSet<String>());
		ArrayList<String> result = new ArrayList<String>();
		result.addAll(recipients);
		return result;
	}
    
    /**
     * Token and user info use app-wide keys, not per-user ones, so a new session replaces the
     * previous one.
     */
    public static void saveUserSession(String token, String userInfo) {
    	final SharedPreferences.Editor prefEditor = settings.edit();
    	prefEditor.putString("Token", token);
    	prefEditor.putString("User Info", userInfo);
    	prefEditor.commit();
    }
    
    public static String getUserToken() {
    	return settings.getString("Token", null);
    }
    
    public static JSONObject getUserInfo() {
    	try {
			// Missing info gives null, and text that does not parse as JSON is printed and also
			// gives null.
			if (settings.contains("User Info")) {
				return new JSONObject(settings.getString("User Info", null));				
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
    }
    
    public static void removeUserSession() {
    	final SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.remove("Token");
		prefEditor.remove("User Info");
		prefEditor.commit();
    }
    
    public static void saveLastLogin(String username) {
    	// Last login is app-wide; each call overwrites the previous name.
    	final SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putString("Last Login", username);
		prefEditor.commit();
    }
    
    public static String getLastLogin() {
    	return settings.getString("Last Login", null);
    }
    
    public static void saveLastSelfDestructTime(String username, int optionIndex) {
		final SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putInt(username + "_timer", optionIndex);
		prefEditor.commit();
	}
	
	public static int getLastSelfDestructTime(String username) {
		// Defaults to option index 2 when nothing has been saved for the user.
		return settings.getInt(username + "_timer", 2);
	}
	
	public static void saveShowInactive(String username, boolean shown) {
		final SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putBoolean(username + "_show_inactive", shown);
		prefEditor.commit();
	}
	
	public static boolean getShowInactive(String username) {
		// Inactive items are shown by default until false is saved.
		return settings.getBoolean(username + "_show_inactive", true);
	}

	public static void saveCurInfo(JSONObject info) {
		final SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putString("curInfo", info.toString());
		prefEditor.commit();
	}

	public static JSONObject getCurInfo() throws JSONException {
		
		// Unlike getUserInfo, a parse error here is thrown to the caller.
		return new JSONObject(settings.getString("curInfo", null));
	}
	
	/**
	 * The track, receive and Dropbox lists are stored as the caller's strings under the username
	 * plus "_track", "_receive" or "_dropbox".
	 */
	public static void cacheTrackList(String username, String trackList) {
		final SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putString(username + "_track", trackList);
		prefEditor.commit();
	}
	
	public static String getCachedTrackList(String username) {
		return settings.getString(username + "_track", null);
	}
	
	public static void cacheReceiveList(String username, String receiveList) {
		final SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putString(username + "_receive", receiveList);
		prefEditor.commit();
	}
	
	public static String getCachedReceiveList(String username) {
		return settings.getString(username + "_receive", null);
	}

	
	public static void cacheDropboxList(String username, String entries) {
		final SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putString(username + "_dropbox", entries);
		prefEditor.commit();
	}
	
	public static String getCachedDropboxList(String username) {
		return settings.getString(username + "_dropbox", null);
	}
	
	private static void removeCachedDropboxList(String username) {
		final SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.remove(username + "_dropbox");
		prefEditor.commit();
	}
	
	/**
	 * The passcode is one app-wide value, not stored per user.
	 */
	public static void savePasscode(String passcode) {
		final SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putString("passcode", passcode);
		prefEditor.commit();
	}
	
	public static void removePasscode() {
		final SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.remove("passcode");
		prefEditor.commit();
	}
	
	public static String getPasscode() {
		return settings.getString("passcode", null);
	}
	
	public static String lastUseVersion() {
		// Null until updateLastUseVersion has stored Messages.appVersion.
		return settings.getString("last_use_version", null);
	}
	
	public static void updateLastUseVersion() {
		final SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putString("last_use_version", Messages.appVersion);
		prefEditor.commit();
	}
}
