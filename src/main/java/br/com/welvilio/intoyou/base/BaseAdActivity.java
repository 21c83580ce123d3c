/*
 * Adds ads on top of billing: each instance decides once in onCreate whether to set up an
 * interstitial ad, plus a rewarded video ad for MainActivity, and then keeps them loaded through
 * the SDK listener callbacks. Setup is skipped when notificationsPending is set or when an ad-free
 * reward was earned on the same calendar day; interstitialAd then stays null, so
 * showInterstitialAd just runs the caller's action. A rewarded video stores its time in Prefs,
 * which the next onCreate reads to decide whether ads are set up at all.
 */
package br.com.welvilio.intoyou.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import br.com.welvilio.intoyou.MainActivity;
import br.com.welvilio.intoyou.R;
import br.com.welvilio.intoyou.model.Action;
import br.com.welvilio.intoyou.util.CalendarUtils;
import br.com.welvilio.intoyou.util.Prefs;
import br.com.welvilio.intoyou.util.ServerClock;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.Calendar;

public abstract class BaseAdActivity extends BillingActivity implements RewardedVideoAdListener {

    public InterstitialAd interstitialAd;
    public RewardedVideoAd rewardedAd;
    public boolean adsInitialized = false;
    /**
     * Set by callers before the rewarded video is shown; it runs once when the video opens and is
     * then cleared.
     */
    public Action adFreeAction;

    // Shows the interstitial if one is loaded, otherwise runs the action right away
    public boolean showInterstitialAd(final Action action) {
        boolean adShown = false;
        // Both Prefs counters go up only when an interstitial is actually shown, not when the
        // action runs directly.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            Prefs.incrementInt(this, "productidAdfreeQtde");
            Prefs.incrementInt(this, "productidAdfreeRewardQtde");
            // A fresh listener is set on every show so the action passed this time runs when the
            // ad closes, and opening the ad already starts loading the next one.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

                }

                @Override
                public void onAdClosed() {
                    action.call();
                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdOpened() {
                    loadInterstitialAd();
                }
            });
            interstitialAd.show();
            adShown = true;
        } else {
            action.call();
        }
        return adShown;
    }

    public void updateAdBanner(boolean adFree) {
        AdView mAdView = (AdView) findViewById(R.id.adView);
        if (mAdView != null) {
            // Visibility is only ever set to GONE here; the else branch loads a new ad but does
            // not make a hidden banner visible again.
            if (adFree == true) {
                mAdView.setVisibility(View.GONE);
            } else {
                mAdView.loadAd(new AdRequest.Builder().build());
            }
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        if (rewardItem.getType().equals("AdFreeReward")) {
            showError("adfree_reward_conversion");
        }
        // The time is saved for any reward type, not only AdFreeReward, and onCreate compares it
        // by calendar day, so a reward earned at 23:00 stops ads only until the first screen
        // created after midnight.
        Prefs.putLong(this, "prefRewardAdfreeLastDate", ServerClock.now());
    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        loadRewardedAd();
    }

    @Override
    public void onRewardedVideoAdOpened() {
        if (adFreeAction != null) {
            adFreeAction.call();
            adFreeAction = null;
        }
    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // A failed load is retried after 10 seconds on the main thread, again and again until one
        // succeeds; loadRewardedAd itself does nothing when an ad is already loaded.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadRewardedAd();
            }
        }, 10000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With the default 0 the saved date falls on the epoch day, so a user who never earned a
        // reward always gets ads set up.
        long adFreeRewardLastDate = Prefs.getLong(BaseAdActivity.this,"prefRewardAdfreeLastDate", 0L);
        Calendar adFreeRewardDate = Calendar.getInstance();
        adFreeRewardDate.setTimeInMillis(adFreeRewardLastDate);
        Calendar now = Calendar.getInstance();

        boolean hasAdfreeReward = CalendarUtils.isSameDay(adFreeRewardDate, now);

        // adsInitialized is per instance and starts false, so this check runs again for every
        // screen created.
        if (!notificationsPending && !hasAdfreeReward && adsInitialized == false) {
            MobileAds.initialize(this.getApplicationContext(), getResources().getString(R.string.admob_app_id));
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstialafterprofile_ad_unit_id));
            loadInterstitialAd();

            // Only MainActivity gets a rewarded ad, so the rewarded callbacks and the lifecycle
            // forwarding below do nothing for other screens.
            if (this instanceof MainActivity) {
                rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
                rewardedAd.setRewardedVideoAdListener(this);
            }

            adsInitialized = true;
        }
    }

    public void loadInterstitialAd() {
        if (interstitialAd != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    public void loadRewardedAd() {
        if (rewardedAd != null && rewardedAd.isLoaded() == false) {
            AdRequest adRequest = new AdRequest.Builder().build();
            rewardedAd.loadAd(this.getString(R.string.admob_adfreereward_ad_unit_id), adRequest);
        }
    }

    @Override
    protected void onDestroy() {
        // The SDK's destroy, resume and pause calls are each forwarded before the superclass call.
        if (rewardedAd != null) {
            rewardedAd.destroy(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        if (rewardedAd != null) {
            rewardedAd.resume(this);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (rewardedAd != null) {
            rewardedAd.pause((Context) this);
        }
        super.onPause();
    }
}
