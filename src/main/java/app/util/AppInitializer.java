/*
 * Constructing an instance starts the Google Mobile Ads SDK with the given context; the object
 * keeps nothing afterwards.
 */
package app.util;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

/** Starts the ads service. */
public class AppInitializer {

    public AppInitializer(Context context) {
        MobileAds.initialize(context);
    }
}
