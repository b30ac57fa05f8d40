/*
 * Handles the answer to the request that deletes the app's Facebook permissions; it only logs when
 * there is no error, and a failed response is ignored.
 */
package com.telvanix.android;

import com.telvanix.android.utils.DebugLog;
import com.facebook.Request;
import com.facebook.Response;

class FacebookRevokeCallback implements Request.Callback{
    final FacebookSessionCallback sessionCallback;

    FacebookRevokeCallback(FacebookSessionCallback sessionCallback) {
        this.sessionCallback = sessionCallback;
    }

    @Override
    public void onCompleted(Response response) {
        if (response.getError() == null) {
            DebugLog.d("Revoked Facebook Access");
        }
    }
}
