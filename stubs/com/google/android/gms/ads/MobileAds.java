// Stand-in for Google Mobile Ads (com.google.android.gms.ads.MobileAds): no ads SDK here; initialising only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        Log.i("MobileAds", "stand-in: initialize " + applicationCode);
    }
}
