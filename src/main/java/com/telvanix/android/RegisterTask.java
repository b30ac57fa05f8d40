/*
 * Registers a new account in the background and routes the server's reply. "OK" logs the user in
 * with the same e-mail and password, and a null result reports no network. Numeric codes open
 * follow-up dialogs whose listeners are given this task. The loading dialog is created and shown
 * in the constructor, so building the task already shows it and must happen on the UI thread.
 * onRegisterResult cancels it for every reply.
 */
package com.telvanix.android;

import android.app.Dialog;
import android.os.AsyncTask;
import android.text.Html;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.DialogHelper;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

class RegisterTask extends AsyncTask<Void, Void, String> {
    final RegisterActivity activity;

    private Dialog progressDialog;
    private String firstName;
    private String lastName;
    String email;
    private String password;

    /**
     * The caller passes first name, last name, e-mail and password, in that order, which is the
     * order registerUser takes them in.
     */
    public RegisterTask(RegisterActivity activity, String firstName, String lastName, String email, String password) {
        this.activity = activity;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.password = password;

        progressDialog = DialogHelper.createLoadingDialog(activity, TelvanixUtils.getResources().getString(R.string.message_register_loading));
        progressDialog.show();
    }

    @Override
    protected String doInBackground(Void... params) {
        String result = null;

        try {
            // Failures are only logged, and the resulting null is reported as no network.
            result = TelvanixApi.registerUser(firstName, lastName, email, password);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException jsonExc) {
            jsonExc.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        onRegisterResult(result);
    }

    protected void onRegisterResult(String result) {
        progressDialog.cancel();
        if (result == null) {
            DialogHelper.showMessageWithCancel(activity, Messages.noNetworkMessage, null);
        } else {
            if(result.equals("OK")) {
                // The user is logged in straight away with the credentials just registered.
                RegisterActivity.startLogin(activity, email, password);
            } else {
                // Server error codes: e-mail already in use, account not yet activated
                switch (Integer.valueOf(result)) {
                    // Integer.valueOf needs any non-OK reply to be a plain number; codes other
                    // than the two handled fall through to the general error message.
                    case 10101:
                        DialogHelper.showConfirmDialog(activity, null, TelvanixUtils.getResources().getString(R.string.message_register_error_email_in_use), TelvanixUtils.getResources().getString(R.string.text_forgot_password), new ForgotPasswordDialogListener(this), TelvanixUtils.getResources().getString(R.string.text_ok), new EmailInUseDismissListener(this));
                        break;
                    case 10103:
                        // Html.fromHtml renders the markup in these message strings instead of
                        // showing the tags.
                        DialogHelper.showConfirmDialog(activity, null, Html.fromHtml(TelvanixUtils.getResources().getString(R.string.message_register_error_inactivated_email)), TelvanixUtils.getResources().getString(R.string.text_resend_email), new ResendConfirmClickListener(this), TelvanixUtils.getResources().getString(R.string.text_ok), new DialogCancelListener(this));
                        break;
                    default:
                        DialogHelper.showMessage(activity, Html.fromHtml(TelvanixUtils.getResources().getString(R.string.message_register_error_general)));
                }
            }
        }
    }

}
