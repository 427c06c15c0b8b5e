/*
 * Lets the logged-in parent change either the account email or the password. onCreate stops when
 * session.checkLogin() returns true. Otherwise it fills the family id, father and email labels
 * from the session and wires a radio group that swaps the visible inputs between the email form
 * and the password form. A click on the update button passes a one-second repeat guard and
 * validates the chosen form. It then posts the session credentials and the change to the reset
 * endpoint, giving the progress dialog to ResetPasswordResponseListener and ServerErrorListener.
 * When SessionManager.otpLogin is set, the old-password box is filled from the "otp" intent extra
 * and locked along with both radios.
 */
package com.gallefen.parentsportal.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import app.main.AdLoadListener;
import app.main.core.handlers.ResetPasswordResponseListener;
import app.main.callbacks.ServerErrorListener;
import app.callbacks.JsonPostRequest;
import app.main.CrashHandler;
import app.util.DialogHelper;
import app.util.AppInitializer;
import app.util.RequestQueueHolder;
import app.util.ActivityRegistry;
import app.util.SessionManager;
import com.android.volley.Request;

import com.google.android.gms.ads.AdView;
import com.gallefen.parentsportal.allied_schools_ag13_isb.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResetPwdActivity extends AppCompatActivity {

    public RadioButton emailRadio;
    public RadioButton passwordRadio;

    public RadioGroup optionGroup;

    public EditText oldPasswordInput;
    public EditText newPasswordInput;
    public EditText confirmPasswordInput;
    public EditText newEmailInput;

    public TextView familyIdView;
    public TextView fatherView;
    public TextView fatherEmailView;

    public TextView oldPasswordLabel;
    public TextView newPasswordLabel;
    public TextView confirmPasswordLabel;
    public TextView emailLabel;
    public Button updateButton;

    public String fatherName;

    public int familyId;
    public int campusId;

    public DialogHelper alertHelper = new DialogHelper();
    public HashMap<String, String> loginDetails;

    public String email;
    public String password;

    public SessionManager session;

    /**
     * Elapsed-realtime milliseconds of the last click that passed the repeat guard; 0 until the
     * first such click.
     */
    public long lastClickTime = 0;

    public JSONArray responseArray;

    public Context context;

    public AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that a failed parseInt below reaches CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        setContentView(R.layout.activity_reset_pwd);

        ActivityRegistry.activities.add(this);

        context = this;

        session = new SessionManager(this);
        // When checkLogin() returns true the activity finishes and returns here, before any
        // session value is read or any view is wired.
        if (session.checkLogin()) {
            finish();
            return;
        }

        // get user data from session
        loginDetails = session.getUserDetails();

        // Integer.parseInt throws NumberFormatException if the stored value is null or not
        // numeric.
        familyId = Integer.parseInt(loginDetails.get("familyID"));
        fatherName = loginDetails.get("fatherName");
        campusId = Integer.parseInt(loginDetails.get("campusID"));
        Integer.parseInt(loginDetails.get("sesID"));

        email = loginDetails.get("email");
        password = loginDetails.get("password");

        String schoolName = loginDetails.get("schoolName");
        String schoolAddress = loginDetails.get("schoolAddress");
        String schoolContact = loginDetails.get("schoolContact");

        new AppInitializer(getApplicationContext());
        new AppInitializer(context);

        familyIdView = (TextView) findViewById(R.id.tvFamilyID);
        fatherView = (TextView) findViewById(R.id.tvFather);
        fatherEmailView = (TextView) findViewById(R.id.tvFatherEmail);

        HashMap<String, String> postParam = new HashMap<>();
        postParam.put("schoolCode", SessionManager.schoolCode);
        postParam.put("email", email);
        postParam.put("pwd", password);

        familyIdView.setText("Family ID: " + Integer.toString(familyId));
        fatherView.setText("Father: " + fatherName);
        fatherEmailView.setText("Email: " + email);

        optionGroup = (RadioGroup) findViewById(R.id.radioGroup);
        emailRadio = (RadioButton) findViewById(R.id.rdoEmail);
        passwordRadio = (RadioButton) findViewById(R.id.rdoPassword);

        oldPasswordInput = (EditText) findViewById(R.id.etOldPassword);

        // In OTP mode the one-time code stands in as the current password, and the field and both
        // radios are disabled, so the user stays on whichever form is showing.
        if (SessionManager.otpLogin) {
            Bundle extras = getIntent().getExtras();
            String otp = extras.getString("otp");
            oldPasswordInput.setText(otp);
            passwordRadio.setEnabled(false);
            emailRadio.setEnabled(false);
            oldPasswordInput.setEnabled(false);
        }

        oldPasswordLabel = (TextView) findViewById(R.id.lblOldPassword);
        newPasswordLabel = (TextView) findViewById(R.id.lblNewPassword);
        confirmPasswordLabel = (TextView) findViewById(R.id.lblConfirmPassword);

        newPasswordInput = (EditText) findViewById(R.id.etNewPassword);
        confirmPasswordInput = (EditText) findViewById(R.id.etConfirmPassword);

        emailLabel = (TextView) findViewById(R.id.lblEmail);
        newEmailInput = (EditText) findViewById(R.id.etNewEmail);
        // Only the email inputs are hidden at the start; the password inputs keep the visibility
        // set in the layout until a radio changes.
        emailLabel.setVisibility(View.GONE);
        newEmailInput.setVisibility(View.GONE);

        // Each branch hides one form, shows the other and relabels the button; updateButton is
        // read only when the checked radio changes, after onCreate has assigned it below.
        optionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // show the fields for the selected option
                switch (checkedId) {
                    case R.id.rdoEmail:
                        oldPasswordLabel.setVisibility(View.GONE);
                        newPasswordLabel.setVisibility(View.GONE);
                        confirmPasswordLabel.setVisibility(View.GONE);

                        oldPasswordInput.setVisibility(View.GONE);
                        newPasswordInput.setVisibility(View.GONE);
                        confirmPasswordInput.setVisibility(View.GONE);

                        emailLabel.setVisibility(View.VISIBLE);
                        newEmailInput.setVisibility(View.VISIBLE);

                        updateButton.setText("Update E-mail");
                        break;
                    case R.id.rdoPassword:
                        emailLabel.setVisibility(View.GONE);
                        newEmailInput.setVisibility(View.GONE);

                        oldPasswordLabel.setVisibility(View.VISIBLE);
                        newPasswordLabel.setVisibility(View.VISIBLE);
                        confirmPasswordLabel.setVisibility(View.VISIBLE);

                        oldPasswordInput.setVisibility(View.VISIBLE);
                        newPasswordInput.setVisibility(View.VISIBLE);
                        confirmPasswordInput.setVisibility(View.VISIBLE);

                        updateButton.setText("Update Password");

                        break;
                }
            }
        });

        updateButton = (Button) findViewById(R.id.btnUpdatePassword);

        updateButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Boolean errorEncountered = false;

                        //preventing majiculous double click
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                            return;
                        }

                        // Stored before validation, so a click that only raises an error dialog
                        // also starts a new one-second window.
                        lastClickTime = SystemClock.elapsedRealtime();
                        // Email form: the new address must be non-empty and match
                        // Patterns.EMAIL_ADDRESS; any other state, including neither radio
                        // checked, goes through the password checks.
                        if (emailRadio.isChecked()) {
                            // matches("") is true only for an empty string, so an entry of spaces
                            // passes here and is left to the email pattern.
                            if (newEmailInput.getText().toString().matches("")) {
                                alertHelper.showMessageDialog(context, "Error", "E-mail can't be blank!", errorEncountered);
                                return;
                            }

                            boolean emailValid = Patterns.EMAIL_ADDRESS.matcher(newEmailInput.getText().toString()).matches();

                            if (!emailValid) {
                                alertHelper.showMessageDialog(context, "Error", "Provice Valid E-mail Address!", errorEncountered);
                                return;
                            }
                        } else {
                            if (oldPasswordInput.getText().toString().matches("")) {
                                alertHelper.showMessageDialog(context, "Error", "Provide Current Password!", errorEncountered);
                                return;
                            }

                            // Length is checked before emptiness, so an empty new password (length
                            // 0) gets this message rather than "Provide New Password!".
                            if (newPasswordInput.getText().toString().length() < 8) {
                                alertHelper.showMessageDialog(context, "Error", "New password must be 8 characters long!", errorEncountered);
                                return;
                            }

                            if (newPasswordInput.getText().toString().matches("")) {
                                alertHelper.showMessageDialog(context, "Error", "Provide New Password!", errorEncountered);
                                return;
                            }

                            if (confirmPasswordInput.getText().toString().matches("")) {
                                alertHelper.showMessageDialog(context, "Error", "Re-enter your new Password!", errorEncountered);
                                return;
                            }

                            // Exact string comparison, so case and spaces must match too.
                            if (!confirmPasswordInput.getText().toString().equals(newPasswordInput.getText().toString())) {
                                alertHelper.showMessageDialog(context, "Error", "Password does not match the confirm password!", errorEncountered);
                                return;
                            }
                        }

                        // Shown only after validation passes; both listeners receive it.
                        ProgressDialog progDailog = new ProgressDialog(ResetPwdActivity.this);
                        progDailog.setMessage("Updating Android Settings...");
                        progDailog.show();

                        // The session email and password go with every request; fatherEmail
                        // carries the same session email.
                        HashMap<String, String> postParam = new HashMap<>();
                        postParam.put("schoolCode", SessionManager.schoolCode);
                        postParam.put("email", email);
                        postParam.put("pwd", password);
                        postParam.put("campusID", Integer.toString(campusId));
                        postParam.put("familyID", Integer.toString(familyId));
                        postParam.put("fatherEmail", email);

                        // Adds selectionCriteria and the values for the checked option; if neither
                        // radio is checked the body goes without selectionCriteria or any new
                        // value.
                        if (emailRadio.isChecked()) {
                            postParam.put("selectionCriteria", "Email");
                            postParam.put("newFatherEmail", newEmailInput.getText().toString());

                        } else if (passwordRadio.isChecked()) {
                            postParam.put("selectionCriteria", "Password");
                            postParam.put("oldPassword", oldPasswordInput.getText().toString());
                            postParam.put("newPassword", newPasswordInput.getText().toString());
                        }

                        String urlForResetPass = SessionManager.baseUrl + "parents/reset_family_email_pwd_url.php";
                        JsonPostRequest request = new JsonPostRequest(ResetPwdActivity.this,
                                Request.Method.POST, urlForResetPass, new JSONObject(postParam),
                                new ResetPasswordResponseListener(ResetPwdActivity.this, progDailog),
                                new ServerErrorListener(ResetPwdActivity.this, progDailog));

                        // Queued asynchronously; the outcome is handled by the two listeners, not
                        // here.
                        RequestQueueHolder.getInstance(context).requestQueue.add(request);
                    }

                }
        );

        //setup and load ads
        adView = (AdView) findViewById(R.id.adView);
        adView.setAdListener(new AdLoadListener(this));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Calls ActivityRegistry.finishAll with this activity; the single View parameter is the form
     * Android needs for a click handler named in a layout.
     */
    public void btnLogout_click(View v) {
        ActivityRegistry.finishAll(this);
    }

    @Override
    public void onBackPressed() {
        // Releases the ad view before the default back handling runs.
        if (adView != null) {
            adView.destroy();
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The ad pauses before super.onPause and resumes after super.onResume, so it only runs
        // while the activity is in the foreground.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
