package com.telvanix.android.utils;

import android.util.Base64;

import com.telvanix.android.auth.Messages;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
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
 * Methods for accessing web service
 */
public class TelvanixWebService {

    /**
     * Session state shared by every request method. saveAuth or loadAuth set it, and logOut clears
     * it. Methods that read curUserInfo throw NullPointerException when no session is loaded, and
     * the methods that declare checked exceptions do not catch it.
     */
    private static String curEmail, curToken;
    private static boolean isLogin = false;
    private static JSONObject curUserInfo;

    /**
     * Register new account
     *
     * @return "OK" if successful otherwise an error message
     * @throws MalformedURLException
     * @throws IOException
     * @throws JSONException
     */
    public static String createUser(String firstName, String lastName, String email, String password) throws MalformedURLException, IOException, JSONException {
        String result = "";
        // Proxy.NO_PROXY makes the request go direct, ignoring any system proxy.
        // getMinimumVersion, shareUploadFile, uploadFile, getFileInfo and getPage open connections
        // without it, so they follow proxy settings.
        HttpURLConnection conn = (HttpURLConnection) new URL("https://api.docvault.example/v3/users").openConnection(Proxy.NO_PROXY);

        // With setDoOutput(true) and no explicit method, HttpURLConnection sends a POST.
        conn.setDoOutput(true);
        conn.setDoInput(true);
        // 5 * 1000 = 5000 ms bounds only connection setup. No read timeout is set, so waiting for
        // the response follows the library default.
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestProperty("Referer", "app.docvault.example");
        conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");

        String body = JSONFactory.createNewUserInput(firstName, lastName, email, password);

        // The body must be written and closed before getResponseCode. That call sends the request
        // and reads the reply, and after it the output stream can no longer be obtained.
        // OutputStreamWriter with no charset uses the platform default, UTF-8 on Android, which
        // matches the charset declared in Content-Type.
        OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
        out.write(body);
        out.flush();
        out.close();

        // check for errors
        int code = conn.getResponseCode();
        // Only 201 counts as success here; any other code, 200 included, takes the error branch.
        if (code == HttpURLConnection.HTTP_CREATED)
            result = "OK";
        else {
            // Error bodies are expected as {"Status":{"StatusMessage":...}}. If the body is not
            // JSON or lacks these keys, a JSONException reaches the caller instead of an "Error: "
            // string.
            JSONObject res = new JSONObject(readText(conn.getErrorStream()));
            res = res.getJSONObject("Status");
            result = "Error: " + res.getString("StatusMessage");
        }
        return result;
    }

    /**
     * Reads the whole stream as text in the platform default charset and closes it. Every line
     * gets "\n" appended, including the last, and \r\n or \r endings become \n. So "a\r\nb" yields
     * "a\nb\n", and an empty stream yields "". in must not be null.
     */
    private static String readText(InputStream in) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(in));
        StringBuilder total = new StringBuilder();
        String line;
        while ((line = r.readLine()) != null) {
            total.append(line + "\n");
        }
        r.close();
        return total.toString();
    }

    /**
     * Authentication
     *
     * @param email    email
     * @param password password
     * @return "OK" if login success otherwise an error message
     * @throws MalformedURLException
     * @throws IOException
     * @throws JSONException
     */
    public static String login(String email, String password) throws MalformedURLException, IOException, JSONException {
        String result = "";

        Logger.logDebug("Logging in");
        URL url = new URL("https://api.docvault.example/v2/account/token");
        HttpURLConnection conn = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        conn.setRequestProperty("Referer", "app.docvault.example");
        conn.setConnectTimeout(5 * 1000);

        Logger.logDebug("Opened connection");
        // base64-encode and reverse the credentials
        String credentials = password + ":" + email;
        // Credentials are the password, a colon and the email, Base64-encoded, trimmed and then
        // reversed as a whole. Changing the order of the parts or of the steps changes the string
        // sent as "Credentials". Example: password "ab" and email "c@d" give "ab:c@d", then Base64
        // "YWI6Y0Bk", then reversed "kB0Y6IWY". getBytes() uses the platform default charset,
        // which is UTF-8 on Android.
        String rev = new String(Base64.encode(credentials.getBytes(), Base64.DEFAULT));
        // Base64.DEFAULT ends its output with a newline, and trim removes it before reversing;
        // otherwise it would become the first character. DEFAULT also breaks lines every 76 output
        // characters, and trim leaves those inner breaks in place.
        rev = rev.trim();
        rev = (new StringBuilder(rev)).reverse().toString();

        // create new payload
        JSONObject json = new JSONObject();
        json.put("Credentials", rev);
        json.put("AppPlatform", TelvanixUtils.getPlatformInfo());
        json.put("AppVersion", Messages.appVersion);
        json.put("Device", TelvanixUtils.getDeviceName());

        Logger.logDebug("Sending request");
        // send request
        OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
        out.write(json.toString());
        out.flush();
        out.close();

        // receive response
        int code = conn.getResponseCode();

        if (code == HttpURLConnection.HTTP_OK) {
            JSONObject res = new JSONObject(readText(conn.getInputStream()));
            // AccessToken and User are read before saveAuth runs. A 200 reply missing either key
            // therefore throws and leaves the session unchanged.
            saveAuth(email, res.getString("AccessToken"), res.getJSONObject("User"));
            result = "OK";
            Logger.logDebug("Logged in. Now is " + email);
        } else {
            Logger.logDebug(conn.getResponseCode() + "");
            JSONObject res = new JSONObject(readText(conn.getErrorStream()));
            res = res.getJSONObject("Status");
            result = "Error: " + res.getString("StatusMessage");
        }

        return result;
    }

    /**
     * Get some personal info
     *
     * @return User info or error message
     * @throws MalformedURLException
     * @throws IOException
     * @throws JSONException
     */
    @Deprecated
    public static String getUserInfo() throws MalformedURLException, IOException, JSONException {
        String result = "";

        URL url = new URL("https://api.docvault.example/v1/users/info");
        HttpURLConnection conn = (HttpURLConnection) (url.openConnection(Proxy.NO_PROXY));
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        conn.setRequestProperty("Authorization", "Bearer " + curToken);

        JSONObject json = new JSONObject();
        json.put("Email", curEmail);

        OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
        out.write(json.toString());
        out.flush();
        out.close();

        int code = conn.getResponseCode();
        if (code == HttpURLConnection.HTTP_OK)
            result = readText(conn.getInputStream());
        else {
            JSONObject res = new JSONObject(readText(conn.getErrorStream()));
            // This endpoint's error body is read from a top-level "Message" key, not
            // Status.StatusMessage.
            result = "Error: " + res.getString("Message");
        }

        return result;
    }

    /**
     * No doOutput, so this is a GET. Returns the raw body on 200, an "Error: " string on other
     * codes, and null on any I/O or JSON failure. It never throws these checked exceptions.
     */
    public static String getMinimumVersion() {
        HttpURLConnection conn = null;
        String result;
        try {
            URL url = new URL("https://api.docvault.example/v2/app/android");
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setConnectTimeout(5 * 1000);

            // check errors
            int code = conn.getResponseCode();

            if (code == HttpURLConnection.HTTP_OK) {
                result = readText(conn.getInputStream());
            } else {
                Logger.logDebug(conn.getResponseCode() + "");
                JSONObject res = new JSONObject(readText(conn.getErrorStream()));
                res = res.getJSONObject("Status");
                result = "Error: " + res.getString("StatusMessage");
            }
            return result;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return null;
    }

    /**
     * Share a doc
     *
     * @param destructTime Destruct time in seconds
     * @param src          Source of file
     * @param path         Local path of file
     * @param url          URL of shared file path
     * @param status       Share status
     * @param recipients   List of all recipient (by email)
     * @param msg          Message to be sent with doc
     * @param isConvenient Whether the share is convenient
     * @return "OK" if successful or an error message
     */
    @Deprecated
    public static String shareDoc(int destructTime, String src, String path, String url, String status, List<String> recipients, String msg, boolean isConvenient) throws MalformedURLException, IOException, JSONException {
        String result = "";

        URL link = new URL("https://api.docvault.example/v3/shares");
        HttpURLConnection conn = (HttpURLConnection) (link.openConnection(Proxy.NO_PROXY));
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        conn.setRequestProperty("Authorization", "Bearer " + curToken);
        conn.setConnectTimeout(5 * 1000);

        // create request
        JSONObject json = new JSONObject();
        JSONArray emails = new JSONArray();

        json.put("UserEmail", curEmail);
        // A stored user info without UserGuid throws JSONException here, before the request is
        // sent.
        json.put("UserGuid", curUserInfo.getString("UserGuid"));
        json.put("DestructSeconds", destructTime);
        json.put("Source", src);
        json.put("DocumentPath", path);
        json.put("DocumentURL", url);
        json.put("ShareStatus", status);
        json.put("IsConvenient", isConvenient);

        // msg must not be null. An empty msg leaves out the Message key instead of sending "".
        if (msg.length() > 0)
            json.put("Message", msg);

        for (String email : recipients) {
            JSONObject recipientJson = new JSONObject();
            recipientJson.put("email", email);
            emails.put(recipientJson);
        }
        json.put("RecipientEmails", emails.toString());

        // send request
        OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
        out.write(json.toString());
        out.flush();
        out.close();

        // check error
        int code = conn.getResponseCode();
        if (code == HttpURLConnection.HTTP_CREATED)
            result = "OK";
        else {
            Logger.logDebug(conn.getResponseCode() + "");
            JSONObject res = new JSONObject(readText(conn.getErrorStream()));
            res = res.getJSONObject("Status");
            result = "Error: " + res.getString("StatusMessage");
        }

        return result;
    }

    /**
     * Share a doc
     *
     * @param destructTime Destruct time in seconds
     * @param src          Source of file
     * @param path         Local path of file
     * @param url          URL of shared file path
     * @param status       Share status
     * @param recipients   List of all recipient (by email)
     * @param msg          Message to be sent with doc
     * @param isConvenient Whether the share is convenient
     * @return "OK" if successful or an error message
     */
    public static String shareFile(int destructTime, String src, String path, String url, String status, List<String> recipients, String msg, boolean isConvenient) throws MalformedURLException, IOException, JSONException {
        String result = "";

        URL link = new URL("https://api.docvault.example/v3/sharefile");
        HttpURLConnection conn = (HttpURLConnection) (link.openConnection(Proxy.NO_PROXY));
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        conn.setRequestProperty("Authorization", "Bearer " + curToken);
        conn.setConnectTimeout(5 * 1000);

        // create request
        JSONObject json = new JSONObject();
        JSONArray emails = new JSONArray();

        json.put("UserEmail", curEmail);
        json.put("UserGuid", curUserInfo.getString("UserGuid"));
        json.put("DestructSeconds", destructTime);
        json.put("Source", src);
        json.put("DocumentPath", path);
        json.put("DocumentURL", url);
        json.put("ShareStatus", status);
        json.put("IsConvenient", isConvenient);

        if (msg.length() > 0)
            json.put("Message", msg);

        for (String email : recipients) {
            JSONObject recipientJson = new JSONObject();
            recipientJson.put("email", email);
            emails.put(recipientJson);
        }
        json.put("RecipientEmails", emails.toString());

        // send request
        OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
        out.write(json.toString());
        out.flush();
        out.close();

        // check error
        int code = conn.getResponseCode();
        if (code == HttpURLConnection.HTTP_CREATED)
            result = "OK";
        else {
            Logger.logDebug(conn.getResponseCode() + "");
            JSONObject res = new JSONObject(readText(conn.getErrorStream()));
            res = res.getJSONObject("Status");
            result = "Error: " + res.getString("StatusMessage");
        }

        return result;
    }

    /**
     * Share and upload a file at once
     *
     * @param fileName     Name of upload file
     * @param fileBytes    Content of file
     * @param destructTime Destruct time in seconds
     * @param src          Source of file
     * @param status       Share status
     * @param recipients   List of all recipient (by email)
     * @param msg          Message to be sent with doc
     * @param isConvenient Whether the share is convenient
     * @return server response if successful, an error message, or null
     */
    public static String shareUploadFile(String fileName, byte[] fileBytes, int destructTime, String src, String status, List<String> recipients, String msg, boolean isConvenient) {
        String result = "";
        String error = "";
        HttpURLConnection conn = null;
        // The boundary must not occur inside the JSON part or the file bytes. Appending the
        // current time in milliseconds makes a clash with fixed content unlikely.
        final String BOUNDARY = "---DGFShareUpload---" + System.currentTimeMillis();

        try {
            URL link = new URL("https://api.docvault.example/v3/shareuploadfile");
            conn = (HttpURLConnection) link.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Authorization", "Bearer " + curToken);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

            // create share info
            JSONObject json = new JSONObject();
            JSONArray emails = new JSONArray();

            json.put("UserEmail", curEmail);
            json.put("UserGuid", curUserInfo.getString("UserGuid"));
            json.put("DestructSeconds", destructTime);
            json.put("Source", src);
            json.put("ShareStatus", status);
            json.put("IsConvenient", isConvenient);

            if (msg.length() > 0) {
                // This is the same re-decoding as for the file name. The JSON text is written with
                // writeBytes, which cuts each char to one byte, so the message must already hold
                // one char per UTF-8 byte.
                String encodedMsg = new String(msg.getBytes("UTF-8"), "ISO-8859-1");
                json.put("Message", encodedMsg);
            }

            for (String email : recipients) {
                JSONObject recipientJson = new JSONObject();
                recipientJson.put("email", email);
                emails.put(recipientJson);
            }
            json.put("RecipientEmails", emails.toString());

            // create request
            String sharingInfo = "Content-Disposition: form-data; name=\"ShareInfo\"";
            String sharingInfoType = "Content-Type: application/json;charset=UTF-8";

            // DataOutputStream.writeBytes keeps only the low 8 bits of each char, so the name is
            // first turned into one char per UTF-8 byte, and writeBytes then emits the exact UTF-8
            // bytes. Example: "é" is UTF-8 C3 A9, which becomes the chars U+00C3 U+00A9 and goes
            // out as C3 A9. Without this step only the low byte of each char above U+00FF would be
            // sent.
            String encodedFileName = new String(fileName.getBytes("UTF-8"), "ISO-8859-1");

            String fileInfo = "Content-Disposition: form-data; name=\"file\"; filename=\"" + encodedFileName + "\"";
            String fileInfoType = "Content-Type: application/octet-stream";

            // send payload
            DataOutputStream dataOS = new DataOutputStream(conn.getOutputStream());
            // Layout: delimiter, part headers, blank line, JSON share info; then a second
            // delimiter, file headers, blank line, raw file bytes; then the closing delimiter with
            // its extra "--". Every line ends in CRLF.
            dataOS.writeBytes("--" + BOUNDARY);
            dataOS.writeBytes("\r\n");
            dataOS.writeBytes(sharingInfo);
            dataOS.writeBytes("\r\n");
            dataOS.writeBytes(sharingInfoType);
            dataOS.writeBytes("\r\n");
            dataOS.writeBytes("\r\n");
            dataOS.writeBytes(json.toString());
            dataOS.writeBytes("\r\n");
            dataOS.writeBytes("--" + BOUNDARY);
            dataOS.writeBytes("\r\n");
            dataOS.writeBytes(fileInfo);
            dataOS.writeBytes("\r\n");
            dataOS.writeBytes(fileInfoType);
            dataOS.writeBytes("\r\n");
            dataOS.writeBytes("\r\n");
            dataOS.write(fileBytes);
            dataOS.writeBytes("\r\n");
            dataOS.writeBytes("--" + BOUNDARY + "--");
            dataOS.writeBytes("\r\n");

            dataOS.flush();
            dataOS.close();

            // check result
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_CREATED) {
                result = readText(conn.getInputStream());
            } else {
                Logger.logDebug(conn.getResponseCode() + "");
                // error lives outside the try so the JSONException handler can return the raw
                // body. A non-JSON error reply "Bad gateway" yields "Error: Bad gateway". If the
                // JSONException comes from building the share info, error is still "" and the
                // result is "Error: ".
                error = readText(conn.getErrorStream());
                JSONObject res = new JSONObject(error);
                res = res.getJSONObject("Status");
                result = "Error: " + res.getString("StatusMessage");
            }
            return result;
        } catch (MalformedURLException e) {
            // Malformed URL and I/O failures fall through to return null. Callers therefore see
            // three outcomes: the server response, an "Error: " string, or null.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
            result = "Error: " + error;
            return result;
        } finally {
            // The finally block runs on every path, including after a return value has been
            // computed, so the connection is disconnected before the method returns.
            if (conn != null)
                conn.disconnect();
        }

        return null;
    }

    /**
     * Upload a local file to the file server.
     *
     * @param fileName  Name of upload file
     * @param fileBytes Content of file
     * @return result of uploading, an error message, or null
     */
    @Deprecated
    public static String uploadFile(String fileName, byte[] fileBytes) {
        String result = "";
        String error = "";
        HttpURLConnection conn = null;
        final String BOUNDARY = "DocVaultUploadingFile===" + System.currentTimeMillis() + "===";

        try {
            URL link = new URL("https://x.docvault.example/Share/DirectUpload");
            conn = (HttpURLConnection) link.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("ENCTYPE", "multipart/form-data");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

            String fileInfo = "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"";
            String fileInfoType = "Content-Type: application/octet-stream";
            String fileInfoFormat = "Content-Transfer-Encoding: binary";

            String dataOut = "--" + BOUNDARY + "\n"
                    + fileInfo + "\n"
                    + fileInfoType + "\n"
                    + fileInfoFormat + "\n\n";

            String dataOutEnd = "\n--" + BOUNDARY + "--";

            DataOutputStream dataOS = new DataOutputStream(conn.getOutputStream());
            dataOS.writeBytes(dataOut);
            dataOS.write(fileBytes);
            dataOS.writeBytes(dataOutEnd);

            dataOS.flush();
            dataOS.close();

            int code = conn.getResponseCode();
            // This endpoint signals success with 200, not 201.
            if (code == HttpURLConnection.HTTP_OK) {
                result = readText(conn.getInputStream());
            } else {
                Logger.logDebug(conn.getResponseCode() + "");
                error = readText(conn.getErrorStream());
                JSONObject res = new JSONObject(error);
                // Errors here come under a top-level "Error" key. If that parse fails, the raw
                // body is returned after "Error: ".
                result = "Error: " + res.getString("Error");
            }
            return result;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
            result = "Error: " + error;
            return result;
        } finally {
            if (conn != null)
                conn.disconnect();
        }

        return null;
    }

    /**
     * Start tracking a file
     *
     * @param shareGuid Share guid of file
     * @return Track guid or error message
     * @throws MalformedURLException
     * @throws IOException
     * @throws JSONException
     */
    public static String trackStartView(String shareGuid) throws MalformedURLException, IOException, JSONException {
        String result = "";

        URL url = new URL("https://api.docvault.example/v2/tracks/start");
        HttpURLConnection conn = (HttpURLConnection) (url.openConnection(Proxy.NO_PROXY));
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestProperty("Authorization", "Bearer " + curToken);
        conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        conn.setConnectTimeout(5 * 1000);

        JSONObject json = new JSONObject();

        json.put("ShareGuid", shareGuid);
        // getCurGuid and getCurEmail may return null, and put with null removes the key, so that
        // field is not sent.
        json.put("RecipientUserGuid", TelvanixWebService.getCurGuid());
        json.put("RecipientUserEmail", TelvanixWebService.getCurEmail());
        json.put("Status", "View");

        OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
        out.write(json.toString());
        out.flush();
        out.close();

        int code = conn.getResponseCode();
        // Success here is 201. The track id is read from {"Track":{"TrackGuid":...}} and returned
        // bare, so only the "Error: " prefix separates it from a failure.
        if (code == HttpURLConnection.HTTP_CREATED) {
            json = new JSONObject(readText(conn.getInputStream()));
            json = json.getJSONObject("Track");
            result = json.getString("TrackGuid");
        } else {
            Logger.logDebug(conn.getResponseCode() + "");
            String error = readText(conn.getErrorStream());
            json = new JSONObject(error);
            json = json.getJSONObject("Status");
            result = "Error: " + json.getString("StatusMessage");
        }
        return result;
    }

    /**
     * Stop tracking a file for a specific user
     *
     * @param shareGuid Share guid of file
     * @param trackGuid Track guid
     * @return "OK" or error message
     * @throws MalformedURLException
     * @throws IOException
     * @throws JSONException
     */
    public static String trackStopView(String shareGuid, String trackGuid) throws MalformedURLException, IOException, JSONException {
        String result = "";

        URL url = new URL("https://api.docvault.example/v2/tracks/stop");
        HttpURLConnection conn = (HttpURLConnection) (url.openConnection(Proxy.NO_PROXY));
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestProperty("Authorization", "Bearer " + curToken);
        conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        conn.setConnectTimeout(5 * 1000);

        JSONObject json = new JSONObject();
        json.put("ShareGuid", shareGuid);
        json.put("TrackGuid", trackGuid);

        OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
        out.write(json.toString());
        out.flush();
        out.close();

        int code = conn.getResponseCode();
        // Stopping a track also expects 201, while the access and share changes below expect 200.
        if (code == HttpURLConnection.HTTP_CREATED)
            result = "OK";
        else {
            Logger.logDebug(conn.getResponseCode() + "");
            String error = readText(conn.getErrorStream());
            json = new JSONObject(error);
            json = json.getJSONObject("Status");
            result = "Error: " + json.getString("StatusMessage");
        }
        return result;
    }

    /**
     * Hide access of a specific recipient to a file
     *
     * @param shareGuid      Share guid of file
     * @param recipientEmail Email of target recipient
     * @return "OK" or an error message
     * @throws MalformedURLException
     * @throws IOException
     * @throws JSONException
     */
    public static String disableSingleAccess(String shareGuid, String recipientEmail) throws MalformedURLException, IOException, JSONException {
        String result = "";

        URL url = new URL("https://api.docvault.example/v2/receives/disableaccess");
        HttpURLConnection conn = (HttpURLConnection) (url.openConnection(Proxy.NO_PROXY));
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestProperty("Authorization", "Bearer " + curToken);
        conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        conn.setConnectTimeout(5 * 1000);

        JSONObject json = new JSONObject();
        json.put("ShareGuid", shareGuid);
        json.put("RecipientUserEmail", recipientEmail);

        Logger.logDebug(json.toString());

        OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
        out.write(json.toString());
        out.flush();
        out.close();

        int code = conn.getResponseCode();
        if (code == HttpURLConnection.HTTP_OK)
            result = "OK";
        else {
            Logger.logDebug(conn.getResponseCode() + "");
            String error = readText(conn.getErrorStream());
            json = new JSONObject(error);
            json = json.getJSONObject("Status");
            result = "Error: " + json.getString("StatusMessage");
        }
        return result;
    }

    /**
     * Un-hide access of a specific recipient to a file
     *
     * @param shareGuid      Share guid of file
     * @param recipientEmail Email of target recipient
     * @return "OK" or an error message
     * @throws MalformedURLException
     * @throws IOException
     * @throws JSONException
     */
    public static String enableSingleAccess(String shareGuid, String recipientEmail) throws MalformedURLException, IOException, JSONException {
        String result = "";

        URL url = new URL("https://api.docvault.example/v2/receives/enableaccess");
        HttpURLConnection conn = (HttpURLConnection) (url.openConnection(Proxy.NO_PROXY));
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestProperty("Authorization", "Bearer " + curToken);
        conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        conn.setConnectTimeout(5 * 1000);

        JSONObject json = new JSONObject();
        json.put("ShareGuid", shareGuid);
        json.put("RecipientUserEmail", recipientEmail);

        Logger.logDebug(json.toString());

        OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
        out.write(json.toString());
        out.flush();
        out.close();

        int code = conn.getResponseCode();
        if (code == HttpURLConnection.HTTP_OK)
            result = "OK";
        else {
            Logger.logDebug(conn.getResponseCode() + "");
            String error = readText(conn.getErrorStream());
            json = new JSONObject(error);
            json = json.getJSONObject("Status");
            result = "Error: " + json.getString("StatusMessage");
        }
        return result;
    }

    /**
     * Disable a share of the current user
     *
     * @param shareGuid Share guid of file
     * @return "OK" or an error message
     * @throws MalformedURLException
     * @throws IOException
     * @throws JSONException
     */
    public static String disableShare(String shareGuid) throws MalformedURLException, IOException, JSONException {
        String result = "";

        URL url = new URL("https://api.docvault.example/v2/shares/disable");
        HttpURLConnection conn = (HttpURLConnection) (url.openConnection(Proxy.NO_PROXY));
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestProperty("Authorization", "Bearer " + curToken);
        conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        conn.setConnectTimeout(5 * 1000);

        JSONObject json = new JSONObject();
        json.put("ShareGuid", shareGuid);
        json.put("UserGuid", TelvanixWebService.getCurGuid());

        Logger.logDebug(json.toString());

        OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
        out.write(json.toString());
        out.flush();
        out.close();

        int code = conn.getResponseCode();
        if (code == HttpURLConnection.HTTP_OK)
            result = "OK";
        else {
            Logger.logDebug(conn.getResponseCode() + "");
            String error = readText(conn.getErrorStream());
            json = new JSONObject(error);
            json = json.getJSONObject("Status");
            result = "Error: " + json.getString("StatusMessage");
        }
        return result;
    }

    /**
     * Re-enable a share of the current user
     *
     * @param shareGuid Share guid of file
     * @return "OK" or an error message
     * @throws MalformedURLException
     * @throws IOException
     * @throws JSONException
     */
    public static String enableShare(String shareGuid) throws MalformedURLException, IOException, JSONException {
        String result = "";

        URL url = new URL("https://api.docvault.example/v2/shares/enable");
        HttpURLConnection conn = (HttpURLConnection) (url.openConnection(Proxy.NO_PROXY));
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestProperty("Authorization", "Bearer " + curToken);
        conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        conn.setConnectTimeout(5 * 1000);

        JSONObject json = new JSONObject();
        json.put("ShareGuid", shareGuid);
        json.put("UserGuid", TelvanixWebService.getCurGuid());

        Logger.logDebug(json.toString());

        OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
        out.write(json.toString());
        out.flush();
        out.close();

        int code = conn.getResponseCode();
        if (code == HttpURLConnection.HTTP_OK)
            result = "OK";
        else {
            Logger.logDebug(conn.getResponseCode() + "");
            String error = readText(conn.getErrorStream());
            json = new JSONObject(error);
            json = json.getJSONObject("Status");
            result = "Error: " + json.getString("StatusMessage");
        }
        return result;
    }

    /**
     * Set a file to be deleted
     *
     * @param shareGuid Share guid of the file
     * @return "OK" or an error message
     * @throws MalformedURLException
     * @throws IOException
     * @throws JSONException
     */
    public static String deleteShare(String shareGuid) throws MalformedURLException, IOException, JSONException {
        String result = "";

        URL url = new URL("https://api.docvault.example/v2/shares/delete");
        HttpURLConnection conn = (HttpURLConnection) (url.openConnection(Proxy.NO_PROXY));
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestProperty("Authorization", "Bearer " + curToken);
        conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        conn.setConnectTimeout(5 * 1000);

        JSONObject json = new JSONObject();
        json.put("ShareGuid", shareGuid);
        json.put("UserGuid", TelvanixWebService.getCurGuid());

        OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
        out.write(json.toString());
        out.flush();
        out.close();

        int code = conn.getResponseCode();
        if (code == HttpURLConnection.HTTP_OK)
            result = "OK";
        else {
            Logger.logDebug(conn.getResponseCode() + "");
            String error = readText(conn.getErrorStream());
            json = new JSONObject(error);
            json = json.getJSONObject("Status");
            result = "Error: " + json.getString("StatusMessage");
        }
        return result;
    }

    /**
     * Get all received doc
     *
     * @return Shared doc info or an error message
     * @throws MalformedURLException
     * @throws IOException
     * @throws JSONException
     */
    public static String getReceivedDoc() throws MalformedURLException, IOException, JSONException {
        String result = "";

        URL url = new URL("https://api.docvault.example/v4/receives/" + URLEncoder.encode(curEmail, "UTF-8") + "/" + curUserInfo.getString("UserGuid") + "/all");
        HttpURLConnection conn = (HttpURLConnection) (url.openConnection(Proxy.NO_PROXY));
        conn.setDoInput(true);
        conn.setRequestProperty("Authorization", "Bearer " + curToken);
        conn.setConnectTimeout(5 * 1000);

        int code = conn.getResponseCode();
        if (code == HttpURLConnection.HTTP_OK)
            result = readText(conn.getInputStream());
        else if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            result = "Error: Unauthorized";
        } else {
            JSONObject res = new JSONObject(readText(conn.getErrorStream()));
            res = res.getJSONObject("Status");
            if (res.getInt("StatusCode") == 10301) {
            }
            result = "Error: " + res.getString("StatusMessage");
        }
        return result;
    }

    /**
     * Get all doc shares by current user
     *
     * @return Shared file info or an error message
     * @throws MalformedURLException
     * @throws UnsupportedEncodingException
     * @throws IOException
     * @throws JSONException
     */
    public static String getSharedDoc() throws MalformedURLException, UnsupportedEncodingException, IOException, JSONException {
        String result = "";

        // No doOutput, so this is a GET with no body.
        URL url = new URL("https://api.docvault.example/v2/shares/" + curUserInfo.getString("UserGuid"));
        HttpURLConnection conn = (HttpURLConnection) (url.openConnection(Proxy.NO_PROXY));
        conn.setDoInput(true);
        conn.setRequestProperty("Authorization", "Bearer " + curToken);
        conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        conn.setConnectTimeout(5 * 1000);

        int code = conn.getResponseCode();
        if (code == HttpURLConnection.HTTP_OK)
            result = readText(conn.getInputStream());
        else {
            Logger.logDebug(conn.getResponseCode() + "");
            JSONObject res = new JSONObject(readText(conn.getErrorStream()));
            res = res.getJSONObject("Status");
            result = "Error: " + res.getString("StatusMessage");
        }

        return result;
    }

    /**
     * Get a specific shared file by guid
     *
     * @param shareGuid File guid
     * @param email     Recipient email
     * @return File info or null
     * @throws MalformedURLException
     * @throws UnsupportedEncodingException
     * @throws IOException
     * @throws JSONException
     */
    public static String getSingleSharedDoc(String shareGuid, String email) throws MalformedURLException, UnsupportedEncodingException, IOException, JSONException {
        String result = "";

        URL url = new URL("https://api.docvault.example/v4/receives");
        HttpURLConnection conn = (HttpURLConnection) (url.openConnection(Proxy.NO_PROXY));
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestProperty("Authorization", "Bearer " + curToken);
        conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        conn.setConnectTimeout(5 * 1000);

        JSONObject json = new JSONObject();

        json.put("RecipientUserEmail", email);
        json.put("ShareGuid", shareGuid);

        OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
        out.write(json.toString());
        out.flush();
        out.close();

        int code = conn.getResponseCode();
        if (code == HttpURLConnection.HTTP_OK)
            result = readText(conn.getInputStream());
        else {
            // A non-200 code returns null rather than an "Error: " string. The error body is read
            // while the log message is built, so it is consumed whether or not the logger prints
            // anything.
            Logger.logDebug("Error retrieving shared doc of " + shareGuid + " from " + email + "\n" + conn.getResponseCode() + ": "
                    + readText(conn.getErrorStream()));
            result = null;
        }
        return result;
    }

    /**
     * Get all tracking data for a file
     *
     * @param shareGuid Share guid of file
     * @return Tracking data, an error message, or null
     */
    public static String getTrackDetails(String shareGuid) {
        String result = "";
        HttpURLConnection conn = null;

        try {
            // A missing UserGuid, an I/O failure or an unparsable error body all end in null. A
            // null curUserInfo still throws NullPointerException.
            URL url = new URL("https://api.docvault.example/v3/tracks/details/" + curUserInfo.getString("UserGuid") + "/" + shareGuid);
            conn = (HttpURLConnection) (url.openConnection(Proxy.NO_PROXY));
            conn.setDoInput(true);
            conn.setRequestProperty("Authorization", "Bearer " + curToken);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            conn.setConnectTimeout(5 * 1000);

            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK)
                result = readText(conn.getInputStream());
            else {
                Logger.logDebug(conn.getResponseCode() + "");
                JSONObject res = new JSONObject(readText(conn.getErrorStream()));
                res = res.getJSONObject("Status");
                result = "Error: " + res.getString("StatusMessage");
            }

            return result;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return null;
    }

    /**
     * Get tracking info of a file for a specific recipient
     *
     * @param recipientGuid Recipient guid
     * @param shareGuid     Share guid of file
     * @return Tracking info or null
     * @throws MalformedURLException
     * @throws IOException
     */
    public static String getTrackInfo(String recipientGuid, String shareGuid) throws MalformedURLException, IOException {
        String result = "";

        // shareGuid comes before recipientGuid in the path, the reverse of the parameter order.
        URL url = new URL("https://api.docvault.example/v1/tracks/" + shareGuid + "/" + recipientGuid);
        HttpURLConnection conn = (HttpURLConnection) (url.openConnection(Proxy.NO_PROXY));
        conn.setDoInput(true);
        conn.setRequestProperty("Authorization", "Bearer " + curToken);
        conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        conn.setConnectTimeout(5 * 1000);

        int code = conn.getResponseCode();
        if (code == HttpURLConnection.HTTP_OK)
            result = readText(conn.getInputStream());
        else {
            // As in getSingleSharedDoc, any non-200 code returns null after the error body is read
            // into the log message.
            Logger.logDebug("Error getting track info of" + shareGuid + " for " + recipientGuid
                    + "\n" + conn.getResponseCode() + ": " + readText(conn.getErrorStream()));
            result = null;
        }
        return result;
    }

    /**
     * Send feedback
     *
     * @param message Feedback content
     * @return "OK" or an error message
     * @throws MalformedURLException
     * @throws IOException
     * @throws JSONException
     */
    public static String sendFeedback(String message) throws MalformedURLException, IOException, JSONException {
        String result = "";

        URL url = new URL("https://api.docvault.example/v3/users/feedback");
        HttpURLConnection conn = (HttpURLConnection) (url.openConnection(Proxy.NO_PROXY));
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestProperty("Authorization", "Bearer " + curToken);
        conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        conn.setConnectTimeout(5 * 1000);

        JSONObject json = new JSONObject();
        // The name and guid getters return null when the key is missing. org.json's put with a
        // null value removes the key, so those fields are left out rather than sent as null.
        json.put("UserGuid", TelvanixWebService.getCurGuid());
        json.put("UserEmail", TelvanixWebService.getCurEmail());
        json.put("UserFirstName", TelvanixWebService.getFirstName());
        json.put("UserLastName", TelvanixWebService.getLastName());
        json.put("Message", message);
        json.put("AppPlatform", TelvanixUtils.getPlatformInfo());
        json.put("AppVersion", Messages.appVersion);
        json.put("UserAgent", "DocVault Android " + Messages.appVersion);
        json.put("Device", TelvanixUtils.getDeviceName());

        OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
        out.write(json.toString());
        out.flush();
        out.close();

        int code = conn.getResponseCode();
        if (code == HttpURLConnection.HTTP_OK)
            result = "OK";
        else {
            Logger.logDebug(conn.getResponseCode() + "");
            json = new JSONObject(readText(conn.getErrorStream()));
            json = json.getJSONObject("Status");
            result = "Error: " + json.getString("StatusMessage");
        }
        return result;
    }

    /**
     * Change current user's password
     *
     * @param oldPW Old password
     * @param newPW New password
     * @return "OK" or an error message
     * @throws MalformedURLException
     * @throws IOException
     * @throws JSONException
     */
    public static String changePassword(String oldPW, String newPW) throws MalformedURLException, IOException, JSONException {
        String result = "";

        URL url = new URL("https://api.docvault.example/v2/users/password");
        HttpURLConnection conn = (HttpURLConnection) (url.openConnection(Proxy.NO_PROXY));
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestProperty("Authorization", "Bearer " + curToken);
        conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        conn.setConnectTimeout(5 * 1000);

        JSONObject json = new JSONObject();
        json.put("Password", oldPW);
        json.put("Email", TelvanixWebService.getCurEmail());
        json.put("Status", newPW);

        OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
        out.write(json.toString());
        out.flush();
        out.close();

        int code = conn.getResponseCode();
        if (code == HttpURLConnection.HTTP_OK)
            result = "OK";
        else {
            Logger.logDebug(conn.getResponseCode() + "");
            String error = readText(conn.getErrorStream());
            json = new JSONObject(error);
            json = json.getJSONObject("Status");
            result = "Error: " + json.getString("StatusMessage");
        }
        return result;
    }

    /**
     * Request a password reset
     *
     * @param email Email of the account
     * @return "OK" or an error message
     * @throws MalformedURLException
     * @throws IOException
     * @throws JSONException
     */
    public static String resetPassword(String email) throws MalformedURLException, IOException, JSONException {
        String result = "";

        URL url = new URL("https://api.docvault.example/v2/users/password/forget");
        HttpURLConnection conn = (HttpURLConnection) (url.openConnection(Proxy.NO_PROXY));
        // No Authorization header is sent, so this works without a session, as createUser and
        // login do.
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        conn.setRequestProperty("Referer", "app.docvault.example");
        conn.setConnectTimeout(5 * 1000);

        JSONObject json = new JSONObject();
        json.put("Email", email);

        OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
        out.write(json.toString());
        out.flush();
        out.close();

        int code = conn.getResponseCode();
        if (code == HttpURLConnection.HTTP_OK)
            result = "OK";
        else {
            Logger.logDebug(conn.getResponseCode() + "");
            String error = readText(conn.getErrorStream());
            json = new JSONObject(error);
            json = json.getJSONObject("Status");
            result = "Error: " + json.getString("StatusMessage");
        }
        return result;
    }

    /**
     * Change current user's name
     *
     * @param firstName Updated first name
     * @param lastName  Updated last name
     * @return "OK" or an error message
     * @throws MalformedURLException
     * @throws IOException
     * @throws JSONException
     */
    public static String changeUserName(String firstName, String lastName) throws MalformedURLException, IOException, JSONException {
        String result = "";

        URL url = new URL("https://api.docvault.example/v2/users/name");
        HttpURLConnection conn = (HttpURLConnection) (url.openConnection(Proxy.NO_PROXY));
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestProperty("Authorization", "Bearer " + curToken);
        conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        conn.setConnectTimeout(5 * 1000);

        JSONObject json = new JSONObject();
        json.put("Email", curEmail);
        json.put("FirstName", firstName);
        json.put("LastName", lastName);

        OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
        out.write(json.toString());
        out.flush();
        out.close();

        int code = conn.getResponseCode();
        if (code == HttpURLConnection.HTTP_OK)
            result = "OK";
        else {
            Logger.logDebug(conn.getResponseCode() + "");
            String error = readText(conn.getErrorStream());
            json = new JSONObject(error);
            json = json.getJSONObject("Status");
            result = "Error: " + json.getString("StatusMessage");
        }
        return result;
    }

    /**
     * Invite friend to use the app
     *
     * @param friends Invited friend list
     * @param message Invite message
     * @return server response or an error message
     * @throws MalformedURLException
     * @throws IOException
     * @throws JSONException
     */
    public static String tellFriends(List<String> friends, String message)
            throws MalformedURLException, IOException, JSONException {
        String result = "";

        URL url = new URL("https://api.docvault.example/v3/friends");
        HttpURLConnection conn = (HttpURLConnection) (url.openConnection(Proxy.NO_PROXY));
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestProperty("Authorization", "Bearer " + curToken);
        conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        conn.setConnectTimeout(5 * 1000);

        JSONObject json = new JSONObject();
        JSONArray emails = new JSONArray();

        json.put("UserEmail", curEmail);
        // get returns the value in its stored type, so UserGuid keeps whatever JSON type the login
        // reply gave it. A missing key throws JSONException.
        json.put("UserGuid", curUserInfo.get("UserGuid"));
        json.put("Message", message);

        for (String friend : friends) {
            JSONObject friendJson = new JSONObject();
            friendJson.put("email", friend);
            emails.put(friendJson);
        }

        // Friends is sent as JSON text inside a string, the same as RecipientEmails.
        json.put("Friends", emails.toString());

        OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
        out.write(json.toString());
        out.flush();
        out.close();

        int code = conn.getResponseCode();
        if (code == HttpURLConnection.HTTP_OK)
            result = readText(conn.getInputStream());
        else {
            Logger.logDebug(conn.getResponseCode() + "");
            String error = readText(conn.getErrorStream());
            json = new JSONObject(error);
            json = json.getJSONObject("Status");
            result = "Error: " + json.getString("StatusMessage");
        }
        return result;
    }

    /**
     * Get info of a file
     *
     * @param guid Share guid of file
     * @return File info or "File not found" or an error message
     * @throws MalformedURLException
     * @throws IOException
     * @throws JSONException
     */
    public static String getFileInfo(String guid) throws MalformedURLException, IOException, JSONException {
        String result = "";

        URL url = new URL("https://api.docvault.example/v5/view/fileinfo/" + URLEncoder.encode(curEmail, "UTF-8") + "/" + guid);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoInput(true);
        conn.setRequestProperty("Referer", "app.docvault.example");
        conn.setRequestProperty("Authorization", "Bearer " + curToken);
        conn.setConnectTimeout(5 * 1000);

        int code = conn.getResponseCode();
        // On 200, trim drops the trailing newline that readText adds. 400 maps to "File not
        // found" without reading the body.
        if (code == HttpURLConnection.HTTP_OK)
            result = readText(conn.getInputStream()).trim();
        else if (code == HttpURLConnection.HTTP_BAD_REQUEST)
            result = "File not found";
        else {
            Logger.logDebug(guid);
            Logger.logDebug(conn.getResponseCode() + " " + conn.getResponseMessage());
            String error = readText(conn.getErrorStream());
            Logger.logDebug(error);
            JSONObject res = new JSONObject(error);
            res = res.getJSONObject("Status");
            result = "Error: " + res.getString("StatusMessage");
        }
        return result;
    }

    /**
     * Get a specific page of a file by ID
     *
     * @param guid       File shareGuid
     * @param pageNumber Page ID
     * @return page content stream or null
     * @throws MalformedURLException
     * @throws IOException
     */
    public static InputStream getPage(String guid, int pageNumber) throws MalformedURLException, IOException {
        InputStream result = null;

        URL url = new URL("https://api.docvault.example/v3/viewpage/" + TelvanixWebService.getCurEmail() + "/" + TelvanixWebService.getCurGuid() + "/" + guid + "/" + pageNumber + "/1275/1650");
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoInput(true);
        conn.setRequestProperty("Referer", "app.docvault.example");
        conn.setConnectTimeout(5 * 1000);

        int code = conn.getResponseCode();
        // On 200 the live response stream is returned unread. The caller owns it and must close
        // it, and the connection is not disconnected here. Any other code logs the body and
        // returns null.
        if (code == HttpURLConnection.HTTP_OK) {
            result = conn.getInputStream();
        } else {
            String error = readText(conn.getErrorStream());
            error = conn.getResponseCode() + error;
            Logger.logDebug(error);
        }
        return result;
    }

    /**
     * Check if current is logged in
     *
     * @return true if logged in, false otherwise
     */
    public static boolean isLogin() {
        return isLogin;
    }

    /**
     * Save all important data
     *
     * @param email
     * @param token
     * @param userInfo
     */
    public static void saveAuth(String email, String token, JSONObject userInfo) {
        // Fields are assigned before the cache writes, and isLogin is set last. userInfo must not
        // be null: if it is, toString throws after the fields have changed, and isLogin keeps its
        // old value.
        curEmail = email;
        curToken = token;
        curUserInfo = userInfo;

        TelvanixCache.saveLastLogin(email);
        TelvanixCache.saveUserSession(token, curUserInfo.toString());

        isLogin = true;
    }

    /**
     * Load all important data and validate all of them
     *
     * @return true if all data is valid (login), false otherwise
     */
    public static boolean loadAuth() {
        // The cache is read only when at least one field is null, and then all three fields are
        // reloaded. A session already in memory is not reloaded, and the passcode settings are
        // refreshed only on this path.
        if (curEmail == null || curToken == null || curUserInfo == null) {  // if a fresh start, load all from stored value
            curToken = TelvanixCache.getUserToken();
            curUserInfo = TelvanixCache.getUserInfo();
            curEmail = TelvanixCache.getLastLogin();
            String passcode = TelvanixCache.getPasscode();

            if (passcode != null) {
                Messages.passcodeSet = true;
                Messages.passcode = passcode;
            } else {
                Messages.passcodeSet = false;
                Messages.passcode = "";
            }
        }

        // Validity means only that the three values are non-null; the token is not checked with
        // the server. This method sets isLogin to true but never back to false.
        boolean valid = !(curEmail == null || curToken == null || curUserInfo == null);
        if (valid)
            isLogin = true;

        return valid;
    }

    /**
     * Log out current user
     */
    public static void logOut() {
        // Cache entries and passcode settings are cleared before the in-memory fields. Afterwards
        // every method that reads curUserInfo throws until the next login.
        TelvanixCache.removeUserSession();
        TelvanixCache.removePasscode();

        Messages.passcodeSet = false;
        Messages.passcode = "";

        curEmail = null;
        curToken = null;
        isLogin = false;
        curUserInfo = null;
    }

    /**
     * Get email of current user
     *
     * @return user email or null
     */
    public static String getCurEmail() {
        return curEmail;
    }

    /**
     * Get name of current user
     *
     * @return user name or null
     */
    public static String getCurName() {
        String result = null;

        try {
            result = curUserInfo.getString("FirstName") + " " + curUserInfo.getString("LastName");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Get user info of current user
     *
     * @return JSON object contains user info
     */
    public static JSONObject getCurUserInfo() {
        return curUserInfo;
    }

    /**
     * Update name of user when changed
     *
     * @param firstName
     * @param lastName
     */
    public static void updateName(String firstName, String lastName) {
        try {
            // This edits the same object that getCurUserInfo returns, so anyone holding that
            // reference sees the new name. The cache is rewritten with the current token even if a
            // put failed.
            curUserInfo.put("LastName", lastName);
            curUserInfo.put("FirstName", firstName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TelvanixCache.saveUserSession(curToken, curUserInfo.toString());
    }

    /**
     * Get current user's last name
     *
     * @return user last name
     */
    public static String getLastName() {
        String result = null;

        try {
            result = curUserInfo.getString("LastName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Get current user's first name
     *
     * @return user first name
     */
    public static String getFirstName() {
        String result = null;
        try {
            result = curUserInfo.getString("FirstName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Get current user's guid
     *
     * @return user guid
     */
    public static String getCurGuid() {
        String guid = null;

        try {
            guid = getCurUserInfo().getString("UserGuid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return guid;
    }

    /**
     * Invalidate current token (fill up with *****)
     */
    public static void invalidateToken() {
        // The in-memory and cached token both become "*****", while isLogin stays true. loadAuth
        // still treats the session as valid because the token is non-null, and later requests send
        // "Bearer *****".
        curToken = "*****";
        TelvanixCache.saveUserSession(curToken, curUserInfo.toString());
    }
}
