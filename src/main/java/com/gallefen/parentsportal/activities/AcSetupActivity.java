/*
 * Collects a school code, family ID and mobile number for account setup, validates them and sends
 * requests through a shared Volley queue. The request-OTP button is debounced, checks connectivity
 * and validation, then posts the school code to the link service's getServer.php. requestOtp posts
 * all three fields to the base URL's otp.php. Successful responses go to ServerLinkSuccessListener
 * or OtpSuccessListener and failures to ServerErrorListener; each listener is given the activity
 * and the progress dialog shown for the request. Shared state lives in SessionManager statics:
 * linked is cleared on create, and schoolCode is set before the OTP call.
 */
package com.gallefen.parentsportal.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.callbacks.JsonPostRequest;
import app.main.callbacks.ServerErrorListener;
import app.parents.portal.network.OtpSuccessListener;
import app.parents.portal.network.ServerLinkSuccessListener;
import app.util.AppInitializer;
import app.util.DialogHelper;
import app.util.NetworkUtil;
import app.util.RequestQueueHolder;
import app.util.SessionManager;
import com.android.volley.Request;

import com.gallefen.parentsportal.allied_schools_ag13_isb.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AcSetupActivity extends AppCompatActivity {

    // Layout components
    public EditText schoolCodeField, mobileNoField, familyIdField;
    public Button registeredUserButton, requestOtpButton;
    public TextView versionText;

    // Variables
    public JSONArray studentsData = null;
    public JSONArray parentsData = null;
    public DialogHelper alertHelper;
    public SessionManager sessionManager;
    public Context context;
    public long lastClickTime = 0;

    // App Initialization
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ac_setup);

        setTitle("OTP Request");

        context = this;
        alertHelper = new DialogHelper();
        sessionManager = new SessionManager(context);

        // General Service Initialization
        new AppInitializer(context);

        // Resets the static linked flag whenever this screen is created, before any request is
        // made.
        SessionManager.linked = false;
        schoolCodeField = (EditText) findViewById(R.id.etSchoolCode);
        mobileNoField = (EditText) findViewById(R.id.etMobileNo);
        familyIdField = (EditText) findViewById(R.id.etFamilyID);
        registeredUserButton = (Button) findViewById(R.id.btnRegisteredUser);
        requestOtpButton = (Button) findViewById(R.id.btnRequestOTP);

        // App Version Assigning
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = pInfo.versionName;

        versionText = (TextView) findViewById(R.id.tvVersionName);

        versionText.setText("Version " + version);

    }

    // Sends the OTP request for the entered school code, family ID and mobile number
    public static void requestOtp(AcSetupActivity activity) {
        // Reads the current text of the three fields of the activity passed in. Being static, it
        // depends only on that instance.
        String schoolCode = activity.schoolCodeField.getText().toString();
        String familyID = activity.familyIdField.getText().toString();
        String mobileNo = activity.mobileNoField.getText().toString();

        if (!activity.isValidInput(schoolCode, familyID, mobileNo))
            activity.alertHelper.showMessageDialog(activity, "AUTH ERROR", "Invalid Authentication!", false);
        else {
            // The code is stored statically, and the request body then takes it from
            // SessionManager.schoolCode rather than from the local variable.
            SessionManager.schoolCode = activity.schoolCodeField.getText().toString();

            final ProgressDialog progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Requesting OTP...");
            // The dialog is shown before the request is queued and is handed to both the success
            // and error listeners.
            progressDialog.show();

            HashMap<String, String> params = new HashMap<>();
            params.put("schoolCode", SessionManager.schoolCode);
            params.put("mobileNo", mobileNo);
            params.put("familyID", familyID);

            JsonPostRequest otpRequest = new JsonPostRequest(
                    activity,
                    Request.Method.POST,
                    SessionManager.baseUrl + "parents/otp.php",
                    new JSONObject(params),
                    new OtpSuccessListener(activity, progressDialog),
                    new ServerErrorListener(activity, progressDialog));
            // Queued on the singleton queue obtained with the application context; Volley runs the
            // request asynchronously and calls one of the two listeners.
            RequestQueueHolder.getInstance(activity.getApplicationContext()).requestQueue.add(otpRequest);
        }
    }

    public void btnRequestOTP_click(View view) {
        // Uses the same one-second debounce: a tap within 1000 ms of the last accepted tap returns
        // before the network check.
        long elapse = SystemClock.elapsedRealtime() - lastClickTime;
        if (elapse < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        // When offline, only a toast is shown; no validation or request happens.
        boolean isConnected = NetworkUtil.isNetworkAvailable(getApplicationContext());

        if (isConnected) {
            String schoolCode = schoolCodeField.getText().toString();

            if (!isValidInput(schoolCode, familyIdField.getText().toString(), mobileNoField.getText().toString()))
                alertHelper.showMessageDialog(this, "AUTH ERROR", "Invalid Authentication!", false);
            else {
                final ProgressDialog progressDialog = new ProgressDialog(AcSetupActivity.this);
                progressDialog.setMessage("Linking with Server ...");
                progressDialog.show();

                HashMap<String, String> params = new HashMap<>();
                // Only the school code is sent to the link service, under the key clientLoginCode;
                // the family ID and mobile number are validated here but not included in this
                // request.
                params.put("clientLoginCode", schoolCode);

                JsonPostRequest serverLinkRequest = new JsonPostRequest(
                        this,
                        Request.Method.POST,
                        SessionManager.linkUrl + "parents/getServer.php",
                        new JSONObject(params),
                        new ServerLinkSuccessListener(this, progressDialog),
                        new ServerErrorListener(this, progressDialog));
                RequestQueueHolder.getInstance(getApplicationContext()).requestQueue.add(serverLinkRequest);

            }

        } else {
            Toast.makeText(context, "Network Issue. Try again later!!!", Toast.LENGTH_SHORT).show();
        }
    }

    public final boolean isValidInput(String schoolCode, String familyID, String mobileNo) {

        // Each field must be non-empty and the mobile number must fully match Android's
        // Patterns.PHONE. For example, ("ABC", "12", "12345") passes, while a mobile number of
        // "abc" fails the match.
        if (TextUtils.isEmpty(schoolCode))
            return false;
        else if (TextUtils.isEmpty(familyID))
            return false;
        else if (TextUtils.isEmpty(mobileNo))
            return false;
        else return !(mobileNo == null || !Patterns.PHONE.matcher(mobileNo).matches());
    }


    // Event Listeners
    public void btnRegisteredUser_click(View v) {
        // Opens LoginActivity and finishes this screen so that Back does not return to OTP setup.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

}
