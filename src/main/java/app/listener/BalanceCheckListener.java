/*
 * Mirrors one row's checkbox into the BalanceStudent it was built for, so that student's selected
 * flag matches the box the user last touched.
 */
package app.listener;

import android.widget.CompoundButton;

import com.gallefen.parentsportal.activities.FamilyBalanceActivity;

/**
 * Keeps a student's selected flag in step with its row's checkbox.
 */
public class BalanceCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final FamilyBalanceActivity.BalanceStudent student;

    public BalanceCheckListener(FamilyBalanceActivity.BalanceAdapter adapter, FamilyBalanceActivity.BalanceStudent student) {
        this.student = student;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Fires on both ticking and unticking, so the flag follows isChecked either way.
        student.selected = isChecked;
    }
}
