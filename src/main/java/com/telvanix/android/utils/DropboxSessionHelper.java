package com.telvanix.android.utils;

import com.telvanix.android.auth.DropboxConfig;
import com.telvanix.android.auth.UserSession;

public class DropboxSessionHelper {
    private static com.dropbox.client2.a_2<com.dropbox.client2.android.a_2> session;
    private static com.dropbox.client2.android.a_2 authSession;

    /**
     * Until this runs, getSession returns null and isLinked returns false.
     */
    public static void initSession(com.dropbox.client2.c.k sessionStore) {
        com.dropbox.client2.c.l appKeys = new com.dropbox.client2.c.l(
                "YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");

        authSession = new com.dropbox.client2.android.a_2(appKeys, DropboxConfig.ACCESS_TYPE, sessionStore);
        session = new com.dropbox.client2.a_2<com.dropbox.client2.android.a_2>(authSession);
    }

    public static com.dropbox.client2.a_2<com.dropbox.client2.android.a_2> getSession() {
        return session;
    }

    public static boolean isLinked() {
        return session == null ? false : session.a().h();
    }

    /**
     * Needs session set: initSession must run first, and again after a previous unlink that nulled
     * it.
     */
    public static  void unlink() {
        // The token is cleared even when not linked; session is nulled only when it was.
        AppPrefs.clearDropboxToken(TelvanixApi.getEmail());
        if (session.a().h()) {
            session.a().c();
            session = null;
            UserSession.storage.a(new com.google.android.gms.b.e().a("Account").b("Unlink From").c("Dropbox").a());
        }
    }
}
