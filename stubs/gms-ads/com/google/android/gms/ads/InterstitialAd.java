// Stand-in for Google's ads SDK (not served here; ad services are not rebuilt): loadAd makes the
// ad loaded at once, and show() logs that it was shown and leaves it no longer loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        Log.d("InterstitialAd", "Interstitial ad shown");
        loaded = false;
    }
}
