/*
 * Robolectric tests drive the app's entry screens against servers started by TestServers: home and
 * intro, e-mail sign-in, registration, password reset, new-user setup, the passcode lock, the
 * three provider sign-ins, share links, pushes and the minimum-version check. Each test builds an
 * activity with start, acts through type and performClick, and then checks the intents that were
 * started, the dialogs, the toasts or the backend's outbox. Asynchronous work is awaited by
 * polling with waitUntil, and TestServers' idle is called before anything is read. Sign-in state
 * in TelvanixApi, the static Messages fields and the backend's minimum version are shared by all
 * tests, so setUp and tearDown reset them.
 */
package com.telvanix.android;

import static com.telvanix.android.TestServers.PASSWORD;
import static com.telvanix.android.TestServers.account;
import static com.telvanix.android.TestServers.idle;
import static com.telvanix.android.TestServers.signIn;
import static com.telvanix.android.TestServers.signUp;
import static com.telvanix.android.TestServers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.UserHandle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.google.android.gms.common.api.GoogleApiClient;
import com.telvanix.android.auth.Messages;
import com.telvanix.android.server.LinkedInProfileServer;
import com.telvanix.android.utils.AppPrefs;
import com.telvanix.android.utils.TelvanixApi;
import com.telvanix.android.utils.TelvanixParseReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Start, sign-in, registration, password reset, new-user setup and passcode, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * The servers start before anything else, and the static Messages fields are reset on every
     * test. lastPauseTime is set to now, so no long absence has passed; the passcode test later
     * moves it 61000 ms back on purpose.
     */
    @Before
    public void setUp() throws Exception {
        TestServers.start();
        AppPrefs.init(RuntimeEnvironment.getApplication());
        TelvanixApi.logout();
        Messages.passcodeVerified = false;
        Messages.lastPauseTime = System.currentTimeMillis();
        Messages.pushChannel = "";
    }

    /**
     * The backend is shared, and olderAppVersionIsToldToUpdate raises its minimum to "99.0".
     * Restoring "1.0" and signing out keeps that test from locking out or signing in the tests
     * that follow.
     */
    @After
    public void tearDown() {
        TestServers.backend().setMinVersion("1.0");
        TelvanixApi.logout();
    }

    // ---- 1. start ----

    @Test
    public void homePageOffersSignInChoicesAndIntroGoesOnToIt() throws Exception {
        // With no intent the home page must show all five choices, whatever the sign-in state left
        // by an earlier test.
        HomePage home = start(HomePage.class, null);
        for (int id : new int[] {R.id.sign_in_button, R.id.register_button, R.id.home_facebook_button,
                R.id.home_google_button, R.id.home_linkedin_button}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        home.findViewById(R.id.register_button).performClick();
        assertNotNull(started(RegisterActivity.class));

        IntroActivity intro = start(IntroActivity.class, null);
        // The loop makes numScreen - 1 clicks from the first page. For example, numScreen 3 gives
        // two clicks, pager item 0 → 1 → 2, which is the last page, where the start button must be
        // visible.
        for (int i = 1; i < intro.numScreen; i++) {
            intro.findViewById(R.id.intro_next_btn).performClick();
            idle();
        }
        assertEquals(intro.numScreen - 1, intro.pager.getCurrentItem());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.intro_start_btn).getVisibility());
        intro.findViewById(R.id.intro_start_btn).performClick();
        assertNotNull(started(HomePage.class));
        assertTrue(intro.isFinishing());
    }

    // ---- 2. e-mail sign-in ----

    @Test
    public void emailSignInOpensUserActivity() throws Exception {
        // The address is typed in upper case, yet getEmail must return it as created, so the
        // server matches addresses without regard to case.
        String email = account("ann", "Test");
        HomePage home = start(HomePage.class, null);
        home.findViewById(R.id.sign_in_button).performClick();
        // The intent queued by the click is handed to a fresh LoginActivity, so it gets the same
        // extras a real start would.
        LoginActivity login = start(LoginActivity.class, started(LoginActivity.class));

        type(login.emailText, email.toUpperCase());
        type(login.passwordText, PASSWORD);
        login.findViewById(R.id.login_submit_button).performClick();

        Intent user = waitStarted(UserActivity.class);
        // No link was opened, so no GUID extra may reach UserActivity.
        assertNull(user.getStringExtra("CUSTOMURL GUID"));
        assertTrue(TelvanixApi.isLoggedIn());
        assertEquals(email, TelvanixApi.getEmail());
    }

    @Test
    public void wrongPasswordShowsTheServersError() throws Exception {
        String email = account("bob", "Test");
        LoginActivity login = start(LoginActivity.class, null);
        type(login.emailText, email);
        type(login.passwordText, "Wrong1234");
        login.findViewById(R.id.login_submit_button).performClick();

        // The failed sign-in answers asynchronously, so the test polls until some toast exists.
        // Then the server's text must be shown as given, and the password box must be emptied.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Error: Invalid e-mail or password", ShadowToast.getTextOfLatestToast());
        assertEquals("", login.passwordText.getText().toString());
        assertFalse(TelvanixApi.isLoggedIn());
        assertNull(startedNow(UserActivity.class));
    }

    @Test
    public void accountNotActivatedOffersResendAndRetry() throws Exception {
        // signUp leaves the account unactivated, which is what triggers the inactivated-account
        // dialog.
        String email = signUp("cy", "Test");
        LoginActivity login = start(LoginActivity.class, null);
        signInWith(login, email);
        AlertDialog offer = waitForDialog(login.getString(R.string.message_register_error_inactivated_email));

        // resend: a second activation mail
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForDialog(login.getString(R.string.message_resend_activation_success));
        // Two mails are expected, one sent by signUp and one by the resend.
        assertEquals(2, mailsTo(email, "Activate your account"));

        // retry once the mail's link has been followed
        signInWith(login, email);
        offer = waitForDialog(login.getString(R.string.message_register_error_inactivated_email));
        // The account is activated on the backend only while the dialog is open, so the positive
        // button's retry is the sign-in that must succeed.
        assertTrue(TestServers.backend().activate(email));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitStarted(UserActivity.class);
        assertEquals(email, TelvanixApi.getEmail());
    }

    @Test
    public void signInFormRefusesMalformedEmailAndEmptyPassword() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        type(login.emailText, "not-an-address");
        login.findViewById(R.id.login_submit_button).performClick();
        // The address is checked before anything is sent, so the error appears at once in an alert
        // dialog, without waiting.
        assertEquals(login.getString(R.string.message_login_email_error), latestMessage());

        // the password box still shows its own grey label
        type(login.emailText, "dee@example.com");
        // Focus is taken from the e-mail box and the password box is never typed into, which
        // leaves it empty.
        login.emailText.clearFocus();
        login.findViewById(R.id.login_submit_button).performClick();
        assertEquals(login.getString(R.string.message_login_password_error), latestMessage());
        // Work posted by the click runs here, so a loading dialog, if one were started, would
        // already exist for the next check.
        idle();
        // no sign-in started: its loading dialog would come after the message
        assertSame(ShadowAlertDialog.getLatestAlertDialog(), ShadowDialog.getLatestDialog());
        assertFalse(TelvanixApi.isLoggedIn());
    }

    // ---- 3. register ----

    @Test
    public void registerThenOnToSignIn() throws Exception {
        // nanoTime makes the address new on every run, because the backend keeps its accounts.
        String email = "eve" + System.nanoTime() + "@example.com";
        RegisterActivity register = fillRegisterForm(email);
        AlertDialog confirm = waitForDialog(register.getString(R.string.message_register_confirm_email, email));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The finish button exists only after the confirmation has been accepted, and that happens
        // asynchronously.
        waitUntil(() -> register.findViewById(R.id.register_finish_button) != null);
        assertEquals(1, mailsTo(email, "Activate your account"));
        register.findViewById(R.id.register_finish_button).performClick();
        Intent login = started(LoginActivity.class);
        assertEquals(email, login.getStringExtra("EMAIL"));
        LoginActivity page = start(LoginActivity.class, login);
        assertEquals(email, page.emailText.getText().toString());
    }

    @Test
    public void registerWithAddressInUseLeadsToForgotPassword() throws Exception {
        // account has already made this address, so registering it again must hit the
        // address-in-use branch.
        String email = account("fay", "Test");
        RegisterActivity register = fillRegisterForm(email);
        waitForDialog(register.getString(R.string.message_register_confirm_email, email))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AlertDialog inUse = waitForDialog(register.getString(R.string.message_register_error_email_in_use));
        // In the address-in-use dialog the negative button leads to password reset, not back to
        // the form.
        inUse.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNotNull(started(ResetPasswordActivity.class));
    }

    @Test
    public void registerFormRefusesItsLabelsABadAddressAWeakPasswordAndOddCharacters() throws Exception {
        RegisterActivity register = start(RegisterActivity.class, null);
        type(register.lastNameText, "Ray");
        type(register.emailText, "eve@example");
        type(register.passwordText, "secretpw");
        // The accented character is appended after the text was typed. The toast names the
        // character, and the box keeps "secretpw", so the character is refused rather than stored.
        register.passwordText.append("\u00e9");
        assertEquals(register.getString(R.string.message_error_invalid_character, "\u00e9"), ShadowToast.getTextOfLatestToast());
        assertEquals("secretpw", register.passwordText.getText().toString());

        // the first name still shows its own label; every refusal comes in one message, and nothing is sent
        register.findViewById(R.id.submit_button).performClick();
        // The refusals are joined as " - first\n - second\n - third", in the order first name,
        // address, password. The address "eve@example" fails only the address check, and
        // "secretpw" fails the password check.
        assertEquals(" - " + register.getString(R.string.message_register_error_empty_firstname)
                + "\n - " + register.getString(R.string.message_register_error_invalid_email)
                + "\n - " + register.getString(R.string.message_register_error_invalid_password), latestMessage());
        idle();
        assertSame(ShadowAlertDialog.getLatestAlertDialog(), ShadowDialog.getLatestDialog());
    }

    // ---- 4. reset password ----

    @Test
    public void resetPasswordReturnsToSignInWithTheAddress() throws Exception {
        String email = account("gus", "Test");
        ResetPasswordActivity reset = start(ResetPasswordActivity.class, null);
        // setText is used without taking focus first, and the address is in upper case, to show
        // that reset also matches addresses without regard to case.
        reset.emailField.setText(email.toUpperCase());
        reset.submitButton.performClick();

        AlertDialog done = waitForDialog(reset.getString(R.string.message_reset_password_success));
        assertEquals(1, mailsTo(email, "Your new password"));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent login = started(LoginActivity.class);
        // Reset hands the address back under "EMAIL_RESET", while registration uses "EMAIL";
        // LoginActivity must fill its box from either one.
        assertEquals(email, login.getStringExtra("EMAIL_RESET"));
        assertEquals(email, start(LoginActivity.class, login).emailText.getText().toString());
    }

    // ---- 5. new-user setup ----

    @Test
    public void invitedAccountIsSetUpAndGoesOnToUserActivity() throws Exception {
        // the server makes an invited account on a first provider sign-in; the invitation's link is the host's part
        String email = "hal" + System.nanoTime() + "@example.com";
        // The FACEBOOK provider with a token that carries the address makes the server create an
        // invited account, with StatusInvite "Invited", that is signed in.
        assertEquals("OK", TelvanixApi.login("FACEBOOK", "invite-token:" + email));
        assertEquals("Invited", TelvanixApi.getUser().getString("StatusInvite"));

        NewUserSetupActivity setup = start(NewUserSetupActivity.class, null);
        type(setup.firstNameField, "Hal");
        type(setup.lastNameField, "Ito");
        type(setup.passwordField, PASSWORD);
        setup.findViewById(R.id.user_setup_submit_button).performClick();

        AlertDialog done = waitForDialog(setup.getString(R.string.message_new_user_setup_success));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitStarted(UserActivity.class);
        assertEquals("Active", TelvanixApi.getUser().getString("StatusInvite"));
        assertEquals("Hal Ito", TelvanixApi.getFullName());
        // A plain e-mail sign-in with PASSWORD must now answer "OK", which shows that setup stored
        // the password typed here.
        assertEquals("OK", TelvanixApi.login(email, PASSWORD));
    }

    // ---- 6. passcode ----

    @Test
    public void lockAfterPauseKeepsThePendingLinkAndRefusesAWrongCode() throws Exception {
        // A signed-in user with the passcode "1234" is set in both AppPrefs and Messages, and
        // passcodeSet is marked true.
        signIn(account("ida", "Test"));
        AppPrefs.setPasscode("1234");
        Messages.passcode = "1234";
        Messages.passcodeSet = true;
        // the app was left a minute ago
        Messages.lastPauseTime = System.currentTimeMillis() - 61000;

        // A link with a GUID path segment and a query arrives while the app is locked.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.telvanix.com/Receive/4f2a9c?x=1"));
        ActivityController<HomePage> controller = Robolectric.buildActivity(HomePage.class, link).setup();
        HomePage home = controller.get();
        // HomePage must ask for the lock screen for a result, carrying the GUID along, and must
        // not open UserActivity yet.
        ShadowActivity.IntentForResult lockRequest = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(PasscodeLockActivity.class.getName(), lockRequest.intent.getComponent().getClassName());
        assertEquals("4f2a9c", lockRequest.intent.getStringExtra("CUSTOMURL GUID"));
        assertNull(startedNow(UserActivity.class));

        PasscodeLockActivity lock = start(PasscodeLockActivity.class, lockRequest.intent);
        // Back must not get past the lock: the activity stays open.
        lock.onBackPressed();
        assertFalse(lock.isFinishing());
        // A wrong code gives the wrong-passcode toast and keeps the lock open. The right code
        // finishes it and returns the GUID in the result intent.
        enter(lock, "1111");
        assertEquals(lock.getString(R.string.message_passcode_error_wrong), ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());
        enter(lock, "1234");
        assertTrue(lock.isFinishing());
        assertEquals("4f2a9c", shadowOf(lock).getResultIntent().getStringExtra("CUSTOMURL GUID"));

        // Pausing, delivering the result and then resuming follows the order in which Android
        // calls onActivityResult before onResume. UserActivity must start from that path with the
        // GUID.
        controller.pause();
        shadowOf(home).receiveResult(lockRequest.intent, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
        controller.resume();
        assertEquals("4f2a9c", waitStarted(UserActivity.class).getStringExtra("CUSTOMURL GUID"));
    }

    // ---- 7. Facebook, Google+, LinkedIn ----

    @Test
    public void facebookSignInReachesTheBackendAndUserActivity() throws Exception {
        HomePage home = start(HomePage.class, null);
        String email = "ivy" + System.nanoTime() + "@example.com";
        // the provider's own sign-in (the host's part) ends with an open session and the /me reply
        Session session = new Session.Builder(home).setApplicationId(home.getString(R.string.facebook_app_id)).build();
        // The token is valid for 3600000 ms, one hour, and it carries the address for the backend.
        // It is opened with the email permission.
        session.open(AccessToken.createFromExistingAccessToken("fb-token:" + email, new Date(System.currentTimeMillis() + 3600000),
                new Date(), AccessTokenSource.TEST_USER, Arrays.asList("email")), null);
        Session.setActiveSession(session);
        GraphUser me = GraphObject.Factory.create(GraphUser.class);
        me.setFirstName("Ivy");
        me.setLastName("Ng");
        me.setProperty("email", email);

        // The user callback is called directly with the /me reply and a null response, so the
        // chain runs from that reply to the backend without any network call to the provider.
        new FacebookUserCallback(new FacebookSessionCallback(home), session.getAccessToken()).onCompleted(me, null);
        waitStarted(UserActivity.class);
        assertEquals(email, TelvanixApi.getEmail());
        assertEquals("Ivy Ng", TelvanixApi.getFullName());
        assertEquals("Active", TelvanixApi.getUser().getString("StatusInvite"));
        // After the backend sign-in the session must be closed.
        assertTrue(session.isClosed());
    }

    @Test
    public void googleSignInReachesTheBackendAndUserActivity() throws Exception {
        String email = "jo" + System.nanoTime() + "@example.com";
        // The account set here is the one the Google client reports when the button is clicked.
        // The address is new on every run.
        GoogleApiClient.setTestAccount(email, "Jo", "Park");
        HomePage home = start(HomePage.class, null);
        home.findViewById(R.id.home_google_button).performClick();
        waitStarted(UserActivity.class);
        assertEquals(email, TelvanixApi.getEmail());
        assertEquals("Jo Park", TelvanixApi.getFullName());
    }

    @Test
    public void linkedInSignInReachesTheBackendAndUserActivity() throws Exception {
        // LinkedIn's profile server is the provider's part: a stand-in on loopback
        LinkedInProfileServer profiles = new LinkedInProfileServer();
        // The value returned by profiles.start goes into the "telvanix.linkedin" property, which
        // LinkedIn sign-in reads while the test runs.
        System.setProperty("telvanix.linkedin", profiles.start());
        // The code "li-code-77" maps to Kim Roe's profile, and the redirect below presents that
        // code.
        profiles.addProfile("li-code-77", "Kim", "Roe", "kim@example.com");
        try {
            HomePage home = start(HomePage.class, null);
            home.findViewById(R.id.home_linkedin_button).performClick();
            // The button opens a dialog with a WebView, and the authorization page must be its
            // last loaded page.
            Dialog dialog = ShadowDialog.getLatestDialog();
            WebView web = find(dialog.getWindow().getDecorView(), WebView.class);
            ShadowWebView shadow = shadowOf(web);
            assertTrue(shadow.getLastLoadedUrl().startsWith("https://www.linkedin.com/uas/oauth2/authorization"));
            // LinkedIn ends its sign-in by sending the page to the app's redirect address
            assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://www.sampleapp.example/?code=li-code-77&state=sampleapp"));
            assertFalse(dialog.isShowing());

            waitStarted(UserActivity.class);
            assertEquals("Kim Roe", TelvanixApi.getFullName());
        } finally {
            // The property is cleared and the server stopped even if an assertion fails, so later
            // tests don't see them.
            System.clearProperty("telvanix.linkedin");
            profiles.stop();
        }
    }

    // ---- 8. share link and push ----

    @Test
    public void shareLinkOpensInUserActivityOnceSignedIn() throws Exception {
        String email = account("lea", "Test");
        // The link carries a GUID and an encoded address. Signed out, HomePage shows the
        // not-signed-in toast.
        HomePage home = start(HomePage.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.telvanix.com/Receive/9b1e/lea%40example.com")));
        assertEquals(home.getString(R.string.message_customurl_not_login), ShadowToast.getTextOfLatestToast());
        // signed out, the link goes on to the sign-in screen
        Intent toLogin = started(LoginActivity.class);
        // The GUID goes along to the sign-in screen, and after signing in it reaches UserActivity.
        assertEquals("9b1e", toLogin.getStringExtra("CUSTOMURL GUID"));
        LoginActivity login = start(LoginActivity.class, toLogin);
        type(login.emailText, email);
        type(login.passwordText, PASSWORD);
        login.findViewById(R.id.login_submit_button).performClick();
        assertEquals("9b1e", waitStarted(UserActivity.class).getStringExtra("CUSTOMURL GUID"));
    }

    @Test
    public void pushOpensUserActivityWithItsData() throws Exception {
        // The push payload is a JSON string that is handed along as it is, never parsed by the
        // test.
        String data = "{\"alert\":\"A file for you\",\"ShareGuid\":\"77c0\"}";
        Intent open = new Intent("com.parse.push.intent.OPEN").putExtra("com.parse.Data", data);

        // signed out: the push waits on HomePage until a sign-in
        String email = account("max", "Test");
        // Signed out, the top of the launched stack must be HomePage with the payload. After
        // sign-in the payload must reach UserActivity as "PARSE DATA".
        Intent toHome = openPush(open);
        assertEquals(HomePage.class.getName(), toHome.getComponent().getClassName());
        assertEquals(data, toHome.getStringExtra("com.parse.Data"));
        HomePage home = start(HomePage.class, toHome);
        home.findViewById(R.id.sign_in_button).performClick();
        LoginActivity login = start(LoginActivity.class, started(LoginActivity.class));
        type(login.emailText, email);
        type(login.passwordText, PASSWORD);
        login.findViewById(R.id.login_submit_button).performClick();
        assertEquals(data, waitStarted(UserActivity.class).getStringExtra("PARSE DATA"));

        // signed in: the push opens UserActivity directly
        Intent toUser = openPush(open);
        assertEquals(UserActivity.class.getName(), toUser.getComponent().getClassName());
        assertEquals(data, toUser.getStringExtra("com.parse.Data"));
    }

    // ---- 9. minimum version ----

    @Test
    public void olderAppVersionIsToldToUpdate() throws Exception {
        // A minimum above the app's version makes HomePage show the update dialog.
        TestServers.backend().setMinVersion("99.0");
        HomePage home = start(HomePage.class, null);
        AlertDialog update = waitForDialog(home.getString(R.string.message_error_update));
        // Cancelling the dialog, not pressing a button, must still finish HomePage.
        update.cancel();
        idle();
        assertTrue(home.isFinishing());
    }

    // ---- 10. the older locked screen ----

    @Test
    public void lockedScreenResumesWithoutWaitingForTheVersionCheck() throws Exception {
        // a stalled network: the version check gets no answer until the screen has resumed (5 s at most)
        CountDownLatch resumed = new CountDownLatch(1);
        // An array holds the flag, so the lambda running on another thread can change it.
        boolean[] waited = new boolean[1];
        // Every AsyncTask runs on its own thread, waits up to 5 s for the resume and then cancels
        // itself, so the version check never answers. If setup() waited for the task, the latch
        // would be counted down only after the await had timed out, and waited would become true.
        // `|=` keeps a timeout from any one of several tasks.
        ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(() -> {
            try {
                waited[0] |= !resumed.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ((Future<?>) task).cancel(true);
        }).start());
        Robolectric.buildActivity(LockedFragmentActivity.class).setup();
        resumed.countDown();
        assertFalse("the resume waited for the network", waited[0]);
    }

    // ---- helpers ----

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() runs create, start and resume, and idle then runs the work they posted before
        // the test touches the activity.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * The form is filled with valid values and submitted. Callers then wait for the confirmation
     * dialog.
     */
    private static RegisterActivity fillRegisterForm(String email) {
        RegisterActivity register = start(RegisterActivity.class, null);
        type(register.firstNameText, "Eve");
        type(register.lastNameText, "Ray");
        type(register.emailText, email);
        type(register.passwordText, PASSWORD);
        register.findViewById(R.id.submit_button).performClick();
        return register;
    }

    private static void signInWith(LoginActivity login, String email) {
        type(login.emailText, email);
        type(login.passwordText, PASSWORD);
        login.findViewById(R.id.login_submit_button).performClick();
    }

    /** As a user types: the box gets the focus first. */
    private static void type(EditText box, String text) {
        // Forms that react to focus see it before the text arrives.
        box.requestFocus();
        box.setText(text);
    }

    private static void enter(PasscodeLockActivity lock, String code) {
        // Digits map to the buttons by c - '0', so '7' presses passcode_btn7. A code with a
        // non-digit would index outside the array.
        int[] buttons = {R.id.passcode_btn0, R.id.passcode_btn1, R.id.passcode_btn2, R.id.passcode_btn3, R.id.passcode_btn4,
                R.id.passcode_btn5, R.id.passcode_btn6, R.id.passcode_btn7, R.id.passcode_btn8, R.id.passcode_btn9};
        for (char c : code.toCharArray()) {
            lock.findViewById(buttons[c - '0']).performClick();
        }
    }

    /** The notification is tapped: Parse's receiver starts its activity stack through the launcher (the host's part). */
    private static Intent openPush(Intent open) {
        // The wrapper records the intents that Parse's receiver passes to startActivitiesAsUser
        // instead of starting them. Returning 0 reports the start as done.
        List<Intent> launched = new ArrayList<>();
        Context launcher = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public int startActivitiesAsUser(Intent[] intents, Bundle options, UserHandle user) {
                launched.addAll(Arrays.asList(intents));
                return 0;
            }
        };
        new TelvanixParseReceiver().onReceive(launcher, open);
        // The receiver must have launched something. The last intent is the top of the stack, the
        // activity the user would see.
        assertFalse(launched.isEmpty());
        return launched.get(launched.size() - 1);
    }

    private static int mailsTo(String email, String subject) {
        int n = 0;
        // Each outbox entry holds the recipient at index 0, matched without regard to case, and
        // the subject at index 1, matched exactly.
        for (String[] mail : TestServers.backend().outbox()) {
            if (mail[0].equalsIgnoreCase(email) && mail[1].equals(subject)) {
                n++;
            }
        }
        return n;
    }

    private static String latestMessage() {
        // String.valueOf turns a missing message into "null" instead of throwing, so waitForDialog
        // can keep polling.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private static AlertDialog waitForDialog(String message) throws Exception {
        // The dialog must exist, be showing and have exactly this message. Until then the latest
        // dialog may be an older one or a loading dialog.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing() && message.equals(latestMessage()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The next activity started, which must be of this class. */
    private static Intent started(Class<? extends Activity> cls) {
        // startedNow drains the queue, so intents for other classes that came before this one are
        // lost.
        Intent intent = startedNow(cls);
        assertNotNull("no " + cls.getSimpleName() + " started", intent);
        return intent;
    }

    private static Intent startedNow(Class<? extends Activity> cls) {
        // Intents are taken off the queue one by one. Those without a component or for another
        // class are dropped, and null means the queue ran dry with no match.
        idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
        return null;
    }

    private static Intent waitStarted(Class<? extends Activity> cls) throws Exception {
        // An array carries the matching intent out of the polling lambda, since startedNow removes
        // it from the queue as it finds it.
        Intent[] found = new Intent[1];
        waitUntil(() -> (found[0] = startedNow(cls)) != null);
        return found[0];
    }

    private static <V extends View> V find(View root, Class<V> type) {
        // The search is depth-first: it checks the view itself, then each child in order. The
        // first match is returned, or null if there is none.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V v = find(((ViewGroup) root).getChildAt(i), type);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

}
