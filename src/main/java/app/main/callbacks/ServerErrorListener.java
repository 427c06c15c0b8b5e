/*
 * Volley error listener that closes the request's progress dialog, shows a Server Error dialog
 * built from the VolleyError, and prints the error's stack trace.
 */
package app.main.callbacks;

import android.app.Activity;
import android.app.ProgressDialog;

import app.util.DialogHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/** A request that got no answer: closes its dialog and tells the user. */
public class ServerErrorListener implements Response.ErrorListener {

    public final Activity activity;
    public final ProgressDialog dialog;

    public ServerErrorListener(Activity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        dialog.dismiss();
        // The error's toString is appended to the message, so its class name and any detail text
        // are shown to the user.
        new DialogHelper().showMessageDialog(activity, "Server Error", "Unable to reach the server: " + error, false);
        error.printStackTrace();
    }
}
