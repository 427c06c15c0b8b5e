/*
 * Mirrors one diary row's checkbox into the StudentDiary it was built for, so that entry's
 * isSelected flag matches the box the user last touched.
 */
package app.main.core.listeners;

import android.widget.CompoundButton;

import com.gallefen.parentsportal.activities.DailyDiaryActivity;

/**
 * Keeps a student's selected flag in step with its diary row's checkbox.
 */
public class StudentCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final DailyDiaryActivity.StudentDiary student;

    public StudentCheckListener(DailyDiaryActivity.StudentAdapter adapter, DailyDiaryActivity.StudentDiary student) {
        this.student = student;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Fires on both ticking and unticking, so the flag follows isChecked either way.
        student.isSelected = isChecked;
    }
}
