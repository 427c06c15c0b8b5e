// Stand-in for Google Mobile Ads' MobileAds (not the real service).
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    public static void initialize(Context context) {}
}
