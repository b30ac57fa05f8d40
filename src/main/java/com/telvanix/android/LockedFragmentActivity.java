package com.telvanix.android;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.widget.Toast;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.config.TrackingConfig;
import com.telvanix.android.utils.TelvanixCache;
import com.telvanix.android.utils.TelvanixDialog;
import com.telvanix.android.utils.TelvanixWebService;
import com.telvanix.android.utils.Logger;
import com.telvanix.android.utils.TelvanixUtils;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for screens behind the app passcode. On every resume it decides whether to show the lock
 * screen, routes the user by login state, and checks the minimum app version. No screen extends it
 * now: HomePage and LoginActivity are BaseActivity screens, so the checks for them, made on Object,
 * never hold.
 */
public class LockedFragmentActivity extends FragmentActivity {
	public final int PASSCODE_LOCK = 0;
	private boolean openingPasscode = false;
	private boolean validVersion = false; // if our app need update, set this to false		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!(((Object) this) instanceof HomePage)){
			this.setTheme(R.style.CustomAppTheme);
		}		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();		
	}
	
	protected boolean isOpeningPasscode(){
		return openingPasscode;
	}
	
	protected boolean isValidVersion(){
		return this.validVersion;
	}
	
	private void setupApp(){
		// reload important stuff
		TelvanixCache.init(this);		
		
		// These are process-wide properties, so they also affect connections opened by other
		// screens.
		System.setProperty("http.keepAlive", "false");
		System.setProperty("sun.net.http.retryPost", "false");
		try {	
			// Each Messages value is filled only while it still holds its empty or null default,
			// so later resumes reuse it.
			if(Messages.appVersion.equals("")){
				Messages.appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			}
			if(Messages.noNetworkMessage.equals("")){
				Messages.noNetworkMessage = getString(R.string.message_no_network);
			}
			if(Messages.destructionTimes == null){
				Messages.destructionTimes = getResources().getStringArray(R.array.destruction_time_array);
			}
			// passcodeSet is only ever set to true here, never back to false.
			if(TelvanixCache.getPasscode() != null){
				Messages.passcode = TelvanixCache.getPasscode();
				Messages.passcodeSet = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}		
		
		// for MixPanel
		if(TrackingConfig.mMixpanelAPI == null){
			TrackingConfig.mMixpanelAPI = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
		}		
	}
	
	@Override
	public void onResume() {		
		super.onResume();
		// Close current activity because some activity is reopen with the extra intent EXITING (HomePage)
		if(((Object) this) instanceof HomePage && getIntent().hasExtra("EXITING")){ 
			finish();
			return;
		}
		
		setupApp();
		
		// check need passcode or not
		long timePassed = System.currentTimeMillis() - Messages.lastPauseTime;
		Logger.logDebug(timePassed + " " + Messages.passcodeSet + " " + Messages.passcodeVerified);
		// The lock screen appears only when coming back from the background with a passcode set
		// after at least 60 000 ms away. Returning at 59 s skips it. The early return skips
		// routing and the version check until a later resume.
		if(!Messages.passcodeVerified && Messages.passcodeSet && timePassed >= 60*1000){
			Logger.logDebug("open passcode");
			// While this is true, onPause leaves lastPauseTime alone, so the away time still counts
			// from the real departure.
			openingPasscode = true;
			Intent passcodeIntent = new Intent(this,PasscodeLockActivity.class);	
			passcodeIntent.putExtra("REQUEST", 2);
			startActivityForResult(passcodeIntent, PASSCODE_LOCK);
			return;
		}else{
			openingPasscode = false;
			Messages.passcodeVerified = true;			
		}
		
		Intent launchIntent = getIntent();
		Uri intentData = launchIntent.getData();	
		// Returning from viewing, or opening with a data URI, only restores stored auth and never
		// navigates from here.
		if(launchIntent.hasExtra("DONE_VIEWING") || intentData != null){
			if(!TelvanixWebService.isLogin()){
				TelvanixWebService.loadAuth();	
			}
		}else if((TelvanixWebService.isLogin() && (((Object) this) instanceof HomePage || ((Object) this) instanceof LoginActivity))
				|| (!TelvanixWebService.isLogin() && TelvanixWebService.loadAuth())){
			if(!(((Object) this) instanceof LoginActivity)){
				// open login page
				Intent intent = new Intent(this,LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
			}else{
				// open user page
				Intent intent = new Intent(this,UserActivity.class);
				startActivity(intent);	
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
			}				
		}
		
		// check update version, if need update => force user to update
		// The reply is handled in onPostExecute, on the main thread once the request has finished,
		// so the resume does not wait for the network.
		CheckMinVersionTask checkMinVersionTask = new CheckMinVersionTask(){
			@Override
			protected void onPostExecute(String result) {
				try {
					if(result != null){			
						if(result.startsWith("Error")){			
							TelvanixUtils.showToastDefault(LockedFragmentActivity.this, result, Toast.LENGTH_LONG);
						}else{
							try {
								JSONObject json = new JSONObject(result);
								JSONObject appVerObj = json.getJSONObject("AppVersion");
								String minVer = appVerObj.getString("MinVersion");						
								if(TelvanixUtils.isVersionNewer(minVer)){
									TelvanixDialog.showUpdateDialog(LockedFragmentActivity.this);
								}else{
									// validVersion becomes true only here. It stays false on error text,
									// no response, bad JSON, or an update being needed.
									validVersion = true;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}		
						}	
					}else{
						TelvanixUtils.showToastDefault(LockedFragmentActivity.this, Messages.noNetworkMessage, Toast.LENGTH_LONG);
					}
				} catch (Exception e) {
					e.printStackTrace();
					TelvanixUtils.showToastDefault(LockedFragmentActivity.this, Messages.noNetworkMessage, Toast.LENGTH_LONG);
				}
			}
		};
		checkMinVersionTask.execute(); // start calling webservice to check
	}
	
	private void showStagingDialog(){
		TelvanixUtils.showToast(this, 
				String.format(getString(R.string.message_staging_warning), 
								"Production", 
								Messages.appVersion,
								"Off"),
				Toast.LENGTH_SHORT,Gravity.CENTER);	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == LockedFragmentActivity.this.PASSCODE_LOCK){
			// Any other result leaves passcodeVerified false, so the next resume asks for the
			// passcode again.
			if(resultCode == RESULT_OK){
				Messages.passcodeVerified = true;
			}
		}
	}
	
	@Override
	public void onPause() {		
		super.onPause();		
		// This is cleared even when moving between this app's own screens. The next screen resumes
		// within seconds, well under the 60 s limit, so no passcode is shown.
		Messages.passcodeVerified = false;
		// save lastPauseTime
		if(!isOpeningPasscode()){			
			Messages.lastPauseTime = System.currentTimeMillis();
		}		
	}
	
	private class CheckMinVersionTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return TelvanixWebService.getMinimumVersion();
		}
	}

	
}
