/*
 * Tests the four family-list screens in LISTS. Each screen shows the children in a RecyclerView
 * with an All/Selected filter, filled from the TestSupport server; attendance and diary also
 * filter by a picked date. Screens are opened through open(), which keeps their controllers so
 * tearDown can take each one through its lifecycle before TestSupport.reset. Native graphics mode
 * gives real bitmaps, so photo colours can be read pixel by pixel. The helpers read rows, fill the
 * search fields, drive the date picker and check the latest error dialog.
 */
package com.gallefen.parentsportal.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallefen.parentsportal.allied_schools_ag13_isb.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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

import testsupport.TestSupport;

/** The family's lists of children (info, fee balance, attendance, diary) against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FamilyListsTest {

    /**
     * The photo and checkbox tests loop over these four classes. The checkbox test reads each
     * one's public selectedStudents field by reflection.
     */
    static final List<Class<? extends Activity>> LISTS = List.of(Family_Info_Activity.class,
            FamilyBalanceActivity.class, FamilyAttendanceActivity.class, DailyDiaryActivity.class);

    /**
     * JUnit makes a new instance for every test, so this list only holds that test's screens.
     */
    final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void signIn() {
        TestSupport.signIn(RuntimeEnvironment.getApplication(), TestSupport.startServer());
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        TestSupport.reset();
    }

    <T extends Activity> T open(Class<T> screen) {
        // setup() runs create, start, resume and makes the activity visible, so its first load
        // starts here.
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Opens a list with its first choices (All, today); the diary waits for Show. */
    Activity openList(Class<? extends Activity> screen) {
        Activity a = open(screen);
        // The diary loads nothing until Show is tapped. Clicking it here gives all four screens
        // rows to check.
        if (a instanceof DailyDiaryActivity) ((DailyDiaryActivity) a).showButton.performClick();
        return a;
    }

    /** The rows shown once the list has arrived. */
    static List<View> rows(Activity a) {
        return TestSupport.rows(a.findViewById(R.id.recyclerView));
    }

    static List<String> texts(Activity a, int id) {
        List<String> texts = new ArrayList<>();
        // Every row must hold a TextView with this id; a row without one fails with a
        // NullPointerException.
        for (View row : rows(a)) texts.add(((TextView) row.findViewById(id)).getText().toString());
        return texts;
    }

    static void showSelected(Activity a, String id, String name) {
        // Selecting this radio switches the filter from All to Selected. Callers pass either an id
        // or a name and leave the other empty.
        a.findViewById(R.id.rdoSelected).performClick();
        ((EditText) a.findViewById(R.id.etSearchedStudentID)).setText(id);
        ((EditText) a.findViewById(R.id.etSearchedStudentName)).setText(name);
        a.findViewById(R.id.btnShow).performClick();
    }

    static void pickDate(Activity a, int dateView, int year, int month, int day) {
        a.findViewById(dateView).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so December (12) is passed as 11.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running pending main-looper work lets the screen take in the picked date before the
        // caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Bitmap decode(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            // A missing file throws FileNotFoundException, and a partly written one can decode to
            // null. Either way, callers can poll until the saved photo is complete.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    static void assertColour(int rgb, Bitmap bitmap) {
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Checks blue, green and red (shifts 0, 8, 16) within 6 levels each, which allows for JPEG
        // loss; alpha is not compared. For 0x64B5F6 the expected channels are 100, 181 and 246.
        for (int shift = 0; shift <= 16; shift += 8) assertEquals(rgb >> shift & 255, pixel >> shift & 255, 6);
    }

    @Test
    public void familyInfoAllThenSelectedById() {
        Family_Info_Activity a = open(Family_Info_Activity.class);
        assertEquals(List.of("Ayesha Imran", "Bilal Imran", "Hira Imran"), texts(a, R.id.tvStdName));
        assertEquals("AG13/5101/301", texts(a, R.id.tvFsrID).get(0));

        // Searches by id alone, with the name left empty.
        showSelected(a, "5103", "");
        assertEquals(List.of("Hira Imran"), texts(a, R.id.tvStdName));
    }

    @Test
    public void balanceAllThenSelectedByName() {
        FamilyBalanceActivity a = open(FamilyBalanceActivity.class);
        // the server's month lists read "None", "Nov-2026, Dec-2026," and "Dec-2026,": spaces and a last comma go
        assertEquals(List.of("Rs. 0 (None)", "Rs. 7200 (Nov-2026,Dec-2026)", "Rs. 5150 (Dec-2026)"), texts(a, R.id.tvBalance));
        // a row that comes without a month list
        a.students.get(0).feeMonths = "";
        a.adapter.notifyDataSetChanged();
        // Rebinding reads the changed model, and an empty month list leaves the brackets empty.
        assertEquals("Rs. 0 ()", texts(a, R.id.tvBalance).get(0));

        // A lower-case part of the name is enough to match the student.
        showSelected(a, "", "hira");
        assertEquals(List.of("Hira Imran"), texts(a, R.id.tvStdName));
    }

    @Test
    public void attendanceOnAChosenDateAllThenSelected() {
        FamilyAttendanceActivity a = open(FamilyAttendanceActivity.class);
        // Lets the first list arrive before the date is changed.
        rows(a);
        pickDate(a, R.id.tvShowDate, 2026, 12, 2);
        ViewGroup page = (ViewGroup) a.dateView.getParent();
        // The load button is found as the view right after the date view in the same parent, not
        // by an id.
        page.getChildAt(page.indexOfChild(a.dateView) + 1).performClick();   // "Load Attendance"
        // The statuses follow the row order of the children.
        assertEquals(List.of("Absent", "Present", "Present"), texts(a, R.id.tvTodayStatus));

        showSelected(a, "", "bilal");
        assertEquals(List.of("Bilal Imran"), texts(a, R.id.tvStdName));
        assertEquals(List.of("Present"), texts(a, R.id.tvTodayStatus));
    }

    @Test
    public void diaryOnAChosenDateAllThenSelected() {
        DailyDiaryActivity a = open(DailyDiaryActivity.class);
        pickDate(a, R.id.tvSelectedDiaryDate, 2026, 12, 10);
        a.showButton.performClick();
        // Only two of the three children have a diary on this date.
        assertEquals(List.of("Ayesha Imran", "Bilal Imran"), texts(a, R.id.tvStdName));
        assertEquals("Diary Date: 2026-12-10", texts(a, R.id.tvDiaryDate).get(0));
        // the server's &amp; &quot; &apos; read as & " '
        assertEquals(List.of("Maths: Exercise 4.2, Q1-Q5 & learn the tables of 7 & 8.",
                "English: Read the story \"The Thirsty Crow\" and write its moral."), texts(a, R.id.tvEnglishDiary));
        assertEquals("Don't forget the library book.", texts(a, R.id.tvExtraEnglishNote).get(1));
        View row = rows(a).get(0);
        TextView urdu = row.findViewById(R.id.tvUrduDiary);
        assertTrue(urdu.getText().toString().contains("\"ہمارا پیارا وطن\""));
        // Urdu in the font asset asunaskh.ttf
        assertNotEquals(((TextView) row.findViewById(R.id.tvEnglishDiary)).getTypeface(), urdu.getTypeface());

        showSelected(a, "5102", "");
        assertEquals(List.of("Bilal Imran"), texts(a, R.id.tvStdName));
    }

    @Test
    public void serverErrorRowsAreShown() {
        List<Activity> lists = List.of(open(Family_Info_Activity.class), open(FamilyBalanceActivity.class),
                open(FamilyAttendanceActivity.class));
        for (Activity a : lists) {
            // Waiting for the first rows first makes sure the error below comes from the search,
            // not from the first load.
            rows(a);
            // 9999 matches none of the family's students.
            showSelected(a, "9999", "");
            assertError("No student found");
        }
        DailyDiaryActivity diary = open(DailyDiaryActivity.class);
        pickDate(diary, R.id.tvSelectedDiaryDate, 2020, 1, 1);
        diary.showButton.performClick();
        assertError("No diary found for 2020-01-01");
    }

    static void assertError(String message) {
        // ProgressDialog and DatePickerDialog are both subclasses of AlertDialog. The exact class
        // check waits for the plain message dialog.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().getClass() == AlertDialog.class);
        assertEquals(message, shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void photoIsSavedAndASavedOneIsShownInstead() throws Exception {
        // Photos are cached in this external-storage folder under <studentId>.jpg.
        File dir = new File(Environment.getExternalStorageDirectory(), "parentPortal");
        dir.mkdirs();
        // A green 5101.jpg written in advance must be shown in place of the server's photo for the
        // first row.
        Bitmap green = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "5101.jpg"))) {
            green.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        File saved = new File(dir, "5102.jpg");
        // the server's photos are #E57373 (5101) and #64B5F6 (5102); each list, the diary too, caches under <studentId>.jpg
        for (Class<? extends Activity> screen : LISTS) {
            // Removing 5102.jpg on every pass forces each screen to download and save that photo
            // itself.
            saved.delete();
            List<View> rows = rows(openList(screen));
            // The file must decode and row 1's loading indicator must be hidden before the colours
            // are checked.
            TestSupport.waitFor(() -> decode(saved) != null
                    && rows.get(1).findViewById(R.id.loading).getVisibility() == View.GONE);
            assertColour(0x64B5F6, decode(saved));
            for (int row = 0; row < 2; row++) {
                ImageView photo = rows.get(row).findViewById(R.id.imgStd);
                TestSupport.waitFor(() -> photo.getDrawable() != null);
                // Row 0 must show the cached green photo, and row 1 the downloaded one.
                assertColour(row == 0 ? Color.GREEN : 0x64B5F6, ((BitmapDrawable) photo.getDrawable()).getBitmap());
            }
        }
    }

    @Test
    public void tickingABoxFollowsTheSelection() throws Exception {
        for (Class<? extends Activity> screen : LISTS) {
            Activity a = openList(screen);
            // getField only finds public fields, so each screen must keep selectedStudents public.
            List<?> selection = (List<?>) screen.getField("selectedStudents").get(a);
            int all = rows(a).size();
            // Every row starts out selected.
            assertEquals(all, selection.size());

            ((CheckBox) rows(a).get(1).findViewById(R.id.chkStd)).performClick();
            // the rows are bound again from the model's flag
            assertFalse(((CheckBox) rows(a).get(1).findViewById(R.id.chkStd)).isChecked());
            // Unticking one row removes exactly one student from the selection.
            assertEquals(all - 1, selection.size());

            ((CheckBox) rows(a).get(1).findViewById(R.id.chkStd)).performClick();
            assertTrue(((CheckBox) rows(a).get(1).findViewById(R.id.chkStd)).isChecked());
            // Ticking it again restores the full count.
            assertEquals(all, selection.size());
        }
    }
}
