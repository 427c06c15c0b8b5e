/*
 * Tests the notifications, payment history and exam results screens against the TestSupport server
 * for the first family. Screens are opened with a given intent, and rows are taken from the
 * RecyclerView through TestSupport.rows. Results are reached either by tapping a child on the exam
 * screen or by building the results intent directly. Each test signs in first and resets
 * afterwards.
 */
package com.gallefen.parentsportal.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallefen.parentsportal.allied_schools_ag13_isb.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.TestSupport;

/** Notifications, payment history and exam results of the first family (TestSupport). */
@RunWith(RobolectricTestRunner.class)
public class RecordScreensTest {

    @Before
    public void signIn() {
        TestSupport.signIn(RuntimeEnvironment.getApplication(), TestSupport.startServer());
    }

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // A null intent makes Robolectric use its default launch intent.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Lays the list out tall enough for every row and returns the row at position i. */
    static View row(RecyclerView list, int i) {
        return TestSupport.rows(list).get(i);
    }

    static TextView view(View row, int id) {
        return row.findViewById(id);
    }

    static String text(View row, int id) {
        return view(row, id).getText().toString();
    }

    @Test
    public void notificationsNewestFirst() {
        NotificationParentsActivity act = open(NotificationParentsActivity.class, null);
        // Row 1 is the second-newest notice; row 0 is the Urdu one checked in the next test.
        View notice = row(act.recyclerView, 1);
        assertEquals(3, act.adapter.getItemCount());
        assertEquals("2026-12-01", text(notice, R.id.tvNotificationDate));
        assertEquals("Winter Vacation", text(notice, R.id.tvEnglishTitle));
        assertEquals("Principal", text(notice, R.id.tvEnglishAuthority));
    }

    @Test
    public void notificationType1IsEnglishAnyOtherUrdu() {
        NotificationParentsActivity act = open(NotificationParentsActivity.class, null);
        View urdu = row(act.recyclerView, 0);
        // For a notice whose type is not 1, the Urdu panel is shown and the English one is
        // INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, urdu.findViewById(R.id.relUrdu).getVisibility());
        assertEquals(View.INVISIBLE, urdu.findViewById(R.id.relEnglish).getVisibility());
        assertEquals("پرنسپل", text(urdu, R.id.tvUrduAuthority));
        // the server sends &quot; entities; the row shows the quotes, in the Urdu font
        assertEquals("ہفتہ ۱۹ دسمبر کو صبح ۹ بجے میٹنگ ہوگی۔ والدین \"رپورٹ کارڈ\" ساتھ لائیں۔",
                text(urdu, R.id.tvUrduNotification));
        // The Urdu authority uses a typeface different from the English view's.
        assertNotEquals(view(urdu, R.id.tvEnglishAuthority).getTypeface(), view(urdu, R.id.tvUrduAuthority).getTypeface());

        // a holder that showed the Urdu row switches back for an English one
        act.adapter.bindViewHolder(act.recyclerView.getChildViewHolder(urdu), 2);
        assertEquals(View.VISIBLE, urdu.findViewById(R.id.relEnglish).getVisibility());
        assertEquals(View.INVISIBLE, urdu.findViewById(R.id.relUrdu).getVisibility());
        assertEquals("Sports Day", text(urdu, R.id.tvEnglishTitle));
    }

    @Test
    public void paymentHistoryOfTheFamily() {
        PaymentHistoryActivity act = open(PaymentHistoryActivity.class, null);
        View payment = row(act.recyclerView, 0);
        // The family has four payments, and row 0 is a payment for student 5101.
        assertEquals(4, act.adapter.getItemCount());
        assertEquals("Student ID: 5101", text(payment, R.id.tvStudentID));
        assertEquals("Trans. ID: TX-26101", text(payment, R.id.tvFdID));
        assertEquals("4500", text(payment, R.id.tvReceivedFee));
        assertEquals("Receipt No: R-5501", text(payment, R.id.tvReceiptNo));
        assertEquals("November-2026", text(payment, R.id.tvMonthName));
    }

    @Test
    public void examResultsOfAChildPickedOnTheExamScreen() {
        ExamActivity exam = open(ExamActivity.class, null);
        // The children's list arrives asynchronously; position 0 below is the first child.
        TestSupport.waitFor(() -> exam.studentListView.getAdapter() != null);
        exam.studentListView.performItemClick(null, 0, 0);
        ResultListActivity act = open(ResultListActivity.class, shadowOf(exam).getNextStartedActivity());

        assertEquals("Ayesha Imran", act.studentNameView.getText().toString());
        assertEquals("Class: Class 5", act.classNameView.getText().toString());
        assertEquals("Student ID: 5101", act.studentIdView.getText().toString());
        // The photo loads in the background, and the bar is hidden once it is done.
        TestSupport.waitFor(() -> act.loadingBar.getVisibility() == View.GONE);
        assertNotNull(act.studentImage.getDrawable());

        // Row 0 is exam 101, and the name shows the exam id before the term.
        View exam101 = row(act.resultRecyclerView, 0);
        assertEquals(2, act.adapter.getItemCount());
        assertEquals("101 - First Term 2026", text(exam101, R.id.tvExamName));
        assertEquals("431.5", text(exam101, R.id.tvObt));
        assertEquals("86.3", text(exam101, R.id.tvPer));
        assertEquals("PASSED", text(exam101, R.id.tvResult));
    }

    @Test
    public void passedInGreenAnythingElseInRed() {
        // The intent is built by hand: STUDENT_ID is an int extra and the photo URL is empty, so
        // no photo is fetched.
        ResultListActivity act = open(ResultListActivity.class, new Intent().putExtra("STUDENT_ID", 5102)
                .putExtra("IMG_STD_URL", ""));
        TextView failed = view(row(act.resultRecyclerView, 0), R.id.tvResult);
        assertEquals("FAILED", failed.getText().toString());
        // The colours are checked exactly: Color.RED for a non-PASSED result and rgb(0, 150, 50)
        // for PASSED.
        assertEquals(Color.RED, failed.getCurrentTextColor());
        assertEquals(Color.rgb(0, 150, 50), view(row(act.resultRecyclerView, 1), R.id.tvResult).getCurrentTextColor());
    }
}
