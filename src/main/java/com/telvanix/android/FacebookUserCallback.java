package com.telvanix.android;

import com.telvanix.android.utils.DebugLog;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;

class FacebookUserCallback implements Request.GraphUserCallback {
    final FacebookSessionCallback sessionCallback;
    final String accessToken;

    FacebookUserCallback(FacebookSessionCallback sessionCallback, String accessToken) {
        this.sessionCallback = sessionCallback;
        this.accessToken = accessToken;
    }

    // callback after Graph API response with user object
    @Override
    public void onCompleted(GraphUser user, Response response) {
        // A null user means no login starts.
        if (user != null) {
            // accountEmail must be set before FacebookLoginTask is built, because its constructor
            // puts it into the loading message.
            sessionCallback.homePage.accountEmail = (String)user.asMap().get("email");
            DebugLog.d(sessionCallback.homePage.accountEmail+" "+user.getFirstName()+" "+user.getLastName());
            // The argument order matches loginWithFacebook: token[0] is the access token, token[1]
            // the first name, token[2] the last name.
            new FacebookLoginTask(sessionCallback.homePage).execute(accessToken, user.getFirstName(), user.getLastName());
        }
    }
}
