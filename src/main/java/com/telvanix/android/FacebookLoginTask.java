/*
 * Logs in to the Telvanix service with a Facebook access token off the UI thread and then sends
 * the user into the app. A loading dialog opens as soon as the task is built, and execute must be
 * given the token, first name and last name in that order. loginWithFacebook calls
 * TelvanixApi.login and, when the account's Status is "Active" but its StatusInvite is not, sends
 * the name once and marks the invite active. handleLoginResult closes the dialog, disconnects the
 * Facebook session, and then either reports the failure or opens parse data, a custom URL or
 * UserActivity, in that priority.
 */
package com.telvanix.android;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;
import com.telvanix.android.utils.DialogHelper;
import com.facebook.Session;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

class FacebookLoginTask extends AsyncTask<String, Void, String> {

    final HomePage homePage;
    private Dialog progressDialog;

    /**
     * Shows the loading dialog at once, using homePage.accountEmail, which must already hold the
     * email.
     */
    public FacebookLoginTask(HomePage activity) {
        this.homePage = activity;
        progressDialog = DialogHelper.createLoadingDialog(activity,
                String.format(TelvanixUtils.getResources().getString(R.string.message_login_loading), homePage.accountEmail));
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... token) {
        return loginWithFacebook(token);
    }

    @Override
    protected void onPostExecute(String result){
        handleLoginResult(result);
    }

    /**
     * token[0] is the access token; token[1] and token[2] are the first and last names, used only
     * for the name update.
     */
    protected String loginWithFacebook(String... token) {
        try {
            String result = TelvanixApi.login("FACEBOOK", token[0]);
            if(!result.equals("Error: The token is not valid")) {
                // The name is sent only when StatusInvite is not "Active" and Status is "Active".
                // After that, StatusInvite is set to "Active" on TelvanixApi.getUser().
                if(!result.startsWith("Error") && !TelvanixApi.getUser().getString("StatusInvite").equals("Active") && TelvanixApi.getUser().getString("Status").equals("Active")) {
                    String nameResult = TelvanixApi.updateName(token[1], token[2]);
                    if(nameResult.startsWith("Error")) {
                        // A failed name update replaces the login result, so the user sees that
                        // error instead of entering the app.
                        return nameResult;
                    } else {
                        TelvanixApi.getUser().put("StatusInvite", "Active");
                    }
                }
            }
            return result;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached after any caught exception; handleLoginResult treats null as the no-network
        // case.
        return null;
    }

    protected void handleLoginResult(String result) {
        progressDialog.cancel();

        //Return button state to disconnected
        if (Session.getActiveSession() != null) {
            homePage.facebookButton.setSession(null);
            Session.getActiveSession().closeAndClearTokenInformation();
        }

        if(result == null) {
            DialogHelper.showMessage(homePage, Messages.noNetworkMessage);
        } else if(result.startsWith("Error")) {
            // Login errors appear as a long toast, while a null result gets a dialog.
            TelvanixUtils.showToastDefault(homePage, result, Toast.LENGTH_LONG);
        } else {
            // Move to App
            if (homePage.getParseData() != null) {
                homePage.openParseData(homePage.getParseData());
            } else if (homePage.getCustomUrlGuid() != null) {
                homePage.openCustomUrl(homePage.getCustomUrlGuid());
            } else {
                Intent intent = new Intent(homePage, UserActivity.class);
                homePage.startActivity(intent);
                homePage.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        }
    }
}
