// Stand-in for com.google.android.gms.ads.InterstitialAd (Google Mobile Ads, Play services 11.x):
// no ad is served here, so a load reports loaded at once with nothing in it, and show() draws and
// fetches nothing: the listener hears the ad opened and closed at once.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        // The listener hears of the load before loadAd returns, unlike the library, which reports
        // a load later.
        if (listener != null) listener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        if (listener != null) {
            listener.onAdOpened();
            listener.onAdClosed();
        }
    }
}
