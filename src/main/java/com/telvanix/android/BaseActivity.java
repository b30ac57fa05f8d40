/*
 * Shared base for the app's screens: it sets up global state, locks screens behind a passcode, and
 * routes a pending push payload or link to the right screen. onCreate runs initApp to fill the
 * static Messages values and restore a saved session. onResume refreshes user data and then either
 * locks the screen, sends a first-time user to setup, or forwards to UserActivity, and it starts
 * the minimum version check. Pending data is kept in customUrlGuid and parseData. It is filled
 * from the launching intent or from the lock screen's result, and handed on by putPendingData or
 * showPasscodeLock. onPause stamps Messages.lastPauseTime, which the next onResume measures
 * against.
 */
package com.telvanix.android;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.auth.UserSession;
import com.telvanix.android.utils.AppPrefs;
import com.telvanix.android.utils.DebugLog;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;
import com.telvanix.android.utils.DriveServiceHelper;
import com.telvanix.android.utils.DropboxSessionHelper;
import com.parse.ParsePush;

import org.json.JSONException;

public class BaseActivity extends FragmentActivity {
	// Flags & other variables to keep track of push notifications, etc
	private String customUrlGuid, parseData;
	/**
	 * passcodeLocked is true while PasscodeLockActivity is up, which stops onPause from restamping
	 * the pause time. refreshPending, when set by a subclass, skips the version check in onResume.
	 */
	private boolean passcodeLocked=false, refreshPending = false;
	// if is newer version than minVersion, this will be set
	boolean meetsMinVersion = false;
	

	public final int baseFlag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// HomePage keeps the theme it already has; every other screen switches to CustomAppTheme
		// before any content is set.
		if (! (this instanceof HomePage)) {
			setTheme(R.style.CustomAppTheme);
		}
		
		initApp();
	}
	
	protected boolean isPasscodeLocked(){
		return passcodeLocked;
	}
	
	protected void setRefreshPending(boolean pending){
		refreshPending = pending;
	}
	
	/**
	 * Fills process-wide state that later screens read: preferences, resources, the cached
	 * Messages strings, passcode flags, the restored session and the analytics tracker.
	 */
	private void initApp() {
		AppPrefs.init(this);
		TelvanixUtils.initResources(this);

		// Load preferences
		try {
			// Each value is loaded only while it is still empty or null, so the first activity
			// created in a process fills it and later activities reuse the static.
			if (Messages.appVersion.equals(""))
				Messages.appVersion = this.getPackageManager()
						.getPackageInfo(this.getPackageName(), 0).versionName;
			if (Messages.noNetworkMessage.equals(""))
				Messages.noNetworkMessage = TelvanixUtils.getResources().getString(
						R.string.message_no_network);
			if(Messages.destructionTimes == null)
				Messages.destructionTimes = TelvanixUtils.getResources().getStringArray(R.array.destruction_time_array);
			
			// passcodeSet is what onResume checks before it considers showing the lock screen;
			// without a stored passcode the lock never appears.
			if (AppPrefs.getPasscode()!=null){
				Messages.passcode = AppPrefs.getPasscode();
				Messages.passcodeSet=true;
			}
			// If we're logged in, let's load the session
			if (TelvanixApi.isLoggedIn()) {
				// The session is restored before the user object is read, because getUser supplies
				// the email notification flag on the next line.
				TelvanixApi.restoreSession();
				Messages.emailNotificationsEnabled = TelvanixApi.getUser().getBoolean("IsEmailNotificationEnabled");
			}
			DriveServiceHelper.saveAccountName(AppPrefs.getGoogleAccount());

		} catch (PackageManager.NameNotFoundException e) {
			// Either exception skips the rest of the try block. For example, a JSONException from
			// getBoolean means saveAccountName is not called on this start.
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The tracker is created once and kept in UserSession, so later activities reuse it rather
		// than making a new one.
		if (UserSession.tracker == null){
			com.google.android.gms.analytics.GoogleAnalytics analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(this);
			UserSession.tracker = analytics.newTracker("UA-00000000-0");
		}
	}
	

	@Override
	public void onResume() {
		super.onResume();
		
		// Clears the stored session when compareVersions, with the fixed version first, returns a
		// positive value against the version recorded at last use. Nothing is cleared when no
		// last-use version is stored.
		if (AppPrefs.getLastUseVersion() != null && TelvanixUtils.compareVersions("1.0.37", AppPrefs.getLastUseVersion()) > 0) {
			AppPrefs.clearUserSession();
		}
		
		// The refresh is started on every resume, before the EXITING finish or any redirect below,
		// so it runs even for a screen that is about to close.
		new UserRefreshTask(this).execute();

		// If the user attempted to exit and is now return, this activity
		// should not continue
		
		if (this instanceof HomePage && getIntent().hasExtra("EXITING")) {
			// goHome sets EXITING when it clears back to HomePage, so HomePage finishing here
			// takes the user out of the app.
			finish();
		} else {
			// Check if the intent has some extra information. If it does, then
			// grab the URL
			resolveIntentData();
			
			// For first-time users, go to setup
			if (this instanceof UserActivity) {
				// A user whose Status is Active but whose StatusInvite is not goes to setup. The
				// intent's extras are copied so a pending push or link survives. The return skips
				// the passcode check and the version check for this resume.
				try {
					if (!TelvanixApi.getUser().getString("StatusInvite")
							.equals("Active")
							&& TelvanixApi.getUser().getString("Status")
									.equals("Active")) {
						Intent setup = new Intent(this, NewUserSetupActivity.class);
						if(getIntent().getExtras()!=null)
							setup.putExtras(getIntent().getExtras());
						startActivity(setup);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// Time since the last recorded pause. For example, resuming 45 seconds after a pause
			// gives 45000, below 60000, so no lock is shown even with a passcode set.
			long pauseElapsed = System.currentTimeMillis() - Messages.lastPauseTime;
			DebugLog.d(pauseElapsed + " " + Messages.passcodeSet + " " + Messages.passcodeVerified);
			
			// if hasn't yet verify passcode, but has set passcode, and last time the activity was closed was at least 1 min ago, show the passcode screen	
			if (!Messages.passcodeVerified && Messages.passcodeSet && pauseElapsed>=60000) {
				// All three conditions are needed: a passcode is set, it has not been verified
				// since the last pause, and at least 60000 ms have passed.
				showPasscodeLock();
			} else {
				// Reaching this branch counts as verified, so the lock is not shown again until
				// the next onPause clears the flag.
				passcodeLocked = false;
				Messages.passcodeVerified = true;
				// If we're already logged in, then let's launch the main page.
				Intent intent = getIntent();
				Uri data = intent.getData();

				// This Intent will determine where the user should be
				// redirected to
				Intent mainActivity = null;

				// For an exit request or a Receive link, the session is only restored and no
				// screen is started here. The current screen deals with the link itself.
				if (intent.hasExtra("EXITING")
						|| (data != null && data.toString().contains("Receive"))) {
					if (!TelvanixApi.isLoggedIn()) {
						TelvanixApi.restoreSession();
					}
				} else if ((TelvanixApi.isLoggedIn() && (this instanceof HomePage || this instanceof LoginActivity)) 
						|| (!TelvanixApi.isLoggedIn() && TelvanixApi.restoreSession())) {
					// Forwards when the user is already logged in on HomePage or LoginActivity, or
					// when a restore succeeds on any screen. restoreSession is only called when
					// not logged in, because the || short-circuits.
					mainActivity = new Intent(this, UserActivity.class);
					// A pending push payload or link goes along, or it would be lost here (a push
					// opened on a fresh process arrives at HomePage).
					putPendingData(mainActivity);

					startActivity(mainActivity);
					overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_left_out);	
					
				}
				
				// The task is kept in a field so onPause can cancel it if the screen leaves before
				// the server replies.
				if(!refreshPending){
				versionCheckTask = new MinVersionCheckTask(this);
				versionCheckTask.execute();
				}

			}
		}
	}
	
	public String getCustomUrlGuid() {
		return customUrlGuid;
	}

	public void clearCustomUrlGuid() {
		customUrlGuid = null;
	}

	public String getParseData() {
		return parseData;
	}

	public void clearParseData() {
		parseData = null;
	}

	/** Hands a pending push payload, else a pending link, on to the screen the intent opens. */
	void putPendingData(Intent intent) {
		if (getParseData() != null)
			intent.putExtra("PARSE DATA", getParseData());
		else if (getCustomUrlGuid() != null)
			intent.putExtra("CUSTOMURL GUID", getCustomUrlGuid());
	}
	
	/**
	 * Runs only while both fields are empty, so a value already set, such as one returned by the
	 * lock screen in onActivityResult, is not overwritten. The sources are tried in order: the
	 * PARSE DATA extra, the CUSTOMURL GUID extra, the raw com.parse.Data extra, then a Receive
	 * link on HomePage.
	 */
	private void resolveIntentData() {
		if (customUrlGuid == null && parseData == null) {
			Intent intent = getIntent();
			if (intent.hasExtra("PARSE DATA")) {
				parseData = intent.getStringExtra("PARSE DATA");
				DebugLog.d(parseData);
			} else if(intent.hasExtra("CUSTOMURL GUID")) {
				customUrlGuid = intent.getStringExtra("CUSTOMURL GUID");
			} else {
				// Only for a logged-out HomePage or a logged-in UserActivity
				if ((this instanceof HomePage && !TelvanixApi.isLoggedIn())
						|| (this instanceof UserActivity && TelvanixApi
								.isLoggedIn())) {
					// A raw push payload is accepted only on a logged-out HomePage or a logged-in
					// UserActivity. Returning here leaves customUrlGuid unset so the push wins
					// over any link.
					if (intent.getExtras() != null && intent.getExtras().getString("com.parse.Data") != null) {
						parseData = intent.getExtras().getString("com.parse.Data");
						DebugLog.d(parseData);
						return;
					} else {
						parseData = null;
					}
				}
				// Detect if the data is a custom URL
				if (this instanceof HomePage) {
					Uri data = intent.getData();

					if (data != null && data.toString().contains("Receive")) {
						DebugLog.d("Is CustomURL");
						String url = data.toString();
						// The guid is the last path segment. For example, a data string ending in
						// /Receive/g1?s=2 gives g1?s=2, and the query is stripped below to leave
						// g1.
						customUrlGuid = url.substring(url
								.lastIndexOf("/") + 1);
						// When the last segment contains %40 (an encoded @), the segment before it
						// is taken instead. For example, /Receive/g1/name%40mail gives g1.
						if (!customUrlGuid.contains("%40")) {
							DebugLog.d(customUrlGuid);
						} else {
							String parentPath = url.substring(0,
									url.lastIndexOf("/"));
							customUrlGuid = parentPath.substring(parentPath
									.lastIndexOf("/") + 1);
							DebugLog.d(customUrlGuid);
						}

						// Cuts from the last ? onward, so only the guid part is left.
						if (customUrlGuid.contains("?"))
							customUrlGuid = customUrlGuid.substring(0,
									customUrlGuid.lastIndexOf("?"));
					} else {
						customUrlGuid = null;
					}

				}
			}
		}
	}
	
	/**
	 * Unlike putPendingData, a pending link is forwarded ahead of push data. Request code 2 is
	 * what onActivityResult matches to tell a cancelled unlock apart.
	 */
	private void showPasscodeLock() {
		passcodeLocked = true;
		Intent lock = new Intent(this,
				PasscodeLockActivity.class);
		if (getCustomUrlGuid() != null)
			lock.putExtra("CUSTOMURL GUID", getCustomUrlGuid());
		else if (getParseData() != null)
			lock.putExtra("PARSE DATA", getParseData());
		
			
		lock.putExtra("REQUEST", 2);
		startActivityForResult(lock, 2);
	}
	
	/**
	 * Tears down every linked service (Dropbox, the account token, Drive) and leaves the push
	 * channel without a toast. Logout runs if either a live login or a stored token exists.
	 */
	protected void resetSession(){
		if (DropboxSessionHelper.isLinked()) 
			DropboxSessionHelper.unlink();
		
		if(TelvanixApi.isLoggedIn() || AppPrefs.getToken()!=null)
			TelvanixApi.logout();
		
		if(DriveServiceHelper.isReady())
			DriveServiceHelper.clear();
		
		unsubscribePush(false);
	}
	
	/**
	 * An empty pushChannel means no subscription is recorded, so a second call does nothing until
	 * the callback has cleared or set the channel. The channel name is built from the user's guid.
	 */
	protected void subscribePush(boolean showToast){
		if(Messages.pushChannel.equalsIgnoreCase("")){
			String channel = "Sharebox_"+TelvanixApi.getUserGuid();
			DebugLog.d("Subscribing to "+channel);
			ParsePush.subscribeInBackground(channel, new PushSubscribeCallback(this, showToast, channel));
		}
	}
	
	/**
	 * Runs only when a channel is recorded. The callback blanks Messages.pushChannel once the
	 * unsubscribe succeeds.
	 */
	protected void unsubscribePush(boolean showToast){
		if(Messages.pushChannel.equalsIgnoreCase("")==false){
			DebugLog.d("Unsubscribing from "+Messages.pushChannel);
			ParsePush.unsubscribeInBackground(Messages.pushChannel, new PushUnsubscribeCallback(this, showToast));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		DebugLog.d("Request="+requestCode+"/result="+resultCode);
		
		// Cancelling the lock screen signs the user out of everything and clears back to HomePage,
		// with PASSCODE_ATTEMPTS set. passcodeVerified is set true so the new screen does not lock
		// again right away.
		if (requestCode == 2 && resultCode==RESULT_CANCELED){
			resetSession();
			Intent home = new Intent(this, HomePage.class);
			home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			home.putExtra("PASSCODE_ATTEMPTS", true);
			startActivity(home);
			Messages.passcodeVerified = true;
		}else if (resultCode == RESULT_OK) {
			if(intent!=null){
				if(intent.hasExtra("CUSTOMURL GUID")) {
					customUrlGuid = intent.getStringExtra("CUSTOMURL GUID");
					DebugLog.d(customUrlGuid);
				} else if(intent.hasExtra("PARSE DATA")) {
					parseData = intent.getStringExtra("PARSE DATA");
					DebugLog.d(parseData);
				}
			}
			Messages.passcodeVerified = true;
		}	
	}
	
	/**
	 * Always opens a new UserActivity carrying the guid under the same extra key that
	 * resolveIntentData reads.
	 */
	public void openCustomUrl(String guid){
		Intent intent = new Intent(this, UserActivity.class);
		intent.putExtra("CUSTOMURL GUID", guid);
		startActivity(intent);
		
	}
	
	/**
	 * Same as openCustomUrl, but carries push data under the PARSE DATA key.
	 */
	public void openParseData(String data){
		Intent intent = new Intent(this, UserActivity.class);
		intent.putExtra("PARSE DATA", data);
		startActivity(intent);
		
	}
	
	/**
	 * Both pending values are cleared first so they are not handed on again. Off HomePage,
	 * CLEAR_TOP with EXITING brings HomePage back, and its onResume then finishes it.
	 */
	public void goHome() {
		clearCustomUrlGuid();
		clearParseData();
		
		if (!(this instanceof HomePage)) {
			DebugLog.d("Going to HomePage");
			Intent intent = new Intent(this, HomePage.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("EXITING", true);
			startActivity(intent);
		} else {
			DebugLog.d("Leaving HomePage");
			this.finish();
		}
	}
	
	@Override
	 public void onPause(){
		super.onPause();
		// Stops a pending version check, so its onPostExecute does not run against a screen that
		// has left.
		if(versionCheckTask!=null)
			versionCheckTask.cancel(true);
		// Clearing verification here makes every resume recheck the passcode timer.
		Messages.passcodeVerified = false;
		// Opening the lock screen pauses this activity. Skipping the stamp while locked keeps the
		// original pause time, so the elapsed time is not reset by the lock itself.
		if(!isPasscodeLocked())Messages.lastPauseTime=System.currentTimeMillis();
	}
	
	private MinVersionCheckTask versionCheckTask;

}
