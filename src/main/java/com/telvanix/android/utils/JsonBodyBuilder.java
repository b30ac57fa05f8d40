/*
 * Builds JSON request bodies as strings for registration and login from the given field values.
 */
package com.telvanix.android.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBodyBuilder {
    public static String buildRegistrationJson(String firstName, String lastName, String email, String password) {
        JSONObject object = new JSONObject();
        try {
            object.put("FirstName", firstName);
            object.put("LastName", lastName);
            object.put("Email", email);
            object.put("Password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A null argument leaves its key out of the output, because JSONObject.put with a null
        // value removes the key.
        return object.toString();
    }

    public static String buildLoginJson(String tempToken, String email, String password) {
        JSONObject object = new JSONObject();
        try {
            object.put("UserGuid", tempToken);
            object.put("Email", email);
            object.put("Password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }
}
