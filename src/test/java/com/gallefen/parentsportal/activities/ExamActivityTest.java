/*
 * Tests the exam screen against the server that TestSupport starts for each test. The children's
 * list loads asynchronously, and tapping a row starts the results screen with an intent built from
 * that child. A refused request must end as a dialog with the server's message. Each test signs in
 * first and resets TestSupport afterwards.
 */
package com.gallefen.parentsportal.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.util.SessionManager;

import com.gallefen.parentsportal.allied_schools_ag13_isb.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestSupport;

/** The exam screen: the family's children, and a tap opening one child's results. */
@RunWith(RobolectricTestRunner.class)
public class ExamActivityTest {

    @Before
    public void setUp() {
        TestSupport.signIn(RuntimeEnvironment.getApplication(), TestSupport.startServer());
    }

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    @Test
    public void tappingAChildOpensTheirResults() {
        ExamActivity exam = Robolectric.buildActivity(ExamActivity.class).setup().get();
        ListView list = exam.findViewById(R.id.lvStudents);
        // The list is filled after the network reply, so the test polls until an adapter is set.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        ListAdapter rows = list.getAdapter();
        // The server returns three children; only the first two are checked by name.
        assertEquals(3, rows.getCount());
        assertEquals("Ayesha Imran (Class 5)", rows.getItem(0));
        assertEquals("Bilal Imran (Class 3)", rows.getItem(1));

        // Position 1 is the second child. No row view is passed because only the position and id
        // are used here.
        list.performItemClick(null, 1, 1);
        // Robolectric records the intent but does not launch it, so the intent is replayed into a
        // new controller.
        ResultListActivity results = Robolectric
                .buildActivity(ResultListActivity.class, shadowOf(exam).getNextStartedActivity()).setup().get();
        assertEquals("Student ID: 5102", results.studentIdView.getText().toString());
        assertEquals("Registration ID: 2022117", results.registrationIdView.getText().toString());
        assertEquals("Bilal Imran", results.studentNameView.getText().toString());
        assertEquals("FName: Imran Qureshi", results.fatherNameView.getText().toString());
        assertEquals("Class: Class 3", results.classNameView.getText().toString());
        // The exam rows load separately from the header fields and are ready once the adapter
        // holds two items.
        TestSupport.waitFor(() -> results.adapter != null && results.adapter.getItemCount() == 2);
    }

    @Test
    public void aServerRefusalIsShownInADialog() {
        // Overwriting the saved password after sign-in makes the screen's request fail on the
        // server's side.
        new SessionManager(RuntimeEnvironment.getApplication()).save("password", "wrong");
        Robolectric.buildActivity(ExamActivity.class).setup();
        // The progress dialog is shown first. Once the latest dialog is something else, the reply
        // has been handled.
        TestSupport.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        // android.R.id.message is the message text view inside an AlertDialog.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Invalid email, password or family ID", message.getText().toString());
    }
}
