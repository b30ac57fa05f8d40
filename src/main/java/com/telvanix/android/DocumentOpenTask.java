/*
 * Loads a share's file and receive details, decides whether they may be shown, and opens
 * ViewerActivity. onPreExecute shows a loading dialog. doInBackground stores the guid and fetches
 * receiver or sender info. handleResult cancels the dialog and sorts the reply by its error text
 * or RenderStatus. For a receiver it then runs checkShareAccess, which sets timeLeft and rejects
 * killed, deleted, destructed or expired shares. A first view may go through a confirm dialog
 * whose buttons call back into this task, and every OnCancel listener used here calls goHome only
 * when fromUrl is set.
 */
package com.telvanix.android;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.DebugLog;
import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;

import org.joda.time.DateTime;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a share's file info off the UI thread, then opens ViewerActivity or shows a dialog
 * saying why it cannot. params[0] is the share guid.
 */
class DocumentOpenTask extends AsyncTask<String, Void, String> {

	final UserActivity activity;
	Dialog progressDialog;
	/**
	 * False from the first constructor and true from the second. It is passed to ViewerActivity as
	 * FROM URL and gates every goHome call made by this task's dialog listeners.
	 */
	boolean fromUrl;
	/**
	 * With -1, openViewerForReceive uses startActivity; any other value goes to
	 * startActivityForResult. openViewer ignores this field.
	 */
	int requestCode = -1;
	/**
	 * Set by checkShareAccess before a receiver viewer opens and sent as TIME LEFT. It is -1 when
	 * the share has no destruct time.
	 */
	long timeLeft;
	/**
	 * Subtracted from the device's current time before the time since first view is worked out. It
	 * is 0 unless passed to the second constructor.
	 */
	long clockOffset;
	/**
	 * Kept so an unauthorized response can be retried through ShareInfoTask with the same guid.
	 */
	String shareGuid;
	/**
	 * When true, a first view opens directly without a confirm dialog. Only the second constructor
	 * sets it, so it stays false after the first.
	 */
	boolean skipPrompt;

	/**
	 * Selects the sender info endpoint and the openViewer path. That path skips the PageCount
	 * check, checkShareAccess and all receive data.
	 */
	boolean viewAsSender;

	/**
	 * For opening from inside the app: fromUrl is false, there is no clock offset and the
	 * first-view prompt is not skipped.
	 */
	public DocumentOpenTask(UserActivity activity, int requestCode, boolean viewAsSender) {
		this.activity = activity;
		this.requestCode = requestCode;
		fromUrl = false;
		clockOffset = 0;
		this.viewAsSender = viewAsSender;
	}

	/**
	 * For opening from a URL: the task never views as sender, and the caller supplies the clock
	 * offset and whether to skip the first-view prompt.
	 */
	public DocumentOpenTask(UserActivity activity, int requestCode, long clockOffset, boolean skipPrompt) {
		this.activity = activity;
		this.requestCode = requestCode;
		this.clockOffset = clockOffset;
		fromUrl = true;
		this.skipPrompt = skipPrompt;
		viewAsSender = false;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Runs on the UI thread before doInBackground, so the dialog exists by the time
		// handleResult cancels it.
		progressDialog = DialogHelper.createLoadingDialog(activity, null);
		progressDialog.show();
	}

	@Override
	protected String doInBackground(String... params) {
		return fetchDocumentInfo(params);
	}

	@Override
	protected void onPostExecute(String response) {
		handleResult(response);
	}

	protected String fetchDocumentInfo(String... params) {
		try {
			// Written on the background thread and read in handleResult, which runs only after
			// doInBackground returns.
			shareGuid = params[0];
			if (!viewAsSender) {
				return TelvanixApi.getFileInfo(params[0]);
			} else {
				return TelvanixApi.getFileInfoAsSender(params[0]);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Any caught failure gives null, which handleResult reports as no network.
		return null;
	}

	protected void handleResult(String result) {
		super.onPostExecute(result);

		progressDialog.cancel();

		try {
			if (result == null) {
				DialogHelper.showMessageWithCancel(activity, Messages.noNetworkMessage, new OnCancelNullResultListener(this));
			} else if (result.contains("Recipient is not authorized to view shared document")) {
				DebugLog.d("Unauthorized, checking ShareInfo");
				new ShareInfoTask(activity).execute(shareGuid);
			} else if (result.startsWith("Error")) {
				DialogHelper.showMessageWithCancel(activity, result, new OnCancelErrorResponseListener(this));
			} else {
				DebugLog.d(result);
				// A missing key or malformed JSON from here on jumps to the JSONException catch.
				// That catch picks its message by whether the reply mentions File not found.
				JSONObject jsonObject = new JSONObject(result);
				JSONObject fileInfo = jsonObject.getJSONObject("FileInfo");

				if (fileInfo != null) {
					if (fileInfo.getString("RenderStatus").equals("Rendered")) {
						// A sender skips the PageCount and access checks and goes straight to the
						// viewer.
						if (viewAsSender) {
							openViewer(fileInfo);
						} else if (fileInfo.getInt("PageCount") > 0) {
							jsonObject = new JSONObject(result);
							JSONObject receiveInfo = jsonObject.getJSONObject("ReceiveInfo");
							boolean isNote = receiveInfo.getString("Source").equals("Note");

							// checkShareAccess must run before any openViewerForReceive call
							// because it sets timeLeft. When it returns false it has already shown
							// its own dialog.
							if (checkShareAccess(receiveInfo)) {
								// On a first view without skipPrompt, a timed share always gets a
								// confirm dialog. An untimed share gets one only when it carries a
								// message; otherwise it opens directly.
								if (receiveInfo.getInt("ViewCount") == 0 && !skipPrompt) {
									DebugLog.d("DestructSecond: " + receiveInfo.getInt("DestructSeconds"));
									if (receiveInfo.getInt("DestructSeconds") != -1) {
										// Newlines become <br/> because Html.fromHtml does not
										// keep plain newlines. An empty message selects the
										// template that has only the duration.
										Spanned message = (receiveInfo.getString("Message") != null && receiveInfo.getString("Message").length() > 0) ? Html.fromHtml(TelvanixUtils.getResources().getString(isNote ? R.string.message_open_new_note : R.string.message_open_new_file, receiveInfo.getString("SenderFirstName") + " " + receiveInfo.getString("SenderLastName"), receiveInfo.getString("Message").replace("\n", "<br/>"), TelvanixUtils.formatDuration(receiveInfo.getInt("DestructSeconds")))) : Html.fromHtml(TelvanixUtils.getResources().getString(isNote ? R.string.message_open_new_note_without_message : R.string.message_open_new_file_without_message, TelvanixUtils.formatDuration(receiveInfo.getInt("DestructSeconds"))));
										// The title is the part of DocumentPath after the last
										// slash: files/report.pdf gives report.pdf. A path with no
										// slash gives the whole string, since lastIndexOf returns
										// -1 and -1 + 1 is 0.
										DialogHelper.showConfirmDialog(activity, fileInfo.getString("DocumentPath").substring(fileInfo.getString("DocumentPath").lastIndexOf("/") + 1), message, TelvanixUtils.getResources().getString(R.string.text_cancel), new OnClickCancelNotifyListener(this), TelvanixUtils.getResources().getString(R.string.text_view_now), new OnClickViewNowListener(this, fileInfo, receiveInfo));
									} else if ((receiveInfo.getString("Message") != null && receiveInfo.getString("Message").length() > 0)) {
										Spanned message = Html.fromHtml(TelvanixUtils.getResources().getString(R.string.message_share_message, receiveInfo.getString("SenderFirstName") + " " + receiveInfo.getString("SenderLastName"), receiveInfo.getString("Message").replace("\n", "<br/>")));
										DialogHelper.showConfirmDialog(activity, fileInfo.getString("DocumentPath").substring(fileInfo.getString("DocumentPath").lastIndexOf("/") + 1), message, TelvanixUtils.getResources().getString(R.string.text_cancel), new OnClickCancelShareListener(this), TelvanixUtils.getResources().getString(R.string.text_view_now), new OnClickViewSharedListener(this, fileInfo, receiveInfo));
									} else {
										openViewerForReceive(fileInfo, receiveInfo);
									}
								} else {
									openViewerForReceive(fileInfo, receiveInfo);
								}
							}
						}
					} else if (fileInfo.getString("RenderStatus").equals("Deleted")) {
						DialogHelper.showMessageWithCancel(activity, TelvanixUtils.getResources().getString(R.string.message_customurl_content_destructed), new OnCancelDeletedRenderListener(this));
					} else if (fileInfo.getString("RenderStatus").equals("In Progress")) {
						DialogHelper.showMessageWithCancel(activity, TelvanixUtils.getResources().getString(R.string.message_open_status_inprogress), new OnCancelInProgressListener(this));
					} else if (fileInfo.getString("RenderStatus").equals("Error")) {
						DialogHelper.showMessageWithCancel(activity, TelvanixUtils.getResources().getString(R.string.message_open_status_error), new OnCancelRenderErrorListener(this));
					} else {
						// Any other RenderStatus value is inserted into the not-ready message with
						// String.format.
						DialogHelper.showMessageWithCancel(activity, String.format(TelvanixUtils.getResources().getString(R.string.message_open_error_doc_not_ready), fileInfo.getString("RenderStatus")), new OnCancelNotReadyListener(this));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// result cannot be null here, because a null reply never reaches the JSON parsing.
			if (result.contains("File not found")) {
				DialogHelper.showMessageWithCancel(activity, TelvanixUtils.getResources().getString(R.string.message_open_error_doc_not_found), new OnCancelFileNotFoundListener(this));
			} else {
				DialogHelper.showMessageWithCancel(activity, TelvanixUtils.getResources().getString(R.string.message_open_error_general), new OnCancelGeneralErrorListener(this));
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			// date format is wrong
			e.printStackTrace();
		}
	}

	/**
	 * Sender view: both time extras are -1 and the receive-only extras are empty or false.
	 * requestCode is ignored, so this always uses startActivity.
	 */
	private void openViewer(JSONObject fileInfo) throws JSONException {
		Intent intent = new Intent(activity, ViewerActivity.class);
		
		// Set intent extras
		intent.putExtra("GUID", fileInfo.getString("ShareGuid"));
		intent.putExtra("PAGE COUNT", fileInfo.getInt("PageCount"));
		intent.putExtra("FILE NAME", fileInfo.getString("DocumentPath").substring(fileInfo.getString("DocumentPath").lastIndexOf("/") + 1));
		intent.putExtra("TIME LEFT", -1);
		intent.putExtra("FROM URL", fromUrl);
		intent.putExtra("TIME FULL", -1);
		intent.putExtra("SENDER EMAIL", fileInfo.getString("UserEmail"));
		intent.putExtra("LAST VIEWED PAGE", 0);
		intent.putExtra("WEBVIEW", false);
		intent.putExtra("isForwardingAllowed", "");
		intent.putExtra("SENDER NAME", "");
		intent.putExtra("MESSAGE", "");
		intent.putExtra("VIEW AS SENDER", true);
		intent.putExtra("IMAGEFORMAT", fileInfo.getString("ImageFormat"));
		intent.putExtra("WATERMARK", false);
		
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	/**
	 * Receiver view, called from handleResult or from the two view-now confirm listeners. It reads
	 * timeLeft, so checkShareAccess must already have run on this task.
	 */
	void openViewerForReceive(JSONObject fileInfo, JSONObject receiveInfo) throws JSONException {
		Intent intent = new Intent(activity, ViewerActivity.class);
		
		// Set intent extras
		intent.putExtra("GUID", fileInfo.getString("ShareGuid"));
		intent.putExtra("PAGE COUNT", fileInfo.getInt("PageCount"));
		intent.putExtra("FILE NAME", fileInfo.getString("DocumentPath").substring(fileInfo.getString("DocumentPath").lastIndexOf("/") + 1));
		intent.putExtra("TIME LEFT", timeLeft);
		intent.putExtra("FROM URL", fromUrl);
		intent.putExtra("TIME FULL", receiveInfo.getInt("DestructSeconds"));
		intent.putExtra("SENDER EMAIL", fileInfo.getString("UserEmail"));
		intent.putExtra("LAST VIEWED PAGE", receiveInfo.getInt("LastViewedPage"));
		intent.putExtra("SOURCE", receiveInfo.getString("Source"));
		intent.putExtra("WEBVIEW", receiveInfo.getBoolean("IsWebView"));
		intent.putExtra("isForwardingAllowed", receiveInfo.getString("IsForwardingAllowed"));
		intent.putExtra("SENDER NAME", receiveInfo.getString("SenderFirstName") + " " + receiveInfo.getString("SenderLastName"));
		intent.putExtra("MESSAGE", receiveInfo.getString("Message"));
		intent.putExtra("VIEW AS SENDER", false);
		intent.putExtra("IMAGEFORMAT", fileInfo.getString("ImageFormat"));
		// True only when ShareOptions exists and its JSON text contains watermark. For example,
		// ["watermark"] gives true and a missing array gives false.
		intent.putExtra("WATERMARK", receiveInfo.optJSONArray("ShareOptions") != null ? receiveInfo.getJSONArray("ShareOptions").toString().contains("watermark") : false);
		
		if (requestCode != -1){
			activity.startActivityForResult(intent, requestCode);
			activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		} else {
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		}
	}

	/**
	 * Sets timeLeft, then returns true only if the share may be opened. Each false return has
	 * first shown a dialog whose cancel listener checks fromUrl.
	 */
	private boolean checkShareAccess(JSONObject receiveInfo) throws JSONException, ParseException {
		if (!fromUrl) {
			// Only inside the app: if the shown fragment is a ReceiveHomeFragment, it is given the
			// fresh receive data.
			Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.fragment_container);
			if (fragment instanceof ReceiveHomeFragment) ((ReceiveHomeFragment) fragment).updateShare(receiveInfo);
		}

		boolean isNote = receiveInfo.getString("Source").equals("Note");
		long destructionTime = receiveInfo.getLong("DestructSeconds");
		// A DestructSeconds of -1 means no timer, and the expiry check below is skipped for it.
		if (destructionTime == -1){
			timeLeft = -1;
		} else {
			// No view yet, or a ViewFirstTime equal to this fixed string, gives the full duration.
			if (receiveInfo.getInt("ViewCount") == 0 || receiveInfo.getString("ViewFirstTime").equalsIgnoreCase("0001-01-01T08:00:00+08:00")){
				timeLeft = destructionTime;
			} else {
				DateTime firstView = TelvanixUtils.parseDate(receiveInfo.getString("ViewFirstTime"));
				DateTime now = new DateTime();
	 			// Elapsed time is measured from the device clock minus clockOffset. For example,
	 			// with DestructSeconds 600 and a divideRounded result of 650, timeLeft is -50 and
	 			// the share counts as expired below.
	 			timeLeft = destructionTime - TelvanixUtils.divideRounded(now.getMillis() - clockOffset - firstView.getMillis());
			}
		}

		String status = receiveInfo.getString("ShareStatus");

		// Order matters: Killed and Deleted override everything else, and a share never viewed is
		// allowed before IsDestructed and expiry are checked.
		if (status.equalsIgnoreCase("Killed")) {
			DialogHelper.showMessageWithCancel(activity, TelvanixUtils.getResources().getString(isNote ? R.string.message_customurl_note_disabled : R.string.message_customurl_file_disabled), new OnCancelKilledListener(this));
			return false;
		} else if (status.equalsIgnoreCase("Deleted")) {
			DialogHelper.showMessageWithCancel(activity, TelvanixUtils.getResources().getString(isNote ? R.string.message_customurl_note_destructed : R.string.message_customurl_file_destructed), new OnCancelDeletedListener(this));
			return false;
		} else if (receiveInfo.getInt("ViewCount") == 0) {
			return true;
		} else if (receiveInfo.getBoolean("IsDestructed")) {
			DialogHelper.showMessageWithCancel(activity, TelvanixUtils.getResources().getString(isNote ? R.string.message_customurl_note_destructed : R.string.message_customurl_file_destructed), new OnCancelDestructedListener(this));
			return false;
		} else {
			// Expiry applies only to timed shares, and a timeLeft of 0 already counts as expired.
			if (receiveInfo.getLong("DestructSeconds") != -1) {
				if (timeLeft <= 0) {
					DialogHelper.showMessageWithCancel(activity, TelvanixUtils.getResources().getString(isNote ? R.string.message_customurl_note_destructed : R.string.message_customurl_file_destructed), new OnCancelExpiredListener(this));
					return false;
				}
			}
		}
		return true;
	}
}
