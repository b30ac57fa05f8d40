/*
 * Builds the settings screen and keeps its rows in step with the shared settings state.
 * onCreateView inflates the layout and finds every row. It works out whether Dropbox and Google
 * Drive are linked and attaches one listener object per row or switch. Then it fills the views
 * with updateViews. Each onResume starts a SettingsLoadTask, which calls updateViews again once
 * the server reply arrives. The listener classes reach back into this fragment through its
 * package-visible switches, linkedFlags and settingsTask.
 */
package com.telvanix.android;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.AppPrefs;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;
import com.telvanix.android.utils.DriveServiceHelper;

public class SettingsFragment extends Fragment {
	private LayoutInflater inflater;
	private TextView emailView, nameView, versionView, dropboxTitleView, googleDriveTitleView;
	private View unlinkDropboxView, unlinkGoogleDriveView, changeNameView, changePasswordView, logoutView, useView, termsView, policyView, feedbackView, tellFriendsView;
	Switch showInactiveSwitch, passcodeSwitch, emailNotiSwitch, pushNotiSwitch;
	/**
	 * Holds the load started in onResume, so the sign-out confirm listener can cancel it before
	 * leaving the screen.
	 */
	AsyncTask<?, ?, ?> settingsTask;
	// [0]: Dropbox linked, [1]: Google Drive linked
	boolean[] linkedFlags = new boolean[2];

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		this.inflater = inflater;
		// The layout is inflated with no parent, so it is not attached here; the framework adds
		// the returned view to the container.
		final View view = this.inflater.inflate(R.layout.fragment_settings, null);
		
		// Dropbox counts as linked when a token is stored for the current e-mail, even if no
		// Dropbox session is open yet.
		linkedFlags[0] = (AppPrefs.getDropboxToken(TelvanixApi.getEmail()) != null);
		// Google Drive counts as linked only when DriveServiceHelper reports it is ready.
		linkedFlags[1] = DriveServiceHelper.isReady();
		
		emailView = (TextView) view.findViewById(R.id.setting_email);
		nameView = (TextView) view.findViewById(R.id.setting_name);
		versionView = (TextView) view.findViewById(R.id.settings_version);
		dropboxTitleView = (TextView) view.findViewById(R.id.setting_unlink_dropbox_title);
		googleDriveTitleView = (TextView) view.findViewById(R.id.setting_unlink_google_drive_title);

		changeNameView = view.findViewById(R.id.setting_change_name);
		changePasswordView = view.findViewById(R.id.setting_change_pw);
		logoutView = view.findViewById(R.id.setting_logout);
		unlinkDropboxView = view.findViewById(R.id.setting_unlink_dropbox);
		unlinkGoogleDriveView = view.findViewById(R.id.setting_unlink_google_drive);
		useView = view.findViewById(R.id.setting_use);
		termsView = view.findViewById(R.id.setting_terms);
		policyView = view.findViewById(R.id.setting_policy);
		feedbackView = view.findViewById(R.id.setting_feedback);
		tellFriendsView = view.findViewById(R.id.setting_tell_friends);

		showInactiveSwitch = (Switch) view.findViewById(R.id.setting_show_inactive_switch);
		passcodeSwitch = (Switch) view.findViewById(R.id.setting_passcode_switch);
		emailNotiSwitch = (Switch) view.findViewById(R.id.setting_email_noti_switch);
		pushNotiSwitch = (Switch) view.findViewById(R.id.setting_push_noti_switch);

		// Each listener gets this fragment, and reads the fragment's fields when it is clicked
		// rather than when it is created.
		changeNameView.setOnClickListener(new ChangeNameClickListener(this));
		changePasswordView.setOnClickListener(new ChangePasswordClickListener(this));
		logoutView.setOnClickListener(new SignOutClickListener(this));
		unlinkDropboxView.setOnClickListener(new UnlinkDropboxClickListener(this));
		unlinkGoogleDriveView.setOnClickListener(new UnlinkGoogleDriveClickListener(this));
		useView.setOnClickListener(new UseTermsClickListener(this));
		termsView.setOnClickListener(new TermsClickListener(this));
		policyView.setOnClickListener(new PrivacyPolicyClickListener(this));
		feedbackView.setOnClickListener(new FeedbackClickListener(this));
		tellFriendsView.setOnClickListener(new TellFriendsClickListener(this));

		// The switches use click listeners, not checked-change listeners, so the setChecked calls
		// in updateViews never trigger them; only a user tap does.
		showInactiveSwitch.setOnClickListener(new ShowInactiveSwitchListener(this));
		emailNotiSwitch.setOnClickListener(new EmailNotificationSwitchListener(this));
		pushNotiSwitch.setOnClickListener(new PushNotificationSwitchListener(this));
		passcodeSwitch.setOnClickListener(new PasscodeSwitchListener(this));

		// The views are filled right away from the values already held, before the server load in
		// onResume finishes.
		updateViews();

		return view;
	}
	
	/**
	 * Redraws every view from TelvanixApi, Messages and linkedFlags. It can be called again after
	 * a load or a link change, but only while the views found in onCreateView exist.
	 */
	final void updateViews() {
		emailView.setText(TelvanixApi.getEmail());
		nameView.setText(TelvanixApi.getFullName());
		versionView.setText(String.format(TelvanixUtils.getResources().getString(R.string.text_version), Messages.appVersion));
		
		// Each link row's title switches between its link and unlink wording according to its
		// flag.
		if(linkedFlags[0])
			dropboxTitleView.setText(getString(R.string.text_unlink_dropbox));
		else
			dropboxTitleView.setText(getString(R.string.text_link_dropbox));
		
		if(linkedFlags[1])
			googleDriveTitleView.setText(getString(R.string.text_unlink_google_drive));
		else
			googleDriveTitleView.setText(getString(R.string.text_link_google_drive));
		
		// The switches show the process-wide values in Messages, so a change made elsewhere shows
		// up on the next call.
		showInactiveSwitch.setChecked(Messages.showInactive);
		passcodeSwitch.setChecked(Messages.passcodeSet);
		emailNotiSwitch.setChecked(Messages.emailNotificationsEnabled);
		pushNotiSwitch.setChecked(Messages.pushEnabled);
	}
	
	/**
	 * Re-reads Google Drive readiness and updates its row title by finding the view again. It
	 * needs the fragment's view to exist.
	 */
	public void refreshGoogleDriveTitle() {
		linkedFlags[1] = DriveServiceHelper.isReady();
		
		if(linkedFlags[1])
			((TextView) getView().findViewById(R.id.setting_unlink_google_drive_title)).setText(getResources().getString((R.string.text_unlink_google_drive)));	
		else
			((TextView) getView().findViewById(R.id.setting_unlink_google_drive_title)).setText(getResources().getString((R.string.text_link_google_drive)));
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new load starts on each resume, and the reference is replaced each time, so only the
		// latest task can be cancelled at sign-out.
		settingsTask = new SettingsLoadTask(this).execute();
	}
}
