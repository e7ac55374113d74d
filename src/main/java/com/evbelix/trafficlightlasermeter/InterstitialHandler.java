/*
 * Keeps a single interstitial in a static field: the constructor creates it, sets its ad unit and
 * starts loading, and each time an ad closes the next one is requested.
 */
package com.evbelix.trafficlightlasermeter;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialHandler {
    public InterstitialHandler(final Context context) {

        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.setAdListener(new AdListener() {
        public void onAdClosed() {
            requestNewInterstitial();
        }
         });

        requestNewInterstitial();
    }
    /**
     * Each constructor call replaces this; it stays null until the first handler exists.
     */
    public static InterstitialAd mInterstitialAd;
    public static void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
    }
}
