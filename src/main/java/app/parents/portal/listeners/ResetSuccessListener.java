/*
 * Handles the reply to the OTP password reset. It closes the progress dialog, then either shows
 * the first row's ERROR text or saves the email, new password, family id and school code into the
 * session. On success it also shows the server's SUCCESS text as a toast and replaces this screen
 * with LoginActivity.
 */
package app.parents.portal.listeners;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.Response;
import com.gallefen.parentsportal.activities.LoginActivity;
import com.gallefen.parentsportal.activities.OtpResetPwdActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the new password in the session and goes on to the login screen.
 */
public class ResetSuccessListener implements Response.Listener<JSONObject> {

    public final OtpResetPwdActivity activity;
    public final ProgressDialog dialog;

    public ResetSuccessListener(OtpResetPwdActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onResponse(JSONObject response) {

        dialog.dismiss();

        try {
            activity.jsonArray = response.getJSONArray("result");
            // Only row 0 is read. An empty array throws here, and the catch just prints it.
            JSONObject row = activity.jsonArray.getJSONObject(0);

            if (row.has("ERROR")) {

                activity.alertHelper.showMessageDialog(activity, "Error", row.getString("ERROR"), false);

            } else {

                activity.session.save("email", activity.fatherEmail);
                activity.session.save("password", activity.newPasswordField.getText().toString());
                // familyId is held as an int on the activity and saved as its decimal string, so
                // 1234 is stored as "1234".
                activity.session.save("familyID", Integer.toString(activity.familyId));
                activity.session.save("schoolCode", activity.schoolCode);

                // getString throws if SUCCESS is absent. By then the four session values are
                // already saved, but the screen does not change.
                Toast.makeText(activity, row.getString("SUCCESS"), Toast.LENGTH_SHORT).show();

                activity.startActivity(new Intent(activity, LoginActivity.class));
                activity.finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
