/*
 * Checks three app-wide behaviours under Robolectric. Screens close untouched without an active
 * sign-in and open with one; the login screen starts with empty fields when nothing is stored; and
 * a crash routes to the error screen, whose home action leads back to MainActivity. Each test ends
 * with TestSupport.reset.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;


import app.main.CrashHandler;
import app.main.ErrorActivity;

import com.gallefen.parentsportal.MainActivity;
import com.gallefen.parentsportal.activities.AboutusActivity;
import com.gallefen.parentsportal.activities.DailyDiaryActivity;
import com.gallefen.parentsportal.activities.FamilyAttendanceActivity;
import com.gallefen.parentsportal.activities.FamilyBalanceActivity;
import com.gallefen.parentsportal.activities.Family_Info_Activity;
import com.gallefen.parentsportal.activities.LoginActivity;
import com.gallefen.parentsportal.activities.NotificationParentsActivity;
import com.gallefen.parentsportal.activities.PaymentHistoryActivity;
import com.gallefen.parentsportal.activities.ResetPwdActivity;
import com.gallefen.parentsportal.activities.ResultListActivity;
import com.gallefen.parentsportal.activities.VideoChanelActivity;
import com.gallefen.parentsportal.allied_schools_ag13_isb.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AppPartsTest {

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    @Test
    public void aScreenClosesWithoutASignInAndStaysWithOne() {
        // signIn stores details pointing at this address; switching sessionActive off next leaves
        // stored details in place with no active session, which is the case the loop checks.
        TestSupport.signIn(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/");
        SessionManager.sessionActive = false;
        // a screen that closes neither shows nor sends the last sign-in's stored details (Android runs only onDestroy after it)
        Intent student = new Intent().putExtra("STUDENT_ID", 5101).putExtra("IMG_STD_URL", "");
        for (Class<? extends Activity> screen : List.of(AboutusActivity.class, DailyDiaryActivity.class,
                FamilyAttendanceActivity.class, FamilyBalanceActivity.class, Family_Info_Activity.class,
                NotificationParentsActivity.class, PaymentHistoryActivity.class, ResetPwdActivity.class,
                ResultListActivity.class, VideoChanelActivity.class)) {
            Activity a = Robolectric.buildActivity(screen, student).create().destroy().get();
            // Each screen must have called finish while being created.
            assertTrue(a.isFinishing());
            // No dialog at all means no screen showed a progress dialog for a request.
            assertNull(screen.getSimpleName(), ShadowDialog.getLatestDialog());
            // The holder is built by getInstance on its first call, so a null instance shows that
            // no screen used the shared request queue.
            assertNull(screen.getSimpleName(), RequestQueueHolder.instance);
            // Not every screen has these views: a missing one is skipped, and a present one must
            // be empty.
            for (int id : new int[]{R.id.tvClientName, R.id.tvFamilyID, R.id.tvSelectedDiaryDate}) {
                TextView shown = a.findViewById(id);
                if (shown != null) assertEquals(screen.getSimpleName(), "", shown.getText().toString());
            }
        }

        // With the session active, the same screen stays open and shows the school name.
        SessionManager.sessionActive = true;
        AboutusActivity about = Robolectric.buildActivity(AboutusActivity.class).setup().get();
        assertFalse(about.isFinishing());
        assertEquals("Model School AG-13 Campus", ((TextView) about.findViewById(R.id.tvClientName)).getText().toString());
    }

    @Test
    public void anEmptySessionOpensTheLoginWithEmptyFields() {
        // signIn is not called here, so no sign-in details are stored when the login screen opens.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("", ((TextView) login.findViewById(R.id.etFamilyID)).getText().toString());
        assertEquals("", ((TextView) login.findViewById(R.id.etEmail)).getText().toString());
    }

    @Test
    public void aCrashShowsItsTraceAndHomeLeadsBack() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The handler is called directly on the test thread with a made-up exception, rather than
        // by letting a thread die.
        new CrashHandler(login).uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        Intent crash = shadowOf(login).getNextStartedActivity();
        assertEquals(ErrorActivity.class.getName(), crash.getComponent().getClassName());

        ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class, crash).setup().get();
        // The trace text includes the exception's class name and message.
        assertTrue(((TextView) error.findViewById(R.id.error)).getText().toString().contains("IllegalStateException: boom"));
        // gotoHome is called with a null view, as it would be called from a click handler.
        error.gotoHome(null);
        assertEquals(MainActivity.class.getName(), shadowOf(error).getNextStartedActivity().getComponent().getClassName());
    }
}
