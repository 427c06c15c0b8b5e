package com.gallefen.parentsportal.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.EMAIL;
import static testsupport.TestSupport.FAMILY_ID;
import static testsupport.TestSupport.PASSWORD;
import static testsupport.TestSupport.SCHOOL;
import static testsupport.TestSupport.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.util.SessionManager;

import com.gallefen.parentsportal.MainActivity;
import com.gallefen.parentsportal.Splash;
import com.gallefen.parentsportal.allied_schools_ag13_isb.R;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestSupport;

/** First run (splash, account setup, OTP password), sign-in, and the checks and server errors they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private static final String MOBILE = "03001234567";
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    private String url;

    @Before
    public void start() {
        url = TestSupport.startServer();
    }

    @After
    public void stop() {
        Thread.setDefaultUncaughtExceptionHandler(handler);   // the OTP screen installs the app's crash handler
        TestSupport.reset();
    }

    @Test
    public void firstRunGoesFromSplashToTheOtpScreen() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent toSetup = next(splash);
        assertEquals(AcSetupActivity.class.getName(), toSetup.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        OtpResetPwdActivity otp = otpScreen(toSetup);
        assertEquals("Family ID: 1001", text(otp, R.id.tvFamilyID));
        assertEquals("Father: Imran Qureshi", text(otp, R.id.tvFather));
        assertEquals("Email: " + EMAIL, text(otp, R.id.tvFatherEmail));
        assertTrue(SessionManager.linked);
    }

    @Test
    public void resetSavesTheNewPasswordAndOpensLogin() {
        OtpResetPwdActivity otp = otpScreen(new Intent());
        otp.newPasswordField.setText("NewPass#2027");
        otp.confirmPasswordField.setText("NewPass#2027");
        tap(otp.updateButton);
        Intent toLogin = next(otp);
        assertEquals("Password changed. Sign in with your new password.", ShadowToast.getTextOfLatestToast());
        assertTrue(otp.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        assertEquals(SCHOOL, login.schoolCodeInput.getText().toString());
        assertEquals(EMAIL, login.emailInput.getText().toString());
        assertEquals("NewPass#2027", login.passwordInput.getText().toString());
        assertEquals(FAMILY_ID, login.familyIdInput.getText().toString());
    }

    @Test
    public void signInSavesTheSessionAndOpensHome() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(login, SCHOOL, EMAIL, PASSWORD);
        tap(login.signInButton);
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertTrue(SessionManager.sessionActive);
        assertEquals(Map.of("email", EMAIL, "password", PASSWORD, "familyID", FAMILY_ID, "fatherName", "Imran Qureshi",
                "campusID", "1", "sesID", "12", "schoolCode", SCHOOL, "schoolName", "Model School AG-13 Campus",
                "schoolAddress", "Street 4, Sector AG-13, Islamabad", "schoolContact", "051-4412345"),
                new SessionManager(login).getUserDetails());
    }

    @Test
    public void splashSendsASavedEmailToLogin() {
        new SessionManager(RuntimeEnvironment.getApplication()).save("email", EMAIL);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(LoginActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void loginShowsItsOwnRefusalAndTheServersErrors() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(login, SCHOOL, "imran.qureshi", PASSWORD);
        assertEquals("Invalid Authentication!", alertAfterTap(login.signInButton));
        fill(login, "NO SUCH SCHOOL", EMAIL, PASSWORD);
        assertEquals("Unknown school code", alertAfterTap(login.signInButton));
        fill(login, SCHOOL, EMAIL, "Parent@124");
        assertEquals("Invalid email, password or family ID", alertAfterTap(login.signInButton));
        assertFalse(SessionManager.sessionActive);
        assertFalse(login.isFinishing());
    }

    @Test
    public void setupShowsItsOwnRefusalAndTheServersErrors() {
        AcSetupActivity setup = Robolectric.buildActivity(AcSetupActivity.class).setup().get();
        fill(setup, SCHOOL, "0300 12x4567");
        assertEquals("Invalid Authentication!", alertAfterTap(setup.requestOtpButton));
        fill(setup, "NO SUCH SCHOOL", MOBILE);
        assertEquals("Unknown school code", alertAfterTap(setup.requestOtpButton));
        fill(setup, SCHOOL, "03219876543");
        assertEquals("Family ID and mobile number do not match", alertAfterTap(setup.requestOtpButton));
        assertEquals(null, shadowOf(setup).getNextStartedActivity());
    }

    @Test
    public void resetShowsItsChecksAndTheServersError() {
        SessionManager.baseUrl = url;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtpResetPwdActivity.class)
                .putExtra("familyID", 1001).putExtra("schoolCode", SCHOOL).putExtra("fatherName", "Imran Qureshi")
                .putExtra("fatherEmail", EMAIL).putExtra("otpPwd", "used");
        OtpResetPwdActivity otp = Robolectric.buildActivity(OtpResetPwdActivity.class, intent).setup().get();
        otp.newPasswordField.setText("Short#1");
        otp.confirmPasswordField.setText("Short#1");
        assertEquals("New password must be 8 characters long!", alertAfterTap(otp.updateButton));
        otp.newPasswordField.setText("NewPass#2027");
        otp.confirmPasswordField.setText("NewPass#2028");
        assertEquals("Password does not match the confirm password!", alertAfterTap(otp.updateButton));
        otp.confirmPasswordField.setText("NewPass#2027");
        assertEquals("Invalid or used one-time password", alertAfterTap(otp.updateButton));
        assertEquals("", new SessionManager(otp).getUserDetails().get("email"));
    }

    @Test
    public void loginAndSetupLeadToEachOther() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login.requestOtpButton);
        assertEquals(AcSetupActivity.class.getName(), next(login).getComponent().getClassName());
        AcSetupActivity setup = Robolectric.buildActivity(AcSetupActivity.class).setup().get();
        tap(setup.registeredUserButton);
        assertEquals(LoginActivity.class.getName(), next(setup).getComponent().getClassName());
    }

    /** Account setup started by the given intent, filled for the first family, up to the OTP screen it opens. */
    private static OtpResetPwdActivity otpScreen(Intent toSetup) {
        AcSetupActivity setup = Robolectric.buildActivity(AcSetupActivity.class, toSetup).setup().get();
        fill(setup, SCHOOL, MOBILE);
        tap(setup.requestOtpButton);
        Intent toOtp = next(setup);
        assertEquals(OtpResetPwdActivity.class.getName(), toOtp.getComponent().getClassName());
        return Robolectric.buildActivity(OtpResetPwdActivity.class, toOtp).setup().get();
    }

    private static void fill(LoginActivity login, String school, String email, String password) {
        login.schoolCodeInput.setText(school);
        login.emailInput.setText(email);
        login.passwordInput.setText(password);
        login.familyIdInput.setText(FAMILY_ID);
    }

    private static void fill(AcSetupActivity setup, String school, String mobile) {
        setup.schoolCodeField.setText(school);
        setup.familyIdField.setText(FAMILY_ID);
        setup.mobileNoField.setText(mobile);
    }

    /** Taps once the screens' 1 s double-tap guard has passed. */
    private static void tap(View button) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        button.performClick();
    }

    private static Intent next(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The message of the first message dialog shown after the tap (progress dialogs skipped). */
    private static String alertAfterTap(View button) {
        Dialog before = ShadowDialog.getLatestDialog();
        tap(button);
        waitFor(() -> ShadowDialog.getLatestDialog() != before && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
