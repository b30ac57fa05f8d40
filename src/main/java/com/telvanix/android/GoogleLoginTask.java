/*
 * Logs in to the Telvanix service with a Google OAuth token off the UI thread and then sends the
 * user into the app. The loading dialog opens when the task is built and names the account taken
 * from HomePage.googleApiClient. loginWithGoogle fetches a token for that same account, logs in
 * with it, and asks again with a fresh token when the server calls it invalid. When the account's
 * Status is "Active" but its StatusInvite is not, it sends the given and family names from the
 * Google profile once. handleGoogleResult closes the dialog and shows the failure, or opens parse
 * data, a custom URL or UserActivity, in that order.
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

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

class GoogleLoginTask extends AsyncTask<Void, Void, String> {
    final HomePage homePage;
    private Dialog progressDialog;

    public GoogleLoginTask(HomePage activity) {
        this.homePage = activity;
        // The message uses the same getAccountName(googleApiClient) value that loginWithGoogle passes to
        // GoogleAuthUtil.getToken.
        progressDialog = DialogHelper.createLoadingDialog(activity,
                String.format(TelvanixUtils.getResources().getString(R.string.message_login_loading),
                        com.google.android.gms.plus.Plus.AccountApi.getAccountName(HomePage.googleApiClient)));
        progressDialog.show();
    }

    @Override
    protected String doInBackground(Void... params) {
        return loginWithGoogle(params);
    }

    @Override
    protected void onPostExecute(String result){
        handleGoogleResult(result);
    }

    protected String loginWithGoogle(Void... params) {
        // Counts tokens the server rejected; the loop allows three.
        int attempts = 0;
        try {
            // Example: three invalid-token answers raise attempts to 1, 2 and 3, and at 3 the loop
            // ends with the fixed error below.
            do {
                // GoogleAuthUtil.getToken blocks on network work, so it must run here on the
                // background thread.
                String token = com.google.android.gms.auth.GoogleAuthUtil.getToken(homePage, com.google.android.gms.plus.Plus.AccountApi.getAccountName(HomePage.googleApiClient),
                        "oauth2:https://www.googleapis.com/auth/plus.me " +
                                "https://www.googleapis.com/auth/userinfo.email "+
                                "https://www.googleapis.com/auth/plus.profile.emails.read");

                String result = TelvanixApi.login("GOOGLE", token);
                if(!result.equals("Error: The token is not valid")) {
                    if(!result.startsWith("Error") && !TelvanixApi.getUser().getString("StatusInvite").equals("Active") && TelvanixApi.getUser().getString("Status").equals("Active")) {
                        // The names come from the current Plus profile of the same client, not
                        // from the login answer.
                        String nameResult = TelvanixApi.updateName(com.google.android.gms.plus.Plus.PeopleApi.getCurrentPerson(HomePage.googleApiClient).getName().getGivenName(),
                                com.google.android.gms.plus.Plus.PeopleApi.getCurrentPerson(HomePage.googleApiClient).getName().getFamilyName());
                        if(nameResult.startsWith("Error")) {
                            // A failed name update replaces the login result, so the user sees
                            // that error instead of entering the app.
                            return nameResult;
                        } else {
                            TelvanixApi.getUser().put("StatusInvite", "Active");
                        }
                    }
                    return result;
                } else {
                    // clearToken receives the rejected token before the loop asks again.
                    com.google.android.gms.auth.GoogleAuthUtil.clearToken(homePage, token);
                }
            } while(++attempts != 3);
            // Reached only after three invalid-token answers in a row.
            return "Error: Problem getting token from Google";
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (com.google.android.gms.auth.UserRecoverableAuthException e) {
            e.printStackTrace();
            // Returns a fixed message starting with "Error", so it is shown as a toast.
            return "Error getting token 1";
        } catch (com.google.android.gms.auth.GoogleAuthException e) {
            e.printStackTrace();
            // Other Google auth failures get their own fixed message, also shown as a toast.
            return "Error getting token 2";
        }

        // URL, I/O and JSON failures fall through to null, which is shown as the no-network
        // message.
        return null;
    }

    protected void handleGoogleResult(String result) {
        progressDialog.cancel();
        if(result == null) {
            DialogHelper.showMessage(homePage, Messages.noNetworkMessage);
        } else if(result.startsWith("Error")) {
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
