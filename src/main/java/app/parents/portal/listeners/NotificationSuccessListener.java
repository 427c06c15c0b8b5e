/*
 * Handles the notifications reply. It dismisses the progress dialog and stores the "result" array
 * on the activity as notificationsArray. Then it either shows the first row's ERROR text or builds
 * one Notification per row into activity.notifications and binds a new NotificationAdapter over
 * that list to the RecyclerView.
 */
package app.parents.portal.listeners;

import android.app.ProgressDialog;

import com.android.volley.Response;
import com.gallefen.parentsportal.activities.NotificationParentsActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the family's notifications from notificationList.php, or shows the server's ERROR row.
 */
public class NotificationSuccessListener implements Response.Listener<JSONObject> {

    public final NotificationParentsActivity activity;
    public final ProgressDialog dialog;

    public NotificationSuccessListener(NotificationParentsActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onResponse(JSONObject response) {

        dialog.dismiss();

        try {
            // Assigned before the ERROR check, so the activity keeps the raw array even when an
            // error dialog is shown.
            activity.notificationsArray = response.getJSONArray("result");

            // An empty array makes getJSONObject(0) throw JSONException. The catch only prints it,
            // so nothing is listed or shown.
            if (activity.notificationsArray.getJSONObject(0).has("ERROR")) {

                activity.requestHelper.showMessageDialog(activity.context, "Notifications",
                        activity.notificationsArray.getJSONObject(0).getString("ERROR"), false);

            } else {

                for (int i = 0; i < activity.notificationsArray.length(); ++i) {
                    JSONObject row = activity.notificationsArray.getJSONObject(i);
                    // type is read with optInt, so a missing or non-numeric value becomes 0. Both
                    // the English and the Urdu title, body and author are passed through, with ""
                    // for absent keys.
                    activity.notifications.add(activity.new Notification(row.optString("date"), row.optInt("type"),
                            row.optString("englishTitle"), row.optString("englishBody"),
                            row.optString("englishAuthor"), row.optString("urduTitle"), row.optString("urduBody"),
                            row.optString("urduAuthor")));
                }

                activity.adapter = activity.new NotificationAdapter(activity.notifications, activity.context);
                activity.recyclerView.setAdapter(activity.adapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
