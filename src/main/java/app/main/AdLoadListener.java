package app.main;

import android.app.Activity;
import android.view.View;

import com.gallefen.parentsportal.allied_schools_ag13_isb.R;
import com.google.android.gms.ads.AdListener;

/** Shows the screen's banner once an ad has loaded, and hides it when loading fails. */
public class AdLoadListener extends AdListener {

    public final Activity activity;

    public AdLoadListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        // This runs on every successful load, so a banner hidden after a failure shows again once
        // a later load works.
        activity.findViewById(R.id.adView).setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // GONE rather than INVISIBLE, so the empty banner takes no space.
        activity.findViewById(R.id.adView).setVisibility(View.GONE);
    }
}
