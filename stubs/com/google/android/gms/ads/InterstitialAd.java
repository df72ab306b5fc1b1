// Stand-in for Google Mobile Ads' full-screen ad (legacy com.google.android.gms.ads.InterstitialAd): every load
// answers "no fill" on the main thread, so no ad is ever loaded or shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private static final String TAG = "InterstitialAd";
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Posts onAdFailedToLoad(ERROR_CODE_NO_FILL) to the listener set by the time it runs. */
    public void loadAd(AdRequest adRequest) {
        Log.i(TAG, "stand-in: no fill for " + adUnitId);
        // The real SDK throws IllegalStateException when loadAd comes before setAdUnitId. Here a
        // missing ad unit id still just answers no fill.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.i(TAG, "stand-in: no ad loaded, nothing shown");
    }
}
