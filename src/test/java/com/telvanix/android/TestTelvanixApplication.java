package com.telvanix.android;

import com.parse.Parse;
import com.telvanix.android.server.ParseCloudStandIn;

/**
 * The app as Robolectric (robolectric.properties) runs it: TelvanixApplication, whose Parse set-up
 * runs once per process, as on a device. Here one process (the JVM) creates an application for
 * every test, so the set-up runs with the first one only. Parse's cloud is answered by its
 * stand-in, so its requests never leave the JVM.
 */
public class TestTelvanixApplication extends TelvanixApplication {
    private static boolean parseSetUp;

    @Override
    public void onCreate() {
        // The static flag is tested and set under the class lock, so only the first application
        // gets past it. Later ones return before super.onCreate and skip all of it.
        synchronized (TestTelvanixApplication.class) {
            if (parseSetUp) {
                return;
            }
            parseSetUp = true;
        }
        Parse.addParseNetworkInterceptor(new ParseCloudStandIn());
        super.onCreate();
    }
}
