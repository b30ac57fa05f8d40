package com.telvanix.android;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.server.BackendServer;
import com.telvanix.android.server.NtpResponder;

import java.net.BindException;

/**
 * Starts the backend replacement and the NTP responder once on loopback and points the app at them:
 * TelvanixApi through the "telvanix.api" setting, the clock check through Messages.timeServers.
 * All test classes share one Robolectric sandbox, so one server serves the whole run.
 */
public final class TestServers {
    private static BackendServer backend;
    private static NtpResponder ntp;

    private TestServers() {
    }

    public static synchronized BackendServer start() throws Exception {
        if (backend == null) {
            if (System.getProperty("telvanix.api") != null) {
                throw new IllegalStateException("the backend was started in another sandbox: use no custom @Config shadows");
            }
            backend = new BackendServer();
            System.setProperty("telvanix.api", backend.start());
            System.setProperty("telvanix.drive", backend.baseAddress() + "/");
        }
        if (ntp == null) {
            try {
                ntp = new NtpResponder(123).start();
            } catch (BindException e) {
                // another run on this machine answers on 127.0.0.1:123 for now; the next start tries again
            }
        }
        Messages.timeServers = new String[] {"127.0.0.1"};
        return backend;
    }

    public static BackendServer backend() {
        return backend;
    }
}
