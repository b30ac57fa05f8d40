/*
 * Builds the sign-in screen, with e-mail and password boxes that use their own text as a grey
 * placeholder, and hands clicks to separate listener classes that call back into the
 * package-private methods here. After a successful sign-in it either hands over a pending payload
 * or GUID from BaseActivity or opens UserActivity. Two background tasks form a chain:
 * CheckDocumentTask lists the user's received shares, finds the one whose ShareGuid matches
 * getCustomUrlGuid() and works out its destruction time. If time is left, it starts
 * OpenViewerTask, which fetches the file info and opens ViewerActivity. The fields fileName,
 * timeFull and timeRemaining are written by the first task and read by the second.
 */
package com.telvanix.android;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.AppPrefs;
import com.telvanix.android.utils.DebugLog;
import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login page. After sign-in, a pending share link or push payload (extras "CUSTOMURL GUID" and
 * "PARSE DATA", read by BaseActivity) opens in UserActivity.
 */
@SuppressLint("SimpleDateFormat")
public class LoginActivity extends BaseActivity {

	// ****** GUI Constants ******
	private TextView createAccount;				// Create Account label.
	private TextView forgotPassword;			// Forgot Password label.	
	private Button submitButton;				// Submit button.	
	/**
	 * Package-private, unlike the labels and button, so classes in the same package can reach
	 * them.
	 */
	EditText emailText;					// Email text box.
	EditText passwordText;				// Password text box.

	// *** Constant for Destruction ***
	private String fileName; // DOCUMENT NAME
	/**
	 * Holds -1 when the share has no destruction timer; otherwise it can be zero or negative once
	 * the time is used up.
	 */
	private int timeRemaining; // TIME LEFT IN SECONDS
	private int timeFull; // TIME FULL

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// Block screenshots of this screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
		// Final because the anonymous focus listeners below capture it.
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Get components
		emailText = (EditText) findViewById(R.id.login_email);
		passwordText = (EditText) findViewById(R.id.login_password);
		submitButton = (Button) findViewById(R.id.login_submit_button);
		forgotPassword = (TextView) findViewById(R.id.login_forgot_password);
		createAccount = (TextView) findViewById(R.id.login_create_account);
		
		// An e-mail handed over by the reset screen, then an explicit EMAIL extra, take priority
		// over the cached last login.
		if(getIntent().getStringExtra("EMAIL_RESET") != null){
			emailText.setText(getIntent().getStringExtra("EMAIL_RESET"));
			emailText.setTextColor(Color.BLACK);
		}else if(getIntent().getStringExtra("EMAIL") != null){
			emailText.setText(getIntent().getStringExtra("EMAIL"));
			emailText.setTextColor(Color.BLACK);
		}else if(AppPrefs.getLastLogin() != null){
			emailText.setText(AppPrefs.getLastLogin());
			emailText.setTextColor(Color.BLACK);
		}

		// The placeholder is real text in the box, so gaining focus clears it only when the text
		// matches R.string.text_email, ignoring case. Losing focus with an empty box puts it back
		// in grey.
		emailText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					imm.showSoftInput(v, 0);
				}
				// Read before any setText, so the emptiness check below sees the text as it was
				// when focus changed.
				String curText = ((EditText) v).getText().toString();

				if (hasFocus) {
					((EditText) v).setTextColor(Color.BLACK); // Change text
																				// color

					// Delete default text
					if (curText.equalsIgnoreCase(getResources().getString(
							R.string.text_email))) {
						((EditText) v).setText("");
					}
				}

				if (!hasFocus && curText.length() == 0) {
					((EditText) v).setText(getResources().getString(
							R.string.text_email)); // Add default text
					((EditText) v).setTextColor(Color.parseColor("#CCCCCC")); // Change
																							// text
																							// color
				}

			}
		});

		// Same placeholder handling as the e-mail box, matched against R.string.text_password.
		passwordText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					imm.showSoftInput(v, 0);
				}
				String curText = ((EditText) v).getText().toString();

				if (hasFocus) {
					((EditText) v).setTextColor(Color.BLACK); // Change text
																				// color

					// Delete default text
					if (curText.equalsIgnoreCase(getResources().getString(
							R.string.text_password))) {
						((EditText) v).setText("");
					}
				}

				if (!hasFocus && curText.length() == 0) {
					((EditText) v).setText(getResources().getString(
							R.string.text_password)); // Add default text
					((EditText) v).setTextColor(Color.parseColor("#CCCCCC")); // Change
																							// text
																							// color
				}
			}
		});

		submitButton.setOnFocusChangeListener(new FocusKeyboardHider(this, imm));

		submitButton.setOnClickListener(new LoginButtonListener(this, imm));

		forgotPassword.setText(Html
				.fromHtml(getString(R.string.text_login_forgot_password)));
		forgotPassword.setOnClickListener(new ForgotPasswordClickListener(this));

		createAccount.setText(Html
				.fromHtml(getString(R.string.text_login_create_account)));
		createAccount.setOnClickListener(new CreateAccountClickListener(this));
	}

	/**
	 * Package-private entry points for the click listener classes set up in onCreate.
	 */
	void onCreateAccountClick() {
		startRegisterActivity();
	}

	void onForgotPasswordClick() {
		startResetPasswordActivity();
	}

	private void startRegisterActivity() {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
	
	private void startResetPasswordActivity(){
		Intent intent = new Intent(this, ResetPasswordActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// From a link, back goes to a fresh HomePage with CLEAR_TOP instead of finishing, which
		// drops the link.
		if (getCustomUrlGuid() != null) { // if custom URL, go back to My File page
			Intent intent = new Intent(this, HomePage.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else
			super.onBackPressed();
	}

	/******************************* Login user in ******************************/
	void onLoginSuccess() {
		// After sign-in, a pending push payload or link opens in UserActivity, which checks
		// access to the document; otherwise the user page opens.
		if (getParseData() != null) {
			openParseData(getParseData());
		} else if (getCustomUrlGuid() != null) { // custom URL
			openCustomUrl(getCustomUrlGuid());
		} else {
			Intent intent = new Intent(this, UserActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		}
	}

	/****************** SUBMIT TO WEB SERVICE *************************************/
	void loginWithCredentials(String email, String password) {
		LoginTask task = new LoginTask(this, email, password);
		task.execute();
	}

	/**
	 * For an account that is not activated yet: send the activation e-mail again, or sign in
	 * again once the account has been activated.
	 */
	void showResendDialog(String email, String password) {
		// The title is null. Resending passes only the e-mail, while signing in again passes both
		// the e-mail and the password.
		DialogHelper.showConfirmDialog(this, null,
				getResources().getString(R.string.message_register_error_inactivated_email),
				getResources().getString(R.string.text_resend_email),
				new ResendActivationListener(this, email),
				getResources().getString(R.string.text_sign_in),
				new RetryLoginListener(this, email, password));
	}

	/**
	 * Both the GUID and fileName are passed, but OpenViewerTask reads only params[0]; it takes the
	 * file name from the fileName field.
	 */
	private void startViewer() {
		OpenViewerTask task = new OpenViewerTask();
		task.execute(getCustomUrlGuid(), fileName);
	}

	/********************************
	 * Call a WebService to check whether the file is properly shared with you
	 * and get the destruction timer
	 *******************************/

	private class CheckDocumentTask extends AsyncTask<Void, Void, String> {

		Dialog openingDialog;

		@Override
		protected void onPreExecute() {
			// Shown on the main thread before doInBackground and cancelled first thing in
			// onPostExecute, so it covers the whole network call.
			openingDialog = DialogHelper.createLoadingDialog(LoginActivity.this, null);
			openingDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Every checked failure is printed and turned into a null result, which onPostExecute
			// reports as the no-network message.
			try {
				return TelvanixApi.listReceives();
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
			openingDialog.cancel();
			// Each message dialog here calls onBackPressed when cancelled, which leaves the screen
			// by the custom-URL branch of onBackPressed when a GUID is present.
			if (result == null) {
				DialogHelper.showMessageWithCancel(LoginActivity.this,
						Messages.noNetworkMessage, new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								onBackPressed();
							}

						});

			} else if (result.startsWith("Error: No receive records found")) {
				DialogHelper
						.showMessageWithCancel(
								LoginActivity.this,
								getResources()
										.getString(
												R.string.message_customurl_wrong_recipient),
								new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(
											DialogInterface dialog) {
										onBackPressed();
									}

								});
			} else if (result.startsWith("Error")) {
				DialogHelper.showMessageWithCancel(LoginActivity.this, result,
						new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								onBackPressed();
							}

						});
			} else {
				try {
					JSONObject response = new JSONObject(result);
					JSONArray receives = response.getJSONArray("Receives");

					// Entries are scanned in order and the first matching ShareGuid decides the
					// outcome. A JSONException or IllegalArgumentException inside one entry skips
					// it and the loop goes on to the next.
					if (receives.length() != 0) {
						for (int i = 0; i < receives.length(); i++) {
							try {
								JSONObject receiver = receives.getJSONObject(i);
								if (receiver.getString("ShareGuid").equals(getCustomUrlGuid())) {
									String shareStatus = receiver.getString("ShareStatus");

									// Deleted or Killed shares stop here and never set the file
									// fields or reach the viewer.
									if (shareStatus.equals("Deleted")
											|| shareStatus.equals("Killed")) {
										DialogHelper
												.showMessageWithCancel(
														LoginActivity.this,
														getResources()
																.getString(
																		R.string.message_customurl_disabled),
														new DialogInterface.OnCancelListener() {

															@Override
															public void onCancel(
																	DialogInterface dialog) {
																onBackPressed();
															}

														});
									} else {
										// Separate the file name from the file
										// path
										fileName = receiver.getString("DocumentPath");
										// Keeps the text after the last '/'; for example,
										// "docs/q1/report.pdf" gives "report.pdf". With no '/',
										// lastIndexOf returns -1 and the whole path is kept.
										fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
										DebugLog.d(fileName);
										timeFull = receiver.getInt("DestructSeconds");
										// There is no destruction timer
										if (timeFull == -1)
											timeRemaining = -1;
										// Has been viewed, calculate timer
										else if (receiver.getInt("ViewCount") != 0
												&& !receiver.getString("ViewFirstTime").equalsIgnoreCase("0001-01-01T08:00:00+08:00")) {
											
											// Read with or without milliseconds.
											Date firstView = null;
											firstView = TelvanixUtils.parseDate(receiver.getString("ViewFirstTime")).toDate();
											Date curDate = new Date();
											// Whole seconds since the first view, using integer
											// division. For example, with DestructSeconds 300 and
											// a first view 120 s ago, timeRemaining is 180 and the
											// viewer opens; at 400 s it is -100 and the destroyed
											// message shows.
											int timePassed = (int) ((curDate.getTime() - firstView.getTime()) / 1000);
											timeRemaining = timeFull - timePassed;
										}
										// Has not been viewed yet
										else
											timeRemaining = timeFull;

										// A timeFull of -1 skips the expiry test entirely, so a
										// share without a timer always goes on to the viewer.
										if (timeFull != -1 && timeRemaining <= 0) {
											DialogHelper.showMessageWithCancel(LoginActivity.this,
															getResources().getString(R.string.message_customurl_destructed),
																	new DialogInterface.OnCancelListener() {
																		@Override
																		public void onCancel(DialogInterface dialog) {
																			onBackPressed();
																		}
																	});
										} else {
											startViewer();
										}
									}
									// Returning here stops the fallback below, which otherwise
									// shows the wrong-recipient message when no entry matched.
									return;

								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							}
						}

						DialogHelper
								.showMessageWithCancel(
										LoginActivity.this,
										getResources()
												.getString(
														R.string.message_customurl_wrong_recipient),
										new DialogInterface.OnCancelListener() {

											@Override
											public void onCancel(
													DialogInterface dialog) {
												onBackPressed();
											}

										});
					} else {
						// An empty Receives array gets the same wrong-recipient message as a list
						// with no match.
						DialogHelper
								.showMessageWithCancel(
										LoginActivity.this,
										getResources()
												.getString(
														R.string.message_customurl_wrong_recipient),
										new DialogInterface.OnCancelListener() {

											@Override
											public void onCancel(
													DialogInterface dialog) {
												onBackPressed();
											}

										});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/******************************* Open Viewer with File ***************************/

	private class OpenViewerTask extends AsyncTask<String, Void, String> {

		Dialog openingDialog;

		@Override
		protected void onPreExecute() {
			openingDialog = DialogHelper.createLoadingDialog(LoginActivity.this, null);
			openingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Only the GUID is sent; failures become null, as in CheckDocumentTask.
				return TelvanixApi.getFileInfo(params[0]);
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
			openingDialog.cancel();
			try {
				if (result == null) {
					DialogHelper.showMessage(LoginActivity.this,
							Messages.noNetworkMessage);
				} else if (result.startsWith("Error")) {
					DialogHelper.showMessage(LoginActivity.this, result);

				} else {
					JSONObject json = new JSONObject(result);
					JSONObject fileInfo = json.getJSONObject("FileInfo");

					if (fileInfo != null) {

						// Any RenderStatus other than "Rendered" is shown to the user, placed into
						// the not-ready message text.
						if (!fileInfo.getString("RenderStatus").equals(
								"Rendered"))
							DialogHelper
									.showMessage(
											LoginActivity.this,
											String.format(
													getResources()
															.getString(
																	R.string.message_open_error_doc_not_ready),
													fileInfo.getString("RenderStatus")));

						// Success!!!
						else if (fileInfo.getInt("PageCount") > 0) {
							Intent intent = new Intent(LoginActivity.this,
									ViewerActivity.class);
							
							// ViewerActivity gets the share GUID, page count, file name, both
							// timer values and FROM URL set to true. TIME LEFT is -1 when the
							// share has no timer.
							intent.putExtra("GUID", getCustomUrlGuid());
							intent.putExtra("PAGE COUNT", fileInfo.getInt("PageCount"));
							intent.putExtra("FILE NAME", fileName);
							intent.putExtra("TIME LEFT", timeRemaining);
							intent.putExtra("FROM URL", true);
							intent.putExtra("TIME FULL", timeFull);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_left_in,
									R.anim.slide_left_out);
						}

					}
				}
			} catch (JSONException e) {
				// Covers a reply missing FileInfo, RenderStatus or PageCount. The raw reply is
				// added to the end of the general error text.
				DialogHelper.showMessage(LoginActivity.this,
						getResources().getString(R.string.message_open_error_general) +result);
			}
		}
	}
}
