// Stands in for the app's backend (the api.telvanix.com service that utils/TelvanixApi calls), for the
// Google Drive v2 files API that utils/DriveServiceHelper calls and for the Dropbox v1 calls of the Dropbox
// core SDK (metadata, thumbnails, media links): an in-memory server on 127.0.0.1, built on the JDK's
// HttpServer. Nothing is canned: every reply is computed from what was stored.
package com.telvanix.android.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
    /** The recipient the app sends for a "public link" share: anyone who asks for access gets it. */
    public static final String PUBLIC_RECIPIENT = "public@share-service.example";
    static final String NEVER_VIEWED = "0001-01-01T08:00:00+08:00";
    static final String FOLDER = "application/vnd.google-apps.folder";
    static final Set<String> PROVIDERS = Set.of("FACEBOOK", "GOOGLE", "LINKEDINWEBVIEW");
    /** "+0000", not "+00:00": the app's SimpleDateFormat "...SSSZZZZZ" parses only that on the JDK; Joda takes both. */
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ").withZone(ZoneOffset.UTC);
    /** Dropbox's dates, as the SDK's RESTUtility.parseDate reads them. */
    static final DateTimeFormatter DROPBOX_TIME = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).withZone(ZoneOffset.UTC);
    static final SecureRandom RANDOM = new SecureRandom();

    static class User {
        String guid = guid(), email, first = "", last = "", password, status = "Inactive", invite = "Active";
        boolean notify = true;
    }

    static class Receive {
        String email, status = "Active";
        int views, lastPage;
        long firstView, seconds;
    }

    static class Share {
        String guid = guid(), source = "", path = "", url, mime, message = "", forwarding = "Yes", status = "Active";
        String format = "png";
        User sender;
        long seq, time, destruct = -1;
        boolean webView;
        JSONArray options = new JSONArray();
        byte[] file, image; // stored content; image = the content when it is itself the page image
        int pages = 1;
        Map<String, Receive> receives = new LinkedHashMap<>(); // by lower-case e-mail
    }

    static class Track {
        String guid = guid();
        Share share;
        User user;
        Receive receive; // null when the sender views his own share
        long start;
        boolean open = true;
    }

    static class Forward {
        String guid = guid(), requester, recipient, status = "Pending";
        boolean access;
        Share share;
    }

    static class DriveFile {
        String id = guid(), parent, title, mime;
        byte[] bytes;
        long modified = System.currentTimeMillis();
    }

    static class DropboxFile {
        String path, rev;
        byte[] bytes;
        long modified = System.currentTimeMillis();
    }

    static class Reply {
        final int status;
        final byte[] body;
        final String type;
        final Map<String, String> headers = new HashMap<>();

        Reply(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    /** An error reply: the HTTP status, the StatusCode and the StatusMessage of the error envelope. */
    static class Fail extends RuntimeException {
        final int http, code;

        Fail(int http, int code, String message) {
            super(message);
            this.http = http;
            this.code = code;
        }
    }

    private final Map<String, User> users = new HashMap<>(); // by lower-case e-mail
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, Share> shares = new LinkedHashMap<>();
    private final Map<String, Track> tracks = new HashMap<>();
    private final Map<String, Forward> forwards = new HashMap<>();
    private final Set<String> invited = new HashSet<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    private final List<String[]> outbox = new ArrayList<>();
    private final Map<String, DriveFile> drive = new LinkedHashMap<>();
    private final Map<String, DropboxFile> dropbox = new LinkedHashMap<>(); // by lower-case path
    private final Map<String, String[]> dropboxLinks = new HashMap<>(); // media link token -> {lower-case path, expiry millis}
    private String minVersion = "1.0";
    private long seq;
    private HttpServer http;
    private ExecutorService pool;

    // ---- Java API for tests and the start command ----

    /** Starts on a free loopback port and returns the base address "http://127.0.0.1:PORT". */
    public String start() throws IOException {
        return start(0);
    }

    public synchronized String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
        return baseAddress();
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        http = null;
    }

    public synchronized int port() {
        return http.getAddress().getPort();
    }

    public String baseAddress() {
        return "http://127.0.0.1:" + port();
    }

    /** What the activation link in the mail does. Returns false if no such account exists. */
    public synchronized boolean activate(String email) {
        User u = users.get(lower(email));
        if (u == null) return false;
        u.status = "Active";
        return true;
    }

    public synchronized void setMinVersion(String version) {
        minVersion = version;
    }

    /** Adds a file to the Drive root folder; returns its id. */
    public String addDriveFile(String title, String mime, byte[] bytes) {
        return addDriveFile("root", title, mime, bytes);
    }

    /** Adds a file (or, with the folder mime type and null bytes, a folder) under a parent id ("root", "Shared" or a folder id). */
    public synchronized String addDriveFile(String parentId, String title, String mime, byte[] bytes) {
        DriveFile f = new DriveFile();
        f.parent = parentId;
        f.title = title;
        f.mime = mime == null ? "application/octet-stream" : mime;
        f.bytes = bytes;
        drive.put(f.id, f);
        return f.id;
    }

    /** Puts a file into the Dropbox at a path such as "/Docs/report.pdf"; its folders exist as long as it does. */
    public synchronized void addDropboxFile(String path, byte[] bytes) {
        DropboxFile f = new DropboxFile();
        f.path = path;
        f.bytes = bytes;
        f.rev = Long.toHexString(++seq);
        dropbox.put(lower(path), f);
    }

    /** Mails the server would have sent, oldest first: {to, subject, body}. */
    public synchronized List<String[]> outbox() {
        return new ArrayList<>(outbox);
    }

    public synchronized List<JSONObject> feedback() {
        return new ArrayList<>(feedback);
    }

    // ---- HTTP ----

    private void serve(HttpExchange x) throws IOException {
        Reply r;
        try {
            byte[] raw = x.getRequestBody().readAllBytes();
            synchronized (this) {
                r = route(x.getRequestMethod(), x.getRequestURI(), x.getRequestHeaders(), raw);
            }
        } catch (Fail f) {
            r = error(f.http, f.code, f.getMessage());
        } catch (JSONException e) {
            r = error(400, 10001, "Malformed request: " + e.getMessage());
        } catch (Exception e) {
            r = error(500, 10500, "Server error: " + e);
        }
        if (r.status == 401) x.getResponseHeaders().set("WWW-Authenticate", "Bearer");
        x.getResponseHeaders().set("Content-Type", r.type);
        r.headers.forEach(x.getResponseHeaders()::set);
        x.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(r.body);
        }
    }

    private Reply route(String method, URI uri, Headers h, byte[] raw) throws Exception {
        String path = uri.getPath();
        String[] p = path.substring(1).split("/");
        if (path.startsWith("/1/media/dropbox/")) return dropboxMedia(dropboxAuth(h, path, "/1/media/dropbox")); // the SDK asks by GET, the API by POST
        if (method.equals("GET")) {
            if (path.equals("/content/shareoptions.txt"))
                return new Reply(200, "watermark\npassword\n".getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
            if (path.equals("/v2/app/android")) return ok(obj("AppVersion", obj("MinVersion", minVersion)));
            // Drive paths never look at the Authorization header. Google Drive answers 401 to a
            // call that carries no valid OAuth token.
            if (path.startsWith("/drive/v2/files")) return drive(p, query(uri));
            if (path.startsWith("/1/metadata/dropbox")) return dropboxMetadata(dropboxAuth(h, path, "/1/metadata/dropbox"), query(uri));
            if (path.startsWith("/1/thumbnails/dropbox/")) return dropboxThumbnail(dropboxAuth(h, path, "/1/thumbnails/dropbox"), query(uri));
            if (path.startsWith("/1/view/")) {
                DropboxFile f = dropboxLinked(path);
                if (f == null) throw new Fail(404, 10404, "No such link, or it has expired");
                return new Reply(200, f.bytes, mime(f.path));
            }
            if (p.length == 5 && p[0].equals("v3") && p[1].equals("shares") && (p[2].equals("forward") || p[2].equals("requestaccess"))
                    && (p[3].equals("approve") || p[3].equals("reject")))
                return answer(auth(h), p[2].equals("requestaccess"), p[3].equals("approve"), p[4]);
            if (p.length == 4 && path.startsWith("/v4/shares/info/") && auth(h) != null) return ok(obj("ShareInfo", shareInfo(share(p[3]))));
            if (p.length == 5 && path.startsWith("/v4/receives/") && p[4].equals("all")) return listReceives(auth(h), p[2], p[3]);
            if (p.length == 5 && path.startsWith("/v3/tracks/details/")) return trackDetails(auth(h), p[3], p[4]);
            if ((p.length == 5 || p.length == 6) && path.startsWith("/v6/view/fileinfo/")) return fileInfo(auth(h), p[4], p.length == 6);
            if ((p.length == 5 || p.length == 6) && path.startsWith("/v1/viewprotectedfile/")) {
                Share s = download(p[2], p[3], p[4], p.length == 6);
                if (!s.format.startsWith("protected")) throw new Fail(404, 10203, "The share holds no protected file");
                return new Reply(200, s.file, "application/octet-stream");
            }
            if ((p.length == 5 || p.length == 6) && path.startsWith("/v1/viewpdf/")) {
                Share s = download(p[2], p[3], p[4], p.length == 6);
                if (!s.format.equals("PDF")) throw new Fail(404, 10203, "The share holds no PDF");
                return new Reply(200, transport(s, s.file), "application/octet-stream");
            }
            if ((p.length == 8 || p.length == 9) && path.startsWith("/v4/viewpage/")) {
                Share s = download(p[2], p[3], p[4], p.length == 9);
                int n = Integer.parseInt(p[5]);
                if (n < 1 || n > s.pages || s.format.startsWith("protected")) throw new Fail(404, 10204, "No such page");
                int w = Math.max(1, Math.min(4000, Integer.parseInt(p[6]))), hgt = Math.max(1, Math.min(4000, Integer.parseInt(p[7])));
                return new Reply(200, transport(s, s.image != null ? s.image : drawPage(w, hgt, pageText(s, n))), "application/octet-stream");
            }
        } else if (method.equals("POST")) {
            String type = h.getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                if (path.equals("/v1/shareprotectedfile")) return upload(auth(h), type, raw, true);
                if (path.equals("/v4/shareuploadfile")) return upload(auth(h), type, raw, false);
            }
            JSONObject b = raw.length == 0 ? new JSONObject() : new JSONObject(new String(raw, StandardCharsets.UTF_8));
            switch (path) {
                case "/v5/users": return register(b);
                case "/v1/resendactivation": return resendActivation(b);
                case "/v2/account/token": return login(b);
                case "/v2/users/password/forget": return forgotPassword(b);
            }
            User u = auth(h);
            switch (path) {
                case "/v2/users/info": return ok(obj("User", userJson(u)));
                case "/v4/sharefile": return shareUrl(u, b);
                case "/v2/sharenote": return shareNote(u, b);
                case "/v1/send/link": return sendLink(u, b);
                case "/v4/shares/forward": return forward(u, b);
                case "/v4/shares/requestaccess": return requestAccess(u, b);
                case "/v3/shares/addrecipients": return addRecipients(u, b);
                case "/v2/tracks/start": return startTrack(u, b);
                case "/v2/tracks/stop": return stopTrack(u, b);
                case "/v2/receives/disableaccess": return recipientAccess(u, b, "Killed");
                case "/v2/receives/enableaccess": return recipientAccess(u, b, "Active");
                case "/v2/shares/disable": return shareStatus(u, b, "Killed");
                case "/v2/shares/enable": return shareStatus(u, b, "Active");
                case "/v2/shares/delete": return shareStatus(u, b, "Deleted");
                case "/v1/receives/delete": return deleteReceive(u, b);
                case "/v5/receives": return fetchReceives(u, b);
                case "/v3/shares": return fetchShares(u, b);
                case "/v1/users/email/enable": u.notify = true; return ok(obj("User", userJson(u)));
                case "/v1/users/email/disable": u.notify = false; return ok(obj("User", userJson(u)));
                case "/v3/users/feedback": feedback.add(b.put("Time", time(now()))); return ok(obj("Feedback", b));
                case "/v2/users/password": return changePassword(u, b);
                case "/v2/users/name": return updateName(u, b);
                case "/v3/friends": return inviteFriends(u, b);
            }
        }
        throw new Fail(404, 10404, "No such endpoint: " + method + " " + path);
    }

    // ---- accounts ----

    private Reply register(JSONObject b) throws Exception {
        String email = b.optString("Email").trim(), password = b.optString("Password");
        if (PROVIDERS.contains(email)) { // social sign-up that sets a password: {UserGuid: token, Email: provider}
            User u = socialUser(email, req(b, "UserGuid"));
            if (u.password != null && !u.password.isEmpty()) throw new Fail(400, 10101, "The e-mail address is already in use");
            if (password.isEmpty()) throw new Fail(400, 10105, "A password is required");
            u.password = password;
            return new Reply(201, bytes(obj("User", userJson(u))), "application/json; charset=utf-8");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, 10102, "The e-mail address is not valid");
        if (password.isEmpty()) throw new Fail(400, 10105, "A password is required");
        User u = users.get(lower(email));
        if (u != null && u.status.equals("Active")) throw new Fail(400, 10101, "The e-mail address is already in use");
        if (u != null) throw new Fail(400, 10103, "The account is not activated");
        u = newUser(email);
        u.first = b.optString("FirstName");
        u.last = b.optString("LastName");
        u.password = password;
        mail(u.email, "Activate your account", "Follow the activation link to activate the account " + u.email + ".");
        return new Reply(201, bytes(obj("User", userJson(u))), "application/json; charset=utf-8");
    }

    private Reply resendActivation(JSONObject b) throws Exception {
        User u = user(req(b, "Email"));
        if (u.status.equals("Active")) throw new Fail(400, 10106, "The account is already activated");
        mail(u.email, "Activate your account", "Follow the activation link to activate the account " + u.email + ".");
        return ok(obj("User", userJson(u)));
    }

    private Reply login(JSONObject b) throws Exception {
        // Credentials = reverse(Base64("password:email")), possibly with line breaks inside
        String reversed = new StringBuilder(req(b, "Credentials")).reverse().toString().replaceAll("\\s", "");
        String plain;
        try {
            plain = new String(Base64.getDecoder().decode(reversed), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new Fail(400, 10002, "Invalid e-mail or password");
        }
        int colon = plain.lastIndexOf(':');
        if (colon < 0) throw new Fail(400, 10002, "Invalid e-mail or password");
        String password = plain.substring(0, colon), email = plain.substring(colon + 1);
        User u;
        if (PROVIDERS.contains(email)) {
            if (password.isEmpty()) throw new Fail(400, 10008, "The token is not valid");
            u = socialUser(email, password);
        } else {
            u = users.get(lower(email));
            if (u == null || u.password == null || !u.password.equals(password))
                throw new Fail(400, 10002, "Invalid e-mail or password");
            if (!u.status.equals("Active")) throw new Fail(400, 10103, "The account is not activated");
        }
        String token = hex(random(32));
        tokens.put(token, u);
        return ok(obj("AccessToken", token, "User", userJson(u)));
    }

    /** The account a provider token stands for: the e-mail inside the token, else one made from the token. */
    private User socialUser(String provider, String token) {
        String email = null;
        for (String piece : token.split("[\\s:;,|/=]+"))
            if (piece.matches("[^@]+@[^@]+\\.[^@]+")) email = piece;
        if (email == null) email = provider.toLowerCase(Locale.ROOT) + "-" + hex(md5(token)).substring(0, 12) + "@social.invalid";
        User u = users.get(lower(email));
        if (u == null) {
            u = newUser(email);
            u.invite = "Invited"; // names unknown: the app sends them with updateName
        }
        u.status = "Active"; // the provider vouches for the address
        return u;
    }

    private Reply forgotPassword(JSONObject b) throws Exception {
        User u = user(req(b, "Email"));
        u.password = hex(random(4));
        mail(u.email, "Your new password", "Your password was reset. Sign in with " + u.password + " and change it.");
        return ok(obj("Email", u.email));
    }

    private Reply changePassword(User u, JSONObject b) throws Exception {
        // The app sends the current password as "Password" and the new one as "Status"
        String current = b.optString("Password"), next = b.optString("Status");
        if (u.password != null && !u.password.isEmpty() && !u.password.equals(current))
            throw new Fail(400, 10002, "The current password is not correct");
        if (next.isEmpty()) throw new Fail(400, 10105, "A password is required");
        u.password = next;
        return ok(obj("User", userJson(u)));
    }

    private Reply updateName(User u, JSONObject b) throws Exception {
        u.first = b.optString("FirstName");
        u.last = b.optString("LastName");
        u.invite = "Active";
        return ok(obj("User", userJson(u)));
    }

    private Reply inviteFriends(User u, JSONObject b) throws Exception {
        JSONArray registered = new JSONArray(), again = new JSONArray(), fresh = new JSONArray();
        for (String e : emails(b.optString("Friends"))) {
            if (users.containsKey(lower(e))) registered.put(obj("email", e));
            else if (!invited.add(lower(e))) again.put(obj("email", e));
            else {
                fresh.put(obj("email", e));
                mail(e, name(u) + " invites you", b.optString("Message") + "\nSign up at " + baseAddress());
            }
        }
        return ok(obj("Friends", obj("FriendsAlreadyRegistered", registered.toString(),
                "FriendsAlreadyInvited", again.toString(), "FriendsNew", fresh.toString())));
    }

    // ---- creating shares ----

    private Share newShare(User u, JSONObject b, String path) throws Exception {
        Share s = new Share();
        s.sender = u;
        s.seq = ++seq;
        s.time = now();
        s.source = b.optString("Source");
        s.destruct = b.optLong("DestructSeconds", -1);
        s.message = b.optString("Message");
        s.webView = b.optBoolean("IsWebView");
        s.forwarding = b.optString("IsForwardingAllowed", "Yes");
        if (b.optJSONArray("ShareOptions") != null) s.options = b.getJSONArray("ShareOptions");
        s.path = path;
        s.mime = b.has("MimeType") ? b.getString("MimeType") : null;
        shares.put(s.guid, s);
        for (String e : emails(b.optString("RecipientEmails"))) addReceive(s, e, true);
        return s;
    }

    private Reply shareNote(User u, JSONObject b) throws Exception {
        return created(newShare(u, b, b.optString("DocumentPath"))); // a note is one generated page holding its subject and text
    }

    private Reply shareUrl(User u, JSONObject b) throws Exception {
        Share s = newShare(u, b, b.optString("DocumentPath"));
        s.url = req(b, "DocumentURL");
        byte[] data = ownFile(s.url);
        if (data != null) setContent(s, data);
        return created(s);
    }

    private Reply upload(User u, String contentType, byte[] raw, boolean passkeyProtected) throws Exception {
        Map<String, String> names = new HashMap<>();
        Map<String, byte[]> parts = multipart(contentType, raw, names);
        if (!parts.containsKey("ShareInfo") || !parts.containsKey("file")) throw new Fail(400, 10001, "ShareInfo and file parts are required");
        Share s = newShare(u, new JSONObject(text(parts.get("ShareInfo"))), names.getOrDefault("file", "file"));
        s.mime = URLConnection.guessContentTypeFromName(s.path);
        if (passkeyProtected) { // encrypted by the sender with his passkey: kept and served as uploaded
            s.file = parts.get("file");
            s.format = "protected";
        } else setContent(s, parts.get("file"));
        return created(s);
    }

    /** Stores a document: a PDF is served as PDF, an image is its own page, anything else gets one drawn page. */
    private void setContent(Share s, byte[] data) throws IOException {
        s.file = data;
        if (data.length > 4 && new String(data, 0, 5, StandardCharsets.ISO_8859_1).equals("%PDF-")) {
            s.format = "PDF";
            Matcher m = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])").matcher(new String(data, StandardCharsets.ISO_8859_1));
            int pages = 0;
            while (m.find()) pages++;
            s.pages = Math.max(1, pages);
            return;
        }
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (readers.hasNext()) {
                s.format = readers.next().getFormatName().toLowerCase(Locale.ROOT);
                s.image = data;
            }
        }
    }

    /** A file this server itself serves (a Drive download or a Dropbox media link), or null: nothing is fetched from outside. */
    private byte[] ownFile(String url) {
        try {
            URI u = new URI(url);
            if (!Set.of("127.0.0.1", "localhost", "[::1]").contains(u.getHost()) || u.getPort() != port()) return null;
            DropboxFile linked = dropboxLinked(u.getPath());
            if (linked != null) return linked.bytes;
            Matcher m = Pattern.compile("/drive/v2/files/([^/]+)").matcher(u.getPath());
            DriveFile f = m.matches() ? drive.get(m.group(1)) : null;
            return f == null ? null : f.bytes;
        } catch (Exception e) {
            return null;
        }
    }

    private Reply created(Share s) throws Exception {
        JSONObject item = shareItem(s).put("LinkMessage", linkMessage(s));
        return new Reply(201, bytes(obj("Share", item)), "application/json; charset=utf-8");
    }

    private void addReceive(Share s, String email, boolean notify) {
        Receive r = s.receives.get(lower(email));
        if (r == null) {
            r = new Receive();
            r.email = email;
            s.receives.put(lower(email), r);
        }
        r.status = "Active";
        User to = users.get(lower(email));
        if (notify && !email.equalsIgnoreCase(PUBLIC_RECIPIENT) && (to == null || to.notify))
            mail(email, name(s.sender) + " shared \"" + s.path + "\" with you", s.message + "\n" + link(s));
    }

    // ---- managing shares ----

    private Reply sendLink(User u, JSONObject b) throws Exception {
        Share s = own(u, req(b, "ShareGuid"));
        List<String> to = emails(b.optString("RecipientEmails"));
        for (String e : to) mail(e, name(u) + " sent you a link to \"" + s.path + "\"", b.optString("Message") + "\n" + link(s));
        return ok(obj("ShareGuid", s.guid, "Sent", to.size()));
    }

    private Reply addRecipients(User u, JSONObject b) throws Exception {
        Share s = own(u, req(b, "ShareGuid"));
        for (String e : emails(b.optString("RecipientEmails"))) addReceive(s, e, true);
        return ok(obj("Share", shareItem(s)));
    }

    private Reply recipientAccess(User u, JSONObject b, String status) throws Exception {
        Share s = own(u, req(b, "ShareGuid"));
        Receive r = s.receives.get(lower(req(b, "RecipientUserEmail")));
        if (r == null) throw new Fail(404, 10205, "No such recipient");
        r.status = status;
        return ok(obj("Receive", receiveItem(s, r)));
    }

    private Reply shareStatus(User u, JSONObject b, String status) throws Exception {
        Share s = own(u, req(b, "ShareGuid"));
        if (s.status.equals("Deleted")) throw new Fail(400, 10206, "The share was deleted");
        s.status = status;
        return ok(obj("Share", shareItem(s)));
    }

    private Reply deleteReceive(User u, JSONObject b) throws Exception {
        Share s = share(req(b, "ShareGuid"));
        Receive r = s.receives.get(lower(u.email));
        if (r == null) throw new Fail(404, 10205, "No such receive");
        r.status = "Deleted";
        return ok(obj("Receive", receiveItem(s, r)));
    }

    private Reply forward(User u, JSONObject b) throws Exception {
        Share s = share(req(b, "ShareGuid"));
        Receive mine = s.receives.get(lower(u.email));
        if (s.sender != u && (mine == null || !viewable(s, mine))) throw new Fail(403, 10302, "Recipient is not authorized to view shared document");
        List<String> to = emails(b.optString("RecipientEmails"));
        if (to.isEmpty()) throw new Fail(400, 10001, "RecipientEmails is required");
        JSONArray out = new JSONArray();
        for (String e : to) {
            Forward f = newForward(s, false, u.email, e);
            if (s.sender == u || s.forwarding.equalsIgnoreCase("Yes")) {
                f.status = "Approved";
                addReceive(s, e, true);
            } else mail(s.sender.email, name(u) + " asks to forward \"" + s.path + "\" to " + e,
                    b.optString("Message") + "\nRequest " + f.guid);
            out.put(forwardJson(f));
        }
        return ok(obj("ShareForward", out));
    }

    private Reply requestAccess(User u, JSONObject b) throws Exception {
        Share s = share(req(b, "ShareGuid"));
        if (!s.status.equals("Active")) throw new Fail(403, 10207, "The share is not active");
        Receive r = s.receives.get(lower(u.email));
        Forward f = newForward(s, true, u.email, u.email);
        boolean killed = r != null && r.status.equals("Killed"); // the sender shut this recipient out
        if (s.sender == u || (!killed && (r != null || s.forwarding.equalsIgnoreCase("Yes") || s.receives.containsKey(PUBLIC_RECIPIENT)))) {
            f.status = "Approved";
            if (s.sender != u) addReceive(s, u.email, false);
        } else mail(s.sender.email, name(u) + " asks for access to \"" + s.path + "\"", "Request " + f.guid);
        return ok(obj("ShareForward", forwardJson(f)));
    }

    private Forward newForward(Share s, boolean access, String requester, String recipient) {
        Forward f = new Forward();
        f.share = s;
        f.access = access;
        f.requester = requester;
        f.recipient = recipient;
        forwards.put(f.guid, f);
        return f;
    }

    private Reply answer(User u, boolean access, boolean approve, String id) throws Exception {
        Forward f = forwards.get(id);
        if (f == null || f.access != access) throw new Fail(404, 10208, "No such request");
        if (f.share.sender != u) throw new Fail(403, 10202, "Only the sender can answer this request");
        if (!f.status.equals("Pending")) throw new Fail(400, 10209, "The request was already answered");
        f.status = approve ? "Approved" : "Rejected";
        if (approve) addReceive(f.share, f.recipient, true);
        return ok(obj("ShareForward", forwardJson(f)));
    }

    private JSONObject forwardJson(Forward f) throws Exception {
        return obj("ShareForwardGuid", f.guid, "ShareForwardStatus", f.status, "ShareGuid", f.share.guid,
                "Type", f.access ? "AccessRequest" : "Forward", "RequesterEmail", f.requester, "RecipientEmail", f.recipient);
    }

    // ---- tracking ----

    private Reply startTrack(User u, JSONObject b) throws Exception {
        Share s = share(req(b, "ShareGuid"));
        Track t = new Track();
        t.share = s;
        t.user = u;
        t.start = now();
        t.receive = s.receives.get(lower(u.email));
        if (t.receive == null && s.sender != u) throw new Fail(403, 10302, "Recipient is not authorized to view shared document");
        if (t.receive != null) {
            if (!viewable(s, t.receive)) throw new Fail(403, 10210, "The share can no longer be viewed");
            if (t.receive.views++ == 0) t.receive.firstView = t.start;
        }
        tracks.put(t.guid, t);
        return new Reply(201, bytes(obj("Track", obj("TrackGuid", t.guid, "ShareGuid", s.guid))), "application/json; charset=utf-8");
    }

    private Reply stopTrack(User u, JSONObject b) throws Exception {
        Track t = tracks.get(req(b, "TrackGuid"));
        if (t == null || t.user != u || !t.share.guid.equals(lower(b.optString("ShareGuid")))) throw new Fail(404, 10211, "No such track");
        if (t.open && t.receive != null) {
            t.receive.seconds += Math.round((now() - t.start) / 1000.0);
            try {
                t.receive.lastPage = Integer.parseInt(b.optString("LastViewedPage").trim());
            } catch (NumberFormatException ignored) {
                // the page stays as it was
            }
        }
        t.open = false;
        return new Reply(201, bytes(obj("Track", obj("TrackGuid", t.guid, "ShareGuid", t.share.guid))), "application/json; charset=utf-8");
    }

    private Reply trackDetails(User u, String userGuid, String shareGuid) throws Exception {
        if (!u.guid.equals(userGuid)) throw new Fail(403, 10202, "Not your account");
        Share s = own(u, shareGuid);
        JSONArray recipients = new JSONArray();
        int views = 0, viewed = 0;
        long seconds = 0;
        for (Receive r : s.receives.values()) {
            User ru = users.get(lower(r.email));
            recipients.put(obj("RecipientUserGuid", ru == null ? null : ru.guid, "RecipientUserEmail", r.email,
                    "RecipientFirstName", ru == null ? "" : ru.first, "RecipientLastName", ru == null ? "" : ru.last,
                    "RecipientTotalViewSeconds", r.seconds, "RecipientTotalViewCount", r.views,
                    "RecipientShareStatus", r.status, "RecipientViewFirstTime", r.views == 0 ? NEVER_VIEWED : time(r.firstView)));
            views += r.views;
            seconds += r.seconds;
            if (r.views > 0) viewed++;
        }
        return ok(obj("Share", shareItem(s).put("LinkMessage", linkMessage(s)), "Recipients", recipients,
                "TrackDetails", obj("TotalViewCount", views, "TotalViewSeconds", seconds, "TotalRecipientsViewed", viewed)));
    }

    // ---- lists ----

    private Reply listReceives(User u, String email, String userGuid) throws Exception {
        if (!u.email.equalsIgnoreCase(email) || !u.guid.equals(userGuid)) throw new Fail(403, 10202, "Not your account");
        JSONArray out = new JSONArray();
        for (Share s : received(u, false)) out.put(receiveItem(s, s.receives.get(lower(u.email))));
        return ok(obj("Receives", out));
    }

    private Reply fetchReceives(User u, JSONObject b) throws Exception {
        List<Share> list = received(u, "Active".equals(b.optString("ReceiveMode")));
        JSONArray out = new JSONArray();
        int[] range = page(list, b.optString("ShareGuid", null), b.optString("ShareTime", null), b.optInt("ReceivePageSize", 50));
        for (int i = range[0]; i < range[1]; i++) out.put(receiveItem(list.get(i), list.get(i).receives.get(lower(u.email))));
        Share last = range[1] < list.size() ? list.get(range[1] - 1) : null;
        return ok(obj("ReceivesCount", list.size(), "Receives", out,
                "LastShareGuid", last == null ? null : last.guid, "LastShareTime", last == null ? null : time(last.time)));
    }

    private Reply fetchShares(User u, JSONObject b) throws Exception {
        List<Share> list = new ArrayList<>();
        for (Share s : shares.values()) if (s.sender == u && !s.status.equals("Deleted")) list.add(0, s);
        JSONArray out = new JSONArray();
        int[] range = page(list, b.optString("ShareGuid", null), b.optString("ShareTime", null), b.optInt("SharePageSize", 50));
        for (int i = range[0]; i < range[1]; i++) out.put(shareItem(list.get(i)));
        Share last = range[1] < list.size() ? list.get(range[1] - 1) : null;
        return ok(obj("SharesCount", list.size(), "Shares", out,
                "LastShareGuid", last == null ? null : last.guid, "LastShareTime", last == null ? null : time(last.time)));
    }

    /** The user's receives, newest first, leaving out deleted ones (and, if activeOnly, all that can't be viewed). */
    private List<Share> received(User u, boolean activeOnly) {
        List<Share> list = new ArrayList<>();
        for (Share s : shares.values()) {
            Receive r = s.receives.get(lower(u.email));
            if (r == null || r.status.equals("Deleted") || s.status.equals("Deleted") || (activeOnly && !viewable(s, r))) continue;
            list.add(0, s);
        }
        return list;
    }

    /** [from, to) of the page after the cursor share (newest first). */
    private static int[] page(List<Share> list, String cursorGuid, String cursorTime, int size) {
        int from = 0;
        if (cursorGuid != null) {
            from = list.size();
            long t = parseTime(cursorTime);
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).guid.equals(lower(cursorGuid))) {
                    from = i + 1;
                    break;
                }
                if (list.get(i).time < t && from == list.size()) from = i;
            }
        }
        return new int[]{from, Math.min(list.size(), from + Math.max(1, size))};
    }

    // ---- viewing ----

    private Reply fileInfo(User u, String shareGuid, boolean asSender) throws Exception {
        Share s = share(shareGuid);
        JSONObject info = obj("RenderStatus", s.status.equals("Deleted") ? "Deleted" : "Rendered", "PageCount", s.pages,
                "ShareGuid", s.guid, "DocumentPath", s.path, "UserEmail", s.sender.email, "ImageFormat", s.format);
        if (asSender) {
            if (s.sender != u) throw new Fail(403, 10202, "Only the sender can view this share as sender");
            return ok(obj("FileInfo", info));
        }
        Receive r = s.receives.get(lower(u.email));
        if (r == null) throw new Fail(403, 10302, "Recipient is not authorized to view shared document");
        return ok(obj("FileInfo", info, "ReceiveInfo", receiveItem(s, r)));
    }

    /** The share a download path names, after checking that e-mail and user guid are one account allowed to view it. */
    private Share download(String email, String userGuid, String shareGuid, boolean asSender) {
        User u = users.get(lower(email));
        if (u == null || !u.guid.equals(userGuid)) throw new Fail(403, 10202, "Unknown account");
        Share s = share(shareGuid);
        if (s.status.equals("Deleted")) throw new Fail(404, 10203, "File not found");
        if (asSender ? s.sender != u : !viewable(s, s.receives.get(lower(u.email))))
            throw new Fail(403, 10302, "Recipient is not authorized to view shared document");
        return s;
    }

    /** The transport encryption the app undoes: AES/CBC, key = hex(ShareGuid) + MD5(lower(sender e-mail)), IV = hex(ShareGuid). */
    private static byte[] transport(Share s, byte[] data) throws Exception {
        byte[] g = unhex(s.guid);
        byte[] key = ByteBuffer.allocate(32).put(g).put(md5(s.sender.email.toLowerCase(Locale.ROOT))).array();
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(g));
        return c.doFinal(data);
    }

    private static List<String> pageText(Share s, int n) {
        List<String> lines = new ArrayList<>();
        lines.add(s.path);
        if (s.source.equals("Note")) lines.addAll(Arrays.asList(s.message.split("\n")));
        else if (s.file != null && (s.path.toLowerCase(Locale.ROOT).endsWith(".txt") || (s.mime != null && s.mime.startsWith("text/"))))
            lines.addAll(Arrays.asList(new String(s.file, StandardCharsets.UTF_8).split("\n")));
        else {
            if (s.mime != null) lines.add(s.mime);
            if (s.file != null) lines.add(s.file.length + " bytes");
            if (s.url != null) lines.add(s.url);
            if (s.pages > 1) lines.add("Page " + n + " of " + s.pages);
        }
        return lines;
    }

    /** A plain white page with the lines written on it (left blank if this machine has no fonts). */
    private static byte[] drawPage(int w, int h, List<String> lines) throws IOException {
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        try {
            int size = Math.max(8, w / 50), cols = Math.max(10, (w - 4 * size) * 2 / size), y = 3 * size;
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, size));
            g.setColor(Color.BLACK);
            for (String line : lines)
                for (int i = 0; i == 0 || i < line.length(); i += cols, y += size * 3 / 2)
                    if (y < h - size) g.drawString(line.substring(i, Math.min(line.length(), i + cols)), 2 * size, y);
        } catch (Throwable noFonts) {
            // the page stays plain
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        return out.toByteArray();
    }

    // ---- Google Drive v2 ----

    private Reply drive(String[] p, Map<String, String> q) throws Exception {
        // Only the first "'<id>' in parents" term and the word sharedWithMe are read from q. Every
        // other term is ignored, trashed = false included. All matches come back in one reply with
        // no nextPageToken. Drive applies the whole query and pages the results by maxResults.
        if (p.length == 3) { // files.list: q = "'<folder>' in parents and trashed = false" or "sharedWithMe and ..."
            String query = q.getOrDefault("q", "");
            Matcher m = Pattern.compile("'([^']*)' in parents").matcher(query);
            // sharedWithMe lists the files added under the parent id "Shared". In Drive no folder
            // has that id: shared files are found by the sharing itself, not by a parent.
            String parent = query.contains("sharedWithMe") ? "Shared" : m.find() ? m.group(1) : "root";
            JSONArray items = new JSONArray();
            for (DriveFile f : drive.values()) if (f.parent.equals(parent)) items.put(driveJson(f));
            return ok(obj("kind", "drive#fileList", "items", items));
        }
        DriveFile f = drive.get(p[3]);
        // A missing file gets this server's Status envelope with StatusCode 10404, not Drive's
        // {"error": {...}} body.
        if (f == null) throw new Fail(404, 10404, "File not found");
        // alt=media sends the stored bytes whatever the type. Drive refuses alt=media for its own
        // document types (application/vnd.google-apps.*), which must be exported instead. A file
        // without bytes, such as a folder, gets its metadata back here rather than an error.
        if ("media".equals(q.get("alt")) && f.bytes != null) return new Reply(200, f.bytes, f.mime);
        return ok(driveJson(f));
    }

    private JSONObject driveJson(DriveFile f) throws Exception {
        // A file in the root reports the parent id "root" as it was stored, where Drive gives the
        // root folder's own id with isRoot set. Only a few of Drive's file fields are filled in.
        JSONObject o = obj("kind", "drive#file", "id", f.id, "title", f.title, "mimeType", f.mime,
                "modifiedDate", DateTimeFormatter.ISO_INSTANT.format(Instant.ofEpochMilli(f.modified).truncatedTo(java.time.temporal.ChronoUnit.MILLIS)),
                "parents", new JSONArray().put(obj("id", f.parent)));
        // Any file with bytes gets fileSize and downloadUrl, even one of Drive's own document
        // types. Drive leaves both out for those types and offers only exportLinks.
        if (f.bytes != null) {
            String url = baseAddress() + "/drive/v2/files/" + f.id + "?alt=media";
            o.put("fileSize", String.valueOf(f.bytes.length)).put("downloadUrl", url);
            // The PDF export link serves the stored bytes unchanged, where Drive converts the
            // document to PDF.
            if (f.mime.startsWith("application/vnd.google-apps.")) o.put("exportLinks", obj("application/pdf", url));
        }
        return o;
    }

    // ---- Dropbox v1 (root "dropbox") ----

    /** The path after the call's prefix, "/" for the root, once the request carries an OAuth token. */
    private static String dropboxAuth(Headers h, String path, String prefix) {
        String auth = h.getFirst("Authorization");
        // Any header holding a non-empty oauth_token value passes. Neither the token nor an OAuth
        // signature is checked here, where Dropbox answers 401 to a token it did not issue.
        if (auth == null || !auth.contains("oauth_token=\"") || auth.contains("oauth_token=\"\"")) throw new Fail(401, 10401, "Dropbox: not linked");
        String rest = path.substring(prefix.length()).replaceAll("/+$", "");
        return rest.isEmpty() ? "/" : rest;
    }

    private Reply dropboxMetadata(String path, Map<String, String> q) throws Exception {
        DropboxFile file = dropbox.get(lower(path));
        if (file != null) return ok(dropboxJson(file));
        String prefix = path.equals("/") ? "/" : lower(path) + "/";
        // each entry of the folder (by lower-case path): a file, or for a subfolder the newest file in it
        Map<String, DropboxFile> entries = new TreeMap<>();
        DropboxFile newest = null;
        for (DropboxFile f : dropbox.values()) {
            if (!lower(f.path).startsWith(prefix)) continue;
            int end = f.path.indexOf('/', prefix.length());
            entries.merge(lower(end < 0 ? f.path : f.path.substring(0, end)), f, BackendServer::newer);
            newest = newest == null ? f : newer(newest, f);
        }
        // A path with no stored file at or below it gives 404, even where Dropbox would list an
        // empty folder. Dropbox errors here use this server's Status envelope, not Dropbox's
        // {"error": "..."} body.
        if (newest == null && !path.equals("/")) throw new Fail(404, 10404, "Dropbox: path '" + path + "' not found");
        JSONObject folder = dropboxFolderJson(path.equals("/") ? "/" : newest.path.substring(0, prefix.length() - 1), newest);
        JSONArray contents = new JSONArray();
        for (Map.Entry<String, DropboxFile> e : entries.entrySet()) {
            DropboxFile f = e.getValue();
            contents.put(lower(f.path).equals(e.getKey()) ? dropboxJson(f) : dropboxFolderJson(f.path.substring(0, e.getKey().length()), f));
        }
        // Only the list parameter is honoured; hash, file_limit, rev and include_deleted are
        // ignored. So a folder never carries a hash and never gets the 304 Not Modified that
        // Dropbox sends for an unchanged hash.
        if (!"false".equals(q.get("list"))) folder.put("contents", contents);
        return ok(folder);
    }

    private JSONObject dropboxJson(DropboxFile f) throws Exception {
        long n = f.bytes.length;
        String size = n < 1024 ? n + " bytes" : n < 1 << 20 ? String.format(Locale.US, "%.1f KB", n / 1024.0)
                : String.format(Locale.US, "%.1f MB", n / 1048576.0);
        return obj("is_dir", false, "path", f.path, "size", size, "bytes", n, "modified", dropboxTime(f.modified),
                "rev", f.rev, "thumb_exists", image(f.bytes) != null, "mime_type", mime(f.path), "root", "dropbox");
    }

    /** A folder's entry; it was last modified with the newest file in it (the root has no modified or rev). */
    private JSONObject dropboxFolderJson(String path, DropboxFile newest) throws Exception {
        JSONObject o = obj("is_dir", true, "path", path, "size", "0 bytes", "bytes", 0, "thumb_exists", false, "icon", "folder", "root", "dropbox");
        if (!path.equals("/")) o.put("modified", dropboxTime(newest.modified)).put("rev", newest.rev);
        return o;
    }

    private static DropboxFile newer(DropboxFile a, DropboxFile b) {
        return a.modified >= b.modified ? a : b;
    }

    /** An image file scaled down to the size asked ("small" 32, "medium" 64, "large" 128 or "WxH"). */
    private Reply dropboxThumbnail(String path, Map<String, String> q) throws Exception {
        DropboxFile f = dropbox.get(lower(path));
        BufferedImage im = f == null ? null : image(f.bytes);
        if (im == null) throw new Fail(404, 10404, "Dropbox: no thumbnail for '" + path + "'");
        String size = q.getOrDefault("size", "small");
        Matcher m = Pattern.compile("(\\d+)x(\\d+)").matcher(size);
        boolean box = m.find();
        // Only small, medium, large and a WxH value are understood. Dropbox's xs, s, m, l and xl
        // names all fall to 32 here. With no size the image is at most 32 pixels on a side, where
        // Dropbox's default, s, is 64x64.
        int w = box ? Integer.parseInt(m.group(1)) : size.equals("large") ? 128 : size.equals("medium") ? 64 : 32;
        int hgt = box ? Integer.parseInt(m.group(2)) : w;
        double scale = Math.min(1, Math.min((double) w / im.getWidth(), (double) hgt / im.getHeight()));
        BufferedImage t = new BufferedImage(Math.max(1, (int) (im.getWidth() * scale)), Math.max(1, (int) (im.getHeight() * scale)), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = t.createGraphics();
        g.drawImage(im, 0, 0, t.getWidth(), t.getHeight(), null);
        g.dispose();
        String format = q.getOrDefault("format", "JPEG").equalsIgnoreCase("PNG") ? "png" : "jpeg";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(t, format, out);
        Reply r = new Reply(200, out.toByteArray(), "image/" + format);
        r.headers.put("X-Dropbox-Metadata", dropboxJson(f).toString()); // the file's own
        return r;
    }

    /** A link to a file's content, served by this server without sign-in for four hours. */
    private Reply dropboxMedia(String path) throws Exception {
        DropboxFile f = dropbox.get(lower(path));
        if (f == null) throw new Fail(404, 10404, "Dropbox: path '" + path + "' not found");
        String token = guid();
        long expires = now() + 4 * 3600 * 1000L;
        dropboxLinks.put(token, new String[] {lower(f.path), String.valueOf(expires)});
        String url = new URI("http", null, "127.0.0.1", port(), "/1/view/" + token + f.path, null, null).toASCIIString();
        return ok(obj("url", url, "expires", dropboxTime(expires)));
    }

    /** The file that a media link's path ("/1/view/TOKEN/PATH") names while the link holds, or null. */
    private DropboxFile dropboxLinked(String path) {
        Matcher m = Pattern.compile("/1/view/([^/]+)(/.*)").matcher(path);
        String[] link = m.matches() ? dropboxLinks.get(m.group(1)) : null;
        if (link == null || !link[0].equals(lower(m.group(2))) || Long.parseLong(link[1]) < now()) return null;
        return dropbox.get(link[0]);
    }

    private static String dropboxTime(long millis) {
        return DROPBOX_TIME.format(Instant.ofEpochMilli(millis));
    }

    private static BufferedImage image(byte[] data) {
        try {
            return ImageIO.read(new ByteArrayInputStream(data));
        } catch (IOException e) {
            return null;
        }
    }

    private static String mime(String path) {
        String type = URLConnection.guessContentTypeFromName(path);
        return type == null ? "application/octet-stream" : type;
    }

    // ---- JSON views of the stored data ----

    private JSONObject userJson(User u) throws Exception {
        return obj("UserGuid", u.guid, "Email", u.email, "FirstName", u.first, "LastName", u.last,
                "Status", u.status, "StatusInvite", u.invite, "IsEmailNotificationEnabled", u.notify);
    }

    private JSONObject shareItem(Share s) throws Exception {
        JSONArray emails = new JSONArray(), registered = new JSONArray();
        for (Receive r : s.receives.values()) {
            emails.put(obj("email", r.email));
            User ru = users.get(lower(r.email));
            if (ru != null) registered.put(obj("RecipientUserEmail", r.email, "RecipientFirstName", ru.first, "RecipientLastName", ru.last));
        }
        return obj("ShareGuid", s.guid, "DocumentPath", s.path, "ShareTime", time(s.time), "ShareStatus", s.status,
                "DestructSeconds", s.destruct, "RecipientEmails", emails.length() == 0 ? null : emails.toString(),
                "Recipients", registered.toString(), "RecipientsDisplay", registered.toString(),
                "Source", s.source, "Message", s.message, "IsForwardingAllowed", s.forwarding, "IsWebView", s.webView,
                "ShareOptions", s.options, "PageCount", s.pages, "ImageFormat", s.format);
    }

    /** One receive as the lists (ReceiveItem) and the file info (ReceiveInfo) show it. */
    private JSONObject receiveItem(Share s, Receive r) throws Exception {
        return obj("ShareGuid", s.guid, "DocumentPath", s.path, "SenderFirstName", s.sender.first,
                "SenderLastName", s.sender.last, "SenderEmail", s.sender.email, "ShareTime", time(s.time),
                "ShareStatus", s.status.equals("Active") ? r.status : s.status, "IsDestructed", destructed(s, r),
                "ViewCount", r.views, "ViewFirstTime", r.views == 0 ? NEVER_VIEWED : time(r.firstView),
                "DestructSeconds", s.destruct, "LastViewedPage", r.lastPage, "Source", s.source, "Message", s.message,
                "IsWebView", s.webView, "IsForwardingAllowed", s.forwarding, "ShareOptions", s.options);
    }

    private JSONObject shareInfo(Share s) throws Exception { // for any signed-in user, recipient or not
        return obj("ShareGuid", s.guid, "DocumentPath", s.path, "Source", s.source, "ShareStatus", s.status,
                "RenderStatus", s.status.equals("Deleted") ? "Deleted" : "Rendered", "IsForwardingAllowed", s.forwarding,
                "DestructSeconds", s.destruct, "SenderFirstName", s.sender.first, "SenderLastName", s.sender.last);
    }

    // ---- lookups and small helpers ----

    private User auth(Headers h) {
        String a = h.getFirst("Authorization");
        User u = a == null || !a.startsWith("Bearer ") ? null : tokens.get(a.substring(7).trim());
        if (u == null) throw new Fail(401, 10401, "Unauthorized");
        return u;
    }

    private User newUser(String email) {
        User u = new User();
        u.email = email;
        users.put(lower(email), u);
        return u;
    }

    private User user(String email) {
        User u = users.get(lower(email));
        if (u == null) throw new Fail(404, 10104, "No account with this e-mail address");
        return u;
    }

    private Share share(String guid) {
        Share s = shares.get(lower(guid));
        if (s == null) throw new Fail(404, 10201, "File not found");
        return s;
    }

    private Share own(User u, String guid) {
        Share s = share(guid);
        if (s.sender != u) throw new Fail(403, 10202, "Only the sender can change this share");
        return s;
    }

    private static boolean destructed(Share s, Receive r) {
        return s.destruct != -1 && r.views > 0 && now() >= r.firstView + s.destruct * 1000;
    }

    private static boolean viewable(Share s, Receive r) {
        return r != null && s.status.equals("Active") && r.status.equals("Active") && !destructed(s, r);
    }

    private String link(Share s) {
        return baseAddress() + "/Receive/" + s.guid;
    }

    /** The text with the share's link that the share's sender copies or sends on. */
    private String linkMessage(Share s) {
        return name(s.sender) + " shared \"" + s.path + "\" with you. Open it here: " + link(s);
    }

    private void mail(String to, String subject, String body) {
        // Nothing is delivered: the mail only joins the in-memory outbox, and it is gone when the
        // server stops.
        outbox.add(new String[]{to, subject, body});
    }

    private static String name(User u) {
        String n = (u.first + " " + u.last).trim();
        return n.isEmpty() ? u.email : n;
    }

    /** The e-mails of a RecipientEmails/Friends value: JSON text of [{"email": ...}]. */
    private static List<String> emails(String jsonText) throws JSONException {
        List<String> out = new ArrayList<>();
        if (jsonText == null || jsonText.trim().isEmpty()) return out;
        JSONArray a = new JSONArray(jsonText);
        for (int i = 0; i < a.length(); i++) {
            String e = a.getJSONObject(i).optString("email").trim();
            if (!e.isEmpty() && !out.contains(e)) out.add(e);
        }
        return out;
    }

    private static String req(JSONObject b, String key) {
        String v = b.optString(key).trim();
        if (v.isEmpty()) throw new Fail(400, 10001, key + " is required");
        return v;
    }

    /** Parts of a multipart/form-data body by name; file names go to names. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body, Map<String, String> names) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!bm.find()) return parts;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0 && pos + delim.length + 2 <= body.length && body[pos + delim.length] != '-') {
            int start = pos + delim.length + 2, headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = headersEnd < 0 ? -1 : indexOf(body, next, headersEnd + 4);
            if (end < 0) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                parts.put(name.group(1), Arrays.copyOfRange(body, headersEnd + 4, end));
                if (file.find()) names.put(name.group(1), file.group(1));
            }
            pos = end + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** UTF-8 if the bytes are valid UTF-8, else Latin-1 (the app writes ShareInfo with writeBytes). */
    private static String text(byte[] b) {
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(b)).toString();
        } catch (CharacterCodingException e) {
            return new String(b, StandardCharsets.ISO_8859_1);
        }
    }

    private static Map<String, String> query(URI u) {
        Map<String, String> m = new HashMap<>();
        if (u.getRawQuery() == null) return m;
        for (String kv : u.getRawQuery().split("&")) {
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    /** A JSONObject from key/value pairs; a null value is kept as JSON null. */
    static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
        return o;
    }

    private static Reply ok(JSONObject o) {
        return new Reply(200, bytes(o), "application/json; charset=utf-8");
    }

    private static Reply error(int http, int code, String message) {
        try {
            return new Reply(http, bytes(obj("Status", obj("StatusCode", code, "StatusMessage", message))), "application/json; charset=utf-8");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] bytes(JSONObject o) {
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String time(long millis) {
        return TIME.format(Instant.ofEpochMilli(millis));
    }

    private static long parseTime(String s) {
        try {
            return OffsetDateTime.parse(s, TIME).toInstant().toEpochMilli();
        } catch (Exception e) {
            return Long.MIN_VALUE;
        }
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String lower(String s) {
        return s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
    }

    static String guid() {
        return hex(random(16));
    }

    private static byte[] random(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    private static byte[] md5(String s) {
        try {
            return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static byte[] unhex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
