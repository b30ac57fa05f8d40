package com.telvanix.android;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixUtils;
import com.telvanix.android.utils.DebugLog;
import com.telvanix.android.utils.DialogHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the LinkedIn profile with the dialog's code, then logs in to the server with the same
 * value.
 */
class LinkedInLoginTask extends AsyncTask<String, Void, String> {
    final HomePage homePage;
    Dialog progressDialog;

    LinkedInLoginTask(HomePage homePage) {
        this.homePage = homePage;
    }

    @Override
    protected String doInBackground(String... token) {
        return loginWithLinkedIn(token);
    }

    @Override
    protected void onPostExecute(String result) {
        handleLinkedInResult(result);
    }

    protected String loginWithLinkedIn(String... token) {
        String code = token[0];

        //Use OAuth token to request user data
        try {
            // The code is sent as the oauth2_access_token query parameter. The JSON answer uses
            // the keys firstName, lastName and emailAddress. The profile server's address can be
            // set with the system property telvanix.linkedin.
            URL profileUrl = new URL(System.getProperty("telvanix.linkedin", "https://api.linkedin.com") + "/v1/people/~:" +
                    "(email-address,first-name,last-name)?format=json&" +
                    "oauth2_access_token="+code);
            HttpURLConnection connection = (HttpURLConnection) profileUrl.openConnection();
            connection.setDoInput(true);

            JSONObject profile;
            String firstName = null;
            String lastName = null;

            // Any status other than 200 leaves both names null, which leads to "Error: Cannot
            // retrieve user's profile". A missing key throws JSONException and gives null instead.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                profile = new JSONObject(TelvanixUtils.readText(connection.getInputStream()));

                DebugLog.d(profile.toString());

                firstName = profile.getString("firstName");
                lastName = profile.getString("lastName");
                homePage.accountEmail = profile.getString("emailAddress");
            } else {
                DebugLog.d(connection.getResponseCode() + "");
            }

            // Log in with the LinkedIn token
            if(firstName != null && lastName != null) {
                // Posted to the UI thread before the login call, so it runs ahead of
                // onPostExecute. accountEmail is already set for its message.
                homePage.runOnUiThread(new LinkedInProgressRunnable(this));

                String result = TelvanixApi.login("LINKEDINWEBVIEW", code);
                // An error, such as the invalid-token message, skips the name update but is still
                // returned and shown as a toast.
                if(!result.equals("Error: The token is not valid")) {
                    // Same rule as the other login tasks: names are sent only when StatusInvite is
                    // not "Active" and Status is "Active".
                    if(!result.startsWith("Error") && !TelvanixApi.getUser().getString("StatusInvite").equals("Active") && TelvanixApi.getUser().getString("Status").equals("Active")) {
                        String nameResult = TelvanixApi.updateName(firstName, lastName);
                        // A failed name update replaces the login result.
                        if(nameResult.startsWith("Error")) {
                            return nameResult;
                        } else {
                            TelvanixApi.getUser().put("StatusInvite", "Active");
                        }
                    }
                }
                return result;
            } else {
                return "Error: Cannot retrieve user's profile";
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only after a caught exception. The null result is shown as the default error.
        return null;
    }

    protected void handleLinkedInResult(String result) {
        // The dialog is only created once the profile has been fetched
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        if(result == null) {
            DialogHelper.showMessage(homePage, Messages.noNetworkMessage);
        } else if(result.startsWith("Error")) {
            TelvanixUtils.showToastDefault(homePage, result, Toast.LENGTH_LONG);
        } else {
            // Move to App

            if (homePage.getParseData() != null) {
                // Same routing as the other login tasks: parse data first, then the custom URL
                // guid, then UserActivity.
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
