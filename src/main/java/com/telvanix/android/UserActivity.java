/*
 * Runs the signed-in user's main screen: an action bar with share, receive, track and settings
 * tabs, where each selection builds a new fragment and puts it in fragment_container. On resume it
 * handles push payloads and custom-URL guids found in the launching intent. It also counts
 * unviewed receives to draw a number badge on the receive tab. Camera, gallery, passcode, account
 * picker, Drive authorization, copy-link and share activities are started with the REQUEST_
 * constants and their results are routed in onActivityResult. Flags such as pendingSync and
 * reselectShareTab carry work from those results into the next onResume or onStart.
 */
package com.telvanix.android;

import android.accounts.AccountManager;
import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.ActionBar.TabListener;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvanix.android.auth.DropboxConfig;
import com.telvanix.android.auth.Messages;
import com.telvanix.android.auth.UserSession;
import com.telvanix.android.utils.AppPrefs;
import com.telvanix.android.utils.DebugLog;
import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;
import com.telvanix.android.utils.DriveServiceHelper;
import com.telvanix.android.utils.DropboxSessionHelper;
import com.google.android.gms.common.AccountPicker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TabListener so the action bar reports tab changes here, and onTabSelected maps each
 * tab position to its fragment.
 */
public class UserActivity extends BaseActivity implements TabListener {
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; they are compile-time
	 * constants used as case labels, so a duplicate value would not compile.
	 */
	private final int REQUEST_PASSCODE_SET = 1;
	private final int REQUEST_RETURN_ONLY = 2;
	private final int REQUEST_CAMERA = 3;
	private final int REQUEST_GALLERY = 4;
	private final int REQUEST_TIME_LEFT = 5;
	private final int REQUEST_DRIVE_AUTHORIZATION = 6;
	private final int REQUEST_ACCOUNT = 7;
	private final int REQUEST_COPY_LINK = 8;
	private final int REQUEST_SHARE = 9;
	private final int REQUEST_PASSCODE_VERIFY = 10;
	
	// Controls
	private View badgeView;
	/**
	 * Positions follow the order of addTab in onCreate (share 0, receive 1, track 2, settings 3);
	 * onTabSelected, onDriveReady and onStart depend on these positions.
	 */
	private Tab shareTab, receiveTab, trackTab, settingsTab;
	private ActionBar actionBar;
	/**
	 * Used by onTabSelected only for its window token, to hide the soft keyboard.
	 */
	private View flashView;
	
	// Dropbox
	private com.dropbox.client2.DropboxAPI<com.dropbox.client2.android.AndroidAuthSession> dropboxApi;
	private com.dropbox.client2.session.AccessTokenPair dropboxToken;

	/**
	 * Receive-list fetch started by onResume when another tab is showing; onTabSelected cancels it
	 * when the receive tab opens.
	 */
	private ReceivesTask refreshTask;
	private int receiveCount;
	/**
	 * Set when a Google account is chosen; the next onResume that is not passcode-locked clears it
	 * and runs AuthCheckTask once.
	 */
	private boolean pendingSync;
	private InputFilter filenameFilter = new FilenameInputFilter(this);
	/**
	 * Set after a new passcode is saved; onStart then rebuilds the share tab and clears it.
	 */
	private boolean reselectShareTab;
	Handler mainHandler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so that the views are
		// inflated with it.
		setTheme(R.style.CustomAppTheme);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		// FLAG_SECURE keeps the window out of screenshots; isSecureEnvironment later refuses to
		// open documents if this flag is off.
		getWindow().setFlags(LayoutParams.FLAG_SECURE, LayoutParams.FLAG_SECURE);
		flashView = findViewById(R.id.user_home_flash);
		
		actionBar = this.getActionBar();
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		
		badgeView = this.findViewById(R.id.user_home_badge);
		
		shareTab = actionBar.newTab().setTabListener(this).setIcon(R.drawable.share_tab_icon);
		receiveTab = actionBar.newTab().setTabListener(this).setIcon(R.drawable.receive_tab_icon);
		trackTab = actionBar.newTab().setTabListener(this).setIcon(R.drawable.track_tab_icon);
		settingsTab = actionBar.newTab().setTabListener(this).setIcon(R.drawable.setting_tab_icon);
		
		actionBar.addTab(shareTab);
		// The receive tab is added as the selected tab, so the screen starts on it.
		actionBar.addTab(receiveTab, true);
		actionBar.addTab(trackTab);
		actionBar.addTab(settingsTab);
		
		// Tab navigation mode is what makes the added tabs appear in the action bar.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	}
	
	@Override
    public void onResume() {
        super.onResume();
        // Push subscription is refreshed before the passcode check, so it runs even while the
        // screen is locked.
        if (Messages.pushEnabled) {
        	this.subscribePush(false);
        }
        
        // While locked, the method returns before sync, notification and custom-URL handling, so
        // the intent extras stay in place for a later resume.
        if (this.isPasscodeLocked()) return;
        
        // The flag is cleared before the task starts, so one account choice triggers a single
        // AuthCheckTask.
        if (pendingSync) {
        	pendingSync = false;
        	new AuthCheckTask(this).execute();
        }
        
        // Both notification extra keys are removed from the intent before handling, so the same
        // payload is not handled again on a later resume.
        if (this.getParseData() != null) {
    		DebugLog.d("got parse");
    		String data = this.getParseData();
    		this.getIntent().removeExtra("PARSE DATA");
    		this.getIntent().removeExtra("com.parse.Data");
        	this.handleNotification(data);
        }
        
        // Custom-URL guids go to DocumentTimeCheckTask with request id -1, and the guid is cleared
        // from the intent and from the stored state.
        if (this.getCustomUrlGuid() != null) {
        	this.startDownloadTask(this.getCustomUrlGuid(), -1);
        	this.getIntent().removeExtra("CUSTOMURL GUID");
        	this.clearCustomUrlGuid();
        }
        
        // The Receive tab counts the badge from its own list; on the other tabs the receive list
        // is fetched for it.
        if (actionBar.getSelectedNavigationIndex() != 1) {
        	refreshTask = new ReceivesTask(this);
        	refreshTask.execute();
        }
        
        // The current user guid is stored on every resume.
        UserSession.saveUserId(TelvanixApi.getUserGuid());
    }
 
	/**
	 * Parses the payload's "type" and dispatches on it, ignoring case; unknown types do nothing. A
	 * missing key throws JSONException, which is printed and skips the remaining steps. For
	 * example {"type":"sharereceived","shareguid":"abc"} opens share abc.
	 */
	private void handleNotification(String data) {
		try {
			JSONObject notification = new JSONObject(data);
			String type = notification.getString("type");
			if (type.equalsIgnoreCase("ShareReceived")) {
				this.openShare(notification.getString("shareguid"));
			} else if (type.equalsIgnoreCase("TrackScreenshot") || type.equalsIgnoreCase("TrackViewFirstTime")) {
				String shareGuid = notification.getString("shareguid");
				String userGuid = notification.getString("userguid");
				// Track events open the share detail on the track tab only when the event's
				// userguid matches the signed-in user.
				if (userGuid.equalsIgnoreCase(TelvanixApi.getUserGuid())) 
					this.showShareReceived(shareGuid);
			} else if (type.equalsIgnoreCase("ForwardRequest")) {
				final String userGuid = notification.getString("userguid");
				String text = notification.getString("alert");
				String title = notification.getString("title");
				final String requestID = notification.getString("shareforwardguid");
				if (userGuid.equalsIgnoreCase(TelvanixApi.getUserGuid())) {
					DebugLog.d("showing dialog");
	            	// Decline and approve both carry the forward request id, to
	            	// ExecuteSaveTaskListener and ExecuteSaveAsTaskListener; the middle button
	            	// only closes the dialog.
	            	DialogHelper.showThreeButtonDialog(this, title, text, this.getString(R.string.text_decline), new ExecuteSaveTaskListener(this, requestID), this.getString(R.string.text_close), new DismissListener(this), this.getString(R.string.text_approve), new ExecuteSaveAsTaskListener(this, requestID), null);
				}
				DebugLog.d(TelvanixApi.getUserGuid());
			} else if (type.equalsIgnoreCase("AccessRequest")) {
				final String userGuid = notification.getString("userguid");
				String text = notification.getString("alert");
				String title = notification.getString("title");
				final String requestID = notification.getString("shareforwardguid");
				if (userGuid.equalsIgnoreCase(TelvanixApi.getUserGuid())) {
					DebugLog.d("showing dialog");
	            	// Same three-button layout as ForwardRequest, but decline goes to
	            	// ExecuteExportTaskListener and approve to ConfirmOpenClickListener, each with
	            	// the request id.
	            	DialogHelper.showThreeButtonDialog(this, title, text, this.getString(R.string.text_decline), new ExecuteExportTaskListener(this, requestID), this.getString(R.string.text_close), new DismissClickListener(this), 
	            			this.getString(R.string.text_approve), new ConfirmOpenClickListener(this, requestID), null);
				}
				DebugLog.d(TelvanixApi.getUserGuid());
			} else if (type.equalsIgnoreCase("BroadcastUrl")) {
				String message = notification.getString("alert");
				String title = notification.getString("title");
				String url = notification.getString("url");
				DialogHelper.showConfirmDialog(this, title, message, this.getString(R.string.text_cancel), new CancelDismissClickListener(this), this.getString(R.string.text_launch), new LaunchBroadcastListener(this, url));
			} else if (type.equalsIgnoreCase("BroadcastNews")) {
				String message = notification.getString("alert");
				String title = notification.getString("title");
				DialogHelper.showTitledMessage(this, title, message, null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs after the try/catch, so the stored payload is cleared whether parsing succeeded or
		// failed.
		this.clearParseData();
	}
	
	void setGalleryPath(String path) {
		this.galleryPath = path;
	}
    
	/**
	 * A count of zero restores the plain icon. Any other count is written into the badge view,
	 * which is then rendered as the icon; for example 3 shows "3".
	 */
	protected void updateReceiveBadge(int number){
		receiveCount = number;
		if (receiveCount == 0){
			receiveTab.setIcon(R.drawable.receive_tab_icon);
		} else {
			((TextView)badgeView.findViewById(R.id.tab_number)).setText((receiveCount+""));
			receiveTab.setIcon(viewToDrawable(badgeView));
		}
	}
	
    /**
     * Measuring with UNSPECIFIED lets the view take its natural size, and the layout call gives it
     * those bounds before the drawing cache is built.
     */
    private BitmapDrawable viewToDrawable(View v) {
        v.setDrawingCacheEnabled(true);
        v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0 ,MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.buildDrawingCache(true);
        // The bitmap is made from the cache before the next line turns the cache off.
        Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false); // clear drawing cache
        return new BitmapDrawable(TelvanixUtils.getResources(), bitmap);
    }

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {
		
	}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {
		// Tapping the current tab runs the same path as selecting it, which replaces the tab's
		// fragment with a new one at its root.
		onTabSelected(tab, ft);
	}
	//Share, receive, track, settings
	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		InputMethodManager imm = (InputMethodManager)getSystemService(BaseActivity.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(flashView.getWindowToken(), 0);
		ShareHomeFragment shareHomeFragment;
		ReceiveHomeFragment receiveHomeFragment;
		TrackHomeFragment trackHomeFragment;
		SettingsFragment settingsHomeFragment;
		// Each case calls replaceFragment, which clears the back stack first, so screens pushed
		// under the previous tab do not survive a tab switch.
		switch(tab.getPosition()) {
		case 0://share
			shareHomeFragment = new ShareHomeFragment();
			Bundle args = new Bundle();
			// The share fragment always starts at the root directory "/".
			args.putString("curDir", "/");
			shareHomeFragment.setArguments(args);
			replaceFragment(shareHomeFragment, false);
			break;
		case 1://receive
			receiveHomeFragment = new ReceiveHomeFragment();
			replaceFragment(receiveHomeFragment, false);
			// The receive fragment is now showing, so any receive fetch still running from
			// onResume is cancelled.
			if(this.refreshTask != null && !this.refreshTask.isCancelled())
				this.refreshTask.cancel(true);
			break;
		case 2://track
			trackHomeFragment = new TrackHomeFragment();
			replaceFragment(trackHomeFragment, false);
			break;
		case 3://settings
			settingsHomeFragment = new SettingsFragment();
			replaceFragment(settingsHomeFragment, false);
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// A logged-out user is sent to HomePage before any Dropbox or tab work.
		if (!TelvanixApi.isLoggedIn()) {
			this.goToHome();
		} else {
			// After linkDropbox's authentication returns, the session is finished, and the token
			// is stored under the user's email and used to start the shared Dropbox session.
			if (dropboxApi != null && dropboxApi.getSession().authenticationSuccessful()) {
				try {
					dropboxApi.getSession().finishAuthentication();
					dropboxToken = dropboxApi.getSession().getAccessTokenPair();
					AppPrefs.saveDropboxToken(dropboxToken, TelvanixApi.getEmail());
					DropboxSessionHelper.initSession(dropboxToken);
					
					UserSession.tracker.send(
							new com.google.android.gms.analytics.HitBuilders.EventBuilder()
							    .setCategory("Account")
							    .setAction("Link To")
							    .setLabel("Dropbox")
							    .build());
					// If the settings tab is showing, it is selected again so its fragment is
					// rebuilt and shows the new link.
					if (actionBar.getSelectedNavigationIndex() == 3) {
						selectTab(3);
					}
				} catch (IllegalStateException e) {
					// An IllegalStateException from finishing authentication is logged, and the
					// link is not saved.
					Log.i("DbAuthLog", "Error authenticating", e);
				}
			}
			if (reselectShareTab) {
				// Selecting receive and then share makes onTabSelected build a new share fragment,
				// even though share may already be the current tab.
				actionBar.selectTab(this.receiveTab);
				actionBar.selectTab(this.shareTab);
				reselectShareTab = false;
			}
		}
	}
	
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Uri selectedImage;
		switch(requestCode) {
		case REQUEST_PASSCODE_SET:
			// These passcode, return-only and picker results set the shared passcodeVerified flag
			// whatever the result code.
			Messages.passcodeVerified = true;
			// new passcode set
			if (resultCode == BaseActivity.RESULT_OK) {
				this.reselectShareTab = true;
			}
			break;
		case REQUEST_RETURN_ONLY:
		case REQUEST_PASSCODE_VERIFY:
			Messages.passcodeVerified = true;
			break;
		case REQUEST_CAMERA:
			Messages.passcodeVerified = true;
			if (resultCode == BaseActivity.RESULT_OK) {
				Bitmap bitmap;
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The first decode with inJustDecodeBounds only fills outWidth and outHeight.
					// The second decode loads the pixels.
					options.inJustDecodeBounds = true;
					String path = cameraUri.getPath();
					BitmapFactory.decodeFile(path, options);
					bitmap = BitmapFactory.decodeFile(path, null);
					ExifInterface exif = new ExifInterface(path);
					String orientationValue = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
				    int orientation = ExifInterface.ORIENTATION_NORMAL;
				    if(orientationValue != null)
				        orientation = Integer.parseInt(orientationValue);
				    int angle = 0;
				    // Only the three rotate EXIF values are mapped to an angle; for example
				    // ORIENTATION_ROTATE_90 gives 90. Missing or other values leave the angle at
				    // 0.
				    switch(orientation)
				    {
				    case ExifInterface.ORIENTATION_ROTATE_90:
				        angle = 90;
				        break;
				    case ExifInterface.ORIENTATION_ROTATE_180:
				        angle = 180;
				        break;
				    case ExifInterface.ORIENTATION_ROTATE_270:
				        angle = 270;
				        break;
				    default:
				        break;
				    }
					Matrix matrix = new Matrix();
				    matrix.setRotate(angle, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
				    // The rotation is about the image centre and covers the full decoded size. The
				    // result is saved as JPEG at quality 100 and the bytes go to showUploadDialog.
				    Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, options.outWidth, options.outHeight, matrix, true);
				    ByteArrayOutputStream stream = new ByteArrayOutputStream();
					rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream); 
					this.showUploadDialog(stream.toByteArray());
				} catch (Exception e) {
					TelvanixUtils.showToastDefault(this, TelvanixUtils.getResources().getString(R.string.message_upload_camera_error), Toast.LENGTH_SHORT);
				} 
			}
			break;
		case REQUEST_GALLERY:
			Messages.passcodeVerified = true;
			if (intent != null) {
				if (resultCode == BaseActivity.RESULT_OK) {
					selectedImage = intent.getData();
					String[] filePathColumn = {MediaStore.Images.Media.DATA};
					// The picked content URI is resolved to a file path through the MediaStore
					// DATA column. The cursor is closed on both the found and not-found branches.
					Cursor cursor = this.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						galleryPath = cursor.getString(columnIndex);
						cursor.close();
						if (galleryPath != null) { 
							File file = new File(galleryPath);
							byte[] data = TelvanixUtils.readFileBytes(file);
							// The file name is the text after the last slash and the type is the
							// text after the last dot. For example "/sdcard/DCIM/a.b.jpg" gives
							// "a.b.jpg" and "jpg".
							String filename = galleryPath.substring(galleryPath.lastIndexOf("/") + 1);
							if (filename.contains(".")) {
								String type = filename.substring(filename.lastIndexOf('.') + 1);
								if (TelvanixUtils.isImageType(type)) {
									ShareSecurityFragment fragment = new ShareSecurityFragment();
									Bundle bundle = new Bundle();
									// The bare file name is passed as both filePath and fileName,
									// and the file's bytes and their length go in the same bundle.
									bundle.putString("filePath", filename);
									bundle.putByteArray("fileData", data);
									bundle.putString("fileName", filename);
									bundle.putString("source", "Upload");
									bundle.putString("fileInfo", intent.getStringExtra("file_info"));
									bundle.putLong("fileSize", data.length);
									fragment.setArguments(bundle);
									this.replaceFragmentWithBackStack(fragment, true);
								} else {
									DialogHelper.showMessage(this, TelvanixUtils.getResources().getString(R.string.message_upload_gallery_error_invalid_image));
								}
							} else {
								DialogHelper.showMessage(this, TelvanixUtils.getResources().getString(R.string.message_upload_gallery_error_invalid_image));
							}
						} else {
							DialogHelper.showMessage(this, TelvanixUtils.getResources().getString(R.string.message_upload_gallery_error_reading_file));
						}
					} else {
						if (cursor != null)
							cursor.close();
						DialogHelper.showMessage(this, TelvanixUtils.getResources().getString(R.string.message_upload_gallery_error_reading_file));
					}
				}
			}
			break;
		case REQUEST_TIME_LEFT:
			Messages.passcodeVerified = true;
			if (intent != null) {
				if (intent.hasExtra("TIME_LEFT")) {
					int timeLeft = intent.getIntExtra("TIME_LEFT", 0);
					// The time left reaches the fragment only when a ReceiveHomeFragment is
					// currently in the container; otherwise it is dropped.
					Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
					if (fragment instanceof ReceiveHomeFragment) {
						((ReceiveHomeFragment)fragment).updateTimeLeft(timeLeft);
					}
				}
			}
			break;
		case REQUEST_DRIVE_AUTHORIZATION:
			DebugLog.d("opening");
        	// On success a refresh is marked pending and onDriveReady updates the current tab.
        	// Otherwise the Drive helper state is cleared.
        	if (resultCode == Activity.RESULT_OK) {
        		this.setRefreshPending(true);
        		this.onDriveReady();
        	} else {
				DriveServiceHelper.clear();
			}
            break;
		case REQUEST_ACCOUNT:
			if (intent != null) {
				if (resultCode == Activity.RESULT_OK)  {
					// resume on new account
					String email = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
					DriveServiceHelper.initCredential(this);
					DriveServiceHelper.selectAccount(email);
					this.pendingSync = true;
				}
			} 
			break;
		case REQUEST_COPY_LINK:
			// The share tab's file list is restored whatever the result. Only a successful
			// copy-link result then opens the share detail on the track tab.
			this.popToFileList();
			if (resultCode == Activity.RESULT_OK){
				this.showShareReceived(intent.getStringExtra("ShareGuid"));
			}
			break;
		case REQUEST_SHARE:
			this.popToFileList();
			if (resultCode == Activity.RESULT_OK){
				try {
					// A successful share returns "shareInfo" JSON, which opens the copy-link
					// screen; that result comes back under REQUEST_COPY_LINK.
					this.openCopyLink(intent.getStringExtra("shareInfo"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}
	
	void onDriveReady() {
		// On the share tab the Drive file list is pushed at its "root" folder with a back-stack
		// entry. On settings, the container fragment is cast to SettingsFragment and its Drive
		// title is refreshed.
		if (actionBar.getSelectedNavigationIndex() == 0) {
			DriveFileListFragment fileFragment = new DriveFileListFragment();
			Bundle args = new Bundle();
			args.putString("curID", "root");
			fileFragment.setArguments(args);
			this.replaceFragmentWithBackStack(fileFragment, true);
		} else if (actionBar.getSelectedNavigationIndex() == 3) {//Settings
			SettingsFragment fragment = (SettingsFragment)getFragmentManager().findFragmentById(R.id.fragment_container);
			fragment.refreshGoogleDriveTitle();
		}
	}
	
	// Restores the stored Dropbox token or starts Dropbox authentication
	void linkDropbox() {
		// A token stored for this email is reused directly. Without one, authentication is started
		// and leaves the app, and onStart completes it on return.
		dropboxToken = AppPrefs.getDropboxToken(TelvanixApi.getEmail());
		if (dropboxToken != null) {
			DropboxSessionHelper.initSession(dropboxToken);
		} else {
			com.dropbox.client2.session.AppKeyPair appKeys = new com.dropbox.client2.session.AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
			com.dropbox.client2.android.AndroidAuthSession session = new com.dropbox.client2.android.AndroidAuthSession(appKeys, DropboxConfig.accessType);
			dropboxApi = new com.dropbox.client2.DropboxAPI<>(session);
			dropboxApi.getSession().startAuthentication(this);
		}
		
	}
	// Launches the camera to capture a picture into a temp file
	void captureFromCamera() {
		Intent capturePictureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
    	File file;
    	try {
    		// The temp file is deleted right after creation, so only its unique path is kept for
    		// the camera to write to through EXTRA_OUTPUT.
    		file = createTempImageFile();
    		file.delete();
    	} catch (Exception e) {
    		TelvanixUtils.showToastDefault(this, TelvanixUtils.getResources().getString(R.string.message_capture_camera_error), Toast.LENGTH_LONG);
    		return;
    	}
    	// cameraUri is kept in a field because the REQUEST_CAMERA result and
    	// launchShareFileActivity read the path from it.
    	cameraUri = Uri.fromFile(file);
    	capturePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
	    this.startActivityForResult(capturePictureIntent, REQUEST_CAMERA);
	}
	
	void pickFromGallery() {
		Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    	galleryIntent.setType("image/*");
    	// EXTRA_LOCAL_ONLY asks the picker for images already on the device, and the result is
    	// read through the DATA column in onActivityResult.
    	galleryIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
		startActivityForResult(galleryIntent, REQUEST_GALLERY);
	}
	
	void goToHome() {
		// The session is reset before HomePage starts; CLEAR_TOP removes activities above an
		// existing HomePage.
		this.resetSession();
		Intent intent = new Intent(this, HomePage.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// Back pops one fragment level. With an empty back stack it opens the launcher home screen
		// instead of finishing this activity.
		if (getFragmentManager().getBackStackEntryCount() > 0) {
			getFragmentManager().popBackStack();
        } else {
        	Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        	homeIntent.addCategory(Intent.CATEGORY_HOME);
        	homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	startActivity(homeIntent);
        }
	}
	
	/**
	 * Replaces the container content, optionally keeping the previous screen on the back stack.
	 * executePendingTransactions makes the new fragment present as soon as this returns.
	 */
	public void replaceFragmentWithBackStack(Fragment fragment, boolean addToBackStack) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		if (addToBackStack) transaction.addToBackStack(null);
		transaction.replace(R.id.fragment_container, fragment);
		transaction.commit();
		getFragmentManager().executePendingTransactions();
	}
	
	public void replaceFragment(Fragment fragment, boolean addToBackStack) {
		// Pops every back-stack entry before replacing, so the new fragment becomes the only
		// level. executePendingTransactions lets callers such as showShareReceived find it in the
		// container right away.
		getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		if (addToBackStack) transaction.addToBackStack(null);
		transaction.replace(R.id.fragment_container, fragment);
		transaction.commit();
		getFragmentManager().executePendingTransactions();
	}
	
	public void selectTab(int position) {
		// Selecting a tab runs onTabSelected or onTabReselected, which puts that tab's fragment in
		// the container before this returns.
		actionBar.setSelectedNavigationItem(position);
	}
	
	private File createTempImageFile() throws IOException {
    	// Files go in a ".temp" folder under external storage. The folder is created if absent;
    	// createTempFile throws IOException if the folder still does not exist.
    	File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp/");
    	if(!dir.exists()) {
    		dir.mkdir();
        }
    	return File.createTempFile("picture", ".png", dir);
	}
	
	AlertDialog uploadDialog;
	
	private Uri cameraUri;
	private String galleryPath;
	
	/**
	 * Builds a dialog with a file-name field, filtered by filenameFilter, and an image icon. The
	 * positive button is given a no-op listener, and the show listener receives the name field and
	 * the JPEG bytes.
	 */
	private void showUploadDialog(byte[] data) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View uploadDialogView = inflater.inflate(R.layout.dialog_new_upload, null);
		EditText nameEditText = (EditText)uploadDialogView.findViewById(R.id.forward_email); 
		ImageView previewView = (ImageView)uploadDialogView.findViewById(R.id.new_type);
		previewView.setImageResource(R.drawable.image_icon_2);
		((EditText)uploadDialogView.findViewById(R.id.forward_email)).setFilters(new InputFilter[] {filenameFilter});
		builder.setView(uploadDialogView);
		builder.setCancelable(true)
    	.setTitle("Upload image to Sharevault")
    	.setNegativeButton(TelvanixUtils.getResources().getString(R.string.text_cancel), new DismissDialogClickListener(this))
    	.setPositiveButton(TelvanixUtils.getResources().getString(R.string.text_ok), new NoOpDialogClickListener(this));
		uploadDialog = builder.create();
		
		uploadDialog.setOnShowListener(new CameraDialogShowListener(this, nameEditText, data));
		
		uploadDialog.show();
	}
	
	/**
	 * Switches to the track tab, then casts the container fragment to TrackHomeFragment; this
	 * relies on selectTab having placed that fragment synchronously.
	 */
	public void showShareReceived(String shareID){
		selectTab(2);
		TrackHomeFragment fragment = (TrackHomeFragment)getFragmentManager().findFragmentById(R.id.fragment_container);
		fragment.openShareDetail(shareID);
	}
	
	public void pickGoogleAccount() {
		// Only "com.google" accounts are offered, and the picker is always shown even when there
		// is a single account.
		Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"},
                true, null, null, null, null);
		startActivityForResult(intent, REQUEST_ACCOUNT);
	}
	
	public void openPasscodeSet() {
		Intent intent = new Intent(this, PasscodeLockActivity.class);
		// The "REQUEST" extra (1 here, 3 in openPasscodeVerify) tells PasscodeLockActivity which
		// mode to open in. The result returns under REQUEST_PASSCODE_SET.
		intent.putExtra("REQUEST", 1);
		this.startActivityForResult(intent, REQUEST_PASSCODE_SET);
	}
	
	public void openPasscodeVerify() {
		Intent intent = new Intent(this, PasscodeLockActivity.class);
		intent.putExtra("REQUEST", 3);
		this.startActivityForResult(intent, REQUEST_PASSCODE_VERIFY);
	}
	
	/**
	 * Counts receives for the badge. Killed or Deleted shares and those with DestructSeconds -1
	 * are skipped; the rest count when ViewCount is 0 or ViewFirstTime equals the fixed timestamp
	 * string. For example, receives (Deleted), (ViewCount 0, DestructSeconds 60) and (ViewCount 2,
	 * other time) give 1.
	 */
	final void updateReceiveCount(String response) throws JSONException {
		JSONObject json = new JSONObject(response);
		JSONArray receives = json.getJSONArray("Receives");
		int count = 0;
		for (int i = 0; i < receives.length(); i++) {
			JSONObject receive = receives.getJSONObject(i);
			if (receive.getString("ShareStatus").equals("Killed") ||
					receive.getString("ShareStatus").equals("Deleted"))
				continue;
			if (receive.getInt("DestructSeconds") == -1) {
				continue;
			}
			if (receive.getInt("ViewCount") == 0 || receive.getString("ViewFirstTime").equalsIgnoreCase("0001-01-01 08:00:00+08:00")) {
				count++;
			}
		}
		updateReceiveBadge(count);
	}
	
	/**
	 * Two checks in order, an unknown serial and then the secure window flag; the first failure
	 * shows its message and returns false.
	 */
	private boolean isSecureEnvironment() {
		if (TelvanixUtils.hasUnknownSerial()) {
			DialogHelper.showMessage(this, TelvanixUtils.getResources().getString(R.string.message_security_emulator));
			return false;
		}
		if (!TelvanixUtils.isSecureWindow(this.getWindow())) {
			DialogHelper.showMessage(this, TelvanixUtils.getResources().getString(R.string.message_security_flag_off));
			return false;
		}
		return true;
	}
	
	/**
	 * Reads LinkMessage and ShareGuid from the nested "Share" object. A missing key throws
	 * JSONException to the caller.
	 */
	final void openCopyLink(String result) throws JSONException {
		JSONObject json = new JSONObject(result);
		json = json.getJSONObject("Share");
		String message = json.getString("LinkMessage");
		String shareGuid = json.getString("ShareGuid");
		Intent intent = new Intent(this, CopyLinkActivity.class);
		intent.putExtra("ShareGuid", shareGuid);
		intent.putExtra("LinkMessage", message);
		this.startActivityForResult(intent, REQUEST_COPY_LINK);
	}
	
	protected void popToFileList(){
		// Clears the whole back stack and pushes a new ShareHomeFragment as a back-stack entry;
		// unlike the share tab, no curDir argument is set.
		getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		replaceFragmentWithBackStack(new ShareHomeFragment(),true);
	}
	
	/**
	 * The recipient and option lists are cast to ArrayList, so callers must pass ArrayList
	 * instances or a ClassCastException is thrown.
	 */
	public void launchShareActivity(long destructTime, String shortMessage, List<String> emailAddresses, String passcode, String fileName, String fileUrl, String source, String sourceToken, boolean isWebView, List<String> shareOptions){
		Intent intent = new Intent(this, ExtraEncryptionShareActivity.class);
		intent.putExtra("fileURL", fileUrl);
		intent.putExtra("fileName", fileName);
		intent.putExtra("source", source);
		intent.putExtra("sourceToken", sourceToken);
		intent.putExtra("destructTime", destructTime);
		intent.putExtra("isWebView", isWebView);
		intent.putStringArrayListExtra("shareOptions", (ArrayList<String>)shareOptions);
		intent.putStringArrayListExtra("recipients", (ArrayList<String>)emailAddresses);
		intent.putExtra("message", shortMessage);
		intent.putExtra("password", passcode);
		this.startActivityForResult(intent, REQUEST_SHARE);
		this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
	
	public void launchShareFileActivity(String fileName, byte[] fileBytes, long destructTime, String source, String passcode, List<String> emailAddresses, String message, boolean isWebView, List<String> shareOptions){
		Intent intent = new Intent(this, ExtraEncryptionShareActivity.class);
		intent.putExtra("fileName", fileName);
		intent.putExtra("source", source);
		intent.putExtra("destructTime", destructTime);
		intent.putExtra("isWebView", isWebView);
		intent.putStringArrayListExtra("shareOptions", (ArrayList<String>)shareOptions);
		intent.putStringArrayListExtra("recipients", (ArrayList<String>)emailAddresses);
		intent.putExtra("message", message);
		intent.putExtra("password", passcode);
		// source must be non-null. "Camera" takes the path from cameraUri, and any other source
		// takes galleryPath, so the matching capture or pick must have run first.
		if (source.equals("Camera")) {
			intent.putExtra("filePath", cameraUri.getPath());
		} else {
			intent.putExtra("filePath", galleryPath);
		}
		this.startActivityForResult(intent, REQUEST_SHARE);
		this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
	
	public void uploadShareAsync(long destructTime, String message,
	List<String> recipients, String filePath, String fileUrl, String source,
	String sourceToken, String mimeType, boolean isWebView, List<String> shareOptions) {
		// Each async method builds its task from the arguments and starts it; results come back
		// through the task.
		new ShareFileUrlTask(this, destructTime, recipients, message, filePath, 
		fileUrl, source, sourceToken, mimeType, isWebView, shareOptions).execute();
	}
	public void uploadFileShareAsync(String fileName, byte[] fileBytes,
	long destructTime, String source, List<String> recipients,
	String message, boolean isWebView, List<String> shareOptions) {
		new ShareFileBytesTask(this, fileName, fileBytes,
		destructTime, source, recipients, 
		message, isWebView, shareOptions).execute();
	}
	public void sendShareAsync(long destructTime, List<String> recipients,
	String noteSubject, String noteContent, boolean isWebView, 
	String source, List<String> shareOptions) {
		new SharePrivateNoteTask(this, destructTime, recipients, noteSubject, noteContent, 
			isWebView, source, shareOptions).execute();
	}
	public void openShareForForward(String shareGuid) {
		// Every document-opening path below checks isSecureEnvironment first and stops silently
		// after its message if the check fails.
		if (!isSecureEnvironment()) return;
		// Opening for forwarding uses request id -1 and true; openShare passes REQUEST_TIME_LEFT
		// and false.
		new DocumentOpenTask(this, -1, true).execute(shareGuid);
	}
	public void openShare(String shareGuid) {
		if (!isSecureEnvironment()) return;
		new DocumentOpenTask(this, REQUEST_TIME_LEFT, false).execute(shareGuid);
	}
	private void startDownloadTask(String customGuid, int requestID) {
		if (!isSecureEnvironment()) return;
		// Both time-check paths use DocumentTimeCheckTask: downloads pass the caller's request id
		// and false, while views pass -1 and true.
		new DocumentTimeCheckTask(this, customGuid, requestID, false).execute();
	}
	void startViewTask(String guid, boolean showForward) {
		if (!isSecureEnvironment()) return;
		new DocumentTimeCheckTask(this, guid, -1, true).execute();
	}
	/**
	 * Ends the request-access flow. Like every other cancel in that flow, it goes home.
	 */
	void cancelRequest() {
		goHome();
	}
	final void showCustomUrlDialog(String message, final String guid, final int timeLeft, boolean showForward) {
        // A timeLeft of -1 skips the dialog and starts RequestAccessTask for the guid. Otherwise
        // the note or file message is chosen by showForward, filled with the formatted duration
        // and rendered as HTML.
        if (timeLeft != -1) {
	        DialogHelper.showConfirmDialogWithCancel(this, message, 
	        	Html.fromHtml(TelvanixUtils.getResources().getString(showForward ? 
	        			R.string.message_customurl_note_forwarding_yes : R.string.message_customurl_file_forwarding_yes, 
	        				TelvanixUtils.formatDuration(timeLeft))), 
	        	TelvanixUtils.getResources().getString(R.string.text_cancel),
	        	new CancelDialogClickListener(this), 
	        	TelvanixUtils.getResources().getString(R.string.text_view_now),
	        	new ConfirmFileActionListener(this, guid),
	        	new ActivityDialogCancelListener(this));
        } else {
        	new RequestAccessTask(this).execute(guid);
        }
	}
	final void showRequestAccessDialog(final String guid) {
		// The message is filled with the signed-in email. Switch account goes to
		// HomePageNavigationListener, request access to RunFileActionDismissListener with the
		// guid, and cancel to BackDialogCancelListener.
		DialogHelper.showConfirmDialogWithCancel(this, TelvanixUtils.getResources().getString(R.string.text_request_dialog_title),
        		TelvanixUtils.getResources().getString(R.string.text_request_dialog_message, TelvanixApi.getEmail()), 
        		TelvanixUtils.getResources().getString(R.string.text_switch_account), new HomePageNavigationListener(this, guid), 
        		TelvanixUtils.getResources().getString(R.string.text_request_access), new RunFileActionDismissListener(this, guid),
        		new BackDialogCancelListener(this));
	}
}
