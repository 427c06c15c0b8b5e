package app.main;

import com.gallefen.parentsportal.MainActivity;

/**
 * Scheduled off the UI thread by the home screen; loads a fresh interstitial on the UI thread.
 */
public class RefreshTask implements Runnable {

    public final MainActivity activity;

    public RefreshTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The scheduler thread must not load the ad itself, so the load is posted to the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.loadInterstitialAd();
            }
        });
    }
}
