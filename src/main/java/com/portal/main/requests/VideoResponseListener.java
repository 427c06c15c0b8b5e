/*
 * Handles the server's video list for the video channel screen. It closes the dialog, stores the
 * "result" array on the activity and shows a message dialog for an "ERROR" first row. Otherwise it
 * turns each row into a VideoItem on the activity's videoItems, then wraps that list in a new
 * VideoAdapter set on the recycler view.
 */
package com.portal.main.requests;

import android.app.ProgressDialog;

import com.android.volley.Response;
import com.gallefen.parentsportal.activities.VideoChanelActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoResponseListener implements Response.Listener<JSONObject> {

    public final VideoChanelActivity activity;
    public final ProgressDialog dialog;

    public VideoResponseListener(VideoChanelActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onResponse(JSONObject response) {

        dialog.dismiss();

        try {
            activity.videoList = response.getJSONArray("result");

            // An empty array throws here and goes to the outer catch, which only logs it.
            if (activity.videoList.getJSONObject(0).has("ERROR")) {

                activity.dialogHelper.showMessageDialog(activity, "Video's Listing", activity.videoList.getJSONObject(0).getString("ERROR"), false);

            } else {

                for (int i = 0; i < activity.videoList.length(); ++i) {
                    // There is no per-row try here, so a row that is not an object throws out of
                    // the loop; items added before it stay in videoItems, and no adapter is set.
                    JSONObject row = activity.videoList.getJSONObject(i);
                    // VideoItem is an inner class of the activity, hence activity.new. optString
                    // gives "" and optInt gives 0 for missing fields, so a row without "status"
                    // gets status 0.
                    activity.videoItems.add(activity.new VideoItem(row.optString("id"), row.optString("schoolCode"),
                            row.optString("videoLink"), row.optString("videoName"), row.optString("shortDesc"),
                            row.optString("longDesc"), row.optString("updateDate"), row.optString("createDate"),
                            row.optInt("status"), row.optString("thumbnailUrl")));
                }

                activity.adapter = activity.new VideoAdapter(activity.videoItems, activity.context);
                activity.recyclerView.setAdapter(activity.adapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
