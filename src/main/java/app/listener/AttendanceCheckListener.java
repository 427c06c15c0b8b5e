/*
 * Mirrors one row's checkbox into the AttendanceStudent it was built for, so that student's
 * selected flag matches the box the user last touched.
 */
package app.listener;

import android.widget.CompoundButton;

import com.gallefen.parentsportal.activities.FamilyAttendanceActivity;

/**
 * Keeps a student's selected flag in step with its row's checkbox.
 */
public class AttendanceCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final FamilyAttendanceActivity.AttendanceStudent student;

    public AttendanceCheckListener(FamilyAttendanceActivity.AttendanceAdapter adapter, FamilyAttendanceActivity.AttendanceStudent student) {
        this.student = student;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Fires on both ticking and unticking, so the flag follows isChecked either way.
        student.selected = isChecked;
    }
}
