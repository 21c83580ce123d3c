// Stand-in for com.google.android.gms.ads.InterstitialAd (Google Mobile Ads, Play services 11.x):
// no ad is served here, so a load never finishes and nothing is ever shown.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        // No ad events ever come.
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
