/*
 * Handles the student-list reply. It dismisses the progress dialog and stores the "result" array
 * on the activity as studentsJson. Then it either shows the first row's ERROR text or builds one
 * StudentRecord per row into activity.students and binds a new StudentAdapter over that list to
 * the RecyclerView. All 29 row values are passed by position, so their order here must match the
 * StudentRecord constructor.
 */
package app.main.callbacks;

import android.app.ProgressDialog;

import com.android.volley.Response;
import com.gallefen.parentsportal.activities.Family_Info_Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the family's student list from studentList.php, or shows the server's ERROR row.
 */
public class StudentListSuccessListener implements Response.Listener<JSONObject> {

    public final Family_Info_Activity activity;
    public final ProgressDialog dialog;

    public StudentListSuccessListener(Family_Info_Activity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onResponse(JSONObject response) {

        dialog.dismiss();

        try {
            // Assigned before the ERROR check, so the activity keeps the raw array even when an
            // error dialog is shown.
            activity.studentsJson = response.getJSONArray("result");

            // An empty array makes getJSONObject(0) throw JSONException. The catch only prints it,
            // leaving the list unfilled and no message on screen.
            if (activity.studentsJson.getJSONObject(0).has("ERROR")) {

                activity.helper.showMessageDialog(activity.context, "Student's Listing",
                        activity.studentsJson.getJSONObject(0).getString("ERROR"), false);

            } else {

                for (int i = 0; i < activity.studentsJson.length(); ++i) {
                    JSONObject row = activity.studentsJson.getJSONObject(i);
                    // Every field, ids and dates included, is read with optString, so each arrives
                    // as text and a missing key becomes "". Records are appended to whatever
                    // students already holds.
                    activity.students.add(activity.new StudentRecord(row.optString("std_id"), row.optString("branchCode"),
                            row.optString("std_name"), row.optString("std_cnic"), row.optString("father_name"),
                            row.optString("level"), row.optString("house"), row.optString("campus"), row.optString("doa"),
                            row.optString("dob"), row.optString("gender"), row.optString("reg"), row.optString("tag_no"),
                            row.optString("mobile_prefix"), row.optString("mobile_no"), row.optString("phone_prefix"),
                            row.optString("phone_no"), row.optString("email"), row.optString("fSRid"),
                            row.optString("inSession"), row.optString("inCompany"), row.optString("occupation"),
                            row.optString("drive_concession"), row.optString("dtCreate"), row.optString("dtModify"),
                            row.optString("class_"), row.optString("sesID"), row.optString("section"),
                            row.optString("pic_url")));
                }

                // A fresh adapter is created on each successful reply and replaces the one on the
                // RecyclerView.
                activity.adapter = activity.new StudentAdapter(activity.students, activity.context);
                activity.recyclerView.setAdapter(activity.adapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
