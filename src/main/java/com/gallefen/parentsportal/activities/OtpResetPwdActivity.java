package com.gallefen.parentsportal.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.main.CrashHandler;
import app.main.AdLoadListener;
import app.main.callbacks.ServerErrorListener;
import app.callbacks.JsonPostRequest;
import app.parents.portal.listeners.ResetSuccessListener;
import app.util.ActivityRegistry;
import app.util.DialogHelper;
import app.util.RequestQueueHolder;
import app.util.SessionManager;
import com.android.volley.Request;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.gallefen.parentsportal.allied_schools_ag13_isb.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sets a new password after a one-time-password login. Family and father details come from intent
 * extras and are shown for confirmation.
 */
public class OtpResetPwdActivity extends AppCompatActivity
{
	// Session & intent management
	public SessionManager session;
	public Context context;
	
	// Material Design
	public EditText
	newPasswordField,
	confirmPasswordField;
	public TextView
	familyIdView,
	fatherNameView,
	fatherEmailView;
	public Button
    updateButton;
	public int 
	familyId;
	public String
	fatherName,
	fatherEmail,
	otpPwd,
	schoolCode;
	 
	// Alert Dialog handler
	public DialogHelper alertHelper = new DialogHelper();

	// JSON
	public JSONArray jsonArray;
	
	// Time of the last accepted click, used to ignore repeated clicks
	public long lastClickTime = 0;

    // Admob Ad
    public AdView adView;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		setContentView(R.layout.activity_otp_reset_pwd);


        // Add this activity to ActivityRegistry
        ActivityRegistry.activities.add(this);

        // Get context
		context = this;
		
		// Get user information from SessionManager/SharePreferences
		session = new SessionManager(context);
		
		
		familyIdView = (TextView) findViewById(R.id.tvFamilyID);
		fatherNameView = (TextView) findViewById(R.id.tvFather);
		fatherEmailView = (TextView) findViewById(R.id.tvFatherEmail);

		
		
		// Store extras from Bundle in variables
		Bundle extras = getIntent().getExtras();
		// getInt returns 0 when the key is missing.
		familyId = extras.getInt("familyID");
		schoolCode = extras.getString("schoolCode");
		fatherName = extras.getString("fatherName"); 	// To display for confirmation to user
		fatherEmail = extras.getString("fatherEmail"); 	// To display for confirmation to user
		otpPwd = extras.getString("otpPwd");
		
		
		// Display family id
		familyIdView.setText("Family ID: " + Integer.toString(familyId));
		
		
		fatherNameView.setText("Father: " + fatherName);
		
		
		fatherEmailView.setText("Email: " + fatherEmail);
		
		
		// Get added field texts objects
		newPasswordField = (EditText) findViewById(R.id.etNewPassword);
		confirmPasswordField = (EditText) findViewById(R.id.etConfirmPassword);
		
		
		////////////////////////
		//// Click Listener ////
		////////////////////////
		updateButton = (Button) findViewById(R.id.btnUpdatePassword);
		updateButton.setOnClickListener(new View.OnClickListener() {
		
			// This is a 1000 ms click guard based on elapsedRealtime, which wall-clock changes do
			// not affect. For example, a click at 5000 ms is accepted, one at 5800 ms is ignored,
			// and one at 6000 ms is accepted. The time is stored before validation, so a rejected
			// click also starts the window.
			@Override
			public void onClick(View v) {	// Start Click Listener
				// preventing double clicks, using threshold of 1000 ms [1 sec]
				if (SystemClock.elapsedRealtime() - lastClickTime < 1000) 
				{
				    return;
				}

				lastClickTime = SystemClock.elapsedRealtime();
				
				// New password less than 8 characters long
				if (newPasswordField.getText().toString().length() < 8)
				{
					// An empty field has length 0 and is reported here.
					alertHelper.showMessageDialog(context, "Error", "New password must be 8 characters long!", false);
				}
				else if (newPasswordField.getText().toString().matches(""))
				{
					alertHelper.showMessageDialog(context, "Error", "Provide New Password!", false);
				}
				else if (confirmPasswordField.getText().toString().matches(""))
				{
					alertHelper.showMessageDialog(context, "Error", "Re-enter your new Password!", false);
				}
				else if (!confirmPasswordField.getText().toString().equals(newPasswordField.getText().toString()))
				{
					// Comparison is exact and case-sensitive, with no trimming.
					alertHelper.showMessageDialog(context, "Error", "Password does not match the confirm password!", false);
				}
				else		{
					
					// Show Progress Dialog
					final ProgressDialog pd = new ProgressDialog(OtpResetPwdActivity.this);
					// The dialog is passed to both listeners below; nothing in this class
					// dismisses it.
					pd.setMessage("Resetting New Password...");
					pd.show();
					
					// Make request & set headers
					final HashMap<String, String> postData = new HashMap<>();
					postData.put("schoolCode", schoolCode);
					postData.put("email", fatherEmail);
					// "pwd" carries the one-time password from the extras. The server receives it
					// together with email and familyID to authorise the change.
					postData.put("pwd", otpPwd);
					postData.put("familyID", Integer.toString(familyId));      // Convert from int to string
					// The new password is sent exactly as typed.
					postData.put("newPassword", newPasswordField.getText().toString());
					
					// Setup request
					JsonPostRequest resetPasswordRequest = new JsonPostRequest(
						OtpResetPwdActivity.this,
						Request.Method.POST,
						SessionManager.baseUrl + "parents/resetOtpPwd.php",
						new JSONObject(postData),
						new ResetSuccessListener(OtpResetPwdActivity.this, pd),
						new ServerErrorListener(OtpResetPwdActivity.this, pd)
					);
					
					// Add request to queue
					RequestQueueHolder.getInstance(context).requestQueue.add(resetPasswordRequest);	
				}
			
			}	// End Click Listener
		});
		
		
		////////////////////////////
        //// End Click Listener ////
        ////////////////////////////
		


        // Admob adView for Banner Ad setup
        // Lookup the adView in the layout & set its ad listener.
        adView = (AdView) findViewById(R.id.adView);
        adView.setAdListener(new AdLoadListener(this));

        // Create an ad request
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad
        adView.loadAd(adRequest);
    }

    public void btnLogout_click(View view)
    {
        ActivityRegistry.finishAll(this);
    }

	@Override
	public void onBackPressed()
	{
        // Destroy adView
        if (adView != null)
            adView.destroy();		

		super.onBackPressed();
	}

    @Override
    public void onDestroy() {
        // Destroy adView
        if (adView != null)
            adView.destroy();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pause adView
        if (adView != null)
            adView.pause();

        super.onPause();
    }

    /** Called when the app resumes from the background stack. */
    @Override
    public void onResume() {
        super.onResume();

        if (adView != null)
            adView.resume();
    }
}
