package app.main.core.handlers;

import android.app.ProgressDialog;

import com.android.volley.Response;
import com.gallefen.parentsportal.activities.ResetPwdActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the server's answer to an e-mail or password change and, on success, keeps the new value
 * in the session so later requests and the next sign-in use it.
 */
public class ResetPasswordResponseListener implements Response.Listener<JSONObject> {

    public final ResetPwdActivity activity;
    public final ProgressDialog dialog;

    public ResetPasswordResponseListener(ResetPwdActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onResponse(JSONObject response) {

        // The dialog closes first, so it also goes away when parsing fails.
        dialog.dismiss();

        try {
            activity.responseArray = response.getJSONArray("result");
            // The first row holds either ERROR or SUCCESS. An empty array throws here, and the
            // exception is only printed.
            JSONObject row = activity.responseArray.getJSONObject(0);

            if (row.has("ERROR")) {

                activity.alertHelper.showMessageDialog(activity.context, "Error", row.getString("ERROR"), false);

            } else {

                // the same criterion the request was sent with
                if (activity.emailRadio.isChecked()) {
                    // The new value is read from its field when the answer arrives, not when the
                    // request was sent.
                    activity.email = activity.newEmailInput.getText().toString();
                    activity.session.save("email", activity.email);
                } else if (activity.passwordRadio.isChecked()) {
                    activity.password = activity.newPasswordInput.getText().toString();
                    activity.session.save("password", activity.password);
                }

                // If SUCCESS is missing, this throws after the session save, so the new value is
                // kept but no dialog appears.
                activity.alertHelper.showMessageDialog(activity.context, "Success", row.getString("SUCCESS"), true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
