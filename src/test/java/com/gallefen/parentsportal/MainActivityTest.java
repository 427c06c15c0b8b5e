/*
 * Drives the home screen against the TestSupport server, with a stored sign-in and storage
 * permission granted. Each activity is opened through open, which records its controller so that
 * tearDown can destroy it. Taps go through tap, which advances the main looper first because the
 * home screen ignores taps that come too soon. Tests cover each button's target screen, logout and
 * back closing open screens, the saved school images, the double-tap guard, offline handling and
 * how the storage permission is requested.
 */
package com.gallefen.parentsportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gallefen.parentsportal.activities.*;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestSupport;

/** The home screen: its buttons, logout and back, the school images, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Saved at construction and restored in tearDown, so a handler installed during a test does
     * not carry into later ones.
     */
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    /**
     * Kept so that tearDown can destroy every activity a test opened.
     */
    private final ArrayList<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() {
        // The URL returned by startServer becomes the base URL that signIn stores.
        TestSupport.signIn(RuntimeEnvironment.getApplication(), TestSupport.startServer());
        // Granted up front so the home screen does not ask for it; the permission test denies it
        // again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) c.destroy();
        TestSupport.reset();
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent);
        controllers.add(c);
        // setup takes the activity through create, start and resume before it is returned.
        return c.setup().get();
    }

    /** Taps the button labelled text after the given pause (the home screen ignores taps within 1 s). */
    private static void tap(Activity home, String text, long pauseMillis) {
        // Idling the looper for the pause moves the clock forward, so the 1 s tap guard sees that
        // time pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(pauseMillis));
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any text that contains the label, ignoring case, so "Daily
        // Diary" also finds "Daily Diary Extended"; the exact comparison below picks the right
        // button.
        home.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            // Every match is cast to Button, so a non-button view carrying the same text would
            // fail here.
            if (((Button) v).getText().toString().equals(text)) {
                v.performClick();
                return;
            }
        }
        fail("no button " + text);
    }

    @Test
    public void eachButtonOpensItsScreen() {
        // labels[i] pairs with screens[i], so the two arrays must keep the same length and order.
        String[] labels = {"Reset Password", "My Channel", "Payment History", "Notifications", "About KCS", "Daily Diary",
                "Daily Diary Extended", "Result", "About Us", "Family Info", "Fee Balance", "Attendance"};
        Class<?>[] screens = {ResetPwdActivity.class, VideoChanelActivity.class, PaymentHistoryActivity.class,
                NotificationParentsActivity.class, AboutKCSActivity.class, DailyDiaryActivity.class,
                DailyDiaryExtendedActivity.class, ExamActivity.class, AboutusActivity.class, Family_Info_Activity.class,
                FamilyBalanceActivity.class, FamilyAttendanceActivity.class};
        MainActivity home = open(MainActivity.class, null);
        for (int i = 0; i < labels.length; i++) {
            // A full second before each tap keeps the guard from swallowing it.
            tap(home, labels[i], 1000);
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(labels[i], screens[i].getName(), next.getComponent().getClassName());
            // The target screen, opened with the real intent, must stay open, showing it accepted
            // the active sign-in.
            assertFalse(labels[i], open(screens[i].asSubclass(Activity.class), next).isFinishing());
        }
    }

    @Test
    public void logoutAndBackCloseEveryOpenScreen() {
        // Runs once with Logout and once with back.
        for (boolean back : new boolean[]{false, true}) {
            MainActivity home = open(MainActivity.class, null);
            tap(home, "About Us", 1000);
            Activity about = open(AboutusActivity.class, shadowOf(home).getNextStartedActivity());
            // Logout is tapped with no pause after the About Us tap, and the assertions still
            // expect it to close both screens.
            if (back) home.onBackPressed(); else tap(home, "Logout", 0);
            assertTrue(home.isFinishing());
            assertTrue(about.isFinishing());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // real bitmaps, so the saved files are real PNGs
    public void firstVisitSavesTheSchoolImagesLaterVisitsShowTheHeader() {
        MainActivity first = open(MainActivity.class, null);
        // The images are saved under the parentPortal folder of external storage.
        File dir = new File(Environment.getExternalStorageDirectory(), "parentPortal");
        String[] names = {"logo.png", "splash.png", "header_school_name.png"};
        int[] widths = {96, 180, 320};   // the school's images on the server
        // Polls until each file can be read with its expected width; width returns -1 until then.
        TestSupport.waitFor(() -> {
            for (int i = 0; i < names.length; i++) if (width(new File(dir, names[i])) != widths[i]) return false;
            return true;
        });
        // The first visit saves the images but shows no header from them.
        assertNull(first.headerImage.getDrawable());

        MainActivity later = open(MainActivity.class, null);
        // A second visit finds the saved header and shows it.
        TestSupport.waitFor(() -> later.headerImage.getDrawable() != null);
    }

    private static int width(File png) {
        try {
            // ImageIO.read gives null for a file it cannot decode, and the getWidth call then
            // throws into the catch below.
            return ImageIO.read(png).getWidth();
        } catch (Exception e) {   // not there or not yet written
            return -1;
        }
    }

    @Test
    public void aDoubleTapOpensOneScreen() {
        MainActivity home = open(MainActivity.class, null);
        tap(home, "About Us", 1000);
        // The second tap comes 300 ms after the first, inside the 1 s window.
        tap(home, "About Us", 300);
        assertNotNull(shadowOf(home).getNextStartedActivity());
        // getNextStartedActivity removes what it returns, so a second start would show up here.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void resultsButtonOfflineSaysSoAndOpensNothing() {
        MainActivity home = open(MainActivity.class, null);
        // With no active network, NetworkUtil reports the device offline.
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tap(home, "Result", 1000);
        assertEquals("No Active Internet Connection!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void storagePermissionIsRequestedDirectlyOrFromTheExplanationsButton() {
        // Denied so that the home screen has to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity direct = open(MainActivity.class, null);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(direct).getLastRequestedPermission().requestedPermissions[0]);
        // The direct request uses request code 1.
        assertEquals(1, shadowOf(direct).getLastRequestedPermission().requestCode);

        // With a rationale due, the screen shows an explanation dialog instead of asking at once.
        shadowOf(direct.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        MainActivity explained = open(MainActivity.class, null);
        assertNull(shadowOf(explained).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Permission necessary", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the click posted to the main looper before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(explained).getLastRequestedPermission().requestCode);
    }
}
