// Stand-in for Google's ads SDK (not served here; ad services are not rebuilt): the banner is a
// plain grey view, and loading it only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    public void loadAd(AdRequest adRequest) {
        Log.d("AdView", "Banner ad loaded");
    }
}
