// Stand-in for com.google.android.gms.ads.reward.RewardedVideoAd (Google Mobile Ads, Play services
// 11.x): no ad is served here, so a load never finishes; nothing plays and nothing is rewarded.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        // No ad events ever come.
    }

    public void loadAd(String adUnitId, AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
    }
}
