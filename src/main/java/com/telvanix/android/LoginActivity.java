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
import android.widget.Toast;

import com.telvanix.android.config.AppConfig;
import com.telvanix.android.config.TrackingConfig;
import com.telvanix.android.utils.TelvanixCache;
import com.telvanix.android.utils.TelvanixDialog;
import com.telvanix.android.utils.TelvanixWebService;
import com.telvanix.android.utils.Logger;
import com.telvanix.android.utils.Utility;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login page
 */
@SuppressLint("SimpleDateFormat")
public class LoginActivity extends LockedFragmentActivity {

	// ****** GUI Constants ******
	private TextView createAccount;				// Create Account label.
	private TextView forgotPassword;			// Forgot Password label.	
	private Button submitButton;				// Submit button.	
	private EditText emailText;					// Email text box.
	private EditText passwordText;				// Password text box.

	// *** Constant for Destruction ***
	private String guid; // DOCUMENT ID FOR CUSTOM URL
	/**
	 * This is the part of DocumentPath after the last '/'.
	 */
	private String fileName; // DOCUMENT NAME
	/**
	 * Seconds left before destruction, or -1 when the document has no timer.
	 */
	private int timeRemaining; // TIME LEFT IN SECONDS
	/**
	 * DestructSeconds from the server; -1 means no destruction timer.
	 */
	private int timeFull; // TIME FULL

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// Block screenshots of this screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		TelvanixCache.getPreferences(this);

		// Handle Custom URL Launchers
		guid = getIntent().getStringExtra("GUID");
		// A non-null guid means this screen was opened from a custom URL. That changes what
		// login() and the back button do.
		if (guid != null) {
			Logger.logDebug("Login - CUSTOM URL - "
					+ guid);
		}

		// Get components
		emailText = (EditText) findViewById(R.id.login_email);
		passwordText = (EditText) findViewById(R.id.login_password);
		submitButton = (Button) findViewById(R.id.login_submit_button);
		forgotPassword = (TextView) findViewById(R.id.login_forgot_password);
		createAccount = (TextView) findViewById(R.id.login_create_account);
		
		// An explicit EMAIL extra takes priority over the cached last login.
		if(getIntent().getStringExtra("EMAIL") != null){
			emailText.setText(getIntent().getStringExtra("EMAIL"));
			emailText.setTextColor(Color.BLACK);
		}else if(TelvanixCache.getLastLogin() != null){
			emailText.setText(TelvanixCache.getLastLogin());
			emailText.setTextColor(Color.BLACK);
		}

		// The box shows its own hint text in grey. Black text marks real input, and the password
		// check relies on that colour.
		emailText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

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
							R.string.text_email))) {
						((EditText) v).setText("");
					}
				}

				// curText was read before the hint was cleared, so an empty box gets its hint back
				// when focus leaves.
				if (!hasFocus && curText.length() == 0) {
					((EditText) v).setText(getResources().getString(
							R.string.text_email)); // Add default text
					((EditText) v).setTextColor(Color.parseColor("#CCCCCC")); // Change
																							// text
																							// color
				}

			}
		});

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

		submitButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(emailText.getWindowToken(), 0);

				// The email is lower-cased before validation and before it is sent.
				String email = emailText.getText().toString().toLowerCase();
				// Validate email
				if (!Utility.isValidEmail(email)) {
					TelvanixDialog
							.showMsgDialog(
									LoginActivity.this,
									getResources().getString(
											R.string.text_error),
									getResources()
											.getString(
													R.string.message_login_email_error),
									null);

				} else {
					String pw = passwordText.getText().toString();
					// Validate password
					if (passwordText.getTextColors().getDefaultColor() != Color.BLACK || pw.length() == 0) {
						passwordText.clearFocus();
						
						TelvanixDialog
								.showMsgDialog(
										LoginActivity.this,
										getResources().getString(
												R.string.text_error),
										getResources()
												.getString(
														R.string.message_login_password_error),
										null);

					} else {
						submit(email, pw);
					}
				}
			}
		});

		forgotPassword.setText(Html
				.fromHtml(getString(R.string.text_login_forgot_password)));
		forgotPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startResetPasswordActivity();
			}

		});

		createAccount.setText(Html
				.fromHtml(getString(R.string.text_login_create_account)));
		createAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startRegisterActivity();
			}

		});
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
		
		// Track in Mixpanel - Land Login Page
		TrackingConfig.mMixpanelAPI.track("Land Login Page", null);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// From a link, back goes to HomePage with CLEAR_TOP and DONE_VIEWING instead of finishing.
		// That extra makes the base onResume only restore auth.
		if (guid != null) { // if custom URL, go back to My File page
			Intent intent = new Intent(this, HomePage.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("DONE_VIEWING", true);
			startActivity(intent);
		} else
			super.onBackPressed();
	}

	/******************************* Login user in ******************************/
	private void login() {
		// After sign-in, a link launch checks access to that one document; otherwise the user page
		// opens.
		if (guid != null) { // custom URL
			CheckDocumentTask task = new CheckDocumentTask();
			task.execute();
		} else {
			Intent intent = new Intent(this, UserActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			
			TrackingConfig.mMixpanelAPI.track("Log In", null);
		}
	}

	/****************** SUBMIT TO WEB SERVICE *************************************/
	private void submit(String email, String pw) {
		SignInTask task = new SignInTask(email, pw);
		task.execute();
	}

	private void startViewer() {
		OpenViewerTask task = new OpenViewerTask();
		task.execute(guid, fileName);
	}

	/********************************
	 * Call a WebService to check whether the file is properly shared with you
	 * and get the destruction timer
	 *******************************/

	private class CheckDocumentTask extends AsyncTask<Void, Void, String> {

		Dialog openingDialog;

		@Override
		protected void onPreExecute() {
			openingDialog = TelvanixDialog.createDialog(LoginActivity.this, null);
			openingDialog.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			try {
				// Failures come back either as thrown exceptions, which give null, or as text
				// starting with "Error".
				return TelvanixWebService.getReceivedDoc();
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
			// Every failure dialog here returns the user via onBackPressed when dismissed.
			if (result == null) {
				TelvanixDialog.showMsgDialog(LoginActivity.this,
						AppConfig.noNetworkMsg, new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface arg0) {
								onBackPressed();
							}

						});

			} else if (result.startsWith("Error: No receive records found")) {
				// This specific error must be tested before the generic "Error" prefix below, or
				// it would never match.
				TelvanixDialog
						.showMsgDialog(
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
				TelvanixDialog.showMsgDialog(LoginActivity.this, result,
						new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface arg0) {
								onBackPressed();
							}

						});
			} else {
				try {
					JSONObject response = new JSONObject(result);
					JSONArray receives = response.getJSONArray("Receives");

					// An empty list and a list with no matching ShareGuid both end in the
					// wrong-recipient message.
					if (receives.length() != 0) {
						for (int i = 0; i < receives.length(); i++) {
							try {
								JSONObject receiver = receives.getJSONObject(i);
								// Only the first entry whose ShareGuid equals the link's guid is
								// used.
								if (receiver.getString("ShareGuid").equals(guid)) {
									String shareStatus = receiver.getString("ShareStatus");

									if (shareStatus.equals("Deleted")
											|| shareStatus.equals("Killed")) {
										TelvanixDialog
												.showMsgDialog(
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
										// For example, "a/b/report.pdf" becomes "report.pdf". With
										// no '/', lastIndexOf gives -1, so the whole path is kept.
										fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
										Logger.logDebug(fileName);
										// A ViewFirstTime equal to the literal below is treated as
										// "not viewed yet", the same as a ViewCount of 0.
										timeFull = receiver.getInt("DestructSeconds");
										// There is no destruction timer
										if (timeFull == -1)
											timeRemaining = -1;
										// Has been viewed, calculate timer
										else if (receiver.getInt("ViewCount") != 0
												&& !receiver.getString("ViewFirstTime").equalsIgnoreCase("0001-01-01T08:00:00+08:00")) {
											
											SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
											Date firstView = null;
											firstView = sdf.parse(receiver.getString("ViewFirstTime"));
											Date curDate = new Date();
											// Whole seconds since the first view. Example: first
											// viewed 400 s ago with a 300 s timer leaves -100.
											int timePassed = (int) ((curDate.getTime() - firstView.getTime()) / 1000);
											timeRemaining = timeFull - timePassed;
										}
										// Has not been viewed yet
										else
											timeRemaining = timeFull;

										// With no timer, the viewer always opens. Zero or fewer
										// seconds left means the document counts as destroyed.
										if (timeFull != -1 && timeRemaining <= 0) {
											TelvanixDialog.showMsgDialog(LoginActivity.this,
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
									// The return skips the wrong-recipient dialog that follows the
									// loop.
									return;

								}
							} catch (JSONException e) {
								// A JSON or date error on one entry moves on to the next. If no
								// later entry matches, the wrong-recipient dialog is shown.
								e.printStackTrace();
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}

						TelvanixDialog
								.showMsgDialog(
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
						TelvanixDialog
								.showMsgDialog(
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
			openingDialog = TelvanixDialog.createDialog(LoginActivity.this, null);
			openingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Only params[0], the guid, is sent. The file name is read from the field when the
				// viewer starts.
				return TelvanixWebService.getFileInfo(params[0]);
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
					TelvanixDialog.showMsgDialog(LoginActivity.this,
							AppConfig.noNetworkMsg);
				} else if (result.startsWith("Error")) {
					TelvanixDialog.showMsgDialog(LoginActivity.this, result);

				} else {
					JSONObject json = new JSONObject(result);
					JSONObject fileInfo = json.getJSONObject("FileInfo");

					if (fileInfo != null) {

						// An unrendered document shows its status. A rendered one with zero pages
						// opens nothing and shows nothing.
						if (!fileInfo.getString("RenderStatus").equals(
								"Rendered"))
							TelvanixDialog
									.showMsgDialog(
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
							
							intent.putExtra("GUID", guid);
							intent.putExtra("PAGE COUNT", fileInfo.getInt("PageCount"));
							intent.putExtra("FILE NAME", fileName);
							// TIME LEFT and TIME FULL both carry -1 when the document has no
							// timer.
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
				TelvanixDialog.showMsgDialog(LoginActivity.this,
						getResources().getString(R.string.message_open_error_general) +result);
			}
		}
	}

	/**************************** Sign in a user with provided email and password **********/
	private class SignInTask extends AsyncTask<Void, Void, String> {

		private String email;
		private String pw;
		private Dialog dialog;

		public SignInTask(String email, String password) {
			this.email = email;
			this.pw = password;
			// Dialog
			dialog = TelvanixDialog
					.createDialog(
							LoginActivity.this,
							String.format(
									getResources().getString(R.string.message_login_logging), 
									email));
			// The dialog is shown when the task is constructed, before execute() is called.
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				return TelvanixWebService.login(email, pw);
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
			dialog.cancel();
			// Null means the background call threw.
			if (result == null) {
				TelvanixDialog
						.showMsgDialog(LoginActivity.this, AppConfig.noNetworkMsg);

			} else {
				Logger.logDebug(result);
				if (result.startsWith("Error")) {
					Utility.showToast(LoginActivity.this, result, Toast.LENGTH_LONG);
					// After an error the password is cleared and focused, so the hint text does
					// not come back.
					passwordText.setText("");
					passwordText.requestFocus();
				} 
				
				else {
					// Sign In successful: continue with the flow
					login();
				}
			}
		}
	}
}
