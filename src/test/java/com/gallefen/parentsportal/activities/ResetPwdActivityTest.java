/*
 * Tests the reset screen's password and e-mail changes. Input is checked on the device before
 * anything is sent, and an accepted change is stored through SessionManager and then signs later
 * requests. A refused change leaves the stored password as it was. tap() moves the clock past the
 * screen's tap guard, clears the last response and clicks update. Only when a request went out
 * does it wait, then it reads the message of the latest dialog.
 */
package com.gallefen.parentsportal.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.util.SessionManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ResetPwdActivityTest {

    /**
     * A new screen is built before every test, after signing in.
     */
    ResetPwdActivity act;

    @Before
    public void open() {
        TestSupport.signIn(RuntimeEnvironment.getApplication(), TestSupport.startServer());
        act = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    /** Fills the password fields, taps update (a second after the last tap) and returns the message shown. */
    String update(String current, String next, String confirm) {
        act.oldPasswordInput.setText(current);
        act.newPasswordInput.setText(next);
        act.confirmPasswordInput.setText(confirm);
        return tap();
    }

    String tap() {
        // Without two seconds between taps, repeated taps in one test would be dropped by the tap
        // guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Clearing the response lets the wait below see a fresh reply. It also lets a test check
        // that no request was sent at all.
        act.responseArray = null;
        act.updateButton.performClick();
        // A progress dialog appears only when a request is sent; a failed input check shows its
        // message dialog straight away.
        if (ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog) {
            TestSupport.waitFor(() -> act.responseArray != null);
        }
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    String saved(String key) {
        return new SessionManager(act).getUserDetails().get(key);
    }

    @Test
    public void changePasswordThenLogOut() {
        // The current password must be the one TestSupport signed in with.
        assertEquals("Password changed", update(TestSupport.PASSWORD, "NewPass#2027", "NewPass#2027"));
        assertEquals("NewPass#2027", saved("password"));
        act.btnLogout_click(null);
        assertTrue(act.isFinishing());
    }

    @Test
    public void checksTheInputBeforeSending() {
        assertEquals("Provide Current Password!", update("", "NewPass#2027", "NewPass#2027"));
        // Any non-empty current password passes the local check. An empty new password fails the
        // 8-character rule before the confirm field is looked at.
        assertEquals("New password must be 8 characters long!", update("old", "", ""));
        assertEquals("Re-enter your new Password!", update("old", "NewPass#2027", ""));
        assertEquals("Password does not match the confirm password!", update("old", "NewPass#2027", "NewPass#2028"));

        // The e-mail option hides the password fields, shows the e-mail field and renames the
        // button.
        act.emailRadio.performClick();
        assertEquals(View.GONE, act.oldPasswordInput.getVisibility());
        assertEquals(View.VISIBLE, act.newEmailInput.getVisibility());
        assertEquals("Update E-mail", act.updateButton.getText().toString());
        assertEquals("E-mail can't be blank!", tap());
        act.newEmailInput.setText("imran.example.com");
        assertEquals("Provice Valid E-mail Address!", tap());
        // The response is still null, so none of these rejected inputs reached the server.
        assertNull(act.responseArray);
    }

    @Test
    public void theSavedChangeSignsLaterRequests() {
        update(TestSupport.PASSWORD, "NewPass#2027", "NewPass#2027");
        act.emailRadio.performClick();
        act.newEmailInput.setText("imran.q@example.net");
        // signed with the new password, this request is accepted
        assertEquals("E-mail changed to imran.q@example.net", tap());
        assertEquals("imran.q@example.net", saved("email"));

        // An adapter appears only if the server accepts this request, which is signed with the
        // saved new password.
        PaymentHistoryActivity payments = Robolectric.buildActivity(PaymentHistoryActivity.class).setup().get();
        TestSupport.waitFor(() -> payments.adapter != null);
    }

    @Test
    public void aRefusedChangeKeepsTheSession() {
        assertEquals("Current password is wrong", update("Wrong#Pass1", "NewPass#2027", "NewPass#2027"));
        // The stored password still matches the one used to sign in.
        assertEquals(TestSupport.PASSWORD, saved("password"));
    }
}
