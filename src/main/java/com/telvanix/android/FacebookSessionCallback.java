/*
 * Reacts to Facebook session state changes on the home page. When a session opens with any
 * declined permission, it shows a toast, asks Facebook to delete the app's permissions and closes
 * the session. Otherwise it requests the user's profile, and FacebookUserCallback carries the
 * token on to the login.
 */
package com.telvanix.android;

import android.widget.Toast;

import com.telvanix.android.utils.TelvanixUtils;
import com.telvanix.android.utils.DebugLog;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;

class FacebookSessionCallback implements Session.StatusCallback {
    final HomePage homePage;

    FacebookSessionCallback(HomePage homePage) {
        this.homePage = homePage;
    }

    // callback when session changes state
    @Override
    public void call(Session session, SessionState state, Exception exception) {
        if (state.isOpened()) {
            DebugLog.d("Logged in...");
            // Read here so the token can travel with the profile request's callback into the login
            // task.
            final String token = session.getAccessToken();
            // Any declined permission stops the login, not only the email one the toast mentions.
            if(!session.getDeclinedPermissions().isEmpty()) {
                TelvanixUtils.showToastDefault(homePage, "Your email address is required to login. Please try again.", Toast.LENGTH_SHORT);
                // Revoke app permissions
                new Request(session, "/me/permissions", null, HttpMethod.DELETE, new FacebookRevokeCallback(this)).executeAsync();

                //Return button state to disconnected
                if (Session.getActiveSession() != null) {
                    homePage.facebookButton.setSession(null);
                    Session.getActiveSession().closeAndClearTokenInformation();
                }
            } else {
                Request request = Request.newMeRequest(session, new FacebookUserCallback(this, token));
                Request.executeBatchAsync(request);
            }
        } else if (state.isClosed()) {
            DebugLog.d("Logged out...");
        }
    }
}
