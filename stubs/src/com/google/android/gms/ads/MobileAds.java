// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads, Play services 11.x).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {

    public static void initialize(Context context, String applicationCode) {
        // No ad service to start.
    }

    /**
     * Each call makes a new ad here, unlike the library, which hands back a singleton.
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
