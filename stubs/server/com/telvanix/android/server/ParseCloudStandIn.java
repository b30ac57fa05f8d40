// Stands in for Parse's cloud, the push service that TelvanixApplication and the push switches
// talk to through the Parse SDK: a plain stand-in, registered as the SDK's network interceptor, that
// answers every request as the cloud does when it stores an object (200 with an id and a time), so
// no request leaves the JVM.
package com.telvanix.android.server;

import com.parse.http.ParseHttpResponse;
import com.parse.http.ParseNetworkInterceptor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Returns one fixed saved-object reply for every request, whatever its method or path, without
 * calling the chain.
 */
public final class ParseCloudStandIn implements ParseNetworkInterceptor {
    @Override
    public ParseHttpResponse intercept(Chain chain) throws IOException {
        byte[] body = ("{\"objectId\":\"standin0001\",\"createdAt\":\"2015-10-07T17:44:00.000Z\","
                + "\"updatedAt\":\"2015-10-07T17:44:00.000Z\"}").getBytes(StandardCharsets.UTF_8);
        return new ParseHttpResponse.Builder().setStatusCode(200).setReasonPhrase("OK")
                .setContentType("application/json").setTotalSize(body.length)
                .setContent(new ByteArrayInputStream(body)).build();
    }
}
