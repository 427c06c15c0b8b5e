/*
 * Handles the result-list reply. It closes the progress dialog and reads the "result" array. If
 * the first row holds ERROR, its text is shown in a dialog; otherwise each row becomes a
 * ResultItem on the activity's resultList, and a new ResultAdapter over that list is bound to the
 * RecyclerView. The activity and dialog come in through the constructor, and all output goes into
 * the activity's fields.
 */
package app.callbacks;

import android.app.ProgressDialog;

import app.main.ResultItem;

import com.android.volley.Response;
import com.gallefen.parentsportal.activities.ResultListActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the student's exam results from resultList.php, or shows the server's ERROR row.
 */
public class ResultResponseListener implements Response.Listener<JSONObject> {

    public final ResultListActivity activity;
    public final ProgressDialog dialog;

    public ResultResponseListener(ResultListActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onResponse(JSONObject response) {

        // Dismissed before any parsing, so the spinner closes even when the reply cannot be read.
        dialog.dismiss();

        try {
            JSONArray rows = response.getJSONArray("result");

            // Only the first row is checked for ERROR. An empty array makes getJSONObject(0)
            // throw, and the catch below only prints it, so neither a dialog nor a list appears.
            if (rows.getJSONObject(0).has("ERROR")) {

                activity.requestHelper.showMessageDialog(activity.context, "Result's Listing",
                        rows.getJSONObject(0).getString("ERROR"), false);

            } else {

                for (int i = 0; i < rows.length(); ++i) {
                    JSONObject row = rows.getJSONObject(i);
                    // optString, optInt and optDouble give "", 0 and NaN for missing keys, so a
                    // row with absent fields still produces an item. Items are appended to
                    // whatever resultList already holds.
                    activity.resultList.add(new ResultItem(row.optString("examId"), row.optString("examName"),
                            row.optString("classId"), row.optString("className"), row.optString("grade"),
                            row.optString("rank"), row.optString("result"), row.optInt("totalMarks"),
                            row.optDouble("obtainedMarks"), row.optDouble("percentage")));
                }

                activity.adapter = activity.new ResultAdapter(activity.resultList, activity.context);
                activity.resultRecyclerView.setAdapter(activity.adapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
