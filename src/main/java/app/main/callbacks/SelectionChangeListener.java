/*
 * Mirrors one row's checkbox into the StudentRecord it was built for, so that student's selected
 * flag matches the box the user last touched.
 */
package app.main.callbacks;

import android.widget.CompoundButton;

import com.gallefen.parentsportal.activities.Family_Info_Activity;

/**
 * Keeps a student's selected flag in step with its row's checkbox.
 */
public class SelectionChangeListener implements CompoundButton.OnCheckedChangeListener {

    public final Family_Info_Activity.StudentRecord student;

    public SelectionChangeListener(Family_Info_Activity.StudentAdapter adapter, Family_Info_Activity.StudentRecord student) {
        this.student = student;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Fires on both ticking and unticking, so the flag follows isChecked either way.
        student.selected = isChecked;
    }
}
