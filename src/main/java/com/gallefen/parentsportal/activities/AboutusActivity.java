/*
 * Shows the logged-in school's name, address and contact and the installed app version, with a
 * banner ad and a logout button. onCreate installs a crash handler, registers the activity in
 * ActivityRegistry and asks SessionManager whether to leave. Otherwise it reads the stored login
 * details and fills the views. Logout destroys the ad and calls ActivityRegistry.finishAll, which
 * relies on the registration made in onCreate.
 */
package com.gallefen.parentsportal.activities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import app.main.CrashHandler;
import app.main.AdLoadListener;
import app.util.ActivityRegistry;
import app.util.AppInitializer;
import app.util.SessionManager;

import com.google.android.gms.ads.AdView;
import com.gallefen.parentsportal.allied_schools_ag13_isb.R;

import java.util.HashMap;

public class AboutusActivity extends AppCompatActivity {

    // Variables
    public Context context;
    public TextView versionText;
    public String schoolName = "", schoolAddress = "", schoolContact = "";
    public TextView clientAddressView, clientPhoneView, clientNameView;
    public ProgressBar loadingBar;
    public ImageView logoImage;
    public HashMap<String, String> loginData;

    public SessionManager sessionManager;

    public AdView adView;

    // App Initialization
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed first so that failures in the rest of onCreate reach CrashHandler; the default
        // handler applies to every thread in the process, not only this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        setContentView(R.layout.activity_aboutus);
        // Registration lets btnLogout_click close this screen together with the others through
        // finishAll.
        ActivityRegistry.activities.add(this);
        context = this;

        sessionManager = new SessionManager(this);

        // When checkLogin returns true, the activity finishes and returns before any stored detail
        // is read or any view is filled.
        if (sessionManager.checkLogin()) {
            finish();
            return;
        }

        // User Data Initialization
        loginData = sessionManager.getUserDetails();

        // Integer.parseInt throws NumberFormatException if a stored value is absent or not
        // numeric, so the session must hold numeric strings for familyID, campusID and sesID.
        final int familyID = Integer.parseInt(loginData.get("familyID"));
        final String fatherName = loginData.get("fatherName");
        final int branchID = Integer.parseInt(loginData.get("campusID"));
        final int sessionID = Integer.parseInt(loginData.get("sesID"));
        final String username;
        final String password;

        username = loginData.get("email");
        password = loginData.get("password");
        schoolName = loginData.get("schoolName");
        schoolAddress = loginData.get("schoolAddress");
        schoolContact = loginData.get("schoolContact");

        new AppInitializer(getApplicationContext());

        // App Version Assigning
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The label reads "Version " followed by versionName from this package's PackageInfo.
        String version = pInfo.versionName;
        versionText = (TextView) findViewById(R.id.tvVersionName);
        versionText.setText("Version " + version);

        logoImage = (ImageView) findViewById(R.id.logo);
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        clientNameView = (TextView) findViewById(R.id.tvClientName);
        clientAddressView = (TextView) findViewById(R.id.tvClientAddress);
        clientPhoneView = (TextView) findViewById(R.id.tvClientPhone);

        clientNameView.setText(schoolName);
        clientAddressView.setText(schoolAddress);
        clientPhoneView.setText(schoolContact);

        // Admob Banner
        adView = (AdView) findViewById(R.id.adView);
        adView.setAdListener(new AdLoadListener(this));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }

    public void btnLogout_click(View v) {

        if (adView != null) adView.destroy();

        ActivityRegistry.finishAll(this);
    }

    @Override
    public void onBackPressed() {
        if (adView != null) adView.destroy();
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        if (adView != null) adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The ad is paused and resumed with the activity; resume runs after super.onResume, while
        // pause runs before super.onPause.
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }
}
