/*
 * Holds the servers and helpers that every Robolectric test shares. start() brings up the backend
 * replacement and an NTP responder once and publishes their addresses as system properties and in
 * Messages.timeServers; the account helpers then call TelvanixApi against that backend. The looper
 * helpers move the main looper's clock step by step and check a Condition after each step, until
 * it holds or a wall-clock limit passes. openViewer builds the viewer's intent from the backend's
 * file info for whoever is signed in.
 */
package com.telvanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;

import com.telvanix.android.auth.Messages;
import com.telvanix.android.server.BackendServer;
import com.telvanix.android.server.NtpResponder;
import com.telvanix.android.utils.AppPrefs;
import com.telvanix.android.utils.TelvanixApi;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.net.BindException;
import java.time.Duration;
import java.util.Objects;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the backend replacement and the NTP responder once on loopback and points the app at them:
 * TelvanixApi, Drive and Dropbox through the "telvanix.api", "telvanix.drive" and "telvanix.dropbox"
 * settings, the clock check through Messages.timeServers.
 * All test classes share one Robolectric sandbox, so one server serves the whole run.
 * Also what the tests share: accounts made through TelvanixApi, running the main looper and waiting on it,
 * and the viewer as a recipient opens it.
 */
public final class TestServers {
    /** The password of the accounts that account() makes. */
    public static final String PASSWORD = "Secret123";
    /** How long a test waits for the app before it fails. */
    private static final long WAIT_MILLIS = 30000;

    /**
     * Null until the first start(); once set it is never replaced, so every test in the sandbox
     * talks to the same server, with its stored accounts and mail.
     */
    private static BackendServer backend;
    /**
     * Stays null when the port could not be bound, which makes the next start() try again.
     */
    private static NtpResponder ntp;

    private TestServers() {
    }

    public static synchronized BackendServer start() throws Exception {
        if (backend == null) {
            // Static fields belong to one sandbox but system properties to the whole JVM, so a
            // property that is set while the field is null shows that a backend was started from
            // another sandbox.
            if (System.getProperty("telvanix.api") != null) {
                throw new IllegalStateException("the backend was started in another sandbox: use no custom @Config shadows");
            }
            backend = new BackendServer();
            // start() returns the address that the API setting takes; Drive gets the base address
            // with a trailing slash, Dropbox gets it without one.
            System.setProperty("telvanix.api", backend.start());
            System.setProperty("telvanix.drive", backend.baseAddress() + "/");
            System.setProperty("telvanix.dropbox", backend.baseAddress());
        }
        if (ntp == null) {
            try {
                // 123 is the standard NTP port, so the app's clock check needs no port of its own.
                ntp = new NtpResponder(123).start();
            } catch (BindException e) {
                // port 123 is taken (another run on this machine may answer there for now) or needs
                // root; the next start tries again
                System.err.println("[TestServers] no NTP responder on 127.0.0.1:123: " + e.getMessage());
            }
        }
        // Set on every call, not only the first, so each test starts with the local responder even
        // if an earlier test changed the list.
        Messages.timeServers = new String[] {"127.0.0.1"};
        return backend;
    }

    public static BackendServer backend() {
        return backend;
    }

    /**
     * start(), then the app's settings, no push subscription or passcode of UserActivity's own (a test
     * turns them on), and a device with a serial number.
     */
    public static void startForUserActivity() throws Exception {
        start();
        AppPrefs.init(RuntimeEnvironment.getApplication());
        // Reset on every call, so flags left by an earlier test in the shared sandbox do not carry
        // over.
        Messages.pushEnabled = false;
        Messages.pushChannel = "";
        Messages.passcodeSet = false;
        setSerial("TX0001");
    }

    /** The device's serial number (the emulator check refuses "unknown"). */
    public static void setSerial(String serial) {
        // Both are set: the shadow for code that asks through Build's methods, the static field
        // for code that reads Build.SERIAL directly.
        ShadowBuild.setSerial(serial);
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", serial);
    }

    // ---- accounts, through TelvanixApi ----

    /** Signs up a new account (a fresh address from the first name) with PASSWORD; returns its address. */
    public static String signUp(String first, String last) throws Exception {
        // The nanosecond clock makes each address new, so repeated sign-ups against the same
        // long-lived backend never collide; the lower-cased first name goes in front of it.
        String email = first.toLowerCase() + System.nanoTime() + "@example.com";
        // Fails the test unless the API answers exactly "OK".
        assertEquals("OK", TelvanixApi.registerUser(first, last, email, PASSWORD));
        return email;
    }

    /** A new account, activated as its mail link does; returns its address. */
    public static String account(String first, String last) throws Exception {
        String email = signUp(first, last);
        // Fails unless the backend finds the pending account and activates it.
        assertTrue(backend.activate(email));
        return email;
    }

    public static void signIn(String email) throws Exception {
        // Works only for accounts made here, since it always sends PASSWORD.
        assertEquals("OK", TelvanixApi.login(email, PASSWORD));
    }

    /** A new account, signed in; returns its address. */
    public static String signIn(String first, String last) throws Exception {
        String email = account(first, last);
        signIn(email);
        return email;
    }

    /** The newest mail the backend sent: {to, subject, body}. */
    public static String[] lastMail() {
        // The outbox's last entry is the newest; with an empty outbox, get(-1) throws
        // IndexOutOfBoundsException.
        return backend.outbox().get(backend.outbox().size() - 1);
    }

    // ---- the main looper ----

    /** What a test waits for. */
    public interface Condition {
        /**
         * May throw; the exception leaves waitUntil at once and fails the test instead of waiting
         * on.
         */
        boolean holds() throws Exception;
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        // Does not move the looper's clock, so posts delayed into the future stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the latest alert dialog, once the main looper has run; null without one. */
    public static String latestMessage() {
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Objects.toString turns the CharSequence message into a String and keeps a missing
        // message null.
        return dialog == null ? null : Objects.toString(shadowOf(dialog).getMessage(), null);
    }

    public static void waitForMessage(String message) throws Exception {
        // Needs an exact match with the latest dialog's message, and each check runs the looper
        // first.
        waitUntil(() -> message.equals(latestMessage()));
    }

    public static void waitUntil(Condition condition) throws Exception {
        waitUntil("the condition", condition);
    }

    /** Runs the main looper, its clock too (for delayed posts), until the condition holds. */
    public static void waitUntil(String what, Condition condition) throws Exception {
        waitUntil(what, Duration.ofMillis(100), condition);
    }

    /**
     * Runs the main looper until the condition holds, 30 s at most, moving its clock on by step a round,
     * while the app's own threads (AsyncTasks, timers) run on their own.
     */
    public static void waitUntil(String what, Duration step, Condition condition) throws Exception {
        // The deadline is wall-clock time, not looper time, so the limit holds however far the
        // looper clock is moved.
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (true) {
            // idleFor moves the looper clock by step and runs whatever falls due. With the default
            // 100 ms and at least 20 ms of sleep a round, there are at most 1500 rounds, so the
            // looper clock can move by up to about 150 s.
            shadowOf(Looper.getMainLooper()).idleFor(step);
            // Checked before the deadline, so a condition met in the last round still passes.
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail() throws AssertionError, which ends the loop; the latest dialog message in
                // the failure shows where the app stopped.
                fail("timed out waiting for " + what + "; latest message: " + latestMessage());
            }
            // Gives the app's background threads real time to make progress between rounds.
            Thread.sleep(20);
        }
    }

    // ---- the viewer ----

    /** Starts the viewer on a received share as DocumentOpenTask does, for the signed-in recipient. */
    public static ActivityController<ViewerActivity> openViewer(String guid) throws Exception {
        // ReceiveInfo holds the recipient's state of the share (time, last page, source, sender),
        // while FileInfo describes the share itself.
        JSONObject info = new JSONObject(TelvanixApi.getFileInfo(guid));
        JSONObject response = info.getJSONObject("FileInfo"), receiveInfo = info.getJSONObject("ReceiveInfo");
        // TIME LEFT and TIME FULL both come from DestructSeconds, so the viewer opens with its
        // full time, as on a first view.
        long timeLeft = receiveInfo.getLong("DestructSeconds");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewerActivity.class);
        intent.putExtra("GUID", response.getString("ShareGuid"));
        intent.putExtra("PAGE COUNT", response.getInt("PageCount"));
        // The name is the text after the last slash, so docs/photo.png gives photo.png; with no
        // slash, lastIndexOf gives -1 and the whole path is kept.
        intent.putExtra("FILE NAME", response.getString("DocumentPath").substring(response.getString("DocumentPath").lastIndexOf("/") + 1));
        intent.putExtra("TIME LEFT", timeLeft);
        intent.putExtra("FROM URL", false);
        intent.putExtra("TIME FULL", receiveInfo.getInt("DestructSeconds"));
        intent.putExtra("SENDER EMAIL", response.getString("UserEmail"));
        intent.putExtra("LAST VIEWED PAGE", receiveInfo.getInt("LastViewedPage"));
        intent.putExtra("SOURCE", receiveInfo.getString("Source"));
        intent.putExtra("WEBVIEW", receiveInfo.getBoolean("IsWebView"));
        intent.putExtra("isForwardingAllowed", receiveInfo.getString("IsForwardingAllowed"));
        intent.putExtra("SENDER NAME", receiveInfo.getString("SenderFirstName") + " " + receiveInfo.getString("SenderLastName"));
        intent.putExtra("MESSAGE", receiveInfo.getString("Message"));
        intent.putExtra("VIEW AS SENDER", false);
        intent.putExtra("IMAGEFORMAT", response.getString("ImageFormat"));
        // True only when ShareOptions is present and its JSON text contains "watermark" anywhere;
        // a share with no options array gets false.
        intent.putExtra("WATERMARK", receiveInfo.optJSONArray("ShareOptions") != null ? receiveInfo.getJSONArray("ShareOptions").toString().contains("watermark") : false);
        // setup() takes the activity through create, start, resume and visible before it returns.
        return Robolectric.buildActivity(ViewerActivity.class, intent).setup();
    }

    /** The page image at a pager position, once it is shown. */
    public static ImageViewTouch page(ViewerActivity v, int position) throws Exception {
        // The page counts as shown only when a view tagged "View <position>" exists, is visible
        // and has a drawable; while a page is still loading the check fails and the wait goes on.
        waitUntil("page " + position, Duration.ofMillis(20), () -> {
            View page = v.pager.findViewWithTag("View " + position);
            return page != null && page.getVisibility() == View.VISIBLE && ((ImageViewTouch) page).getDrawable() != null;
        });
        // Looked up again after the wait; the cast assumes the tagged view is an ImageViewTouch,
        // as the wait's check does.
        return (ImageViewTouch) v.pager.findViewWithTag("View " + position);
    }
}
