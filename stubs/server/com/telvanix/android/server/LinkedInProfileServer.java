// Stands in for LinkedIn's profile server (a sign-in provider's part, which can't be had here): on
// 127.0.0.1 it answers LinkedInLoginTask's profile request (/v1/people/..., oauth2_access_token in
// the query) with the profile stored for that token, and 401 for an unknown token.
package com.telvanix.android.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves one loopback HTTP context that takes the access token from the query, looks it up among
 * the profiles given to addProfile, and returns that stored JSON whatever the rest of the path
 * asks for.
 */
public class LinkedInProfileServer {
    private final Map<String, JSONObject> profiles = new HashMap<>();
    private HttpServer http;

    /** Starts on a free loopback port and returns its base address. */
    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/v1/people/", x -> {
            String query = x.getRequestURI().getRawQuery();
            String token = query == null ? "" : query.replaceAll(".*oauth2_access_token=([^&]*).*", "$1");
            JSONObject profile;
            synchronized (profiles) {
                profile = profiles.get(token);
            }
            byte[] body = profile == null ? new byte[0] : profile.toString().getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(profile == null ? 401 : 200, profile == null ? -1 : body.length);
            try (OutputStream o = x.getResponseBody()) {
                o.write(body);
            }
        });
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The profile the user behind this access token has. */
    public void addProfile(String token, String firstName, String lastName, String email) throws JSONException {
        synchronized (profiles) {
            profiles.put(token, new JSONObject().put("firstName", firstName).put("lastName", lastName)
                    .put("emailAddress", email));
        }
    }
}
