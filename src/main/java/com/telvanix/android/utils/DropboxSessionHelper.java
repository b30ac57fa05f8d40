package com.telvanix.android.utils;

import com.telvanix.android.auth.DropboxConfig;
import com.telvanix.android.auth.UserSession;

public class DropboxSessionHelper {
    private static com.dropbox.client2.DropboxAPI<com.dropbox.client2.android.AndroidAuthSession> api;
    private static com.dropbox.client2.android.AndroidAuthSession authSession;

    /**
     * Until this runs, getApi returns null and isLinked returns false.
     */
    public static void initSession(com.dropbox.client2.session.AccessTokenPair tokens) {
        com.dropbox.client2.session.AppKeyPair appKeys = new com.dropbox.client2.session.AppKeyPair(
                "YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");

        authSession = new com.dropbox.client2.android.AndroidAuthSession(appKeys, DropboxConfig.accessType, tokens);
        api = new com.dropbox.client2.DropboxAPI<com.dropbox.client2.android.AndroidAuthSession>(authSession);
    }

    public static com.dropbox.client2.DropboxAPI<com.dropbox.client2.android.AndroidAuthSession> getApi() {
        return api;
    }

    public static boolean isLinked() {
        return api == null ? false : api.getSession().isLinked();
    }

    /**
     * Needs api set: initSession must run first, and again after a previous unlink that nulled
     * it.
     */
    public static  void unlink() {
        // The token is cleared even when not linked; api is nulled only when it was.
        AppPrefs.clearDropboxToken(TelvanixApi.getEmail());
        if (api.getSession().isLinked()) {
            api.getSession().unlink();
            api = null;
            UserSession.tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Account").setAction("Unlink From").setLabel("Dropbox").build());
        }
    }
}
