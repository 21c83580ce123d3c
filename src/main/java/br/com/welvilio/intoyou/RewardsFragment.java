/*
 * Offers two in-app purchases, each shown once the billing activity returns its price.
 * onCreateView hides both offers behind a progress bar and queries prices asynchronously; each
 * callback formats the price into its text and chooses between the purchase button and a done
 * mark. The featured background offer is queried only when a current user exists and also loads a
 * preview image. Clicks start the matching purchase and log an analytics event.
 */
package br.com.welvilio.intoyou;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.welvilio.intoyou.base.BillingActivity;
import br.com.welvilio.intoyou.base.ProtectedActivity;
import br.com.welvilio.intoyou.base.fragment.BaseFragment;
import br.com.welvilio.intoyou.model.ImageLoader;
import br.com.welvilio.intoyou.util.AnalyticsHelper;
import br.com.welvilio.intoyou.util.OnlineCheck;
import br.com.welvilio.intoyou.util.Prefs;

import com.squareup.picasso.MemoryPolicy;

public class RewardsFragment extends BaseFragment implements View.OnClickListener {

  private ProgressBar progressBar;
  private ViewGroup adFreeContainer;
  private TextView adFreeText;
  private Button adFreeButton;
  private ImageView adFreeDone;
  private ViewGroup featuredBgContainer;
  private TextView featuredBgText;
  private ImageView featuredBgDisplay;
  private Button featuredBgButton;
  private ImageView featuredBgDone;

  public static RewardsFragment newInstance() {
    RewardsFragment fragment = new RewardsFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onClick(View view) {
    if (view.equals(adFreeButton)) {
      // Returns early when there is no host activity, so neither the purchase nor the event runs.
      if (activity == null) return;
      activity.purchaseProduct("adfree");
      AnalyticsHelper.logEvent(activity, "adfree_conversion");
    } else if (view.equals(featuredBgButton)) {
      if (activity == null) return;
      activity.purchaseProduct("featured_bg");
      AnalyticsHelper.logEvent(activity, "featuredBg_conversion");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_rewards, container, false);
    progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
    progressBar.setVisibility(View.VISIBLE);

    adFreeContainer = (ViewGroup) layout.findViewById(R.id.vgAdFree);
    adFreeContainer.setVisibility(View.GONE);
    adFreeText = (TextView) layout.findViewById(R.id.tvAdFree);
    adFreeButton = (Button) layout.findViewById(R.id.btnAdFreePurchase);
    adFreeButton.setOnClickListener(this);
    adFreeDone = (ImageView) layout.findViewById(R.id.ivAdFreeDone);

    featuredBgContainer = (ViewGroup) layout.findViewById(R.id.vgFeaturedBg);
    featuredBgContainer.setVisibility(View.GONE);
    featuredBgText = (TextView) layout.findViewById(R.id.tvFeaturedBg);
    featuredBgDisplay = (ImageView) layout.findViewById(R.id.ivFeaturedBgDisplay);
    featuredBgButton = (Button) layout.findViewById(R.id.btnFeaturedBgPurchase);
    featuredBgButton.setOnClickListener(this);
    featuredBgDone = (ImageView) layout.findViewById(R.id.ivFeaturedBgDone);

    // Asynchronous; the offer stays hidden until a String price arrives as the first result.
    activity.querySkuPrice("adfree", new BillingActivity.ResultCallback() {
      @Override
      public void onResult(Object... results) {
        // Ignores empty or non-String results and callbacks after the fragment is detached.
        if (results.length > 0 && results[0] instanceof String && isAdded()) {
          String msg = String.format(getString(R.string.rewards_adfree), (String) results[0]);
          // Whichever price arrives first hides the shared progress bar.
          progressBar.setVisibility(View.GONE);
          adFreeContainer.setVisibility(View.VISIBLE);
          adFreeText.setText(msg);
          // The done mark replaces the button while ProtectedActivity.notificationsPending is
          // true.
          if (ProtectedActivity.notificationsPending) {
            adFreeButton.setVisibility(View.GONE);
            adFreeDone.setVisibility(View.VISIBLE);
          } else {
            adFreeButton.setVisibility(View.VISIBLE);
            adFreeDone.setVisibility(View.GONE);
          }
        }
      }
    });

    // Without a current user this offer is never queried, so its container stays hidden.
    if (ProtectedActivity.user != null) {
      activity.querySkuPrice("featured_bg", new BillingActivity.ResultCallback() {
        @Override
        public void onResult(Object... results) {
          if (results.length > 0 && results[0] instanceof String && isAdded()) {
            String msg = String.format(getString(R.string.rewards_featuredBg), (String) results[0]);
            // Defaults to 0 when no reward date has been stored.
            long lastRewardDate = Prefs.getLong(activity, "prefRewardFeaturedBgLastDate", 0L);
            progressBar.setVisibility(View.GONE);
            featuredBgContainer.setVisibility(View.VISIBLE);
            featuredBgText.setText(msg);
            // NO_CACHE and NO_STORE make Picasso skip its memory cache on read and not keep the
            // result there, so the preview is fetched on each display.
            ImageLoader.getPicasso(activity)
                    .load(Uri.parse("https://cdn.example/imagens/rewardFeaturedBg.jpg"))
                    .fit()
                    .centerInside()
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(featuredBgDisplay);
            // The purchase is offered again only once the last reward date has expired
            if (OnlineCheck.isRecentlyOnline(lastRewardDate)) {
              featuredBgButton.setVisibility(View.GONE);
              featuredBgDone.setVisibility(View.VISIBLE);
            } else {
              featuredBgButton.setVisibility(View.VISIBLE);
              featuredBgDone.setVisibility(View.GONE);
            }
          }
        }
      });
    }
    return layout;
  }
}
