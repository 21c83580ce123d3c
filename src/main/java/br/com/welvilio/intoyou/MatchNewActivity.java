/*
 * Announces a new match, taken from the first entry of archiveCache. Skipping, by the button or
 * the back key, removes that first entry and restores the original intent. Viewing the profile
 * opens ProfileActivity for result 4001, with the match id and skipSearches set.
 */
package br.com.welvilio.intoyou;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import br.com.welvilio.intoyou.base.DrawerActivity;
import br.com.welvilio.intoyou.model.user.ContactStatus;
import br.com.welvilio.intoyou.util.AnalyticsHelper;
import br.com.welvilio.intoyou.view.FancyButton;

public class MatchNewActivity extends DrawerActivity implements View.OnClickListener {

    private ContactStatus match;

    private FancyButton profileButton, skipButton;
    private TextView titleView;

//Events ------------------------------------------------------------------------------------------
    @Override
    public void onBackPressed() { //Skip
        // Back is treated as skip, so the shown match is also removed from the cache.
        onClick(skipButton);
    }

    @Override
    public void onClick(View view) {
        if (view.equals(skipButton)) { //Skip
            // The size check means skipping with an empty cache still reaches
            // restoreOriginalIntent.
            if (archiveCache.size() > 0) {
                archiveCache.remove(0);
            }

            restoreOriginalIntent(null);
        } else if (view.equals(profileButton)) { //Check Profile
            Bundle extras = new Bundle();
            extras.putString("userId", match.id);
            // Passed to ProfileActivity together with the match id.
            extras.putBoolean("skipSearches", true);
            Intent intent = activity.createIntent(ProfileActivity.class, extras);
            activity.startActivityForResult(intent, 4001);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_new);

        if (!isFinishing()) {
            setupToolbar(R.menu.menu_empty);
            setTitle(getResources().getString(R.string.match_new));
            enableHomeUp();

            AnalyticsHelper.logEvent(activity, "match_new");

            profileButton = (FancyButton) findViewById(R.id.btnProfile);
            profileButton.setOnClickListener(this);
            skipButton = (FancyButton) findViewById(R.id.btnSkip);
            skipButton.setOnClickListener(this);

            titleView = (TextView) findViewById(R.id.tvTitle);
            Typeface racingSansOneFont = Typeface.createFromAsset(getAssets(), "fonts/RacingSansOne-Regular.ttf");
            titleView.setTypeface(racingSansOneFont);
            titleView.setVisibility(View.INVISIBLE);
            // Posted so the fade-in starts after the title view has been laid out. It fades from
            // alpha 0 to 1 over 1000 ms and keeps the final state.
            titleView.post(new Runnable() {
                @Override
                public void run() {
                    AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                    fadeIn.setDuration(1000);
                    fadeIn.setFillAfter(true);
                    titleView.startAnimation(fadeIn);
                }
            });

            // The first cache entry is the match shown. If it is null, the user is sent to the
            // main activity.
            match = archiveCache.get(0);
            if (match == null) {
                goToMainActivity();
            }
        }
    }
}
