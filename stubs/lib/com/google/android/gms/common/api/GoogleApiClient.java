// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient (the
// device's sign-in service, which this host lacks). connect() always succeeds: it reports
// onConnected on the main thread, as the service does, for one fixed test account whose name
// and person name a test can set with setTestAccount. The Builder keeps only the connection
// callbacks: the APIs, scopes and connection-failed listeners given to it are ignored.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /**
         * This builds a client even when no API was added, where the real Builder throws
         * IllegalArgumentException.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    // The one account the stand-in signs in with.
    private static String testAccountName = "test.user@example.com";
    private static String testGivenName = "Test";
    private static String testFamilyName = "User";

    /** Sets the account that connect() signs in with (a test's own call). */
    public static synchronized void setTestAccount(String accountName, String givenName, String familyName) {
        testAccountName = accountName;
        testGivenName = givenName;
        testFamilyName = familyName;
    }

    public static synchronized String getTestAccountName() {
        return testAccountName;
    }

    public static synchronized String getTestGivenName() {
        return testGivenName;
    }

    public static synchronized String getTestFamilyName() {
        return testFamilyName;
    }

    private final List<ConnectionCallbacks> callbacks;
    private volatile boolean connected;
    private volatile boolean connecting;

    private GoogleApiClient(Builder builder) {
        this.callbacks = new ArrayList<ConnectionCallbacks>(builder.callbacks);
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return; // disconnect() came first
                }
                connecting = false;
                connected = true;
                for (ConnectionCallbacks callback : new ArrayList<ConnectionCallbacks>(callbacks)) {
                    callback.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }
}
