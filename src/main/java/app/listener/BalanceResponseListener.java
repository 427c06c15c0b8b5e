/*
 * Handles the fee-balance reply. It dismisses the progress dialog and stores the "result" array on
 * the activity as studentsArray. Then it either shows the first row's ERROR text or builds one
 * BalanceStudent per row into activity.students and binds a new BalanceAdapter over that list to
 * the RecyclerView. Row values are passed by position into the inner-class constructor, so their
 * order here must match its parameters.
 */
package app.listener;

import android.app.ProgressDialog;

import com.android.volley.Response;
import com.gallefen.parentsportal.activities.FamilyBalanceActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the family's fee balance list from defaulterStudentList.php, or shows the server's ERROR row.
 */
public class BalanceResponseListener implements Response.Listener<JSONObject> {

    public final FamilyBalanceActivity activity;
    public final ProgressDialog dialog;

    public BalanceResponseListener(FamilyBalanceActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onResponse(JSONObject response) {

        dialog.dismiss();

        try {
            // Assigned before the ERROR check, so the activity keeps the raw array even when an
            // error dialog is shown.
            activity.studentsArray = response.getJSONArray("result");

            // An empty array makes getJSONObject(0) throw JSONException. The catch only prints it,
            // leaving the list unfilled and no message on screen.
            if (activity.studentsArray.getJSONObject(0).has("ERROR")) {

                activity.helper.showMessageDialog(activity.context, "Fee Balance",
                        activity.studentsArray.getJSONObject(0).getString("ERROR"), false);

            } else {

                for (int i = 0; i < activity.studentsArray.length(); ++i) {
                    JSONObject row = activity.studentsArray.getJSONObject(i);
                    // balanceAmount is read with optInt, so a missing amount becomes 0 and a
                    // decimal such as 12.5 becomes 12. Missing text keys read as "". Students are
                    // appended to the existing list.
                    activity.students.add(activity.new BalanceStudent(row.optInt("campusCode"), row.optInt("studentId"),
                            row.optInt("sessionCode"), row.optString("studentName"), row.optString("studentInfo"),
                            row.optString("fatherName"), row.optString("fatherInfo"), row.optString("contactInfo"),
                            row.optString("mobileNo"), row.optString("alternatePhone"), row.optString("addressInfo"),
                            row.optString("classInfo"), row.optString("className"), row.optString("sectionName"),
                            row.optInt("balanceAmount"), row.optString("feeMonths"), row.optString("feeDetail"),
                            row.optString("photoUrl")));
                }

                activity.adapter = activity.new BalanceAdapter(activity.students, activity.context);
                activity.recyclerView.setAdapter(activity.adapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
