/*
 * Handles the link service's answer for a school code. It closes the dialog and shows the first
 * row's "ERROR" text as an alert if there is one. Otherwise it points SessionManager.baseUrl at
 * the row's server URL, marks the session linked and starts the OTP request through
 * AcSetupActivity.requestOtp.
 */
package app.parents.portal.network;

import android.app.ProgressDialog;

import app.util.SessionManager;

import com.android.volley.Response;
import com.gallefen.parentsportal.activities.AcSetupActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the school's server from the link service, then asks that server for the OTP.
 */
public class ServerLinkSuccessListener implements Response.Listener<JSONObject> {

    public final AcSetupActivity activity;
    public final ProgressDialog dialog;

    public ServerLinkSuccessListener(AcSetupActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onResponse(JSONObject response) {

        dialog.dismiss();

        try {
            // An empty array throws at getJSONObject(0) below; the catch only logs it, and nothing
            // further happens.
            JSONArray rows = response.getJSONArray("result");

            if (rows.getJSONObject(0).has("ERROR")) {

                activity.alertHelper.showMessageDialog(activity, "AUTH ERROR", rows.getJSONObject(0).getString("ERROR"), false);

            } else {

                // Both statics are set before requestOtp runs, so that call sees the school's
                // server address and the linked flag. A missing "serverURL" throws here, before
                // either static is changed.
                SessionManager.baseUrl = rows.getJSONObject(0).getString("serverURL");
                SessionManager.linked = true;
                AcSetupActivity.requestOtp(activity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
