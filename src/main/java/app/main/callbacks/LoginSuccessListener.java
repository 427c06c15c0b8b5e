/*
 * Handles the login reply. It closes the progress dialog, then either shows the first row's ERROR
 * text in an AUTH ERROR dialog or saves the family's sign-in and school details into the
 * activity's session. On success it also sets SessionManager.sessionActive and replaces the login
 * screen with MainActivity. The password comes from the constructor, while the email is read from
 * the form when the reply arrives.
 */
package app.main.callbacks;

import android.app.ProgressDialog;
import android.content.Intent;

import app.util.SessionManager;

import com.android.volley.Response;
import com.gallefen.parentsportal.MainActivity;
import com.gallefen.parentsportal.activities.LoginActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the signed-in family in the session and opens the home screen.
 */
public class LoginSuccessListener implements Response.Listener<JSONObject> {

    public final LoginActivity activity;
    public final ProgressDialog dialog;
    public final String password;

    public LoginSuccessListener(LoginActivity activity, ProgressDialog dialog, String password) {
        this.activity = activity;
        this.dialog = dialog;
        this.password = password;
    }

    @Override
    public void onResponse(JSONObject response) {

        dialog.dismiss();

        try {
            JSONArray rows = response.getJSONArray("result");
            // Only row 0 is used. An empty array throws here, and the catch just prints it.
            JSONObject row = rows.getJSONObject(0);

            if (row.has("ERROR")) {

                activity.alerts.showMessageDialog(activity, "AUTH ERROR", row.getString("ERROR"), false);

            } else {

                activity.session.save("email", activity.emailInput.getText().toString());
                activity.session.save("password", password);
                // getString throws if a key is missing. Values saved before that point stay in the
                // session, and the switch to the home screen is skipped.
                activity.session.save("familyID", row.getString("familyID"));
                activity.session.save("fatherName", row.getString("fatherName"));
                activity.session.save("campusID", row.getString("campusID"));
                activity.session.save("sesID", row.getString("sesID"));
                // Taken from the static SessionManager.schoolCode, not from the reply.
                activity.session.save("schoolCode", SessionManager.schoolCode);
                activity.session.save("schoolName", row.getString("schoolName"));
                activity.session.save("schoolAddress", row.getString("schoolAddress"));
                activity.session.save("schoolContact", row.getString("schoolContact"));

                SessionManager.sessionActive = true;

                activity.startActivity(new Intent(activity, MainActivity.class));
                // Finishing removes the login screen from the back stack, so Back from the home
                // screen does not return to it.
                activity.finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
