/*
 * Menu screen: onCreate installs the crash handler and asks for permission to write to external
 * storage. It then reads the stored session and, for each school image file missing from a
 * parentPortal folder, passes its URL to Picasso with an ImageSaveTarget. It also loads a banner
 * ad and an interstitial ad, and schedules a RefreshTask every 8 minutes starting after 3. Each
 * menu button drops repeat clicks, records a target screen name in pendingActivity and calls
 * showAdThenOpen. That either shows the interstitial and opens the screen from onAdClosed, or
 * opens the screen at once. Logout, back and onDestroy tear down the banner and the scheduler.
 */
package com.gallefen.parentsportal;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;


import app.main.AdLoadListener;
import app.main.CrashHandler;
import app.main.ImageSaveTarget;
import app.main.PermissionDialogListener;
import app.main.RefreshTask;
import app.util.AppInitializer;
import app.util.ActivityRegistry;
import app.util.NetworkUtil;
import app.util.SessionManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import com.google.android.gms.ads.AdView;
import com.gallefen.parentsportal.activities.AboutKCSActivity;
import com.gallefen.parentsportal.activities.AboutusActivity;
import com.gallefen.parentsportal.activities.DailyDiaryActivity;
import com.gallefen.parentsportal.activities.DailyDiaryExtendedActivity;
import com.gallefen.parentsportal.activities.ExamActivity;
import com.gallefen.parentsportal.activities.FamilyAttendanceActivity;
import com.gallefen.parentsportal.activities.FamilyBalanceActivity;
import com.gallefen.parentsportal.activities.Family_Info_Activity;
import com.gallefen.parentsportal.activities.NotificationParentsActivity;
import com.gallefen.parentsportal.activities.PaymentHistoryActivity;
import com.gallefen.parentsportal.activities.ResetPwdActivity;
import com.gallefen.parentsportal.activities.VideoChanelActivity;
import com.gallefen.parentsportal.allied_schools_ag13_isb.R;

import okhttp3.OkHttpClient;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {
	  public ImageView headerImage;
	 public AdView adView;
	  public Context context;
	  
	  
	  public SessionManager prefManager;
	  public HashMap<String, String> sessionData;
	  /**
	   * Single-thread scheduler created in onCreate that runs RefreshTask every 8 minutes, first
	   * after 3 minutes; logout, back and onDestroy each shut it down.
	   */
	  public ScheduledExecutorService scheduler;
		public InterstitialAd interstitialAd;
		/**
		 * elapsedRealtime of the last accepted menu click, used to drop any click that comes
		 * within 1000 ms of it.
		 */
		public long lastClickTime = 0L;
	  
		public EditText schoolCodeInput;
		
		/**
		 * Request code handed to requestPermissions when asking for the storage permission.
		 */
		public int permissionRequestCode = 1;
		
		
@Override
public void onCreate(Bundle savedInstanceState) {

	super.onCreate(savedInstanceState);
	// Installed before anything else in onCreate so an uncaught exception from the steps below
	// reaches CrashHandler.
	CrashHandler handler = new CrashHandler(this);
	 Thread.setDefaultUncaughtExceptionHandler(handler);
	setContentView(R.layout.activity_main);
	
	ActivityRegistry.activities.add(this);
	
	 // Runtime permissions exist only from API 23, so older devices skip this block. Both the
	 // rationale dialog and the request are asynchronous; onCreate goes on to the image and ad
	 // setup without waiting for the answer.
	 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
		 
		 // Permission is not granted
	     // Should we show an explanation?
	     if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
	         // Show an explanation to the user *asynchronously* -- don't block
	         // this thread waiting for the user's response! After the user
	         // sees the explanation, try again to request the permission.


	    	 new AlertDialog.Builder(this)
	    	         .setCancelable(true)
	    	         .setTitle("Permission necessary")
	    	         .setMessage("WRITE_EXTERNAL_STORAGE permission is necessary to Load and save student photos!!!")
	    	         .setPositiveButton(android.R.string.yes, new PermissionDialogListener(MainActivity.this))
	    	         .create().show();

	     } else {
	         // No explanation needed; request the permission
	    	 androidx.core.app.ActivityCompat.requestPermissions(this,
	                 new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
	             permissionRequestCode);
	     }
	 	}
	 
	 prefManager = new SessionManager(this);
		// finish() only asks for the activity to close; onCreate keeps running past this point.
		if (prefManager.checkLogin()) {
			finish();
			
		}
		setContentView(R.layout.activity_main);
		 
    context=this;
   
    sessionData =prefManager.getUserDetails();
    
    String email = sessionData.get("email");
    String password = sessionData.get("password");
    // campusID and sesID must be stored as integer strings; a null or non-numeric value makes
    // parseInt throw NumberFormatException here, which ends onCreate.
    int campusID = Integer.parseInt(sessionData.get("campusID"));
    int sesID = Integer.parseInt(sessionData.get("sesID"));
    String schoolName = sessionData.get("schoolName");
    String schoolAddress = sessionData.get("schoolAddress");
    String schoolContact = sessionData.get("schoolContact");
    
    new AppInitializer(context);
    
    
    schoolCodeInput = (EditText) findViewById(R.id.etSchoolCode);
    
    headerImage=(ImageView) findViewById(R.id.imgHeader); 
    
    
	com.jakewharton.picasso.OkHttp3Downloader downloader = new com.jakewharton.picasso.OkHttp3Downloader(new OkHttpClient());
	// Instantiate the Builder class
	Picasso.Builder builder = new Picasso.Builder(context);

	// Pass your downloader via the downloader() method
	builder.downloader(downloader);

	// Build your instance
	builder.build();
    
    
  // mkdirs creates the parentPortal folder and any missing parent folders on external storage; the
  // three image files below all sit in it.
  File folder = new File(Environment.getExternalStorageDirectory(), "parentPortal");
if(!folder.exists()) folder.mkdirs();



// Each image is requested only when its file is missing, so once a file exists it is not fetched
// again here.
File logoPath = new File(Environment.getExternalStorageDirectory().getPath()+"/parentPortal/logo.png");
if (!logoPath.exists()){

	 // The URL is baseUrl + "dist/img/" + the school code with spaces turned into %20 and
	 // upper-cased + "/logo.png". For a code "ab 12" the path ends in "dist/img/AB%2012/logo.png";
	 // upper-casing after the replace leaves "%20" unchanged.
	 String Url=SessionManager.baseUrl+"dist/img/"+SessionManager.schoolCode.replace(" ", "%20").toUpperCase()+"/logo.png";
	 
       Picasso.with(context).load(Url)
              .into(new ImageSaveTarget(logoPath));
}




File splashPath = new File(Environment.getExternalStorageDirectory().getPath()+"/parentPortal/splash.png");
if (!splashPath.exists()){

	 String Url=SessionManager.baseUrl+"dist/img/"+SessionManager.schoolCode.replace(" ", "%20").toUpperCase()+"/splash.png";
      Picasso.with(context).load(Url)
             .into(new ImageSaveTarget(splashPath));
}




File headerSchoolNamePath = new File(Environment.getExternalStorageDirectory().getPath()+"/parentPortal/header_school_name.png");
if (!headerSchoolNamePath.exists()){


	String Url=SessionManager.baseUrl+"dist/img/"+SessionManager.schoolCode.replace(" ", "%20").toUpperCase()+"/header_school_name.png";
       Picasso.with(context).load(Url).into(new ImageSaveTarget(headerSchoolNamePath));
       
       
	}
else {
	// headerImage is filled from the saved file only in this branch; on a run where the file is
	// still being requested above, the view keeps whatever the layout gave it.
	Glide.with(context).load(headerSchoolNamePath).into(headerImage);
}



     
/*AdView layout */
      adView = (AdView)findViewById(R.id.adView);
	
    
      adView.setAdListener(new AdLoadListener(this));
	
      AdRequest adRequest = new AdRequest.Builder()
           
            .build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);


// Each call builds a new InterstitialAd and replaces the field, so the listener and the load
// belong to the latest instance.
loadInterstitialAd();

// Load an interstitial ad in the background

loadInterstitialAd();


///initialize ScheduledExecutorService 
scheduler = Executors.newSingleThreadScheduledExecutor();

	      
            // Schedule the task to run every 8 minutes, starting after 3 minutes
            scheduler.scheduleAtFixedRate(new RefreshTask(this), 3L, 8L, TimeUnit.MINUTES);
	   
  }

	     
	    public void btnResetPassword_click(View view) {
	    	 // With lastClickTime at 5000 ms, a click at 5600 ms gives 600 < 1000 and is dropped
	    	 // without updating lastClickTime, so a click at 6100 ms (1100 ms later) goes through.
	    	 if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
	    	        return;
	    	    }
	    	    lastClickTime = SystemClock.elapsedRealtime();
	    	
	    	// pendingActivity must be set before showAdThenOpen, because the ad's onAdClosed
	    	// callback reads it later to choose the screen.
	    	pendingActivity = "ResetPwdActivity";
	    	// Display the ad only if it's loaded
	        
	    	showAdThenOpen();
	    	
	    }
	    
	    
	 /**
	  * Name of the screen to open next. openPendingActivity compares it with fixed names, so an
	  * empty or unlisted value opens nothing, and it keeps its value after the screen opens.
	  */
	 public String pendingActivity = "";
	    public void btn_my_chanel_click(View view) {
	    	 if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
	    	        return;
	    	    }
	    lastClickTime = SystemClock.elapsedRealtime();
	    	
	        pendingActivity = "VideoChanelActivity";
	    	
	    	showAdThenOpen();
	    	

	    }
	  
	    
	    public void btnPaymentHistory_click(View view) {
	    	 if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
	    	        return;
	    	    }
	    	    lastClickTime = SystemClock.elapsedRealtime();
	    	
	       
	    	     pendingActivity = "PaymentHistoryActivity";
	    	
	    		showAdThenOpen();
	    	
	    }
	   
	  
	    	
	    
	    public void btnNotification_click(View view) {
	    	 if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
	    	        return;
	    	    }
	    	    lastClickTime = SystemClock.elapsedRealtime();
	    	
	       
	    	pendingActivity = "NotificationParentsActivity";
	    	
	    		showAdThenOpen();
	    	
	    }
	    
	    public void btnAboutKCS_click(View view) {
	    	 if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
	    	        return;
	    	    }
	    	    lastClickTime = SystemClock.elapsedRealtime();
	    	
	       
	    	pendingActivity = "AboutKCSActivity";
	    	
	    		showAdThenOpen();
	    	
	    }
	    
	    
	    public void btnDailyDiary_click(View view) {
	    	 if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
	    	        return;
	    	    }
	    	    lastClickTime = SystemClock.elapsedRealtime();
	    	
	       
	    	pendingActivity = "DailyDiaryActivity";
	    	
	    		showAdThenOpen();
	    	
	    }
	    
	    public void btnDailyDiaryExtended_click(View view) {
	    	 if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
	    	        return;
	    	    }
	    	    lastClickTime = SystemClock.elapsedRealtime();
	    	
	       
	    	pendingActivity = "DailyDiaryExtendedActivity";
	    	
	    		showAdThenOpen();
	    	
	    }
	    
	    public void btnResult_click(View view) {
	    	// The network check comes before the click check, so an offline tap shows the toast
	    	// and leaves lastClickTime unchanged.
	    	if(NetworkUtil.isNetworkAvailable(this))
			  {
	    		if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
	    	        return;
	    	    }
	    	    lastClickTime = SystemClock.elapsedRealtime();
	    	
	       
	    	pendingActivity = "ExamActivity";
	    	
	    		showAdThenOpen();
			  } 
			else{
				Toast.makeText(this, "No Active Internet Connection!", Toast.LENGTH_LONG).show();
			}
	    	
	    }
	    
	   
	    public void btnAboutUs_click(View view) {
	    	 if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
	    	        return;
	    	    }
	    	    lastClickTime = SystemClock.elapsedRealtime();
	    	
	    	pendingActivity = "AboutusActivity";
	    	
	    		showAdThenOpen();
	    	
	    }
	    
	    public void btnInfoListing_click(View view) {
	    	 if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
	    	        return;
	    	    }
	    	    lastClickTime = SystemClock.elapsedRealtime();
	    	
	    	pendingActivity = "Family_Info_Activity";
	    	
	    	
	    		showAdThenOpen();
	    	
	    }
	    
	    public void btnDefaulter_click(View view) {
	    	 if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
	    	        return;
	    	    }
	    	    lastClickTime = SystemClock.elapsedRealtime();
	    	
	    	pendingActivity = "FamilyBalanceActivity";
	    	
	    	    showAdThenOpen();
	    }
	    
	    public void btnAttendance_click(View view) {
	    	 if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
	    	        return;
	    	    }
	    	    lastClickTime = SystemClock.elapsedRealtime();
	    	
	    	pendingActivity = "FamilyAttendanceActivity";
	    	
	    		showAdThenOpen();
	    	
	    }
	    
	   
	    
	    
	    /**
	     * Destroys the banner ad and shuts down the scheduler before calling
	     * ActivityRegistry.finishAll, the same steps onBackPressed runs.
	     */
	    public void btnLogout_click(View view) {
	    	
	    	// Release the adView
	        if (adView != null) {
	            adView.destroy();
	        }
	        // Shutdown the ScheduledExecutorService
	        scheduler.shutdown();
	    	
	    	ActivityRegistry.finishAll(this);
	    	
	    }
	   
	    
	    /**
	     * Creates a fresh InterstitialAd with the unit id from the interstitial_full_screen string
	     * and starts loading it. When the ad is closed, the listener first opens the pending
	     * screen and then loads the next ad into the same instance, so a later click can show it.
	     * The loaded and failed callbacks do nothing, so a failed load just leaves isLoaded()
	     * false and showAdThenOpen opens the screen directly.
	     */
	    public void loadInterstitialAd() {
	    	interstitialAd = new InterstitialAd(this);
	    	interstitialAd.setAdUnitId(getString(R.string
                    .interstitial_full_screen));
	    	  interstitialAd.setAdListener(new AdListener() {
	    	        @Override
	    	        public void onAdClosed() {
	    	            // Open the next activity after the interstitial ad is closed
	    	        	openPendingActivity();
	    	        	
	    	            // Load a new interstitial ad
	    	        	interstitialAd.loadAd(new AdRequest.Builder().build());
	    	        	
	    	        }

				@Override
				public void onAdFailedToLoad(int errorCode) {
					
				}

				@Override
				public void onAdLoaded() {
					
				}
	    	    });

	    	interstitialAd.loadAd(new AdRequest.Builder().build());
	    }



	    /**
	     * When the ad is ready, navigation waits until onAdClosed. Otherwise a toast is shown and
	     * the pending screen opens at once, so a click never waits on an ad that has not loaded.
	     */
	    public final void showAdThenOpen() {
	    	 if (interstitialAd != null && interstitialAd.isLoaded()) {
	    	        interstitialAd.show();
	    	        
	    	    } else {
	    	        // Handle the scenario when the ad failed to load
	    	        Toast.makeText(this, "Ad did not load", Toast.LENGTH_SHORT).show();
	    	        openPendingActivity();
	    	    }
	    }



	    /**
	     * Maps the pendingActivity name to its activity class and starts it; names are compared
	     * exactly and case-sensitively, and the first match in the chain wins.
	     */
	    public void openPendingActivity() {
	        
	    	if(pendingActivity.equals("Family_Info_Activity"))
	    	{
	    		// Code for Family Info Activity
              
	    		startActivity(new Intent(MainActivity.this, Family_Info_Activity.class));
	    	}
	    	else if(pendingActivity.equals("FamilyBalanceActivity"))
	    	{
	    		// Code for Family Balance Activity

	    		startActivity(new Intent(MainActivity.this, FamilyBalanceActivity.class));
	    	}
	    	
	    	else if(pendingActivity.equals("FamilyAttendanceActivity"))
	    	{
	    		// Code for Family Attendance Activity
	    		startActivity(new Intent(MainActivity.this, FamilyAttendanceActivity.class));
	    	}
	    	
	    	
	    	else if(pendingActivity.equals("NotificationParentsActivity"))
	    	{
	    		// Code for Notification Parents Activity
	    		startActivity(new Intent(MainActivity.this, NotificationParentsActivity.class));
	    	}
	    	
	    	else if(pendingActivity.equals("PaymentHistoryActivity"))
	    	{
	    		// Code for Payment History Activity
	    		startActivity(new Intent(MainActivity.this, PaymentHistoryActivity.class));
	    	}
	    	else if(pendingActivity.equals("VideoChanelActivity"))
	    	{
	    		// Code for Video Chanel Activity
	    		startActivity(new Intent(MainActivity.this, VideoChanelActivity.class));
	    	}
	    	else if(pendingActivity.equals("ResetPwdActivity"))
	    	{
	    		// Code for Reset Password Activity
	    		startActivity(new Intent(MainActivity.this, ResetPwdActivity.class));
	    	}
	    	else if(pendingActivity.equals("AboutusActivity"))
	    	{
	    		// Code for About  Activity
	    		startActivity(new Intent(MainActivity.this, AboutusActivity.class));
	    	}
	    	else if(pendingActivity.equals("ExamActivity"))
	    	{
	    		// Code for Exam Activity
	    		startActivity(new Intent(MainActivity.this, ExamActivity.class));
	    	}
	    	else if(pendingActivity.equals("DailyDiaryExtendedActivity"))
	    	{
	    		// Code for DailyDiary Extended Activity
	    		startActivity(new Intent(MainActivity.this, DailyDiaryExtendedActivity.class));
	    	}
	    	else if(pendingActivity.equals("DailyDiaryActivity"))
	    	{
	    		// Code for DailyDiary Activity
	    		startActivity(new Intent(MainActivity.this, DailyDiaryActivity.class));
	    	}
	    	else if (pendingActivity.equals("AboutKCSActivity")) {
	    		// Code for About KCS Activity
	    		startActivity(new Intent(MainActivity.this, AboutKCSActivity.class));
			}
	    	
	    }
	    

	   
	     /**
	      * super.onBackPressed is not called; back instead runs the same teardown as logout and
	      * then calls ActivityRegistry.finishAll.
	      */
	     @Override
	     public void onBackPressed() {
	    // Release the adView
	        if (adView != null) {
	            adView.destroy();
	        }
	        // Shutdown the ScheduledExecutorService
	        scheduler.shutdown();
	    	 ActivityRegistry.finishAll(this);
	    }
	  
	 
	    @Override
	    public void onPause() {
	        if (adView != null) {
	            // Pausing the banner before super.onPause and resuming it after super.onResume
	            // keeps ad refreshing to the time the screen is in the foreground.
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
	    
	    /** Called before the activity is destroyed. */
	    @Override
	    public void onDestroy() {
	    	// Release the adView
	        if (adView != null) {
	            // Runs on every destroy, including after logout or back have already done the
	            // same; a repeated shutdown() call on the executor has no further effect.
	            adView.destroy();
	        }
	        // Shutdown the ScheduledExecutorService when the activity is destroyed
	        scheduler.shutdown();
	        super.onDestroy();
	    }
	    
	    
	    /**
	     * Reads the first grant result only for request code 3 and only when the result array is
	     * non-empty.
	     */
	    @Override
	    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	        // If request is cancelled, the result arrays are empty.
	        if (requestCode == 3) {
	            if (grantResults.length > 0) {
					 int permissionCheck = grantResults[0];

				}
	            
	        }
	        
	    }
	
}
