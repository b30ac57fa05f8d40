// Stand-in for the Dropbox Android SDK's com.dropbox.client2.android.AndroidAuthSession (its
// Android sign-in part, which no registry serves; the rest of com.dropbox.client2 is the real
// core SDK). There is no Dropbox app or web sign-in on this host: startAuthentication finishes
// at once with a fixed test token pair. With the system property telvanix.dropbox set (a base
// address such as http://127.0.0.1:PORT), the core SDK's calls go there instead of Dropbox's servers.
package com.dropbox.client2.android;

import android.content.Context;

import java.net.URI;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.routing.HttpRoute;

import com.dropbox.client2.session.AbstractSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;

public class AndroidAuthSession extends AbstractSession {
    private static final AccessTokenPair testResult = new AccessTokenPair("test-dropbox-token-key", "test-dropbox-token-secret");
    private static final String testUid = "1";

    // The outcome of the last startAuthentication, until finishAuthentication takes it.
    private AccessTokenPair pendingTokens;
    private String pendingUid;

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type) {
        super(appKeyPair, type);
    }

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type, AccessTokenPair accessTokenPair) {
        super(appKeyPair, type, accessTokenPair);
    }

    /**
     * The context is unused and nothing opens; the real SDK sends the user to the Dropbox app or a
     * browser here.
     */
    public void startAuthentication(Context context) {
        pendingTokens = new AccessTokenPair(testResult.key, testResult.secret);
        pendingUid = testUid;
    }

    public boolean authenticationSuccessful() {
        return pendingTokens != null;
    }

    /** Links the session with the tokens from startAuthentication and returns the user id. */
    public String finishAuthentication() throws IllegalStateException {
        if (pendingTokens == null) {
            throw new IllegalStateException("Authentication was not successful.");
        }
        setAccessTokenPair(pendingTokens);
        String uid = pendingUid;
        pendingTokens = null;
        pendingUid = null;
        return uid;
    }

    /** The SDK's client, routed to telvanix.dropbox when it is set, unless a route is forced already. */
    @Override
    public synchronized HttpClient getHttpClient() {
        HttpClient client = super.getHttpClient();
        String server = System.getProperty("telvanix.dropbox");
        // With no port in the property, getPort() gives -1, which HttpHost takes as the scheme's
        // default port.
        if (server != null && client.getParams().getParameter(ConnRoutePNames.FORCED_ROUTE) == null) {
            URI uri = URI.create(server);
            client.getParams().setParameter(ConnRoutePNames.FORCED_ROUTE,
                    new HttpRoute(new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme())));
        }
        return client;
    }

    @Override
    public void unlink() {
        super.unlink();
        pendingTokens = null;
        pendingUid = null;
    }
}
