/*
 * Builds request bodies as strings: sign-up and login payloads through JSONObject, and a page
 * request by plain concatenation. A JSONException from put is printed, and the object built so far
 * is still returned.
 */
package com.telvanix.android.utils;

import com.telvanix.android.R;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONFactory {
	
	public static String createNewUserInput(String firstName, String lastName, String userName, String password) {
		final JSONObject object = new JSONObject();
		
		try {
			object.put("FirstName", firstName);
			object.put("LastName", lastName);
			object.put("Email", userName);
			object.put("Password", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return object.toString();
	}
	
	public static String createLoginInput(String userName) {
		final JSONObject object = new JSONObject();
		
		try {			
			object.put("Credentials", userName);
			object.put("AppPlatform", TelvanixUtils.getPlatformInfo());
			// Platform, app version and device name come from TelvanixUtils and sit next to the
			// credentials.
			object.put("AppVersion", TelvanixUtils.getResources().getString(R.string.app_version));
			object.put("Device",TelvanixUtils.getDeviceName());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return object.toString();
	}
	
	public static String getTimeString (String sentDate) {
		return sentDate;
	}
	
	public static String getJSONInput(String guid, int pageNumber) {
		// Example: guid "abc" and page 2 give
		// {"guid":"abc","page_number":2,"width":1275,"height":1650}.
		return 
				"{\"guid\":\"" 
				+ guid
				+ "\",\"page_number\":"
				+ pageNumber
				+ ",\"width\":"
				+ String.valueOf(1275)
				+ ",\"height\":"
				+ String.valueOf(1650)
				+ "}";
	}
}
