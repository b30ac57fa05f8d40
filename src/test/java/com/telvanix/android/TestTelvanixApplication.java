package com.telvanix.android;

import com.parse.Parse;
import com.parse.http.ParseHttpResponse;
import com.parse.http.ParseNetworkInterceptor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The app as Robolectric (robolectric.properties) runs it: TelvanixApplication, whose Parse set-up
 * runs once per process, as on a device. Here one process (the JVM) creates an application for
 * every test, so the set-up runs with the first one only. Parse's cloud is an outside service: its
 * requests are answered here, on the spot, and never leave the JVM.
 */
public class TestTelvanixApplication extends TelvanixApplication {
    private static boolean parseSetUp;

    @Override
    public void onCreate() {
        synchronized (TestTelvanixApplication.class) {
            if (parseSetUp) {
                return;
            }
            parseSetUp = true;
        }
        Parse.addParseNetworkInterceptor(new ParseCloudStandIn());
        super.onCreate();
    }

    /** Answers every Parse request as the cloud does when it stores an object: 200 with its id and time. */
    static final class ParseCloudStandIn implements ParseNetworkInterceptor {
        @Override
        public ParseHttpResponse intercept(Chain chain) throws IOException {
            byte[] body = ("{\"objectId\":\"standin0001\",\"createdAt\":\"2015-10-07T17:44:00.000Z\","
                    + "\"updatedAt\":\"2015-10-07T17:44:00.000Z\"}").getBytes(StandardCharsets.UTF_8);
            return new ParseHttpResponse.Builder().setStatusCode(200).setReasonPhrase("OK")
                    .setContentType("application/json").setTotalSize(body.length)
                    .setContent(new ByteArrayInputStream(body)).build();
        }
    }
}
