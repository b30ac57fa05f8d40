/*
 * Checks the registration and sign-in path of TelvanixApi against the backend replacement started
 * by TestServers. A new account registers, is refused sign-in until it is activated, rejects a
 * wrong password, and then signs in with its full name and email. setUp starts the servers,
 * initialises AppPrefs with the Robolectric application and logs out, so each test begins signed
 * out.
 */
package com.telvanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvanix.android.utils.AppPrefs;
import com.telvanix.android.utils.TelvanixApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** TelvanixApi against the backend replacement, called as RegisterTask and LoginTask call it. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    @Before
    public void setUp() throws Exception {
        TestServers.start();
        AppPrefs.init(RuntimeEnvironment.getApplication());
        TelvanixApi.logout();
    }

    @Test
    public void registerActivateAndSignIn() throws Exception {
        // nanoTime in the address gives each run a new account, so registration never meets an
        // existing one.
        String email = "ann" + System.nanoTime() + "@example.com";
        assertEquals("OK", TelvanixApi.registerUser("Ann", "Lee", email, "secret123"));
        assertEquals("Error: The account is not activated", TelvanixApi.login(email, "secret123"));
        assertFalse(TelvanixApi.isLoggedIn());

        assertTrue(TestServers.backend().activate(email));
        assertTrue(TelvanixApi.login(email, "wrong0000").startsWith("Error: "));
        assertEquals("OK", TelvanixApi.login(email, "secret123"));
        assertTrue(TelvanixApi.isLoggedIn());
        assertEquals(email, TelvanixApi.getEmail());
        assertEquals("Ann Lee", TelvanixApi.getFullName());
    }
}
