/*
 * First step of signing in. It reads the school's server address from the first result row into
 * the static SessionManager.baseUrl and then starts the login through LoginActivity.login. If that
 * row holds ERROR, it shows the text instead.
 */
package app.main.callbacks;

import android.app.ProgressDialog;

import app.util.SessionManager;

import com.android.volley.Response;
import com.gallefen.parentsportal.activities.LoginActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the school's server from the link service, then sends the login request to it.
 */
public class ServerSuccessListener implements Response.Listener<JSONObject> {

    public final LoginActivity activity;
    public final ProgressDialog dialog;

    public ServerSuccessListener(LoginActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onResponse(JSONObject response) {

        dialog.dismiss();

        try {
            JSONArray rows = response.getJSONArray("result");

            // An empty array throws at getJSONObject(0). The catch only prints it, so login is
            // never started.
            if (rows.getJSONObject(0).has("ERROR")) {

                activity.alerts.showMessageDialog(activity, "AUTH ERROR", rows.getJSONObject(0).getString("ERROR"), false);

            } else {

                // Set before LoginActivity.login is called, so anything that reads baseUrl during
                // login sees this address.
                SessionManager.baseUrl = rows.getJSONObject(0).getString("serverURL");
                LoginActivity.login(activity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
