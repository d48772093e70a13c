package com.sollenia.ncertsolutionsclass12physics.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds the one interstitial ad of the app: OpenPdf creates and loads it, and the main screen
 * shows it when it comes back.
 */
public class AdManager {
    private static InterstitialAd interstitialAd;

    public static void createAd(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /** The ad while it is loaded and not yet shown, else null. */
    public static InterstitialAd getAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            return interstitialAd;
        }
        return null;
    }
}
