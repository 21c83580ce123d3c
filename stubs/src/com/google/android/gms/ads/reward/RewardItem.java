// Stand-in for com.google.android.gms.ads.reward.RewardItem (Google Mobile Ads, Play services 11.x).
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();
}
