/*
 * Handles the daily-diary reply. It dismisses the progress dialog and stores the "result" array on
 * the activity as diaryArray. Then it either shows the first row's ERROR text or builds one
 * StudentDiary per row into activity.students and binds a new StudentAdapter over that list to the
 * RecyclerView.
 */
package app.main.core.listeners;

import android.app.ProgressDialog;

import com.android.volley.Response;
import com.gallefen.parentsportal.activities.DailyDiaryActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the family's diary list for the chosen date from daily_diary.php, or shows the server's ERROR row.
 */
public class StudentsResponseListener implements Response.Listener<JSONObject> {

    public final DailyDiaryActivity activity;
    public final ProgressDialog dialog;

    public StudentsResponseListener(DailyDiaryActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onResponse(JSONObject response) {

        dialog.dismiss();

        try {
            // Assigned before the ERROR check, so the activity keeps the raw array even when an
            // error dialog is shown.
            activity.diaryArray = response.getJSONArray("result");

            // An empty array makes getJSONObject(0) throw JSONException. The catch only prints it,
            // so nothing is listed or shown.
            if (activity.diaryArray.getJSONObject(0).has("ERROR")) {

                activity.dialogHelper.showMessageDialog(activity.context, "Daily Diary",
                        activity.diaryArray.getJSONObject(0).getString("ERROR"), false);

            } else {

                for (int i = 0; i < activity.diaryArray.length(); ++i) {
                    JSONObject row = activity.diaryArray.getJSONObject(i);
                    // This reply uses capitalised keys such as FsrId and EnDiary. The three ids
                    // are read with optInt, so a missing one becomes 0, and missing text becomes
                    // "". Entries are appended to the existing list in the constructor's parameter
                    // order.
                    activity.students.add(activity.new StudentDiary(row.optInt("FsrId"), row.optInt("StudentId"),
                            row.optInt("SectionId"), row.optString("StudentName"), row.optString("FatherName"),
                            row.optString("ClassCode"), row.optString("SectionName"), row.optString("EnDiary"),
                            row.optString("EnNote"), row.optString("UrduDiary"), row.optString("UrduNote"),
                            row.optString("DiaryDate"), row.optString("ImageUrl")));
                }

                activity.adapter = activity.new StudentAdapter(activity.students, activity.context);
                activity.recyclerView.setAdapter(activity.adapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
