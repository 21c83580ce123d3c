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
    public Action adFreeAction;

    // Shows the interstitial if one is loaded, otherwise runs the action right away
    public boolean showInterstitialAd(final Action action) {
        boolean adShown = false;
        if (interstitialAd != null && interstitialAd.a()) {
            Prefs.increment(this, "productidAdfreeQtde");
            Prefs.increment(this, "productidAdfreeRewardQtde");
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void a() {

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

                }

                @Override
                public void b() {
                    action.call();
                }

                @Override
                public void c() {

                }

                @Override
                public void d() {
                    loadInterstitialAd();
                }
            });
            interstitialAd.b();
            adShown = true;
        } else {
            action.call();
        }
        return adShown;
    }

    public void updateAdBanner(boolean adFree) {
        AdView mAdView = (AdView) findViewById(R.id.adView);
        if (mAdView != null) {
            if (adFree == true) {
                mAdView.setVisibility(View.GONE);
            } else {
                mAdView.loadAd(new AdRequest.Builder().a());
            }
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        if (rewardItem.a().equals("AdFreeReward")) {
            logEvent("adfree_reward_conversion");
        }
        Prefs.putLong(this, "prefRewardAdfreeLastDate", ServerClock.now());
    }

    @Override
    public void w() {

    }

    @Override
    public void x() {
        loadRewardedAd();
    }

    @Override
    public void y() {
        if (adFreeAction != null) {
            adFreeAction.call();
            adFreeAction = null;
        }
    }

    @Override
    public void z() {

    }

    @Override
    public void A() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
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

        long adFreeRewardLastDate = Prefs.getLong(BaseAdActivity.this,"prefRewardAdfreeLastDate", 0L);
        Calendar adFreeRewardDate = Calendar.getInstance();
        adFreeRewardDate.setTimeInMillis(adFreeRewardLastDate);
        Calendar now = Calendar.getInstance();

        boolean hasAdfreeReward = CalendarUtils.isSameDay(adFreeRewardDate, now);

        if (!notificationsPending && !hasAdfreeReward && adsInitialized == false) {
            MobileAds.initialize(this.getApplicationContext(), getResources().getString(R.string.admob_app_id));
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstialafterprofile_ad_unit_id));
            loadInterstitialAd();

            if (this instanceof MainActivity) {
                rewardedAd = MobileAds.a(this);
                rewardedAd.setRewardedVideoAdListener(this);
            }

            adsInitialized = true;
        }
    }

    public void loadInterstitialAd() {
        if (interstitialAd != null) {
            AdRequest adRequest = new AdRequest.Builder().a();
            interstitialAd.loadAd(adRequest);
        }
    }

    public void loadRewardedAd() {
        if (rewardedAd != null && rewardedAd.a() == false) {
            AdRequest adRequest = new AdRequest.Builder().a();
            rewardedAd.loadAd(this.getString(R.string.admob_adfreereward_ad_unit_id), adRequest);
        }
    }

    @Override
    protected void onDestroy() {
        if (rewardedAd != null) {
            rewardedAd.c(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        if (rewardedAd != null) {
            rewardedAd.b(this);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (rewardedAd != null) {
            rewardedAd.a((Context) this);
        }
        super.onPause();
    }
}
