/*
 * Shows the tracking screen for one shared document: a header with file name, recipients and share
 * time, one row per recipient with an access switch, totals of opens and viewing time, and a
 * progress wheel for how many recipients have viewed it. Fragment arguments seed the fields, then
 * a details request returns JSON that LoadDetailsTask splits into totals (updateTrackDetails) and
 * recipient rows (addRecipientDetails). The enable, disable and delete tasks call the web service
 * and, on an "OK" reply, change shareStatus and rebuild the screen. The counters, the row list,
 * the switch list and the animation timer are shared state: resetView clears them before each
 * reload, and onDetach stops the timer.
 */
package com.telvanix.android;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.auth.UserSession;
import com.telvanix.android.utils.TelvanixDialog;
import com.telvanix.android.utils.TelvanixWebService;
import com.telvanix.android.utils.Logger;
import com.telvanix.android.utils.ProgressWheel;
import com.telvanix.android.utils.TelvanixUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint check for locale-less date patterns is suppressed because both formats at the end of
 * the class are built without a Locale.
 */
@SuppressLint("SimpleDateFormat")
public class TrackInfoFragment extends Fragment {

	private LayoutInflater inf;
	private boolean isInit;
	String fileName, shareTime, recipientsText, shareGuid,
			shareStatus;
	/**
	 * Its length is the recipient total in the wheel text, the wheel arc and the button rule in
	 * showButtons; updateShare replaces it with the addresses from the server.
	 */
	private String[] recipientsEmail;

	/**
	 * lists holds the recipient rows; openChart and viewChart hold the bars that addCharts
	 * inflates.
	 */
	private LinearLayout lists, openChart, viewChart;
	private ArrayList<Pair> openList, viewList;
	ProgressWheel progressWheel;
	Timer timer;

	/**
	 * The first four counters are zeroed by resetView and refilled on each load; maxBarLength is
	 * the pixel width of a full chart bar; a destructedSec of -1 is read as no self-destruct
	 * limit.
	 */
	private int numRecipientViewed, numRecipientDestructed, viewCount,
			totalTimeViewed, maxBarLength, destructedSec;
	private TextView textFileName, textRecipient, textShareTime, textStatus,
			textNumOpen, textNumView;
	private Button deleteBtn, disableBtn, enableBtn;

	private Dialog dialog;

	// Read and written by the tasks and listeners of this screen.
	Dialog progressDialog;
	String documentName;
	boolean isNote;
	String linkMessage;
	String securityLevel, forwardingAllowed, watermarkEnabled, passwordEnabled;
	List<String> recipientEmailList = new ArrayList<String>();
	EditText emailAddressInput;
	View submitRecipientButton;
	private ArrayList<Switch> recipientSwitches = new ArrayList<Switch>();

	/**
	 * Turns one recipient's access back on; the two strings given to execute go unchanged to the
	 * web call, and the holder names the icon and label to update.
	 */
	private class EnableSingleAccessTask extends
			AsyncTask<String, Void, String> {

		private ViewHolder holder;

		public EnableSingleAccessTask(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		protected String doInBackground(String... params) {
			// All three exceptions are logged and turned into null, so onPostExecute shows the
			// same network toast for a bad URL, an I/O failure or a bad JSON reply.
			try {
				return TelvanixWebService
						.enableSingleAccess(params[0], params[1]);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The progress dialog is closed first, whatever the outcome.
			if (dialog.isShowing()) {
				dialog.cancel();
			}
			if (result == null) {
				TelvanixUtils.showToastDefault(getActivity(), Messages.noNetworkMessage,
						Toast.LENGTH_LONG);
			} else {
				// Only the exact text "OK" counts as success; any other non-null reply is a server
				// message shown as is.
				if (result.equals("OK")) {
					holder.img.setImageResource(R.drawable.ic_power_green);
					// INVISIBLE rather than GONE keeps the label's space, so the row does not
					// shift when access is toggled.
					holder.status.setVisibility(View.INVISIBLE);
				} else {
					TelvanixDialog.showMsgDialog(getActivity(), result);
				}
			}
		}
	}

	/* implementation of background task */
	private class DisableSingleAccessTask extends
			AsyncTask<String, Void, String> {

		private ViewHolder holder;

		public DisableSingleAccessTask(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				return TelvanixWebService.disableSingleAccess(
						params[0], params[1]);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.cancel();
			}
			if (result == null) {
				TelvanixUtils.showToastDefault(getActivity(), Messages.noNetworkMessage,
						Toast.LENGTH_LONG);
			} else {
				// On success this does the reverse of the enable task: red icon and a visible red
				// "access denied" label.
				if (result.equals("OK")) {
					holder.img.setImageResource(R.drawable.ic_power_red);
					holder.status.setVisibility(View.VISIBLE);
					holder.status.setText(getResources().getString(
							R.string.text_access_denied));
					holder.status.setTextColor(Color.RED);
				} else {
					TelvanixDialog.showMsgDialog(getActivity(), result);
				}
			}
		}
	}

	/* implementation of background task */
	private class EnableAccessTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				return TelvanixWebService.enableShare(params[0]);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.cancel();
			}
			if (result == null) {
				TelvanixUtils.showToastDefault(getActivity(), Messages.noNetworkMessage,
						Toast.LENGTH_LONG);
			} else {
				// On success the status is set locally without asking the server again;
				// loadInfoView then clears the rows and reloads them, so the rows and buttons
				// follow the new status.
				if (result.equals("OK")) {
					shareStatus = "Active";
					loadHeaderView();
					loadInfoView();
				} else {
					TelvanixDialog.showMsgDialog(getActivity(), result);
				}
			}
		}

	}

	/* implementation of background task */
	private class DisableAccessTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				return TelvanixWebService.disableShare(params[0]);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.cancel();
			}
			if (result == null) {
				TelvanixUtils.showToastDefault(getActivity(), Messages.noNetworkMessage,
						Toast.LENGTH_LONG);
			} else {
				if (result.equals("OK")) {
					// The rows are rebuilt after this change, and the row builder gives every row
					// of a Killed share a disabled switch.
					shareStatus = "Killed";
					loadHeaderView();
					loadInfoView();
				} else {
					TelvanixDialog.showMsgDialog(getActivity(), result);
				}
			}
		}

	}

	/* implementation of background task */
	private class DeleteTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				return TelvanixWebService.deleteShare(params[0]);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.cancel();
			}
			if (result == null) {
				TelvanixUtils.showToastDefault(getActivity(), Messages.noNetworkMessage,
						Toast.LENGTH_LONG);
			} else {
				if (result.equals("OK")) {
					// The user must dismiss the success message; its cancel listener then goes
					// back and leaves the screen of the deleted share.
					TelvanixDialog.showMsgDialog(getActivity(), getResources()
							.getString(R.string.message_delete_success),
							new OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									getActivity().onBackPressed();
								}
							});

				} else {
					TelvanixDialog.showMsgDialog(getActivity(), result);
				}
			}
		}
	}

	/* implementation of background task */
	private class LoadDetailsTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setLoading(true);
		}

		@Override
		protected String doInBackground(Void... params) {
			// Runs off the main thread with the current shareGuid; a null reply is treated as a
			// network failure below.
			return TelvanixWebService.getTrackDetails(shareGuid);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Nothing is shown once the screen has been left while the request ran.
			if (!isAdded()) {
				return;
			}
			if (result != null) {
				try {
					// Totals are parsed before recipients; if TrackDetails is missing or
					// malformed, the exception also skips the recipient rows, so the header and
					// buttons stay as they were.
					JSONObject json = new JSONObject(result);
					JSONObject details = json.getJSONObject("TrackDetails");
					updateTrackDetails(details);

					JSONArray recipients = json.getJSONArray("Recipients");
					addRecipientDetails(recipients);

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				TelvanixUtils.showToastDefault(getActivity(), Messages.noNetworkMessage,
						Toast.LENGTH_LONG);
			}

			// Reached on success, on a failed request and after a parse error.
			setLoading(false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflater is kept because recipient rows and chart bars are inflated later, outside
		// this method.
		inf = inflater;

		recipientsEmail = getArguments().getStringArray("RecipientsEmail");
		getArguments().getStringArray("RecipientsName");
		shareGuid = getArguments().getString("ShareGuid");
		fileName = getArguments().getString("FileName");
		shareTime = getArguments().getString("ShareTime");
		recipientsText = getArguments().getString("RecipientsText");

		// Bundle.getInt gives 0 when the key is absent.
		destructedSec = getArguments().getInt("DestructedTime");

		// The status from the arguments is applied only the first time the view is created; later
		// recreations keep the status the enable and disable tasks have set.
		if (!isInit) {
			shareStatus = getArguments().getString("ShareStatus");
			isInit = true;
		}

		View v = inf.inflate(R.layout.fragment_track_info, null);
		progressWheel = (ProgressWheel) v.findViewById(R.id.progressWheel);
		// The wheel starts still; only startAnimatedCircle moves it.
		progressWheel.stopSpinning();

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// The full bar width is three fifths of the screen width less a 50 px margin, less a
		// further 165 px; for a 1080 px wide screen (1080 - 50) * 3 / 5 = 618, and 618 - 15 - 150
		// = 453.
		maxBarLength = (size.x - 50) * 3 / 5;
		maxBarLength = maxBarLength - 15 - 150;

		lists = (LinearLayout) v.findViewById(R.id.track_info_list);

		textFileName = (TextView) v.findViewById(R.id.track_info_file_name);
		textRecipient = (TextView) v.findViewById(R.id.track_info_receiver_name);
		textShareTime = (TextView) v.findViewById(R.id.track_info_shareTime);
		textStatus = (TextView) v.findViewById(R.id.track_info_status);
		textNumOpen = (TextView) v.findViewById(R.id.track_info_time_opened);
		textNumView = (TextView) v.findViewById(R.id.track_info_time_viewed);

		openList = new ArrayList<Pair>();
		viewList = new ArrayList<Pair>();
		openChart = (LinearLayout) v.findViewById(R.id.track_info_time_opened_chart);
		viewChart = (LinearLayout) v.findViewById(R.id.track_info_time_viewed_chart);

		disableBtn = (Button) v.findViewById(R.id.track_info_deny_access);
		enableBtn = (Button) v.findViewById(R.id.track_info_restore_access);
		deleteBtn = (Button) v.findViewById(R.id.track_info_delete_share);

		// Each listener is given this fragment and works through its package-level fields and
		// methods.
		disableBtn.setOnClickListener(new DenyAccessClickListener(this));
		enableBtn.setOnClickListener(new EnableShareClickListener(this));
		deleteBtn.setOnClickListener(new DeleteShareClickListener(this));

		emailAddressInput = (EditText) v.findViewById(R.id.track_info_add_recipient_email);
		submitRecipientButton = v.findViewById(R.id.track_info_add_recipient);
		emailAddressInput.addTextChangedListener(new EmailInputWatcher(this));
		emailAddressInput.setOnFocusChangeListener(new SoftInputFocusListener(this));
		submitRecipientButton.setOnClickListener(new AddRecipientClickListener(this));
		v.findViewById(R.id.track_info_open_share).setOnClickListener(new OpenShareClickListener(this));
		v.findViewById(R.id.track_info_share_url).setOnClickListener(new ShareUrlClickListener(this));
		v.findViewById(R.id.track_info_security_settings).setOnClickListener(new SecuritySettingsClickListener(this));

		// Header, rows, wheel and buttons are filled in once the details arrive.
		new LoadShareDetailsTask(this).execute(new Void[0]);
		// One analytics event is sent each time the view is created, so a recreated view is
		// counted again.
		UserSession.tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Track").setAction("Track File").build());

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// timer exists only once startAnimatedCircle has run with at least one viewer; cancelling
		// it here stops the animation task after the fragment is detached.
		if (timer != null) {
			timer.cancel();
		}
	}

	/* update header view */
	private void loadHeaderView() {
		textFileName.setText(fileName);
		textRecipient.setText(recipientsText);
		try {
			// shareTime must match the ISO-style server pattern in sdf (milliseconds and a zone
			// offset); it is shown as day/month/year, and if it cannot be parsed the previous text
			// stays.
			textShareTime.setText(dateFormatter.format(sdf.parse(shareTime)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/* display the result of information */
	private void showButtons() {
		// Only "Active" and "Killed" are handled; any other status leaves the label and buttons as
		// they were.
		if (shareStatus.equals("Active")) {
			textStatus.setText(String.format(
					getResources().getString(R.string.text_statistics_self_destruct),
					TelvanixUtils.formatDuration(destructedSec)));
			textStatus.setTextColor(Color.BLACK);
			// A button is shown only with two or more recipients who have not all self-destructed:
			// with 3 recipients and 1 destructed an Active share shows the disable button, while 1
			// recipient, or 3 of 3 destructed, hides both buttons.
			if (recipientsEmail.length >= 2
					&& numRecipientDestructed != recipientsEmail.length) {
				disableBtn.setVisibility(View.VISIBLE);
				enableBtn.setVisibility(View.GONE);
			} else {
				disableBtn.setVisibility(View.GONE);
				enableBtn.setVisibility(View.GONE);
			}
		} else if (shareStatus.equals("Killed")) {
			textStatus.setText(getResources().getString(R.string.text_access_denied));
			textStatus.setTextColor(Color.RED);
			if (recipientsEmail.length >= 2
					&& numRecipientDestructed != recipientsEmail.length) {
				disableBtn.setVisibility(View.GONE);
				enableBtn.setVisibility(View.VISIBLE);
			} else {
				disableBtn.setVisibility(View.GONE);
				enableBtn.setVisibility(View.GONE);
			}
		}
	}

	/* update the layout on the information view */
	private void loadInfoView() {
		// Clearing before the new request keeps the old rows from being listed twice when the
		// reply arrives.
		resetView();
		new LoadDetailsTask().execute();
	}

	void resetView() {
		lists.removeAllViews();
		// The switch list is cleared with the rows, so initSwitches does not reach switches that
		// are no longer shown.
		recipientSwitches.clear();

		numRecipientViewed = 0;
		numRecipientDestructed = 0;
		viewCount = 0;
		totalTimeViewed = 0;

		// A cancelled Timer cannot be scheduled again, which is why startAnimatedCircle makes a
		// new one on each load.
		if (timer != null) {
			timer.cancel();
		}

		progressWheel.setProgress(0);

		String text = getString(R.string.text_num_open);
		// The wheel shows zero viewers out of the current recipient total until the totals arrive.
		text = String.format(text, numRecipientViewed, recipientsEmail.length);
		progressWheel.setText(text);
	}

	private void setLoading(boolean load)
	{
	}

	/**
	 * These package-level methods forward to private ones, so the helper classes given this
	 * fragment can drive the screen.
	 */
	void showLayout(boolean load) {
		setLoading(load);
	}

	void refreshDetails() {
		loadHeaderView();
	}

	void updateButtons() {
		showButtons();
	}

	void bindTrackDetails(JSONObject details) throws JSONException {
		updateTrackDetails(details);
	}

	void updateRecipients(JSONArray recipients) throws JSONException, ParseException {
		addRecipientDetails(recipients);
	}

	/**
	 * Reads the share itself from the details reply. The security level is the one the share was
	 * made with: Low shares go to the public recipient, Medium ones open in the web view, High
	 * ones neither.
	 */
	void updateShare(JSONObject share) throws JSONException {
		String path = share.getString("DocumentPath");
		// Keeps the last path segment: "docs/a/report.pdf" gives "report.pdf", and a path without
		// "/" is kept whole because lastIndexOf returns -1.
		fileName = path.substring(path.lastIndexOf("/") + 1);
		documentName = fileName;
		shareTime = share.getString("ShareTime");
		shareStatus = share.getString("ShareStatus");
		destructedSec = share.getInt("DestructSeconds");
		isNote = share.getString("Source").equals("Note");
		linkMessage = share.getString("LinkMessage");

		// RecipientEmails is JSON text, or null ("null") for a share without recipients.
		recipientEmailList.clear();
		if (!share.getString("RecipientEmails").equals("null")) {
			JSONArray emails = new JSONArray(share.getString("RecipientEmails"));
			for (int i = 0; i < emails.length(); i++) {
				// Addresses are lowercased, so the public-recipient check below matches whatever
				// case the server sends.
				recipientEmailList.add(emails.getJSONObject(i).getString("email").toLowerCase());
			}
		}
		recipientsEmail = recipientEmailList.toArray(new String[recipientEmailList.size()]);
		// The joined address list is only provisional; addRecipientDetails rebuilds recipientsText
		// from names and addresses.
		recipientsText = TextUtils.join(", ", recipientsEmail);

		String options = share.getJSONArray("ShareOptions").toString();
		// The order matters: a share with the public recipient is Low even when IsWebView is true.
		if (recipientEmailList.contains("public@share-service.example")) {
			securityLevel = "Low";
		} else if (share.getBoolean("IsWebView")) {
			securityLevel = "Medium";
		} else {
			securityLevel = "High";
		}
		// Forwarding is kept as the raw string from the server, unlike the two yes/no texts below.
		forwardingAllowed = share.getString("IsForwardingAllowed");
		// These are substring searches over the ShareOptions JSON text; for ["watermark"] the
		// watermark flag is yes and the password flag is no.
		watermarkEnabled = getString(options.contains("watermark") ? R.string.text_yes : R.string.text_no);
		passwordEnabled = getString(options.contains("password") ? R.string.text_yes : R.string.text_no);
	}

	/**
	 * After the whole share is enabled or disabled, the recipient switches follow it.
	 */
	void initSwitches(boolean enabled) {
		for (Switch recipientSwitch : recipientSwitches) {
			recipientSwitch.setEnabled(enabled);
			recipientSwitch.setClickable(enabled);
		}
	}

	/* add access history details of the recipients */
	private void addRecipientDetails(JSONArray recipients)
			throws JSONException, ParseException {
		Logger.logDebug("update recipient details");
		// j counts the recipients without an account, whose rows wait in views until all
		// registered rows have been added.
		int j = 0;
		// The buffer is sized for the case where no recipient has an account.
		View[] views = new View[recipients.length()];
		// Rebuilt here from names and addresses, replacing any earlier value before loadHeaderView
		// shows it.
		recipientsText = "";
		for (int i = 0; i < recipients.length(); i++) {

			JSONObject r = recipients.getJSONObject(i);

			// The string "null" in RecipientUserGuid marks a recipient without an account; these
			// rows are buffered in the else branch, while registered rows are added to the list at
			// once.
			if (!r.getString("RecipientUserGuid").equalsIgnoreCase("null")) {

				String recipientName = r.getString("RecipientFirstName") + " "
						+ r.getString("RecipientLastName");
				final String recipientEmail = r.getString("RecipientUserEmail");

				recipientsText = recipientsText
						+ (recipientsText.length() > 0 ? ", " : "")
						+ recipientName;

				int recipientViewSeconds = r
						.getInt("RecipientTotalViewSeconds");
				int recipientViewCount = r.getInt("RecipientTotalViewCount");

				final String status = r.getString("RecipientShareStatus");
				// This is the recipient's own status, separate from shareStatus, the status of the
				// whole share.
				final boolean active = status.equals("Active");

				View row = inf.inflate(R.layout.view_recipient, null);

				TextView nameTextView = (TextView) row
						.findViewById(R.id.view_recipient_name);
				nameTextView.setText(recipientName);

				View detail = row.findViewById(R.id.view_recipient_detail);
				detail.setVisibility(View.GONE);

				ImageView newImg = (ImageView) row.findViewById(R.id.view_recipient_image);
				TextView infoText = (TextView) row.findViewById(R.id.view_recipient_text);
				TextView openText = (TextView) row.findViewById(R.id.view_recipient_openTime);
				TextView timeViewText = (TextView) row.findViewById(R.id.view_recipient_total_view_time);
				final TextView statusText = (TextView) row.findViewById(R.id.view_recipient_status);
				// Rows of a killed share get a disabled switch; a tap on an enabled one turns this
				// recipient's access on (checked) or off.
				Switch accessSwitch = (Switch) row.findViewById(R.id.view_recipient_switch);
				accessSwitch.setOnClickListener(new RecipientSwitchClickListener(this, accessSwitch, statusText, recipientEmail));
				recipientSwitches.add(accessSwitch);

				// With no views there is no first-view time, so the self-destruct check cannot
				// apply to this row.
				if (recipientViewCount == 0) {
					newImg.setVisibility(View.VISIBLE);
					infoText.setText(getResources().getString(R.string.text_no_view_history));
					openText.setText(getResources().getString(R.string.text_never_viewed));

					timeViewText.setVisibility(View.INVISIBLE);

					// Live share and active recipient gives a checked switch; live share and a
					// blocked recipient gives an unchecked switch the user can still toggle; a
					// Killed share gives a disabled switch and a denied label whatever the
					// recipient's status.
					if (!shareStatus.equals("Killed") && active) {
						statusText.setVisibility(View.INVISIBLE);
						accessSwitch.setChecked(true);
						accessSwitch.setClickable(true);
					} else if (!shareStatus.equals("Killed") && !active) {
						statusText.setText(getResources().getString(R.string.text_access_denied));
						statusText.setTextColor(Color.RED);
						accessSwitch.setChecked(false);
						accessSwitch.setClickable(true);
					} else {
						statusText.setText(getResources().getString(R.string.text_access_denied));
						statusText.setTextColor(Color.RED);
						accessSwitch.setChecked(active);
						accessSwitch.setClickable(false);
						accessSwitch.setEnabled(false);
					}

				} else {
					// The plural text is used only above one view; the singular text is filled
					// with the formatted time, then the count, then the time again.
					if (recipientViewCount > 1) {
						timeViewText.setText(String
								.format(getResources().getString(
										R.string.text_recipienttimeview_plural),
										recipientViewCount,
										getStringTime(recipientViewSeconds)));
					} else {
						timeViewText
								.setText(String
										.format(getResources()
												.getString(
														R.string.text_recipienttimeview_singular),
												getStringTime(recipientViewSeconds),
												recipientViewCount,
												getStringTime(recipientViewSeconds)));
					}

					Date firstView = sdf.parse(r
							.getString("RecipientViewFirstTime"));
					// Seconds since the first view: a first view two hours ago gives 7200, and
					// with destructedSec 3600 timeLeft is -3600, so the row counts as destructed.
					int timePassed = (int) ((Calendar.getInstance().getTime()
							.getTime() - firstView.getTime()) / 1000);
					int timeLeft = destructedSec - timePassed;

					openText.setText(String.format(getResources().getString(
							R.string.text_opentime),
							dateFormatter.format(firstView)));

					// -1 turns off the self-destruct check; a destructed row hides its switch and
					// raises numRecipientDestructed, which showButtons reads at the end.
					if ((destructedSec != -1) && (timeLeft <= 0)) {
						numRecipientDestructed++;
						statusText.setText(getResources().getString(R.string.text_destructed));
						statusText.setTextColor(Color.RED);
						accessSwitch.setVisibility(View.INVISIBLE);
					} else if (!shareStatus.equals("Killed") && active) {
						statusText.setVisibility(View.INVISIBLE);
						accessSwitch.setChecked(true);
						accessSwitch.setClickable(true);
					} else if (!shareStatus.equals("Killed") && !active) {
						statusText.setText(getResources().getString(R.string.text_access_denied));
						statusText.setTextColor(Color.RED);
						accessSwitch.setChecked(false);
						accessSwitch.setClickable(true);
					} else {
						statusText.setText(getResources().getString(R.string.text_access_denied));
						statusText.setTextColor(Color.RED);
						accessSwitch.setChecked(active);
						accessSwitch.setClickable(false);
						accessSwitch.setEnabled(false);
					}
				}

				lists.addView(row);
			} else {
				View row = inf.inflate(R.layout.view_recipient, null);

				// A recipient without an account has no name, so the address is both the label and
				// the key given to the switch listener.
				final String email = r.getString("RecipientUserEmail");

				TextView nameTextView = (TextView) row.findViewById(R.id.view_recipient_name);
				nameTextView.setText(email);

				recipientsText = recipientsText
						+ (recipientsText.length() > 0 ? ", " : "") + email;

				View detail = row.findViewById(R.id.view_recipient_detail);
				detail.setVisibility(View.GONE);

				ImageView newImg = (ImageView) row.findViewById(R.id.view_recipient_image);
				TextView infoText = (TextView) row.findViewById(R.id.view_recipient_text);
				TextView openText = (TextView) row.findViewById(R.id.view_recipient_openTime);
				TextView timeViewText = (TextView) row.findViewById(R.id.view_recipient_total_view_time);
				final TextView statusText = (TextView) row.findViewById(R.id.view_recipient_status);

				final String status = r.getString("RecipientShareStatus");
				final boolean active = status.equals("Active");

				Switch accessSwitch = (Switch) row.findViewById(R.id.view_recipient_switch);
				accessSwitch.setOnClickListener(new UnregisteredRecipientSwitchClickListener(this, accessSwitch, statusText, email));
				recipientSwitches.add(accessSwitch);

				infoText.setText(getResources()
						.getString(R.string.text_no_view_history));
				openText.setText(getResources()
						.getString(R.string.text_never_viewed));

				timeViewText.setVisibility(View.INVISIBLE);
				newImg.setVisibility(View.VISIBLE);

				// The same three switch states as for registered recipients without views.
				if (!shareStatus.equals("Killed") && active) {
					statusText.setVisibility(View.INVISIBLE);
					accessSwitch.setChecked(true);
					accessSwitch.setClickable(true);
				} else if (!shareStatus.equals("Killed") && !active) {
					statusText.setText(getResources().getString(R.string.text_access_denied));
					statusText.setTextColor(Color.RED);
					accessSwitch.setChecked(false);
					accessSwitch.setClickable(true);
				} else {
					statusText.setText(getResources().getString(R.string.text_access_denied));
					statusText.setTextColor(Color.RED);
					accessSwitch.setChecked(active);
					accessSwitch.setClickable(false);
					accessSwitch.setEnabled(false);
				}

				// The row is held back here and added after the loop.
				views[j] = row;
				j++;
			}
		}

		// unregistered recipients are listed after the registered ones
		for (int k = 0; k < j; k++) {
			lists.addView(views[k]);
		}

		// The header and buttons are refreshed last, so showButtons sees the final
		// numRecipientDestructed and the rebuilt recipientsText.
		loadHeaderView();
		showButtons();
	}

	/* update layout of tracking information */
	private void updateTrackDetails(JSONObject details) throws JSONException {

		viewCount = details.getInt("TotalViewCount");
		// The singular text covers both 0 and 1 opens.
		if (viewCount > 1) {
			textNumOpen.setText(String.format(
					getResources().getString(R.string.text_totaltimeopen_plural),
					viewCount));
		} else {
			textNumOpen.setText(String.format(
					getResources().getString(R.string.text_totaltimeopen_singular),
					viewCount));
		}

		totalTimeViewed = details.getInt("TotalViewSeconds");
		// Viewing time is capped at the self-destruct limit unless the limit is -1: with
		// destructedSec 600 a reported 900 seconds is shown as 600.
		totalTimeViewed = (destructedSec == -1 || totalTimeViewed <= destructedSec) ? totalTimeViewed
				: destructedSec;
		textNumView.setText(String.format(
				getResources().getString(R.string.text_totaltimeview),
				getStringTimeShort(totalTimeViewed)));

		numRecipientViewed = details.getInt("TotalRecipientsViewed");
		// numRecipientViewed must be set before the wheel text and arc are computed.
		startAnimatedCircle();
	}

	/* Layout animation circle */
	private void startAnimatedCircle() {
		// ProgressWheel
		String text = getString(R.string.text_num_open);
		text = String.format(text, numRecipientViewed, recipientsEmail.length);
		progressWheel.setText(text);

		// With no viewers no timer is created and the wheel stays at the progress resetView set.
		if (numRecipientViewed != 0) {
			// The arc is the viewed share of 360 degrees with integer division: 2 of 3 recipients
			// gives 240, 3 of 3 gives 360.
			final int arc = numRecipientViewed * 360 / recipientsEmail.length;
			TimerTask task = new ProgressWheelAnimationTask(this, arc);

			timer = new Timer();
			// The task runs every 4 ms on the Timer's own thread, from now until the timer is
			// cancelled in resetView or onDetach.
			timer.scheduleAtFixedRate(task, 0, 4);
		}
	}

	private void addCharts() {

		// The first element of each list sets the scale, so each list must be non-empty and its
		// first value is drawn at full width.
		int maxOpenValue = openList.get(0).getValue();
		int maxViewValue = viewList.get(0).getValue();

		for (Pair p : openList) {
			View v = inf.inflate(R.layout.view_chart, null);
			((TextView) v.findViewById(R.id.view_chart_title)).setText(p
					.getName());
			((TextView) v.findViewById(R.id.view_chart_value)).setText(""
					+ p.getValue());
			View bar = v.findViewById(R.id.view_chart_bar);
			LayoutParams params = bar.getLayoutParams();
			// The bar is proportional to the first value: with maxBarLength 453, a first value of
			// 10 and a value of 4, the width is 453 * 4 / 10 = 181 px.
			params.width = maxBarLength * p.getValue() / maxOpenValue;
			bar.setLayoutParams(params);

			openChart.addView(v);
		}

		for (Pair p : viewList) {
			View v = inf.inflate(R.layout.view_chart, null);
			((TextView) v.findViewById(R.id.view_chart_title)).setText(p
					.getName());
			((TextView) v.findViewById(R.id.view_chart_value)).setText(""
					+ p.getValue());
			View bar = v.findViewById(R.id.view_chart_bar);
			LayoutParams params = bar.getLayoutParams();
			// The view chart is scaled the same way, against the first value of viewList.
			params.width = maxBarLength * p.getValue() / maxViewValue;
			bar.setLayoutParams(params);

			viewChart.addView(v);
		}
	}

	/* format seconds as hours and minutes, or minutes and seconds */
	private String getStringTime(int time) {
		String timeText = "";
		// The unit arrays are indexed as the code uses them: 0 days, 1 hours, 2 minutes, 3
		// seconds.
		String[] singular = getResources().getStringArray(R.array.singular_time);
		String[] plural = getResources().getStringArray(R.array.plural_time);

		// From one hour up only hours and minutes are shown and seconds are dropped: 3725 gives 1
		// hour and 2 minutes, since 3725 - 3600 = 125 and 125 / 60 = 2.
		if (time >= 3600) {
			int h = time / 3600;
			int remainder = time - h * 3600;
			int m = remainder / 60;
			int s = remainder - m * 60;

			timeText = h + " " + (h > 1 ? plural[1] : singular[1]);
			if (m > 0) {
				timeText = timeText + " " + m + " "
						+ (m > 1 ? plural[2] : singular[2]);
			}
		} else if (time >= 60) {
			// Between one minute and one hour it gives minutes and seconds: 125 gives 2 minutes
			// and 5 seconds.
			int m = time / 60;
			int s = time - m * 60;

			timeText = m + " " + (m > 1 ? plural[2] : singular[2]);
			if (s > 0) {
				timeText = timeText + " " + s + " "
						+ (s > 1 ? plural[3] : singular[3]);
			}
		} else {
			// Below a minute only seconds are shown; 0 and 1 both take the singular unit.
			timeText = time + " " + (time > 1 ? plural[3] : singular[3]);
		}
		return timeText;
	}

	/* format seconds in the largest whole unit, one month and above as a fixed text */
	private String getStringTimeShort(long time) {
		// The fixed month text stays as the result for 30 days or more.
		String timeText = getResources().getString(R.string.text_1_month);
		String[] singular = getResources().getStringArray(R.array.singular_time);
		String[] plural = getResources().getStringArray(R.array.plural_time);

		// 24 * 60 * 60 * 30 is 2,592,000 seconds, thirty days.
		if (time < 24 * 60 * 60 * 30) {
			if (time >= 24 * 60 * 60) {
				// Each branch keeps only the largest whole unit by integer division: 90000 seconds
				// gives 1 day, and 7200 gives 2 hours.
				long days = time / (24 * 60 * 60);
				timeText = days + " " + (days > 1 ? plural[0] : singular[0]);
			} else if (time >= 60 * 60) {
				long hrs = time / (60 * 60);
				timeText = hrs + " " + (hrs > 1 ? plural[1] : singular[1]);
			} else if (time >= 60) {
				long mins = time / 60;
				timeText = mins + " " + (mins > 1 ? plural[2] : singular[2]);
			} else {
				long secs = time;
				timeText = secs + " " + (secs > 1 ? plural[3] : singular[3]);
			}
		}

		return timeText;
	}

	/**
	 * A chart entry, a label and a count; compareTo orders entries by count, smallest first.
	 */
	private class Pair implements Comparable<Pair> {
		private String name;
		private int value;

		public Pair(String name, int value) {
			setName(name);
			setValue(value);
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getValue() {
			return value;
		}

		public void setValue(int value) {
			this.value = value;
		}

		@Override
		public int compareTo(Pair p) {
			// Compares by value only: a Pair of value 3 against one of value 5 returns -1, and
			// equal values return 0 whatever the names.
			return (p.getValue() > getValue()) ? -1 : ((p.getValue() < getValue()) ? 1
					: 0);
		}
	}

	/**
	 * The icon and status label of one recipient row, which the single-access tasks update after
	 * the server replies.
	 */
	private class ViewHolder {

		public ImageView img;
		public TextView status;
	}

	/**
	 * Parses server timestamps: date and time separated by a literal T, milliseconds, and a zone
	 * offset.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
	/**
	 * The display format for the share time and first-view dates.
	 */
	private SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
}
