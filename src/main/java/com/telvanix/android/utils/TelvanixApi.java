package com.telvanix.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.telvanix.android.ExtraEncryptionShareTask;
import com.telvanix.android.auth.Messages;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static wrapper over the HTTP API. All session state lives in static fields, so there is one
 * session per process. Every call blocks on the network and must run off the Android main thread.
 * Methods report results as strings: "OK", a raw response body, or a message starting with "Error:
 * ". Some also return null when the connection fails.
 */
public class TelvanixApi {
	private static boolean loggedIn = false;
	private static String userEmail;
	private static String accessToken;
	private static JSONObject userData;

	/**
	 * The server's address, from the system property telvanix.api when it is set. Every URL is
	 * built from it.
	 */
	private static final String apiAddress = System.getProperty("telvanix.api", "https://api.telvanix.com");

	/**
	 * Fetches a plain text list of enabled features from a fixed URL. It needs no session and
	 * sends no Authorization header.
	 */
	public static void loadShareOptions() throws IOException{
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(
				apiAddress + "/content/shareoptions.txt")
				.openConnection(Proxy.NO_PROXY);
		//set basic parameters of connection
		urlConnection.setDoInput(true); //as we will read from connection
		// Only connecting is bounded by this timeout; reading the response has no limit set here.
		urlConnection.setConnectTimeout(5000); //connection timeout in milliseconds
		//read the options text and look for the enabled features
		if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
			String shareOptionsString = TelvanixUtils.readText(urlConnection.getInputStream());
			// Plain substring checks: any occurrence of the word anywhere in the text enables the
			// flag, and a non-200 reply leaves both flags as they were.
			Messages.watermarkEnabled=shareOptionsString.contains("watermark");
			Messages.passwordEnabled=shareOptionsString.contains("password");
		}
	}	
	
	/**
	 * Returns "OK" on 201 Created. On failure it returns the bare StatusCode string without the
	 * "Error: " prefix that every other method here uses, so callers must test for "OK" rather
	 * than for the prefix.
	 */
	public static String registerUser(String firstName, String lastName, String email,
			String password) throws IOException, JSONException {
		//open a connection to the service
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(
				apiAddress + "/v5/users")
				.openConnection(Proxy.NO_PROXY);
		String result;
		// With the default method, setDoOutput(true) makes HttpURLConnection send a POST. Methods
		// that never set it send a GET.
		urlConnection.setDoOutput(true); //as we will send
		urlConnection.setDoInput(true); //as we will read from connection
		urlConnection.setConnectTimeout(5000); //connection timeout in milliseconds
		urlConnection.setRequestProperty("Referer", "app.telvanix.com");
		urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		String requestBody = JsonBodyBuilder.buildRegistrationJson(firstName, lastName,
				email, password);
		//open the connection stream and send the data to api service
		OutputStreamWriter outputWriter = new OutputStreamWriter(urlConnection.getOutputStream());
		// OutputStreamWriter uses the platform default charset, which is UTF-8 on Android, so it
		// matches the charset in the Content-Type header.
		outputWriter.write(requestBody);
		outputWriter.flush();
		outputWriter.close();
		//get the connection stream and parse the JSON
		if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_CREATED){
			result = "OK";
		}else{
			String responseText = TelvanixUtils.readText(urlConnection.getErrorStream());
			//on failure the status code of the response is returned
			result = new JSONObject(responseText).getJSONObject("Status").getString("StatusCode");
		}
		return result;
	}
	
	/**
	 * Posts to the same endpoint as registerUser, with the body from buildLoginJson. On failure it
	 * returns "Error: " plus StatusMessage instead of a status code.
	 */
	public static String registerUserDefault(String email, String password, String fullName)
			throws IOException, JSONException {
		//open a connection to the service
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(
				apiAddress + "/v5/users")
				.openConnection(Proxy.NO_PROXY);
		String result;
		urlConnection.setDoOutput(true); //as we will send
		urlConnection.setDoInput(true); //as we will read from connection
		urlConnection.setConnectTimeout(5000); //connection timeout in milliseconds
		urlConnection.setRequestProperty("Referer", "app.telvanix.com");
		urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		String requestBody = JsonBodyBuilder.buildLoginJson(email, password, fullName);
		//open the connection stream and send the data to api service
		OutputStreamWriter outputWriter = new OutputStreamWriter(urlConnection.getOutputStream());
		outputWriter.write(requestBody);
		outputWriter.flush();
		outputWriter.close();
		//get the connection stream and parse the JSON
		if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_CREATED){
			result = "OK";
		}else{
			String responseText = TelvanixUtils.readText(urlConnection.getErrorStream());
			result = "Error: " + new JSONObject(responseText).getJSONObject("Status").getString("StatusMessage");
		}
		return result;
	}

	public static String resendActivation(String email) throws IOException, JSONException {
		//open a connection to the service
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(
				apiAddress + "/v1/resendactivation")
				.openConnection(Proxy.NO_PROXY);
		String result;
		urlConnection.setDoOutput(true); //as we will send
		urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		urlConnection.setRequestProperty("Referer", "app.telvanix.com");
		urlConnection.setConnectTimeout(5000); //connection timeout in milliseconds
		//build our request json
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("Email", email);
		String requestBody = jsonParams.toString();
		//open the connection stream and send the data to api service
		OutputStreamWriter outputWriter = new OutputStreamWriter(urlConnection.getOutputStream());
		outputWriter.write(requestBody);
		outputWriter.flush();
		outputWriter.close();
		//get the connection stream and parse the JSON
		if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
			result = "OK";
		}else{
			DebugLog.d(urlConnection.getResponseCode()+"");
			String responseText = TelvanixUtils.readText(urlConnection.getErrorStream());
			result = "Error: " + new JSONObject(responseText).getJSONObject("Status").getString("StatusMessage");
		}
		return result;
	}
	
	/**
	 * Exchanges credentials for an access token. Returns "OK" after storing the session; otherwise
	 * it returns an "Error: " message.
	 */
	public static String login(String email, String password) throws IOException, JSONException {
		//open a connection to the service
		DebugLog.d("Logging in");
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(
				apiAddress +  "/v2/account/token")
				.openConnection(Proxy.NO_PROXY);
		String result;
		urlConnection.setDoOutput(true); //as we will send
		urlConnection.setDoInput(true); //also we will read from connection
		urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		urlConnection.setRequestProperty("Referer", "app.telvanix.com");
		urlConnection.setConnectTimeout(5000); //connection timeout in milliseconds
		DebugLog.d("Opened connection");
		//encode credentials using base64
		String credentials = password + ":" + email;
		// Credentials are password, colon, email, encoded with the platform default charset (UTF-8
		// on Android) and then Base64. Base64.DEFAULT ends its output with a newline, which trim
		// removes before the reverse. Example: "ab:c" encodes to "YWI6Yw==" and is sent as
		// "==wY6IWY". Input longer than 57 bytes is also wrapped every 76 characters, and those
		// inner line breaks survive the trim and are reversed with the rest.
		String encCredentials = new String(Base64.encode(credentials.getBytes(), Base64.DEFAULT));
		//reverse the string and trim spaces
		String revCredentials = new StringBuilder(encCredentials.trim()).reverse().toString();
		//build json object
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("Credentials", revCredentials);
		jsonParams.put("AppPlatform", TelvanixUtils.getPlatformInfo());
		jsonParams.put("AppVersion", Messages.appVersion);
		jsonParams.put("Device", TelvanixUtils.getDeviceName());
		String requestBody = jsonParams.toString();
		//open the connection stream and send the data to api service
		DebugLog.d("Sending request");
		OutputStreamWriter outputWriter = new OutputStreamWriter(urlConnection.getOutputStream());
		outputWriter.write(requestBody);
		outputWriter.flush();
		outputWriter.close();
		//get the connection stream and parse the JSON
		if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
			String responseText = TelvanixUtils.readText(urlConnection.getInputStream());
			JSONObject jsonData = new JSONObject(responseText);
			// Both getString and getJSONObject run before setSession. A reply missing AccessToken
			// or User throws JSONException, and no session is stored.
			setSession(jsonData.getString("AccessToken"), jsonData.getJSONObject("User"));
			DebugLog.d("Logged in. Now is " + email);
			result = "OK";
		}else{
			DebugLog.d(urlConnection.getResponseCode()+"");
			String responseText = TelvanixUtils.readText(urlConnection.getErrorStream());
			JSONObject jsonStatus = new JSONObject(responseText).getJSONObject("Status");
			// StatusCode 10008 is mapped to a fixed message. Any other code passes on the server's
			// StatusMessage.
			if(jsonStatus.getInt("StatusCode") == 10008) result = "Error: The token is not valid";
			else result = "Error: " + jsonStatus.getString("StatusMessage");
		}
		return result;
	}
	
	/**
	 * Requires a session, since the body is built from the cached user. On 200 the returned User
	 * object replaces the cached one and is saved to AppPrefs via storeUser. No connect timeout is
	 * set for this call.
	 */
	public static String fetchUserInfo() throws IOException, JSONException{
		//open a connection to the service
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(
				apiAddress + "/v2/users/info")
				.openConnection(Proxy.NO_PROXY);
		String result;
		urlConnection.setDoOutput(true); //as we will send
		urlConnection.setDoInput(true); //also we will read from connection
		urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
		//build our request json
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("UserGuid", getUserGuid());
		jsonParams.put("Email", getEmail());
		String requestBody = jsonParams.toString();
		//open the connection stream and send the data to api service
		OutputStreamWriter outputWriter = new OutputStreamWriter(urlConnection.getOutputStream());
		outputWriter.write(requestBody);
		outputWriter.flush();
		outputWriter.close();
		//get the connection stream and parse the JSON
		if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
			String responseText = TelvanixUtils.readText(urlConnection.getInputStream());
			JSONObject jsonData = new JSONObject(responseText);
			storeUser(jsonData.getJSONObject("User"));
			result = "OK";
		}else{
			DebugLog.d(urlConnection.getResponseCode() + " "
					+ urlConnection.getResponseMessage());
			String responseText = TelvanixUtils.readText(urlConnection.getErrorStream());
			JSONObject jsonStatus = new JSONObject(responseText).getJSONObject("Status");
			result = "Error: " + jsonStatus.getString("StatusMessage");
		}
		return result;
	}
	
	/**
	 * The only GET here that sends no Authorization header. It goes through the system proxy
	 * settings, unlike the calls that pass Proxy.NO_PROXY. Returns the raw body on 200, an "Error:
	 * " message otherwise, or null on any exception. The finally block disconnects after the
	 * return value has been computed.
	 */
	public static String fetchAndroidAppInfo(){
		HttpURLConnection urlConnection = null;
		String result;
		
		try {
			//open a connection to the service
			urlConnection = (HttpURLConnection) new URL(
					apiAddress + "/v2/app/android")
					.openConnection();
	
			urlConnection.setDoInput(true); //as we will read from connection
			urlConnection.setConnectTimeout(5000); //connection timeout in milliseconds
			
			if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
				return TelvanixUtils.readText(urlConnection.getInputStream());
			} else{
				DebugLog.d(urlConnection.getResponseCode()+"");
				String responseText = TelvanixUtils.readText(urlConnection.getErrorStream());
				result = "Error: " + new JSONObject(responseText).getJSONObject("Status").getString("StatusMessage");
			}
			return result;
		}catch (MalformedURLException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}catch (JSONException e) {
			e.printStackTrace();
		} finally{
			if(urlConnection != null) urlConnection.disconnect();
		}
		
		return null;
	}
	
	/**
	 * Requires a session: userData.getString throws NullPointerException when no user is cached.
	 * On 201 it returns the raw response body unparsed.
	 */
	public static String shareFile(long destructTime, String source, String fileToShare, String url,
			String mimeType, List<String> shareReceivers, String message,
			boolean isWebAndGoogleApplication, String alternateToken, List<String> shareOptions) throws IOException, JSONException{
		//open a connection to the service
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(
				apiAddress + "/v4/sharefile")
				.openConnection(Proxy.NO_PROXY);
		String result;
		urlConnection.setDoOutput(true); //as we will send
		urlConnection.setDoInput(true); //also we will read from connection
		urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
		urlConnection.setConnectTimeout(5000); //connection timeout in milliseconds
		//build our request json
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("UserEmail", userEmail);
		jsonParams.put("UserGuid", userData.getString("UserGuid"));
		jsonParams.put("DestructSeconds", destructTime);
		jsonParams.put("Source", source);
		jsonParams.put("DocumentPath", fileToShare);
		jsonParams.put("DocumentURL", url);
		// MimeType is left out of the body when null.
		if(mimeType != null) jsonParams.put("MimeType", mimeType);
		jsonParams.put("IsWebView", isWebAndGoogleApplication);
		if(alternateToken != null){
			JSONObject sourceToken = new JSONObject();
			sourceToken.put("access_token", alternateToken);
			// expires_in is always the largest int, 2147483647, whatever the real lifetime of
			// alternateToken.
			sourceToken.put("expires_in", Integer.MAX_VALUE);
			sourceToken.put("token_type", "Bearer");
			// SourceTokens is likewise sent as a string of serialized JSON, not as a nested
			// object.
			jsonParams.put("SourceTokens", sourceToken.toString());
		}
		// A null or empty message is left out of the body instead of being sent as "".
		if(message != null && message.length()>0) jsonParams.put("Message", message);
		if(shareReceivers != null && shareReceivers.size() > 0){
			JSONArray jsonRecipients = new JSONArray();
			JSONObject jsonReceiver;
			for(String user:shareReceivers){
				jsonReceiver = new JSONObject();
				jsonReceiver.put("email", user);
				jsonRecipients.put(jsonReceiver);
			}
			// RecipientEmails is sent as a string holding serialized JSON, not as a nested array;
			// one recipient gives the text [{"email":"..."}]. ShareOptions below is a real nested
			// array, so the two fields are encoded differently.
			jsonParams.put("RecipientEmails", jsonRecipients.toString());
			jsonParams.put("IsForwardingAllowed", "Ask");
		}else{
			// In org.json, putting a null value removes the key, so with no recipients
			// RecipientEmails is left out of the body rather than sent as JSON null. The String
			// cast only selects the put overload.
			jsonParams.put("RecipientEmails", (String)null);
			// Forwarding is "Yes" for a share with no recipients and "Ask" when recipients are
			// named.
			jsonParams.put("IsForwardingAllowed", "Yes");
		}
		JSONArray jsonShareOptions = new JSONArray();
		// shareOptions must not be null, or the loop throws NullPointerException before anything
		// is sent. An empty list sends "ShareOptions": [].
		for(String option:shareOptions) jsonShareOptions.put(option);
		jsonParams.put("ShareOptions", jsonShareOptions);
		String requestBody = jsonParams.toString();
		//open the connection stream and send the data to api service
		OutputStreamWriter outputWriter = new OutputStreamWriter(urlConnection.getOutputStream());
		outputWriter.write(requestBody);
		outputWriter.flush();
		outputWriter.close();
		//get the connection stream and parse the JSON
		if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_CREATED){
			result = TelvanixUtils.readText(urlConnection.getInputStream());
		}else{
			DebugLog.d(urlConnection.getResponseCode()+"");
			String responseText = TelvanixUtils.readText(urlConnection.getErrorStream());
			result = "Error: " + new JSONObject(responseText).getJSONObject("Status").getString("StatusMessage");
		}
		return result;
	}
	
	/**
	 * Same body as shareFile, but the MIME type is always text/plain and there is no URL or source
	 * token. shareOptions must not be null.
	 */
	public static String shareNote(long destructTime, String fileToShare, List<String> shareReceivers,
			String source, String message, boolean isWebAndGoogleApplication, List<String> shareOptions) throws IOException, JSONException{
		//open a connection to the service
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(
				apiAddress + "/v2/sharenote")
				.openConnection(Proxy.NO_PROXY);
		String result;
		urlConnection.setDoOutput(true); //as we will send
		urlConnection.setDoInput(true); //also we will read from connection
		urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
		urlConnection.setConnectTimeout(5000); //connection timeout in milliseconds
		//build our request json
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("UserEmail", userEmail);
		jsonParams.put("UserGuid", userData.getString("UserGuid"));
		jsonParams.put("DestructSeconds", destructTime);
		jsonParams.put("Source", source);
		jsonParams.put("DocumentPath", fileToShare);
		jsonParams.put("MimeType", "text/plain");
		jsonParams.put("IsWebView", isWebAndGoogleApplication);
		if(message != null && message.length()>0) jsonParams.put("Message", message);
		if(shareReceivers != null && shareReceivers.size() > 0){
			JSONArray jsonRecipients = new JSONArray();
			JSONObject jsonReceiver;
			for(String user:shareReceivers){
				jsonReceiver = new JSONObject();
				jsonReceiver.put("email", user);
				jsonRecipients.put(jsonReceiver);
			}
			jsonParams.put("RecipientEmails", jsonRecipients.toString());
			jsonParams.put("IsForwardingAllowed", "Ask");
		}else{
			// As in shareFile, the null value removes RecipientEmails from the body.
			jsonParams.put("RecipientEmails", (String)null);
			jsonParams.put("IsForwardingAllowed", "Yes");
		}
		JSONArray jsonShareOptions = new JSONArray();
		for(String option:shareOptions) jsonShareOptions.put(option);
		jsonParams.put("ShareOptions", jsonShareOptions);
		String requestBody = jsonParams.toString();
		//open the connection stream and send the data to api service
		DebugLog.d(requestBody);
		OutputStreamWriter outputWriter = new OutputStreamWriter(urlConnection.getOutputStream());
		outputWriter.write(requestBody);
		outputWriter.flush();
		outputWriter.close();
		//get the connection stream and parse the JSON
		if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_CREATED){
			result = TelvanixUtils.readText(urlConnection.getInputStream());
		}else{
			DebugLog.d(urlConnection.getResponseCode()+"");
			String responseText = TelvanixUtils.readText(urlConnection.getErrorStream());
			result = "Error: " + new JSONObject(responseText).getJSONObject("Status").getString("StatusMessage");
		}
		return result;
	}
	
	/**
	 * Always sends exactly one recipient. Forwarding comes from allowForwarding instead of the
	 * Ask/Yes rule used by shareNote.
	 */
	public static String shareNoteToRecipient(long destructTime, String fileToShare, String shareReceiver,
			String source, String message, boolean isWebAndGoogleApplication, String allowForwarding, List<String> shareOptions) throws IOException, JSONException{
		//open a connection to the service
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(
				apiAddress + "/v2/sharenote")
				.openConnection(Proxy.NO_PROXY);
		String result;
		urlConnection.setDoOutput(true); //as we will send
		urlConnection.setDoInput(true); //also we will read from connection
		urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
		urlConnection.setConnectTimeout(5000); //connection timeout in milliseconds
		//build our request json
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("UserEmail", userEmail);
		jsonParams.put("UserGuid", userData.getString("UserGuid"));
		jsonParams.put("DestructSeconds", destructTime);
		jsonParams.put("Source", source);
		jsonParams.put("DocumentPath", fileToShare);
		jsonParams.put("MimeType", "text/plain");
		jsonParams.put("IsWebView", isWebAndGoogleApplication);
		if(message != null && message.length()>0) jsonParams.put("Message", message);
		JSONArray jsonRecipients = new JSONArray();
		JSONObject jsonReceiver;
		jsonReceiver = new JSONObject();
		jsonReceiver.put("email", shareReceiver);
		jsonRecipients.put(jsonReceiver);
		jsonParams.put("RecipientEmails", jsonRecipients.toString());
		// allowForwarding is passed on unchanged, so it must be a value the server accepts, such
		// as "Ask" or "Yes".
		jsonParams.put("IsForwardingAllowed", allowForwarding);
		JSONArray jsonShareOptions = new JSONArray();
		for(String option:shareOptions) jsonShareOptions.put(option);
		jsonParams.put("ShareOptions", jsonShareOptions);
		String requestBody = jsonParams.toString();
		//open the connection stream and send the data to api service
		DebugLog.d(requestBody);
		OutputStreamWriter outputWriter = new OutputStreamWriter(urlConnection.getOutputStream());
		outputWriter.write(requestBody);
		outputWriter.flush();
		outputWriter.close();
		//get the connection stream and parse the JSON
		if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_CREATED){
			result = TelvanixUtils.readText(urlConnection.getInputStream());
		}else{
			DebugLog.d(urlConnection.getResponseCode()+"");
			String responseText = TelvanixUtils.readText(urlConnection.getErrorStream());
			result = "Error: " + new JSONObject(responseText).getJSONObject("Status").getString("StatusMessage");
		}
		return result;
	}
	
	/**
	 * Multipart POST with a JSON ShareInfo part followed by the file part. task must not be null
	 * whenever data is non-empty, because progress is reported after every block. Returns the raw
	 * body on 201, an "Error: " message, or null.
	 */
	public static String uploadProtectedFileWithProgress(String fileToUpload, byte[] data,
			long destructTime, String source, List<String> shareReceivers,
			String message, boolean isWebAndGoogleApplication, List<String> shareOptions, ExtraEncryptionShareTask task){
		HttpURLConnection urlConnection = null;
		String result;
		String responseText = "";
		JSONObject jsonParams = null;
		
		try {
			urlConnection = (HttpURLConnection) new URL(
			apiAddress + "/v1/shareprotectedfile").openConnection();
			// The boundary must not occur inside the JSON or the file bytes; the millisecond
			// suffix makes a clash unlikely, but nothing checks for it.
			String boundary = "---DGFShareUpload---" + System.currentTimeMillis();
			
			// Allow Inputs & Outputs
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			// Turns off response caching for this upload.
			urlConnection.setUseCaches(false);
	
			// Enable POST method
			urlConnection.setRequestMethod("POST");
	
			urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
			// Asks for the connection to stay open so it can be reused after this request.
			urlConnection.setRequestProperty("Connection", "Keep-Alive");
			// The boundary declared here must match the delimiter lines written below, which add a
			// leading "--" and a trailing "--" on the last one.
			urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			
			//build our request json
			jsonParams = new JSONObject();
			jsonParams.put("UserEmail", userEmail);
			jsonParams.put("UserGuid", userData.getString("UserGuid"));
			jsonParams.put("DestructSeconds", destructTime);
			jsonParams.put("Source", source);
			if(message != null && message.length()>0) jsonParams.put("Message", message);
			if(shareReceivers != null && shareReceivers.size() > 0){
				JSONArray jsonRecipients = new JSONArray();
				JSONObject jsonReceiver;
				for(String user:shareReceivers){
					jsonReceiver = new JSONObject();
					jsonReceiver.put("email", user);
					jsonRecipients.put(jsonReceiver);
				}
				jsonParams.put("RecipientEmails", jsonRecipients.toString());
				jsonParams.put("IsForwardingAllowed", "Ask");
			}else{
				// The null value removes RecipientEmails from the body, as in shareFile.
				jsonParams.put("RecipientEmails", (String)null);
				jsonParams.put("IsForwardingAllowed", "Yes");
			}
			jsonParams.put("IsWebView", isWebAndGoogleApplication);
			JSONArray jsonShareOptions = new JSONArray();
			for(String option:shareOptions) jsonShareOptions.put(option);
			jsonParams.put("ShareOptions", jsonShareOptions);
			
			// writeBytes keeps only the low eight bits of each char, so the UTF-8 bytes of the
			// name are first mapped one to one onto chars 0 to 255. The bytes on the wire are then
			// exactly the UTF-8 encoding: "é" becomes the two chars 0xC3 and 0xA9 and is written
			// as those two bytes.
			String fileContentDisposition = "Content-Disposition: form-data; name=\"file\"; filename=\""+
					new String(fileToUpload.getBytes("UTF-8"), "ISO-8859-1")
					 +"\"";
			// Create a Multipart Message
			DataOutputStream dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());
			// ShareInfo part with the json
			dataOutputStream.writeBytes("--" + boundary);		
			// Multipart headers need CRLF line endings; a bare LF would break part parsing.
			dataOutputStream.writeBytes("\r\n");
			dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"ShareInfo\"");
			dataOutputStream.writeBytes("\r\n");
			dataOutputStream.writeBytes("Content-Type: application/json;charset=UTF-8");
			dataOutputStream.writeBytes("\r\n");
			// The empty line ends the part headers; everything after it up to the next delimiter
			// is the part body.
			dataOutputStream.writeBytes("\r\n");
			dataOutputStream.writeBytes(jsonParams.toString());
			dataOutputStream.writeBytes("\r\n");
			// file part
			dataOutputStream.writeBytes("--" + boundary);		
			dataOutputStream.writeBytes("\r\n");
			dataOutputStream.writeBytes(fileContentDisposition);
			dataOutputStream.writeBytes("\r\n");
			dataOutputStream.writeBytes("Content-Type: application/octet-stream");
			dataOutputStream.writeBytes("\r\n");
			dataOutputStream.writeBytes("\r\n");				

			//send the file in blocks of 4096 bytes, reporting progress after each
			int bytesSent = 0, packageSize = 0;
			// The data goes out in blocks of 4096 bytes with a shorter last one: 10000 bytes are
			// written as 4096, 4096 and 1808. Empty data writes no block and reports no progress.
			while(bytesSent < data.length){
				packageSize = (data.length - bytesSent < 4096)? data.length - bytesSent : 4096;
				dataOutputStream.write(data, bytesSent, packageSize);
				bytesSent += packageSize;
				//update progress bar
				task.reportProgress((int) ((bytesSent*100L)/data.length));
			}
			// This CRLF belongs to the closing delimiter, not to the file data.
			dataOutputStream.writeBytes("\r\n");
			// The trailing "--" marks the end of the multipart body; without it the server may
			// wait for more parts.
			dataOutputStream.writeBytes("--" + boundary + "--");
			dataOutputStream.writeBytes("\r\n");
	
			dataOutputStream.flush();
			// The body must be complete and the stream closed before getResponseCode, which sends
			// the request and blocks for the reply.
			dataOutputStream.close();
					
			if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_CREATED) {
				result = TelvanixUtils.readText(urlConnection.getInputStream());
			}else{
				DebugLog.d(urlConnection.getResponseCode()+"");
				responseText = TelvanixUtils.readText(urlConnection.getErrorStream());
				result = "Error: " + new JSONObject(responseText).getJSONObject("Status").getString("StatusMessage");
			}
	
			return result;
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (JSONException e) {
			// responseText is still empty when the JSON failure came from building the request
			// (for example a missing UserGuid), so the result is just "Error: ".
			e.printStackTrace();
			//fall back to the raw error response
			result = "Error: "+ responseText;
			return result;
		} finally{
			if(urlConnection != null) urlConnection.disconnect();
		}
		// Reached only after a URL or I/O failure. Callers get null, which is distinct from an
		// "Error: " reply from the server.
		return null;
	}
	
	/**
	 * Same multipart layout as uploadProtectedFileWithProgress, but the whole array is written in
	 * one call and no progress is reported.
	 */
	public static String uploadFile(String fileToUpload, byte[] data,
			long destructTime, String source, List<String> shareReceivers,
			String message, boolean isWebAndGoogleApplication, List<String> shareOptions){
		HttpURLConnection urlConnection = null;
		String result;
		String responseText = "";
		JSONObject jsonParams = null;
		
		try {
			urlConnection = (HttpURLConnection) new URL(
					apiAddress + "/v4/shareuploadfile").openConnection();
			String boundary = "---DGFShareUpload---" + System.currentTimeMillis();
	
			// Allow Inputs & Outputs
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);
	
			// Enable POST method
			urlConnection.setRequestMethod("POST");
	
			urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
			urlConnection.setRequestProperty("Connection", "Keep-Alive");
			urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			
			//build our request json
			jsonParams = new JSONObject();
			jsonParams.put("UserEmail", userEmail);
			jsonParams.put("UserGuid", userData.getString("UserGuid"));
			jsonParams.put("DestructSeconds", destructTime);
			jsonParams.put("Source", source);
			if(message != null && message.length()>0) jsonParams.put("Message", message);
			if(shareReceivers != null && shareReceivers.size() > 0){
				JSONArray jsonRecipients = new JSONArray();
				JSONObject jsonReceiver;
				for(String user:shareReceivers){
					jsonReceiver = new JSONObject();
					jsonReceiver.put("email", user);
					jsonRecipients.put(jsonReceiver);
				}
				jsonParams.put("RecipientEmails", jsonRecipients.toString());
				jsonParams.put("IsForwardingAllowed", "Ask");
			}else{
				// The null value removes RecipientEmails from the body, as in shareFile.
				jsonParams.put("RecipientEmails", (String)null);
				jsonParams.put("IsForwardingAllowed", "Yes");
			}
			jsonParams.put("IsWebView", isWebAndGoogleApplication);
			JSONArray jsonShareOptions = new JSONArray();
			for(String option:shareOptions) jsonShareOptions.put(option);
			jsonParams.put("ShareOptions", jsonShareOptions);
			
			// Same mapping as in uploadProtectedFileWithProgress: the UTF-8 bytes become chars 0
			// to 255 so writeBytes emits them unchanged.
			String fileContentDisposition = "Content-Disposition: form-data; name=\"file\"; filename=\""+
					(new String(fileToUpload.getBytes("UTF-8"), "ISO-8859-1")) 
					 +"\"";
			
			// Create a Multipart Message
			DataOutputStream dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());
			// ShareInfo part with the json
			dataOutputStream.writeBytes("--" + boundary);		
			dataOutputStream.writeBytes("\r\n");
			dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"ShareInfo\"");
			dataOutputStream.writeBytes("\r\n");
			dataOutputStream.writeBytes("Content-Type: application/json;charset=UTF-8");
			dataOutputStream.writeBytes("\r\n");
			dataOutputStream.writeBytes("\r\n");
			dataOutputStream.writeBytes(jsonParams.toString());
			dataOutputStream.writeBytes("\r\n");
			// file part
			dataOutputStream.writeBytes("--" + boundary);		
			dataOutputStream.writeBytes("\r\n");
			dataOutputStream.writeBytes(fileContentDisposition);
			dataOutputStream.writeBytes("\r\n");
			dataOutputStream.writeBytes("Content-Type: application/octet-stream");
			dataOutputStream.writeBytes("\r\n");
			dataOutputStream.writeBytes("\r\n");				

			// The whole file is written at once; progress is not reported for this upload.
			dataOutputStream.write(data);
			dataOutputStream.writeBytes("\r\n");
			dataOutputStream.writeBytes("--" + boundary + "--");
			dataOutputStream.writeBytes("\r\n");

			dataOutputStream.flush();
			dataOutputStream.close();
					
			if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_CREATED) {
				result = TelvanixUtils.readText(urlConnection.getInputStream());
			}else{
				DebugLog.d(urlConnection.getResponseCode()+"");
				responseText = TelvanixUtils.readText(urlConnection.getErrorStream());
				result = "Error: " + new JSONObject(responseText).getJSONObject("Status").getString("StatusMessage");
			}

			return result;
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (JSONException e) {
			// responseText is still empty when the JSON failure came from building the request, so
			// the result is just "Error: ".
			e.printStackTrace();
			//fall back to the raw error response
			result = "Error: "+ responseText;
			return result;
		} finally{
			if(urlConnection != null) urlConnection.disconnect();
		}
		// Reached only after a URL or I/O failure; null is distinct from an "Error: " reply.
		return null;
	}
	
	/**
	 * shareReceivers must not be null. A null message removes the Message key instead of sending
	 * JSON null. Success is 200, not 201.
	 */
	public static String sendShareLink(String shareGuid, String message, List<String> shareReceivers) throws IOException, JSONException{
		//open a connection to the service
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(
				apiAddress + "/v1/send/link").openConnection(Proxy.NO_PROXY);
		String result;

		urlConnection.setDoOutput(true); //as we will send
		urlConnection.setDoInput(true); //also we will read from connection
		urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
		urlConnection.setConnectTimeout(5000); //connection timeout in milliseconds
		//build our request json
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("ShareGuid", shareGuid);
		jsonParams.put("Message", message);
		JSONArray jsonRecipients = new JSONArray();
		JSONObject jsonReceiver;
		for(String user:shareReceivers){
			jsonReceiver = new JSONObject();
			jsonReceiver.put("email", user);
			jsonRecipients.put(jsonReceiver);
		}
		jsonParams.put("RecipientEmails", jsonRecipients.toString());

		String requestBody = jsonParams.toString();
		//open the connection stream and send the data to api service
		DebugLog.d(requestBody);
		OutputStreamWriter outputWriter = new OutputStreamWriter(urlConnection.getOutputStream());
		outputWriter.write(requestBody);
		outputWriter.flush();
		outputWriter.close();
		//get the connection stream and parse the JSON
		if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
			result = "OK";
		}else{
			DebugLog.d(urlConnection.getResponseCode()+"");
			String responseText = TelvanixUtils.readText(urlConnection.getErrorStream());
			result = "Error: " + new JSONObject(responseText).getJSONObject("Status").getString("StatusMessage");
		}
		return result;
	}
	
	/**
	 * preForwardMail is the user the share came from; the logged-in user goes in as Source.
	 * Returns the raw body on 200.
	 */
	public static String forwardShare(String preForwardMail, String shareGuid, String preForwardMessage,
			List<String> forwardRecipients) throws IOException, JSONException{
		//open a connection to the service
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(
				apiAddress + "/v4/shares/forward").openConnection(Proxy.NO_PROXY);
		String result;

		urlConnection.setDoOutput(true); //as we will send
		urlConnection.setDoInput(true); //also we will read from connection
		urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
		urlConnection.setConnectTimeout(5000); //connection timeout in milliseconds
		//build our request json
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("UserEmail", preForwardMail);
		jsonParams.put("ShareGuid", shareGuid);
		jsonParams.put("Source", userEmail); //forwarding user (us)
		jsonParams.put("Message", preForwardMessage);
		JSONArray jsonRecipients = new JSONArray();
		JSONObject jsonReceiver;
		for(String user:forwardRecipients){
			jsonReceiver = new JSONObject();
			jsonReceiver.put("email", user);
			jsonRecipients.put(jsonReceiver);
		}
		jsonParams.put("RecipientEmails", jsonRecipients.toString());

		String requestBody = jsonParams.toString();
		//open the connection stream and send the data to api service
		DebugLog.d(requestBody);
		OutputStreamWriter outputWriter = new OutputStreamWriter(urlConnection.getOutputStream());
		outputWriter.write(requestBody);
		outputWriter.flush();
		outputWriter.close();
		//get the connection stream and parse the JSON
		if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
			result = TelvanixUtils.readText(urlConnection.getInputStream());
		}else{
			DebugLog.d(urlConnection.getResponseCode()+"");
			String responseText = TelvanixUtils.readText(urlConnection.getErrorStream());
			result = "Error: " + new JSONObject(responseText).getJSONObject("Status").getString("StatusMessage");
		}
		return result;
	}
	
	/**
	 * Asks for access to a share on behalf of the logged-in user. Returns the raw body on 200.
	 */
	public static String requestShareAccess(String shareGuid) throws IOException, JSONException{
		//open a connection to the service
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(
				apiAddress + "/v4/shares/requestaccess").openConnection(Proxy.NO_PROXY);
		String result;
		urlConnection.setDoOutput(true); //as we will send
		urlConnection.setDoInput(true); //also we will read from connection
		urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
		urlConnection.setConnectTimeout(5000); //connection timeout in milliseconds
		//build our request json
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("ShareGuid", shareGuid);
		// Here RecipientEmails is the plain email of the logged-in user, not the serialized array
		// used by the share methods.
		jsonParams.put("RecipientEmails", userEmail);
		
		String requestBody = jsonParams.toString();
		//open the connection stream and send the data to api service
		DebugLog.d(requestBody);
		OutputStreamWriter outputWriter = new OutputStreamWriter(urlConnection.getOutputStream());
		outputWriter.write(requestBody);
		outputWriter.flush();
		outputWriter.close();
		//get the connection stream and parse the JSON
		if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
			result = TelvanixUtils.readText(urlConnection.getInputStream());
		}else{
			DebugLog.d(urlConnection.getResponseCode()+"");
			String responseText = TelvanixUtils.readText(urlConnection.getErrorStream());
			result = "Error: " + new JSONObject(responseText).getJSONObject("Status").getString("StatusMessage");
		}
		return result;
	}
	
	public static String respondToForward(String shareGuid, boolean accept) throws IOException, JSONException{
		//open a connection to the service
		String url;
		// shareGuid is appended to the path without URL encoding.
		if(accept) url = apiAddress + "/v3/shares/forward/approve";
		else url = apiAddress + "/v3/shares/forward/reject"; 
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(
				url + "/" + shareGuid)
				.openConnection(Proxy.NO_PROXY);
		String result;
		// No output is set, so this is a GET with the share id in the path.
		urlConnection.setDoInput(true); //also we will read from connection
		urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
		urlConnection.setConnectTimeout(5000); //connection timeout in milliseconds
		
		//get the connection stream and parse the JSON
		if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
			result = TelvanixUtils.readText(urlConnection.getInputStream());
		}else{
			DebugLog.d(urlConnection.getResponseCode()+"");
			String responseText = TelvanixUtils.readText(urlConnection.getErrorStream());
			result = "Error: " + new JSONObject(responseText).getJSONObject("Status").getString("StatusMessage");
		}
		return result;
	}
	
	public static String respondToAccessRequest(String shareGuid, boolean accept) throws IOException, JSONException{
		//open a connection to the service
		String url;
		// shareGuid goes into the path without encoding.
		if(accept) url = apiAddress + "/v3/shares/requestaccess/approve";
		else url = apiAddress + "/v3/shares/requestaccess/reject"; 
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(
				url + "/" + shareGuid)
				.openConnection(Proxy.NO_PROXY);
		String result;
		urlConnection.setDoInput(true); //also we will read from connection
		urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
		urlConnection.setConnectTimeout(5000); //connection timeout in milliseconds
		//get the connection stream and parse the JSON
		if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
			result = TelvanixUtils.readText(urlConnection.getInputStream());
		}else{
			DebugLog.d(urlConnection.getResponseCode()+"");
			String responseText = TelvanixUtils.readText(urlConnection.getErrorStream());
			result = "Error: " + new JSONObject(responseText).getJSONObject("Status").getString("StatusMessage");
		}
		return result;
	}
	
	/**
	 * A GET with no body, so the Content-Type header has nothing to describe. Returns the raw body
	 * on 200.
	 */
	public static String getShareInfo(String shareGuid) throws IOException, JSONException{
		//open a connection to the service
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(
				apiAddress + "/v4/shares/info/"+shareGuid)
				.openConnection(Proxy.NO_PROXY);
		String result;
		urlConnection.setDoInput(true); //also we will read from connection
		urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
		urlConnection.setConnectTimeout(5000); //connection timeout in milliseconds
		
		//get the connection stream and parse the JSON
		if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
			result = TelvanixUtils.readText(urlConnection.getInputStream());
		}else{
			DebugLog.d(urlConnection.getResponseCode()+"");
			String responseText = TelvanixUtils.readText(urlConnection.getErrorStream());
			result = "Error: " + new JSONObject(responseText).getJSONObject("Status").getString("StatusMessage");
		}
		return result;
	}
	
	/**
	 * Adds one or more recipients to a share
	 * @param shareGuid the share to add the recipients to
	 * @param shareReceivers emails of the new recipients
	 * @return "OK", an error message, or null if the request failed
	 */
	public static String addShareRecipients(String shareGuid, List<String> shareReceivers){
		// Unlike the throwing methods, every failure is caught here and returns null, after the
		// finally block disconnects.
		HttpURLConnection urlConnection = null;		
		try {
			//open a connection to the service
			urlConnection = (HttpURLConnection) new URL(
					apiAddress + "/v3/shares/addrecipients")
					.openConnection(Proxy.NO_PROXY);
			urlConnection.setDoInput(true); //as we will read from connection
			urlConnection.setDoOutput(true); //also we will send data
			urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
			urlConnection.setRequestProperty("Referer", "app.telvanix.com");
			urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			urlConnection.setConnectTimeout(5000); //connection timeout in milliseconds
			//build our request json
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("UserEmail", userEmail);
			jsonParams.put("ShareGuid", shareGuid);
			JSONArray jsonRecipients = new JSONArray();
			JSONObject jsonReceiver;
			for(String user:shareReceivers){
				jsonReceiver = new JSONObject();
				jsonReceiver.put("email", user);
				jsonRecipients.put(jsonReceiver);
			}
			jsonParams.put("RecipientEmails", jsonRecipients.toString());
			String requestBody = jsonParams.toString();
			//open the connection stream and send the data to api service
			OutputStreamWriter outputWriter = new OutputStreamWriter(urlConnection.getOutputStream());
			outputWriter.write(requestBody);
			outputWriter.flush();
			outputWriter.close();
			//get the connection stream and parse the JSON
			if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
				//if we successfully added it return OK
				return "OK";
			}else{
				DebugLog.d(urlConnection.getResponseCode() + " "
						+ urlConnection.getResponseMessage());
				String responseText = TelvanixUtils.readText(urlConnection.getErrorStream());
				return "Error: " + new JSONObject(responseText).getJSONObject("Status").getString("StatusMessage");
			}
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally{
			if(urlConnection != null) urlConnection.disconnect();
		}
		return null;
	}
	
	/**
	 * Opens a viewing track for the logged-in recipient. Returns the TrackGuid from the 201 reply,
	 * which stopTrack needs later.
	 */
	public static String startTrack(String shareGuid) throws IOException, JSONException{
		//open a connection to the service
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(
				apiAddress + "/v2/tracks/start")
				.openConnection(Proxy.NO_PROXY);
		String result;
		urlConnection.setDoInput(true); //as we will read from connection
		urlConnection.setDoOutput(true); //also we will send data
		urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
		urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		urlConnection.setConnectTimeout(5000); //connection timeout in milliseconds
		//build our request json
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("ShareGuid", shareGuid);
		jsonParams.put("RecipientUserGuid", getUserGuid());
		jsonParams.put("RecipientUserEmail", getEmail());
		jsonParams.put("Status", "View");
		String requestBody = jsonParams.toString(); 
		//open the connection stream and send the data to api service
		OutputStreamWriter outputWriter = new OutputStreamWriter(urlConnection.getOutputStream());
		outputWriter.write(requestBody);
		outputWriter.flush();
		outputWriter.close();
		//get the connection stream and parse the JSON
		if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_CREATED){
			String responseText = TelvanixUtils.readText(urlConnection.getInputStream());
			// A 201 reply without Track.TrackGuid throws JSONException to the caller.
			result = new JSONObject(responseText).getJSONObject("Track").getString("TrackGuid");
		}else{
			DebugLog.d(urlConnection.getResponseCode()+"");
			String responseText = TelvanixUtils.readText(urlConnection.getErrorStream());
			JSONObject jsonStatus = new JSONObject(responseText).getJSONObject("Status");
			result = "Error: " + jsonStatus.getString("StatusMessage");
		}
		return result;
	}
	
	/**
	 * trackGuid should be the value returned by startTrack for the same share.
	 */
	public static String stopTrack(String shareGuid, String trackGuid, String lastSeenPage) throws IOException, JSONException{
		//open a connection to the service
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(
				apiAddress + "/v2/tracks/stop")
				.openConnection(Proxy.NO_PROXY);
		String result;
		urlConnection.setDoInput(true); //as we will read from connection
		urlConnection.setDoOutput(true); //also we will send data
		urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
		urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		urlConnection.setConnectTimeout(5000); //connection timeout in milliseconds
		//build our request json
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("ShareGuid", shareGuid);
		jsonParams.put("TrackGuid", trackGuid);
		jsonParams.put("RecipientUserEmail", getEmail());
		jsonParams.put("LastViewedPage", lastSeenPage);
		jsonParams.put("Status", "View");
		String requestBody = jsonParams.toString();
		//open the connection stream and send the data to api service
		OutputStreamWriter outputWriter = new OutputStreamWriter(urlConnection.getOutputStream());
		outputWriter.write(requestBody);
		outputWriter.flush();
		outputWriter.close();
		//get the connection stream and parse the JSON
		if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_CREATED){ //201
			result = "OK";
		}else{
			DebugLog.d(urlConnection.getResponseCode()+"");
			String responseText = TelvanixUtils.readText(urlConnection.getErrorStream());
			result = "Error: " + new JSONObject(responseText).getJSONObject("Status").getString("StatusMessage");
		}
		return result;
	}
	
	/**
	 * The parameter userEmail shadows the field, so the recipient passed by the caller is sent,
	 * not the logged-in user.
	 */
	public static String disableReceiveAccess(String shareGuid, String userEmail) throws IOException, JSONException{
		//open a connection to the service
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(
				apiAddress + "/v2/receives/disableaccess")
				.openConnection(Proxy.NO_PROXY);
		String result;
		urlConnection.setDoInput(true); //as we will read from connection
		urlConnection.setDoOutput(true); //also we will send data
		urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
		urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		urlConnection.setConnectTimeout(5000); //connection timeout in milliseconds
		//build our request json
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("ShareGuid", shareGuid);
		jsonParams.put("RecipientUserEmail", userEmail);
		String requestBody = jsonParams.toString();
		//open the connection stream and send the data to api service
		DebugLog.d(requestBody);
		OutputStreamWriter outputWriter = new OutputStreamWriter(urlConnection.getOutputStream());
		outputWriter.write(requestBody);
		outputWriter.flush();
		outputWriter.close();
		//get the connection stream and parse the JSON
		if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){ //200
			result = "OK";
		}else{
			DebugLog.d(urlConnection.getResponseCode()+"");
			String responseText = TelvanixUtils.readText(urlConnection.getErrorStream());
			result = "Error: " + new JSONObject(responseText).getJSONObject("Status").getString("StatusMessage");
		}
		return result;
	}
	
	/**
	 * The parameter userEmail shadows the field; the recipient passed by the caller is sent.
	 */
	public static String enableReceiveAccess(String shareGuid, String userEmail) throws IOException, JSONException{
		//open a connection to the service
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(
				apiAddress + "/v2/receives/enableaccess")
				.openConnection(Proxy.NO_PROXY);
		String result;
		urlConnection.setDoInput(true); //as we will read from connection
		urlConnection.setDoOutput(true); //also we will send data
		urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
		urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		urlConnection.setConnectTimeout(5000); //connection timeout in milliseconds
		//build our request json
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("ShareGuid", shareGuid);
		jsonParams.put("RecipientUserEmail", userEmail);
		String requestBody = jsonParams.toString();
		//open the connection stream and send the data to api service
		DebugLog.d(requestBody);
		OutputStreamWriter outputWriter = new OutputStreamWriter(urlConnection.getOutputStream());
		outputWriter.write(requestBody);
		outputWriter.flush();
		outputWriter.close();
		//get the connection stream and parse the JSON
		if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){ //200
			result = "OK";
		}else{
			DebugLog.d(urlConnection.getResponseCode()+"");
			String responseText = TelvanixUtils.readText(urlConnection.getErrorStream());
			result = "Error: " + new JSONObject(responseText).getJSONObject("Status").getString("StatusMessage");
		}
		return result;
	}
	
	/**
	 * Acts on the share as its sender, identified by the cached UserGuid.
	 */
	public static String disableShare(String shareGuid) throws IOException, JSONException{
		//open a connection to the service
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(
				apiAddress + "/v2/shares/disable")
				.openConnection(Proxy.NO_PROXY);
		String result;
		urlConnection.setDoInput(true); //as we will read from connection
		urlConnection.setDoOutput(true); //also we will send data
		urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
		urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		urlConnection.setConnectTimeout(5000); //connection timeout in milliseconds
		//build our request json
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("ShareGuid", shareGuid);
		jsonParams.put("UserGuid", getUserGuid());
		String requestBody = jsonParams.toString();
		//open the connection stream and send the data to api service
		DebugLog.d(requestBody);
		OutputStreamWriter outputWriter = new OutputStreamWriter(urlConnection.getOutputStream());
		outputWriter.write(requestBody);
		outputWriter.flush();
		outputWriter.close();
		//get the connection stream and parse the JSON
		if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){ //200
			result = "OK";
		}else{
			DebugLog.d(urlConnection.getResponseCode()+"");
			String responseText = TelvanixUtils.readText(urlConnection.getErrorStream());
			result = "Error: " + new JSONObject(responseText).getJSONObject("Status").getString("StatusMessage");
		}
		return result;
	}
	
	public static String enableShare(String shareGuid) throws IOException, JSONException{
		//open a connection to the service
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(
				apiAddress + "/v2/shares/enable")
				.openConnection(Proxy.NO_PROXY);
		String result;
		urlConnection.setDoInput(true); //as we will read from connection
		urlConnection.setDoOutput(true); //also we will send data
		urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
		urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		urlConnection.setConnectTimeout(5000); //connection timeout in milliseconds
		//build our request json
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("ShareGuid", shareGuid);
		jsonParams.put("UserGuid", getUserGuid());
		String requestBody = jsonParams.toString(); 
		//open the connection stream and send the data to api service
		DebugLog.d(requestBody);
		OutputStreamWriter outputWriter = new OutputStreamWriter(urlConnection.getOutputStream());
		outputWriter.write(requestBody);
		outputWriter.flush();
		outputWriter.close();
		//get the connection stream and parse the JSON
		if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){ //200
			result = "OK";
		}else{
			DebugLog.d(urlConnection.getResponseCode()+"");
			String responseText = TelvanixUtils.readText(urlConnection.getErrorStream());
			result = "Error: " + new JSONObject(responseText).getJSONObject("Status").getString("StatusMessage");
		}
		return result;
	}
	
	public static String deleteShare(String shareGuid) throws IOException, JSONException{
		//open a connection to the service
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(
				apiAddress + "/v2/shares/delete")
				.openConnection(Proxy.NO_PROXY);
		String result;
		urlConnection.setDoInput(true); //as we will read from connection
		urlConnection.setDoOutput(true); //also we will send data
		urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
		urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		urlConnection.setConnectTimeout(5000); //connection timeout in milliseconds
		//build our request json
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("ShareGuid", shareGuid);
		jsonParams.put("UserGuid", getUserGuid());
		String requestBody = jsonParams.toString(); 
		//open the connection stream and send the data to api service
		OutputStreamWriter outputWriter = new OutputStreamWriter(urlConnection.getOutputStream());
		outputWriter.write(requestBody);
		outputWriter.flush();
		outputWriter.close();
		//get the connection stream and parse the JSON
		if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){ //200
			result = "OK";
		}else{
			DebugLog.d(urlConnection.getResponseCode() + "");
			String responseText = TelvanixUtils.readText(urlConnection.getErrorStream());
			result = "Error: " + new JSONObject(responseText).getJSONObject("Status").getString("StatusMessage");
		}
		return result;
	}
	
	/**
	 * Removes the share from the logged-in user's received list, identified by the cached email.
	 */
	public static String deleteReceive(String shareGuid) throws IOException, JSONException{
		//open a connection to the service
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(
				apiAddress + "/v1/receives/delete")
				.openConnection(Proxy.NO_PROXY);
		String result;
		urlConnection.setDoInput(true); //as we will read from connection
		urlConnection.setDoOutput(true); //also we will send data
		urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
		urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		urlConnection.setConnectTimeout(5000); //connection timeout in milliseconds
		//build our request json
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("ShareGuid", shareGuid);
		jsonParams.put("RecipientUserEmail", getEmail());
		String requestBody = jsonParams.toString(); 
		//open the connection stream and send the data to api service
		OutputStreamWriter outputWriter = new OutputStreamWriter(urlConnection.getOutputStream());
		outputWriter.write(requestBody);
		outputWriter.flush();
		outputWriter.close();
		//get the connection stream and parse the JSON
		if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){ //200
			result = "OK";
		}else{
			DebugLog.d(urlConnection.getResponseCode()+" "+urlConnection.getResponseMessage());
			String responseText = TelvanixUtils.readText(urlConnection.getErrorStream());
			result = "Error: " + new JSONObject(responseText).getJSONObject("Status").getString("StatusMessage");
		}
		return result;
	}
	
	/**
	 * The email is URL-encoded in the path, but UserGuid is inserted as stored. Requires a cached
	 * user.
	 */
	public static String listReceives() throws IOException, JSONException{
		//open a connection to the service
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(
				apiAddress + "/v4/receives/"+
				URLEncoder.encode(userEmail, "UTF-8") + "/" + 
				userData.getString("UserGuid") + "/all")
				.openConnection(Proxy.NO_PROXY);
		String result;
		urlConnection.setDoInput(true); //as we will read from connection
		urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
		urlConnection.setConnectTimeout(5000); //connection timeout in milliseconds
		
		//get the connection stream and parse the JSON
		if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
			result = TelvanixUtils.readText(urlConnection.getInputStream());
		}else if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED){
			result = "Error: Unauthorized";
		}else{
			JSONObject jsonStatus = new JSONObject(
					TelvanixUtils.readText(urlConnection.getErrorStream())
					).getJSONObject("Status");
			int statusCode = jsonStatus.getInt("StatusCode");
			if(statusCode == 10301) {}
			result = "Error: " + jsonStatus.getString("StatusMessage");
		}
		return result;
	}
	
	/**
	 * Fetches one page of at most 50 receives. It goes through the system proxy settings, unlike
	 * the calls that pass Proxy.NO_PROXY.
	 */
	public static String fetchReceives(String lastReceived, String lastTimeReceived) throws IOException, JSONException{
		//open a connection to the service
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(
				apiAddress + "/v5/receives")
				.openConnection();
		String result;
		urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
		urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		urlConnection.setConnectTimeout(5000); //connection timeout in milliseconds
		urlConnection.setDoInput(true); //as we will read the stream
		urlConnection.setDoOutput(true);//as we will send data
		
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("RecipientUserEmail", getEmail());
		jsonParams.put("RecipientUserGuid", getUserGuid());
		// showInactive picks "All"; otherwise only "Active" receives are listed.
		jsonParams.put("ReceiveMode", (Messages.showInactive) ? "All":"Active");
		jsonParams.put("ReceivePageSize", 50);
		// ShareGuid and ShareTime act as a paging cursor and are sent as a pair. lastTimeReceived
		// is read only when lastReceived is non-null.
		if(lastReceived != null){ //continue after the last received share
			jsonParams.put("ShareGuid", lastReceived);
			jsonParams.put("ShareTime", lastTimeReceived);
		}//do not send them if we want the latest receives
		String requestBody = jsonParams.toString();
		//open the connection stream and send the data to api service
		OutputStreamWriter outputWriter = new OutputStreamWriter(urlConnection.getOutputStream());
		outputWriter.write(requestBody);
		outputWriter.flush();
		outputWriter.close();
		//get the connection stream and parse the JSON
		DebugLog.d(urlConnection.getURL().toString());
		DebugLog.d(urlConnection.getDoOutput()+"");
		if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
			result = TelvanixUtils.readText(urlConnection.getInputStream());
		}else if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED){
			result = "Error: Unauthorized";
		}else{
			String responseText = TelvanixUtils.readText(urlConnection.getErrorStream());
			JSONObject jsonStatus = new JSONObject(responseText).getJSONObject("Status");
			DebugLog.d(jsonStatus.toString());
			result = "Error: " + jsonStatus.getString("StatusMessage");
		}
		return result;
	}
	
	/**
	 * Fetches one page of at most 50 shares sent by the logged-in user, through the system proxy
	 * settings.
	 */
	public static String fetchShares(String lastRequested, String lastTimeRequested) throws IOException, JSONException{
		//open a connection to the service
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(
				apiAddress + "/v3/shares")
				.openConnection();
		String result;
		urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
		urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		urlConnection.setConnectTimeout(5000); //connection timeout in milliseconds
		urlConnection.setDoInput(true); //as we will read the stream
		urlConnection.setDoOutput(true);//as we will send data
		
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("SenderUserEmail", getEmail());
		jsonParams.put("SenderUserGuid", getUserGuid());
		jsonParams.put("SharePageSize", 50);
		// ShareGuid and ShareTime form the paging cursor and are sent as a pair; lastTimeRequested
		// is read only when lastRequested is non-null.
		if(lastRequested != null){ //continue after the last requested share
			jsonParams.put("ShareGuid", lastRequested);
			jsonParams.put("ShareTime", lastTimeRequested);
		}//do not send them if we want the latest shares
		String requestBody = jsonParams.toString();
		//open the connection stream and send the data to api service
		OutputStreamWriter outputWriter = new OutputStreamWriter(urlConnection.getOutputStream());
		outputWriter.write(requestBody);
		outputWriter.flush();
		outputWriter.close();
		//get the connection stream and parse the JSON
		DebugLog.d(urlConnection.getURL().toString());
		DebugLog.d(urlConnection.getDoOutput()+"");
		if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
			result = TelvanixUtils.readText(urlConnection.getInputStream());
		}else if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED){
			result = "Error: Unauthorized";
		}else{
			String responseText = TelvanixUtils.readText(urlConnection.getErrorStream());
			JSONObject jsonStatus = new JSONObject(responseText).getJSONObject("Status");
			DebugLog.d(jsonStatus.toString());
			result = "Error: " + jsonStatus.getString("StatusMessage");
		}
		return result;
	}
	
	/**
	 * All failures are caught and return null. A missing cached user ends up in the JSONException
	 * branch only if the key is absent; a null userData throws NullPointerException.
	 */
	public static String getTrackDetails(String shareGuid){
		HttpURLConnection urlConnection = null;
		String result;
		
		try {
			//open a connection to the service
			urlConnection = (HttpURLConnection) new URL(
					apiAddress + "/v3/tracks/details/"+
					userData.getString("UserGuid") + "/" 
					+ shareGuid)
					.openConnection(Proxy.NO_PROXY);
			urlConnection.setDoInput(true); //as we will read from connection
			urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
			urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			urlConnection.setConnectTimeout(5000); //connection timeout in milliseconds
			
			//get the connection stream and parse the JSON
			if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
				result = TelvanixUtils.readText(urlConnection.getInputStream());
			}else{
				DebugLog.d(urlConnection.getResponseCode()+"");
				JSONObject jsonStatus = new JSONObject(
						TelvanixUtils.readText(urlConnection.getErrorStream())
						).getJSONObject("Status");
				result = "Error: " + jsonStatus.getString("StatusMessage");
			}
			return result;
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally{
			if(urlConnection != null) urlConnection.disconnect();
		}
		return null;
	}
	
	/**
	 * The action is chosen by the path ending, enable or disable; the body only identifies the
	 * user.
	 */
	public static String setEmailNotifications(boolean enableNotifications) throws IOException, JSONException{
		//open a connection to the service
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(
				apiAddress + "/v1/users/email/"+
				((enableNotifications)? "enable":"disable")
				).openConnection(Proxy.NO_PROXY);
		String result;
		urlConnection.setDoInput(true); //as we will read from connection
		urlConnection.setDoOutput(true); //also we will send data
		urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
		urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		urlConnection.setConnectTimeout(5000); //connection timeout in milliseconds
		//build our request json
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("UserGuid", getUserGuid());
		jsonParams.put("Email", getEmail());
		String requestBody = jsonParams.toString();
		//open the connection stream and send the data to api service
		OutputStreamWriter outputWriter = new OutputStreamWriter(urlConnection.getOutputStream());
		outputWriter.write(requestBody);
		outputWriter.flush();
		outputWriter.close();
		//get the connection stream and parse the JSON
		if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
			result = "OK";
		}else{
			DebugLog.d(urlConnection.getResponseCode()+" "+urlConnection.getResponseMessage());
			String responseText = TelvanixUtils.readText(urlConnection.getErrorStream());
			result = "Error: " + new JSONObject(responseText).getJSONObject("Status").getString("StatusMessage");
		}
		return result;
	}
	
	/**
	 * UserAgent is built from the same appVersion that is also sent on its own as AppVersion.
	 */
	public static String sendFeedback(String message) throws IOException, JSONException{
		//open a connection to the service
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(
				apiAddress + "/v3/users/feedback")
				.openConnection(Proxy.NO_PROXY);
		String result;
		urlConnection.setDoInput(true); //as we will read from connection
		urlConnection.setDoOutput(true); //also we will send data
		urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
		urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		urlConnection.setConnectTimeout(5000); //connection timeout in milliseconds
		//build our request json
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("UserGuid", getUserGuid());
		jsonParams.put("UserEmail", getEmail());
		jsonParams.put("UserFirstName", getFirstName());
		jsonParams.put("UserLastName", getLastName());
		jsonParams.put("Message", message);
		jsonParams.put("AppPlatform", TelvanixUtils.getPlatformInfo());
		jsonParams.put("AppVersion", Messages.appVersion);
		jsonParams.put("UserAgent", "Telvanix Android "+Messages.appVersion);
		jsonParams.put("Device", TelvanixUtils.getDeviceName());
		String requestBody = jsonParams.toString();
		//open the connection stream and send the data to api service
		OutputStreamWriter outputWriter = new OutputStreamWriter(urlConnection.getOutputStream());
		outputWriter.write(requestBody);
		outputWriter.flush();
		outputWriter.close();
		//get the connection stream and parse the JSON
		if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
			result = "OK";
		}else{
			DebugLog.d(urlConnection.getResponseCode()+"");
			String responseText = TelvanixUtils.readText(urlConnection.getErrorStream());
			result = "Error: " + new JSONObject(responseText).getJSONObject("Status").getString("StatusMessage");
		}
		return result;
	}

	public static String changePassword(String currentPassword, String newPassword) throws IOException, JSONException{
		//open a connection to the service
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(
				apiAddress + "/v2/users/password").openConnection(Proxy.NO_PROXY);
		String result;
		urlConnection.setDoInput(true); //as we will read from connection
		urlConnection.setDoOutput(true); //also we will send data
		urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
		urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		urlConnection.setConnectTimeout(5000); //connection timeout in milliseconds
		//build our request json
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("Password", currentPassword);
		jsonParams.put("Email", getEmail());
		// The new password is sent under the key Status, not under a password key.
		jsonParams.put("Status", newPassword);
		String requestBody = jsonParams.toString();
		//open the connection stream and send the data to api service
		OutputStreamWriter outputWriter = new OutputStreamWriter(urlConnection.getOutputStream());
		outputWriter.write(requestBody);
		outputWriter.flush();
		outputWriter.close();
		//get the connection stream and parse the JSON
		if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
			result = "OK";
		}else{
			DebugLog.d(urlConnection.getResponseCode()+"");
			String responseText = TelvanixUtils.readText(urlConnection.getErrorStream());
			JSONObject jsonStatus = new JSONObject(responseText).getJSONObject("Status");
			result = "Error: " + jsonStatus.getString("StatusMessage");
		}
		return result;
	}
	
	public static String forgotPassword(String email) throws IOException, JSONException{
		//open a connection to the service
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(
				apiAddress + "/v2/users/password/forget").openConnection(Proxy.NO_PROXY);
		String result;
		urlConnection.setDoInput(true); //as we will read from connection
		urlConnection.setDoOutput(true); //also we will send data
		urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		urlConnection.setRequestProperty("Referer", "app.telvanix.com");
		urlConnection.setConnectTimeout(5000); //connection timeout in milliseconds
		//build our request json
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("Email", email);
		//open the connection stream and send the data to api service
		OutputStreamWriter outputWriter = new OutputStreamWriter(urlConnection.getOutputStream());
		outputWriter.write(jsonParams.toString());
		outputWriter.flush();
		outputWriter.close();
		//get the connection stream and parse the JSON
		if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
			result = "OK";
		}else{
			DebugLog.d(urlConnection.getResponseCode()+"");
			String responseText = TelvanixUtils.readText(urlConnection.getErrorStream());
			JSONObject jsonStatus = new JSONObject(responseText).getJSONObject("Status");
			result = "Error: " + jsonStatus.getString("StatusMessage");
		}
		return result;
	}

	public static String updateName(String firstName, String lastName) throws IOException, JSONException{
		//open a connection to the service
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(
				apiAddress + "/v2/users/name").openConnection(Proxy.NO_PROXY);
		String result;
		urlConnection.setDoInput(true); //as we will read from connection
		urlConnection.setDoOutput(true); //also we will send data
		urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
		urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		urlConnection.setConnectTimeout(5000); //connection timeout in milliseconds
		//build our request json
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("Email", userEmail); //this is our current user email
		jsonParams.put("FirstName", firstName);
		jsonParams.put("LastName", lastName);
		String requestBody = jsonParams.toString();
		//open the connection stream and send the data to api service
		OutputStreamWriter outputWriter = new OutputStreamWriter(urlConnection.getOutputStream());
		outputWriter.write(requestBody);
		outputWriter.flush();
		outputWriter.close();
		//get the connection stream and parse the JSON
		if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
			// Only the in-memory copy is updated here. setName also saves the session to AppPrefs.
			userData.put("FirstName", firstName); //update our stored info
			userData.put("LastName", lastName);
			result = "OK";
		}else{
			DebugLog.d(urlConnection.getResponseCode()+"");
			String responseText = TelvanixUtils.readText(urlConnection.getErrorStream());
			JSONObject jsonStatus = new JSONObject(responseText).getJSONObject("Status");
			result = "Error: " + jsonStatus.getString("StatusMessage");
		}
		return result;
	}
	
	/**
	 * Friends is sent as serialized JSON text, like RecipientEmails. get returns the stored
	 * UserGuid value with whatever JSON type it has. Returns the raw body on 200.
	 */
	public static String inviteFriends(List<String> friends, String message) throws IOException, JSONException{
		//open a connection to the service
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(
				apiAddress + "/v3/friends").openConnection(Proxy.NO_PROXY);
		String result;
		urlConnection.setDoInput(true); //as we will read from connection
		urlConnection.setDoOutput(true); //also, we will send data
		urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
		urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		urlConnection.setConnectTimeout(5000); //connection timeout in milliseconds
		//build our request json
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("UserEmail", userEmail); //this is our current user email
		jsonParams.put("UserGuid", userData.get("UserGuid"));
		jsonParams.put("Message", message);
		JSONArray jsonFriends = new JSONArray();
		JSONObject jsonFriend;
		for(String friend:friends){
			jsonFriend = new JSONObject();
			jsonFriend.put("email", friend);
			jsonFriends.put(jsonFriend);
		}
		jsonParams.put("Friends", jsonFriends.toString());
		String requestBody = jsonParams.toString();
		//open the connection stream and send the data to api service
		OutputStreamWriter outputWriter = new OutputStreamWriter(urlConnection.getOutputStream());
		outputWriter.write(requestBody);
		outputWriter.flush();
		outputWriter.close();
		//get the connection stream and parse the JSON
		if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
			result = TelvanixUtils.readText(urlConnection.getInputStream());
		}else{
			DebugLog.d(urlConnection.getResponseCode()+"");
			String responseText = TelvanixUtils.readText(urlConnection.getErrorStream());
			JSONObject jsonStatus = new JSONObject(responseText).getJSONObject("Status");
			result = "Error: " + jsonStatus.getString("StatusMessage");
		}
		return result;
	}
	
	public static String getFileInfo(String fileGuid) throws IOException, JSONException{
		return fetchFileInfo(fileGuid, false);
	}
	
	public static String getFileInfoAsSender(String fileGuid) throws IOException, JSONException{
		return fetchFileInfo(fileGuid, true);
	}
	
	/**
	 * The email is URL-encoded in the path. asSender appends "/sender" to request the sender's
	 * view of the file.
	 */
	private static String fetchFileInfo(String fileGuid, boolean asSender) throws IOException, JSONException{
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(
				apiAddress + "/v6/view/fileinfo/" + URLEncoder.encode(userEmail, "UTF-8") + "/" + 
				fileGuid + ((asSender)? "/"+"sender":""))
				.openConnection();
		String result;
		urlConnection.setDoInput(true); //we only need to read from connection
		urlConnection.setRequestProperty("Referer", "app.telvanix.com");
		urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
		urlConnection.setConnectTimeout(5000); //connection timeout in milliseconds

		if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
						// Surrounding whitespace is trimmed from the body before it is returned.
			result = TelvanixUtils.readText(urlConnection.getInputStream()).trim();
		}else{
			DebugLog.d(fileGuid);
			DebugLog.d(urlConnection.getResponseCode() + " " + urlConnection.getResponseMessage());
			String responseText = TelvanixUtils.readText(urlConnection.getErrorStream());
			DebugLog.d(responseText);
			JSONObject jsonStatus = new JSONObject(responseText).getJSONObject("Status");
			result = "Error: " + jsonStatus.getString("StatusMessage");
		}
		return result;
	}
	
	/**
	 * Returns the raw bytes on 200 and null on any other status. The error body is only logged.
	 */
	public static byte[] downloadProtectedFile(String fileGuid, String password) throws IOException{
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(
		apiAddress + "/v1/viewprotectedfile/" + getEmail() + "/" + 
				 getUserGuid() + "/" + fileGuid).openConnection();
		byte[] fileData = null;
		urlConnection.setDoInput(true); //we only need to read from the stream
		urlConnection.setRequestProperty("Referer", "app.telvanix.com");
		urlConnection.setConnectTimeout(5000); //connection timeout in milliseconds

		if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
			fileData = TelvanixUtils.readStreamBytes(urlConnection.getInputStream());
		}else{
			DebugLog.d(urlConnection.getResponseMessage());
			DebugLog.d(urlConnection.getResponseCode() + TelvanixUtils.readText(urlConnection.getErrorStream()));
		}
		return fileData;
	}
	
	/**
	 * Unlike downloadProtectedFile, the body goes through decryptStream with fileGuid and
	 * password. Returns null on a non-200 status.
	 */
	public static byte[] downloadPdf(String fileGuid, String password) throws IOException{
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(
		apiAddress + "/v1/viewpdf/" + getEmail() + "/" + 
				 getUserGuid() + "/" + fileGuid).openConnection();
		byte[] fileData = null;
		urlConnection.setDoInput(true); //we only need to read from the stream
		urlConnection.setRequestProperty("Referer", "app.telvanix.com");
		urlConnection.setConnectTimeout(5000); //connection timeout in milliseconds

		if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
			fileData = TelvanixUtils.decryptStream(fileGuid, password, urlConnection.getInputStream());

		}else{
			DebugLog.d(urlConnection.getResponseMessage());
			DebugLog.d(urlConnection.getResponseCode() + TelvanixUtils.readText(urlConnection.getErrorStream()));
		}
		return fileData;
	}
	
	/**
	 * Same as downloadProtectedFile, with "/sender" appended to the path.
	 */
	public static byte[] downloadProtectedFileAsSender(String fileGuid, String password) throws IOException{
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(
		apiAddress + "/v1/viewprotectedfile/" + getEmail() + "/" + 
				 getUserGuid() + "/" + fileGuid + "/sender").openConnection();
		byte[] fileData = null;
		urlConnection.setDoInput(true); //we only need to read from the stream
		urlConnection.setRequestProperty("Referer", "app.telvanix.com");
		urlConnection.setConnectTimeout(5000); //connection timeout in milliseconds

		if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
			fileData = TelvanixUtils.readStreamBytes(urlConnection.getInputStream());
		}else{
			DebugLog.d(urlConnection.getResponseMessage());
			DebugLog.d(urlConnection.getResponseCode() + TelvanixUtils.readText(urlConnection.getErrorStream()));
		}
		return fileData;
	}
	
	/**
	 * Same as downloadPdf, with "/sender" appended to the path.
	 */
	public static byte[] downloadPdfAsSender(String fileGuid, String password) throws IOException{
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(
		apiAddress + "/v1/viewpdf/" + getEmail() + "/" + 
				 getUserGuid() + "/" + fileGuid + "/sender").openConnection(); 
		byte[] fileData = null;
		urlConnection.setDoInput(true); //we only need to read from the stream
		urlConnection.setRequestProperty("Referer", "app.telvanix.com");
		urlConnection.setConnectTimeout(5000); //connection timeout in milliseconds

		if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
			fileData = TelvanixUtils.decryptStream(fileGuid, password, urlConnection.getInputStream());

		}else{
			DebugLog.d(urlConnection.getResponseMessage());
			DebugLog.d(urlConnection.getResponseCode() + TelvanixUtils.readText(urlConnection.getErrorStream()));
		}
		return fileData;
	}

	public static Bitmap getPageImage(String fileGuid, int pageNumber, String password) throws IOException{
		return fetchPageImage(fileGuid, pageNumber, password, false);
	}
	
	public static Bitmap getSenderPageImage(String fileGuid, int pageNumber, String password) throws IOException{
		return fetchPageImage(fileGuid, pageNumber, password, true);
	}
	
	/**
	 * Pages are always requested at 1275 by 1650; pageNumber is sent as a decimal path segment.
	 * Returns null on a non-200 status.
	 */
	private static Bitmap fetchPageImage(String fileGuid, int pageNumber, String password, boolean asSender) 
			throws IOException{
		//pages are requested at 1275x1650
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(
				apiAddress + "/v4/viewpage/" + getEmail() + "/" + 
						 getUserGuid() + "/" + fileGuid + "/" + pageNumber +
						 "/"+1275+"/"+1650
						+ ((asSender)? "/"+"sender": "")
						).openConnection();
		
		Bitmap pageImage = null;
		urlConnection.setDoInput(true); //we only need to read from the stream
		urlConnection.setRequestProperty("Referer", "app.telvanix.com");
		urlConnection.setConnectTimeout(5000); //connection timeout in milliseconds
		
		if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
			byte[] decryptedBytes = TelvanixUtils.decryptStream(fileGuid, password, urlConnection.getInputStream());
			// decodeByteArray returns null when the decrypted bytes are not a supported image, so
			// null can also come back after a 200.
			pageImage = BitmapFactory.decodeByteArray(decryptedBytes, 0, decryptedBytes.length);
		}else{
			DebugLog.d(urlConnection.getResponseCode()+
					TelvanixUtils.readText(urlConnection.getErrorStream())
					);
		}
		return pageImage;
	}
	
	/**
	 * True after setSession, or after a restoreSession that found all three parts of the session.
	 */
	public static boolean isLoggedIn(){
		return loggedIn;
	}
	
	public static void setSession(String token, JSONObject user) throws 
	JSONException{
		// Email is read first: if it is missing, JSONException is thrown before any field or
		// preference is changed, and the previous session stays intact.
		userEmail = user.getString("Email");
		TelvanixApi.accessToken = token;
		userData = user;
		//save last login email
		AppPrefs.setLastLogin(userData.getString("Email"));
		// This uses the field, so it must come after the assignment above; the parameter is
		// named token.
		AppPrefs.saveUserSession(accessToken, userData.toString());
		loggedIn = true;
		Messages.loggedIn = true;
	}
	
	public static boolean restoreSession(){
		// Preferences are read only when some part of the session is missing, and then all three
		// parts are replaced together. The passcode is loaded only on this path.
		if(userEmail == null || accessToken == null || userData == null) {
			accessToken = AppPrefs.getToken();
			userData = AppPrefs.getUserInfo();
			userEmail = AppPrefs.getLastLogin();
			String passcode = AppPrefs.getPasscode();
			if(passcode != null){
				Messages.passcodeSet = true;
				Messages.passcode = passcode;
			}else{
				Messages.passcodeSet = false;
				Messages.passcode = "";
			}
		}
		// Returns false when preferences cannot supply all three parts.
		if(userEmail == null || accessToken == null || userData == null) return false;
		else{
			loggedIn = true;
			return true;
		}
	}
	
	/**
	 * Clears the stored session and passcode first, then the in-memory fields.
	 */
	public static void logout(){
		AppPrefs.clearUserSession();
		AppPrefs.clearPasscode();
		userEmail = null;
		accessToken = null;
		loggedIn = false;
		userData = null;
	}
	
	/**
	 * Requires a cached user: only a missing key is turned into null, while a null userData throws
	 * NullPointerException.
	 */
	public static String getEmail(){
		try {
			return userData.getString("Email");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns null if either name is missing, never a partial name.
	 */
	public static String getFullName(){
		try {
			return userData.getString("FirstName")+" "+userData.getString("LastName");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Replaces the cached user as a whole. A missing notification flag is only logged, and the
	 * session is still saved.
	 */
	private static void storeUser(JSONObject user){
		userData = user;
		try {
			Messages.emailNotificationsEnabled = getUser().getBoolean("IsEmailNotificationEnabled");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AppPrefs.saveUserSession(accessToken, userData.toString());
	}
	
	public static JSONObject getUser(){
		return userData;
	}
	
	/**
	 * Updates the cached names and saves the session; the server is not contacted.
	 */
	public static void setName(String name, String lastName){
		try {
			userData.put("LastName", lastName);
			userData.put("FirstName", name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AppPrefs.saveUserSession(accessToken, userData.toString());
	}
	
	public static String getLastName(){
		try {
			return userData.getString("LastName");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static String getFirstName(){
		try {
			return userData.getString("FirstName");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static String getUserGuid(){
		try {
			return userData.getString("UserGuid");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
