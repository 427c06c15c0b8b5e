/*
 * Login screen that fills its fields from the stored user details and signs in over two requests.
 * A sign-in tap is debounced to one per second, then the handler checks the network, the
 * credentials and the school code, and posts only the school code to the getServer endpoint under
 * SessionManager.linkUrl with ServerSuccessListener. The static login method takes the activity,
 * reads and re-checks the same fields, and stores the school code in SessionManager.schoolCode. It
 * then posts the credentials, the family ID and the campus ID to the login endpoint under
 * SessionManager.baseUrl with LoginSuccessListener. The OTP button opens the account setup screen
 * instead, and the installed version name is shown at the bottom.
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
import app.main.callbacks.LoginSuccessListener;
import app.main.callbacks.ServerErrorListener;
import app.main.callbacks.ServerSuccessListener;
import app.util.DialogHelper;
import app.util.AppInitializer;
import app.util.NetworkUtil;
import app.util.RequestQueueHolder;
import app.util.SessionManager;
import com.android.volley.Request;

import com.gallefen.parentsportal.allied_schools_ag13_isb.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    public JSONArray campusList = null;
    public EditText schoolCodeInput, emailInput, passwordInput, familyIdInput, schoolNoInput;
    public String email, password;
    /**
     * Starts at 1. login rejects 0 and otherwise sends this value as a string.
     */
    public int campusId = 1;
    public JSONArray campuses;
    public Button signInButton, requestOtpButton;
    public Context context;
    public DialogHelper alerts;
    public TextView versionText;
    public SessionManager session;
    public HashMap<String, String> loginData;
	/**
	 * Holds the elapsedRealtime of the last click that was accepted. Starting at 0 lets the first
	 * click through.
	 */
	public long lastClickTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle("Parents Login");

        context = LoginActivity.this;

        alerts = new DialogHelper();
        session = new SessionManager(context);

        new AppInitializer(context);

        schoolCodeInput = (EditText) findViewById(R.id.etSchoolCode);
        emailInput = (EditText) findViewById(R.id.etEmail);
        passwordInput = (EditText) findViewById(R.id.etPwd);
        familyIdInput = (EditText) findViewById(R.id.etFamilyID);
        schoolNoInput = (EditText) findViewById(R.id.etSchoolNo);

        loginData = session.getUserDetails();


        // The school code field is filled from the stored details only when it is empty.
        if (schoolCodeInput.length() == 0 || schoolCodeInput.equals("") || schoolCodeInput == null) {
            schoolCodeInput.setText(loginData.get("schoolCode"));
        }

        emailInput.setText(loginData.get("email"));
        passwordInput.setText(loginData.get("password"));

        // A stored family ID of "0" counts as none and leaves the field blank; "0" gives "" and
        // "42" gives "42". The details must contain this key, because equals is called on the
        // value.
        String family_id = loginData.get("familyID");
        if (!family_id.equals("0"))
            familyIdInput.setText(loginData.get("familyID"));
        else
            familyIdInput.setText("");

        // The static session flag is cleared every time the login screen is created.
        SessionManager.sessionActive = false;

        requestOtpButton = (Button) findViewById(R.id.btnRequestOTP);

        signInButton = (Button) findViewById(R.id.btnSignIn);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
			
				// Taps within 1000 ms of the last accepted tap are dropped; with the last accept
				// at 5000 ms, a tap at 5600 is ignored and one at 6100 goes through.
				// elapsedRealtime is used because it does not move when the wall clock is changed.
				long now = SystemClock.elapsedRealtime();
				if ( now - lastClickTime < 1000 ){
					return;
				}
				lastClickTime = SystemClock.elapsedRealtime();
			
                if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                    email = emailInput.getText().toString();
                    password = passwordInput.getText().toString();

                    // Both checks show a dialog and return before the progress dialog or any
                    // request is created.
                    if (!isValidInput(familyIdInput.getText().toString(), email, password)) {
                        alerts.showMessageDialog(LoginActivity.this, "AUTH ERROR", "Invalid Authentication!", false);
                        return;
                    }

                    if (TextUtils.isEmpty(schoolCodeInput.getText().toString())) {
                        alerts.showMessageDialog(LoginActivity.this, "AUTH ERROR", "Provide Your Authentic School Code!", false);
                        return;
                    }

                    ProgressDialog pDialog = new ProgressDialog(LoginActivity.this);
                    pDialog.setMessage("Linking with Server ...");
                    pDialog.show();

                    // Ask which server serves this school code
                    Map<String, String> params = new HashMap<String, String>();
                    // Only the school code goes to this endpoint. The credentials are sent later,
                    // by login.
                    params.put("clientLoginCode", schoolCodeInput.getText().toString());

                    JsonPostRequest serverRequest = new JsonPostRequest(
                            LoginActivity.this,
                            Request.Method.POST,
                            SessionManager.linkUrl + "parents/getServer.php",
                            new JSONObject(params),
                            new ServerSuccessListener(LoginActivity.this, pDialog),
                            new ServerErrorListener(LoginActivity.this, pDialog)
                    );

                    RequestQueueHolder.getInstance(getApplicationContext()).requestQueue.add(serverRequest);
                }
                else {
                    Toast.makeText(context, "No Active Internet Connection. Try again later!!!", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Fetching the version code to display on the screen
        PackageInfo pi = null;
        try {
            pi = getPackageManager().getPackageInfo(getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = pi.versionName;
        versionText = (TextView) findViewById(R.id.tvVersionName);
        versionText.setText ("Version " + version);
    }

    public void btnRequestOTP_click(View vw){

        Intent intent = new Intent(LoginActivity.this, AcSetupActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Static, and given the activity, so it reads the input fields again instead of using the
     * email and password fields the click handler stored.
     */
    public static void login(LoginActivity context) {

        String email = context.emailInput.getText().toString();
        String password = context.passwordInput.getText().toString();
        String family_id = context.familyIdInput.getText().toString();

        if (!context.isValidInput(family_id, email, password)) {
            context.alerts.showMessageDialog(context, "AUTH ERROR", "Invalid FamilyID/Email/Password!", false);
            return;
        }

        if (TextUtils.isEmpty(context.schoolCodeInput.getText().toString())) {
            context.alerts.showMessageDialog(context, "AUTH ERROR", "Provide Your Authentic School Code!", false);
            return;
        } else {
            // The code is stored in the static SessionManager.schoolCode before the request, and
            // Family_Info_Activity later sends it with its own requests.
            SessionManager.schoolCode = context.schoolCodeInput.getText().toString();
        }

        // With the default of 1 this check passes unless campusId has been changed to 0.
        if (context.campusId == 0) {
            context.alerts.showMessageDialog(context, "AUTH ERROR", "Select any campus first!", false);
            return;
        }

        ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setMessage("Loading Login Info...");
        pDialog.show();

        // Building Parameters
        Map<String, String> params = new HashMap<String, String>();
        params.put("schoolCode", SessionManager.schoolCode);
        params.put("email", email);
        params.put("pwd", password);

        // isValidInput has already rejected an empty family ID, so on this path the key is always
        // added.
        if (!(TextUtils.isEmpty(family_id)))
            params.put("familyID", family_id);
        params.put("campusID", Integer.toString(context.campusId));

        // LoginSuccessListener is also given the typed password alongside the activity and the
        // dialog.
        JsonPostRequest loginRequest = new JsonPostRequest(
                context,
                Request.Method.POST,
                SessionManager.baseUrl+"parents/login.php",
                new JSONObject(params),
                new LoginSuccessListener(context, pDialog, password),
                new ServerErrorListener(context, pDialog)
        );

        // Adding request to request queue
        RequestQueueHolder.getInstance(context.getApplicationContext()).requestQueue.add(loginRequest);
    }

    public final boolean isValidInput(String family_id, String email, String password) {

        // Family ID, a well-formed e-mail and a password are all required
        boolean valid = !TextUtils.isEmpty(family_id);
		
		// TextUtils.isEmpty returns true for null, so a null email is rejected before the null
		// branch is reached. The matcher must match the whole string, not just a part of it.
		valid = !(TextUtils.isEmpty(email) || (email == null ? true
                : !Patterns.EMAIL_ADDRESS.matcher(email)
                .matches())) && valid;
		valid = !TextUtils.isEmpty(password) && valid;

        return valid;
    }
}
