/*
 * Handles the server's answer to the family lookup made during account setup. It closes the
 * progress dialog, then reads the first row of the "result" array. A row carrying "ERROR" becomes
 * an alert on the setup screen. Otherwise the whole array is kept on the activity, and the OTP
 * password screen is started with the first row's family ID, father's name, email and OTP, plus
 * the school code held in SessionManager.
 */
package app.parents.portal.network;

import android.app.ProgressDialog;
import android.content.Intent;

import app.util.SessionManager;

import com.android.volley.Response;
import com.gallefen.parentsportal.activities.AcSetupActivity;
import com.gallefen.parentsportal.activities.OtpResetPwdActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the OTP password screen with the family the server found for the entered details.
 */
public class OtpSuccessListener implements Response.Listener<JSONObject> {

    public final AcSetupActivity activity;
    public final ProgressDialog dialog;

    public OtpSuccessListener(AcSetupActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onResponse(JSONObject response) {

        // Dismissed before parsing, so the dialog closes on every outcome, including a response
        // that fails to parse.
        dialog.dismiss();

        try {
            JSONArray rows = response.getJSONArray("result");
            // An empty "result" array makes this throw; the catch below only logs it, so neither
            // an alert nor a new screen appears.
            JSONObject row = rows.getJSONObject(0);

            if (row.has("ERROR")) {

                activity.alertHelper.showMessageDialog(activity, "AUTH ERROR", row.getString("ERROR"), false);

            } else {

                // All rows are kept on the activity, though only the first one feeds the extras
                // below.
                activity.parentsData = rows;

                Intent intent = new Intent(activity, OtpResetPwdActivity.class);
                // getInt and getString throw when a key is missing or cannot be converted; that
                // lands in the catch, and the screen is not started.
                intent.putExtra("familyID", row.getInt("familyID"));
                // The school code comes from SessionManager's static, not from this response.
                intent.putExtra("schoolCode", SessionManager.schoolCode);
                intent.putExtra("fatherName", row.getString("fatherName"));
                intent.putExtra("fatherEmail", row.getString("fatherEmail"));
                intent.putExtra("otpPwd", row.getString("otpPwd"));
                activity.startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
