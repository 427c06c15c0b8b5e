/*
 * Handles the server's playlist list for the video channel screen. It closes the dialog, stores
 * the "result" array on the activity and shows a toast when the first row carries "ERROR".
 * Otherwise it rebuilds the activity's playlistNames from each row's "playlistName" and hands a
 * copy of them to the playlist spinner.
 */
package com.portal.main.requests;

import android.app.ProgressDialog;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.android.volley.Response;
import com.gallefen.parentsportal.activities.VideoChanelActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistResponseListener implements Response.Listener<JSONObject> {

    public final VideoChanelActivity activity;
    public final ProgressDialog dialog;

    public PlaylistResponseListener(VideoChanelActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onResponse(JSONObject response) {

        dialog.dismiss();

        try {
            // Stored before the error check, so an error answer also replaces the previous
            // playlists.
            activity.playlists = response.getJSONArray("result");

            // An empty array throws here and goes to the outer catch, which only logs it.
            if (activity.playlists.getJSONObject(0).has("ERROR")) {

                Toast.makeText(activity.context, activity.playlists.getJSONObject(0).getString("ERROR"), Toast.LENGTH_LONG).show();

            } else {

                // Cleared first so that names from an earlier answer do not stay ahead of the new
                // ones.
                activity.playlistNames.clear();

                for (int i = 0; i < activity.playlists.length(); ++i) {
                    // Each row has its own try, so a row lacking "playlistName" is logged and
                    // skipped while the rest are still added; the spinner then has fewer entries
                    // than playlists has rows, and spinner positions stop matching array indexes
                    // after that row.
                    try {
                        JSONObject jObj = activity.playlists.getJSONObject(i);
                        activity.playlistNames.add(jObj.getString("playlistName"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The adapter gets its own copy: the activity clears playlistNames when the selection above changes,
                // and a spinner whose list empties under it fails at its next layout.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity.context, android.R.layout.simple_spinner_dropdown_item, new ArrayList<String>(activity.playlistNames));
                activity.playlistSpinner.setAdapter(adapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
