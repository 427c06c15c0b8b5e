/*
 * Shows an about screen with a banner ad and three click handlers: one opens BrochureActivity and
 * the other two show a toast. All three handlers share lastClickTime, so the one-second debounce
 * applies across buttons, not per button. The ad view is paused, resumed and destroyed along with
 * the activity lifecycle.
 */
package com.gallefen.parentsportal.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import app.main.AdLoadListener;

import com.google.android.gms.ads.AdView;
import com.gallefen.parentsportal.allied_schools_ag13_isb.R;

public class AboutKCSActivity extends AppCompatActivity {

    // Variables
    public long lastClickTime = 0;
    public Context context;

    // Ads
    public AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_kcs);
        context = this;

        // Admob Banner
        adView = (AdView) findViewById(R.id.adView);
        // The listener is attached before loadAd so it is already in place when this first request
        // completes.
        adView.setAdListener(new AdLoadListener(this));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    public void btn_kcs_brochure_click(View view){
        // A click less than 1000 ms after the last accepted one is dropped; e.g. accepted at 5000
        // ms, a click at 5600 ms gives 600 and returns, while one at 6100 ms passes and becomes
        // the new lastClickTime.
        long elapse = SystemClock.elapsedRealtime() - lastClickTime;
        if (elapse < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        Intent intent = new Intent(this, BrochureActivity.class);
        startActivity(intent);
    }

    public void btn_kcs_products_click(View view){
        long elapse = SystemClock.elapsedRealtime() - lastClickTime;
        if (elapse < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        Toast.makeText(context, "Be Patient! \n Activity Under Development...", Toast.LENGTH_SHORT).show();

    }

    public void kcs_contact_click(View view){
        long elapse = SystemClock.elapsedRealtime() - lastClickTime;
        if (elapse < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        Toast.makeText(context, "Be Patient! \n Activity Under Development...", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onBackPressed() {
        // The ad is destroyed before the default back handling finishes the activity; onDestroy
        // calls destroy again, guarded only by the null check.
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
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }
}
